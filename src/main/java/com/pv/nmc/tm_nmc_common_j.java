/*
 * Holds the Java side of a native media control layer: integer result codes, the native entry
 * points, and static registries of listeners reached through public callback methods. A caller
 * invokes a native method, gets an int status and can pass it to castBoolReturn, which logs the
 * meaning of a failure code and reduces the status to a boolean. Each callback method walks one
 * static registry while synchronized on that registry, the same monitor its register and
 * unregister methods take. Progress listeners are keyed by an int id and can all be dropped at
 * once by onContextsInvalid. The thumbnail generator is a single replaceable slot, not a list.
 */
package com.pv.nmc;

import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_byte_array_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class tm_nmc_common_j
{
    /**
     * Log tag for every Log call in this class, so all its messages are filed under the simple
     * class name.
     */
    private static final String TAG = tm_nmc_common_j.class.getSimpleName();

    /** Error codes */
    public static final int CP_ERR_NO_ERROR              =   0;  /* No error. */
    /**
     * Only 0 makes castBoolReturn return true; every code from here on, including the HTTP success
     * value 200, yields false there.
     */
    public static final int CP_ERR_INVALID_INDEX         =   1;  /* Target index does not exist. */
    public static final int CP_ERR_INVALID_PARAM         =   2;  /* Parameter missing or invalid. */
    public static final int CP_ERR_DEVICE_GONE           =   3;  /* Specified device does not exist. */
    public static final int CP_ERR_DEVICE_NOT_ACTIVATED  =   4;  /* Known device that is currently not accessible. */
    public static final int CP_ERR_INVALID_UPNP_DEVICE   =   5;  /* Specified device does not exist. */
    public static final int CP_ERR_NO_RESPONSE           =   6;  /* Failed to connect to device. */
    public static final int CP_ERR_BAD_RESPONSE          =   7;  /* Invalid response from device. */
    public static final int CP_ERR_OUT_OF_MEMORY         =   8;  /* Out of memory. */
    public static final int CP_ERR_NOT_FOUND             =   9;  /* Query led to no result. */
    public static final int CP_ERR_BUFFER_TOO_SMALL      =  10;  /* Result does not fit into provided buffer. */
    public static final int CP_ERR_POWER_DOWN            =  11;  /* System is being shutdown function aborted. */
    public static final int CP_ERR_DUPLICATE             =  12;  /* Target already exists. */
    public static final int CP_ERR_NOT_IMPLEMENTED       =  13;  /* Function / service not implemented. */
    public static final int CP_ERR_FAILED                =  14;  /* Local function failed for unknown reason. */

    /**
     * No constants exist for 15 to 19 or 30 to 31, and codes 23, 24, 26, 28 and 29 have no case in
     * castBoolReturn, so they are logged there as unknown while still giving false.
     */
    public static final int CP_ERR_USER_ABORTED          =  20;  /* User aborted operation. */
    public static final int CP_ERR_REJECTED_BROKEN_ACTION=  21;
    public static final int CP_ERR_OUT_OF_RESOURCES      =  22;  /* Out of resources. */
    public static final int CP_ERR_LOST_CONNECTION       =  23;
    public static final int CP_ERR_UPLOAD_RESPONSE_CODE_UNKNOWN =  24;
    public static final int CP_ERR_NO_SUPPORTED_OBJECTS  =  25;  /* No supported objects. */
    public static final int CP_ERR_CONTEXT_AMBIGUITY     =  26;
    public static final int CP_ERR_TIMEOUT               =  27;  /* Operation timed out. */
    public static final int CP_ERR_CANCELLED             =  28;  /* Operation cancelled. */
    public static final int CP_ERR_NOT_AVAILABLE         =  29;  /* Functionality unavailable. */
    public static final int CP_ERR_PLAY_PREPARATION      =  32;  /* Renderer blocked due to playback preparation. */
    
    /* HTTP status codes */
    public static final int CP_ERR_HTTP_OK               = 200;  /* HTTP request succeeded. */
    /**
     * HTTP and SOAP status values share one int space with the local codes above, so one status
     * variable can carry either kind.
     */
    public static final int CP_ERR_INVALID_ARGS_RESPONSE = 402;  /* SOAP request with invalid arguments. */
    public static final int CP_ERR_PRECONDITION_FAILED   = 412;  /* State does not allow this type of request. */
    /**
     * This constant and CP_ERR_ACTION_NOT_IMPLEMENTED both hold 602, so the two cannot be told
     * apart by value alone.
     */
    public static final int CP_ERR_OUT_OF_RANGE_RESPONSE = 602;
    public static final int CP_ERR_ACTION_NOT_IMPLEMENTED= 602;  /* Action not implemented. */
    public static final int CP_ERR_ACCESS_DENIED         = 801;  /* No permission to access server/service. */
    public static final int CP_ERR_INTERNAL_ERROR        = 500;  /* Unknown internal device error. */
    public static final int CP_ERR_ACTION_FAILED_RESPONSE= 501;  /* Action failed for unknown reason. */
    
    /* DMS-specific errors */
    public static final int CP_ERR_TRANSITION_NOT_AVAILABLE  = 701;  /* State does not allow requested action. */
    /**
     * Shares 701 with CP_ERR_TRANSITION_NOT_AVAILABLE; 710 and 711 below are shared the same way,
     * so which meaning applies has to come from the call that produced the code.
     */
    public static final int CP_ERR_NO_SUCH_OBJECT            = 701;  /* Server does not find specified object. */
    public static final int CP_ERR_INVALID_CURRENT_TAG_VALUE_RESPONSE = 702;  /* Update of object failed due to invalid supplied current value. */
    public static final int CP_ERR_INVALID_NEW_TAG_VALUE_RESPONSE     = 703;  /* Update of object failed due to invalid new value. */
    public static final int CP_ERR_REQUIRED_TAG_RESPONSE              = 704;  /* Missing parameter. */
    public static final int CP_ERR_READ_ONLY_TAG_RESPONSE             = 705;  /* Property is read-only. */
    public static final int CP_ERR_PARAMETER_MISMATCH_RESPONSE        = 706;  /* Parameters do not match. */
    public static final int CP_ERR_SEEK_MODE_NOT_SUPPORTED   = 710;  /* Device does not support requested seek mode. */
    public static final int CP_ERR_NO_SUCH_CONTAINER         = 710;  /* Server does not find specified container. */
    public static final int CP_ERR_ILLEGAL_SEEK_TARGET       = 711;  /* Cannot seek to requested track or position. */
    public static final int CP_ERR_RESTRICTED_OBJECT_RESPONSE= 711;  /* Object is read-only. */
    public static final int CP_ERR_BAD_METADATA_RESPONSE     = 712;  /* Wrong metadata for object. */
    public static final int CP_ERR_RESTRICTED_PARENT_RESPONSE= 713;  /* Parent directory of object is read-only. */
    public static final int CP_ERR_ILLEGAL_MIME_TYPE         = 714;  /* MIME type not supported. */
    public static final int CP_ERR_RESOURCE_NOT_FOUND        = 716;  /* Resource does not exist. */
    public static final int CP_ERR_UNSUPPORTED_PLAY_SPEED    = 717;  /* Play speed not supported. */
    public static final int CP_ERR_INVALID_INSTANCEID        = 718;  /* InstanceID not supported */

    /* DTCP-specific errors */
    public static final int CP_ERR_DTCP_SPECIFIC_START            = 51;
    /**
     * DTCP codes run from 51 to 59, above the highest generic code (32) and below the HTTP range
     * (from 200), so they collide with neither; CP_ERR_DTCP_SPECIFIC_START equals the first of
     * them and serves as a lower bound, e.g. 55 >= 51.
     */
    public static final int CP_ERR_DTCP_MOVE_FAILED               = 51;  /* Generic move failure. */
    public static final int CP_ERR_DTCP_MOVE_RECEIVE_FAILED       = 52;  /* Generic move receive failure. */
    public static final int CP_ERR_DTCP_MOVE_COMMIT_FAILED        = 53;  /* Generic move commit failure. */
    public static final int CP_ERR_DTCP_MOVE_INVALID_RESOURCE     = 54;  /* Invalid move resource. */
    public static final int CP_ERR_DTCP_MOVE_NOT_ENOUGH_DISKSPACE = 55;  /* Not enough disk space to move the content. */
    public static final int CP_ERR_DTCP_MOVE_INVALID_CONTENT      = 56;  /* Not supported content type for move. */
    public static final int CP_ERR_DTCP_MOVE_NO_FILE_ACCESS       = 57;  /* Cannot create file system objects. */
    public static final int CP_ERR_DTCP_MOVE_INVALID_TARGET_FILE  = 58;  /* Target move file name invalid. */
    public static final int CP_ERR_DTCP_MOVE_INVALID_SESSION      = 59;  /* No valid move session. */

    /* Call backs */
    private static final LinkedList<tm_nmc_stateListenerInterface> listeners = new LinkedList<tm_nmc_stateListenerInterface>();
    /**
     * Every registry here, like the state listener list above, is static and final, shared by all
     * callers in the process, and its own monitor is the lock for each read and write of it.
     */
    private static final List<tm_nmc_dialDevicesChangedListenerInterface> mDialDeviceChangedListeners = new ArrayList<tm_nmc_dialDevicesChangedListenerInterface>();
    private static final LinkedList<tm_nmc_twonkyLibStatusListenerInterface> twonkyLibStateListeners = new LinkedList<tm_nmc_twonkyLibStatusListenerInterface>();
    /**
     * Keyed by id, so put replaces any listener already held under the same id and there is at
     * most one listener per id.
     */
    private static final HashMap<Integer, tm_nmc_progressListenerInterface> progressListeners = new HashMap<Integer, tm_nmc_progressListenerInterface>();
    /**
     * One slot rather than a list: registering replaces the previous generator, and null makes
     * both thumbnail callbacks return 0 without calling anything.
     */
    private static tm_nmc_thumbnailGeneratorInterface twonkyThumbnailGenerator = null;

    /* DTCP session states */
    public static final int DTCP_SESSION_STATE_CLOSED    = 0;
    /**
     * Session states are plain values from 0 (closed) to 5 (error); nothing in this class enforces
     * an order of transitions between them.
     */
    public static final int DTCP_SESSION_STATE_INITED    = 1;
    public static final int DTCP_SESSION_STATE_STARTED   = 2;
    public static final int DTCP_SESSION_STATE_SUCCEDED  = 3;
    public static final int DTCP_SESSION_STATE_CANCELED  = 4;
    public static final int DTCP_SESSION_STATE_ERROR     = 5;

    /* File formats */
    public static final int FILE_FORMAT_WPL              = 0;

    /* Background loading */
    public static final int NMC_LOAD_TYPE_METADATA      = 0x0001;
    /**
     * Each load type is a distinct single bit (1, 2, 4), so types can be combined with |, e.g.
     * METADATA | PROPERTIES = 0x0005, and tested with &.
     */
    public static final int NMC_LOAD_TYPE_DEVDESCR      = 0x0002;
    public static final int NMC_LOAD_TYPE_PROPERTIES    = 0x0004;

    /* Types of thumbnails that can be searched with best thumbnail algorithm */
    public static final int THUMBTYPE_DEVICE                = 0;
    /**
     * These values are meant for the thumbnailType argument of getBestThumbnailUri and its
     * asynchronous form.
     */
    public static final int THUMBTYPE_ITEM_ON_SERVER        = 1;
    public static final int THUMBTYPE_ITEM_ON_RENDERER      = 2;
    public static final int THUMBTYPE_ITEM_IN_QUEUE         = 3;

    /* Native library interfaces */
    public static native int tm_nmc_getversion_jni(tm_string_class_j version);
    /**
     * Native methods are resolved from a loaded native library; calling one before such a library
     * is loaded throws UnsatisfiedLinkError. Each returns an int status that can go to
     * castBoolReturn, while holder objects such as tm_string_class_j and tm_int32_class_j let one
     * call yield several further values.
     */
    public static native int tm_nmc_invoke_soap_action(String serviceUrl,byte[] serviceType,byte[] action,tm_byte_array_class_j soapRequest,tm_byte_array_class_j soapResponse);
    /**
     * The asynchronous form takes a result listener and a context id instead of request and
     * response buffers, and reports an id through the asyncId holder.
     */
    public static native int tm_nmc_invoke_soap_action_async(String serviceUrl,byte[] serviceType,byte[] action,tm_nmc_async_resultListenerInterface<?> listener, int contextId,tm_int32_class_j asyncId);
    public static native int tm_nmc_set_async_timeout(int handle,int timeout);
    public static native int tm_nmc_cancel_async_command(int handle);
    public static native boolean tm_nmc_is_same_device(String devDes1, String devDes2);
    public static native int nativeInit(String sentk, boolean clientEntK, boolean dbgLevel);
    public static native int nativeExit();
    public static native void enableStateCallback();
    public static native void disableStateCallback();
	/**
	 * Besides the chosen URI in newUriStr, four int holders receive the original and scaled width
	 * and height, so the caller gets all five results from one call.
	 */
	public static native int getBestThumbnailUri(int context, int thumbnailType, String uri, int maxSize, boolean honourAspect, tm_string_class_j newUriStr, tm_int32_class_j origWidth, tm_int32_class_j origHeight, tm_int32_class_j scaledWidth, tm_int32_class_j scaledHeight);
	public static native int tm_nmc_get_best_thumbnail_uri_async_jni( int context, int thumbnailType, String uri, int maxSize, String udn, boolean honourAspect, tm_nmc_async_bestThumbnailListenerInterface listener, int timeoutMs, tm_int32_class_j asyncId);
    public static native int tm_nmc_check_is_online_jni(int disconnect, tm_boolean_class_j isOnline);
    public static native int tm_nmc_check_device_alive_status_jni(String deviceDescriptionUri, String deviceUdn, boolean fullDeviceDescription, tm_int64_class_j delay,  tm_boolean_class_j deviceNeedsToBeRefreshed);
    public static native int tm_nmc_wakeup_device_jni(int send);

    /** Convert return code to boolean value */
    public static boolean castBoolReturn(int result) {
        // Each known nonzero code logs its meaning at verbose level and breaks to the final return
        // false. For example, castBoolReturn(7) logs the bad-response text and returns false,
        // while castBoolReturn(0) logs nothing and returns true.
        switch(result)
        {
        case CP_ERR_INVALID_INDEX:
            Log.v(TAG, "CP_ERR_INVALID_INDEX: Target index does not exist.");
            break;
        case CP_ERR_INVALID_PARAM:
            Log.v(TAG, "CP_ERR_INVALID_PARAM: Parameter missing or invalid.");
            break;
        case CP_ERR_DEVICE_GONE:
            Log.v(TAG, "CP_ERR_DEVICE_GONE: Specified device does not exist.");
            break;
        case CP_ERR_DEVICE_NOT_ACTIVATED:
            Log.v(TAG, "CP_ERR_DEVICE_NOT_ACTIVATED: Known device that is currently not accessible.");
            break;
        case CP_ERR_INVALID_UPNP_DEVICE:
            Log.v(TAG, "CP_ERR_INVALID_UPNP_DEVICE: Specified device does not exist.");
            break;
        case CP_ERR_NO_RESPONSE:
            Log.v(TAG, "CP_ERR_NO_RESPONSE: Failed to connect to device.");
            break;
        case CP_ERR_BAD_RESPONSE:
            Log.v(TAG, "CP_ERR_BAD_RESPONSE: Invalid response from device.");
            break;
        case CP_ERR_OUT_OF_MEMORY:
            Log.v(TAG, "CP_ERR_OUT_OF_MEMORY: Out of memory.");
            break;
        case CP_ERR_NOT_FOUND:
            Log.v(TAG, "CP_ERR_NOT_FOUND: Query led to no result.");
            break;
        case CP_ERR_BUFFER_TOO_SMALL:
            Log.v(TAG, "CP_ERR_BUFFER_TOO_SMALL: Result does not fit into provided buffer.");
            break;
        case CP_ERR_POWER_DOWN:
            Log.v(TAG, "CP_ERR_POWER_DOWN: System is being shutdown function aborted.");
            break;
        case CP_ERR_DUPLICATE:
            Log.v(TAG, "CP_ERR_DUPLICATE: Target already exists.");
            break;
        case CP_ERR_NOT_IMPLEMENTED:
            Log.v(TAG, "CP_ERR_NOT_IMPLEMENTED: Function / service not implemented.");
            break;
        case CP_ERR_FAILED:
            Log.v(TAG, "CP_ERR_FAILED: Local function failed for unknown reason.");
            break;

        case CP_ERR_USER_ABORTED:
            Log.v(TAG, "CP_ERR_USER_ABORTED: User aborted operation.");
            break;
        case CP_ERR_REJECTED_BROKEN_ACTION:
            Log.v(TAG, "CP_ERR_REJECTED_BROKEN_ACTION");
            break;
        case CP_ERR_OUT_OF_RESOURCES:
            Log.v(TAG, "CP_ERR_OUT_OF_RESOURCES: Out of resources.");
            break;
        case CP_ERR_PLAY_PREPARATION:
            Log.v(TAG, "CP_ERR_PLAY_PREPARATION: Renderer blocked due to playback preparation.");
            break;
            
            /* HTTP status codes */
        case CP_ERR_HTTP_OK:
            // 200 is logged as a success yet still breaks to return false, because only
            // CP_ERR_NO_ERROR returns true.
            Log.v(TAG, "CP_ERR_HTTP_OK: HTTP request succeeded.");
            break;
        case CP_ERR_INVALID_ARGS_RESPONSE:
            Log.v(TAG, "CP_ERR_INVALID_ARGS_RESPONSE: SOAP request with invalid arguments.");
            break;
        case CP_ERR_PRECONDITION_FAILED:
            Log.v(TAG, "CP_ERR_PRECONDITION_FAILED: State does not allow this type of request.");
            break;
        // Both 602 constants share this one label, since Java allows a case value only once in a
        // switch; the message it logs names the action-not-implemented meaning.
        case CP_ERR_OUT_OF_RANGE_RESPONSE:
            Log.v(TAG, "CP_ERR_ACTION_NOT_IMPLEMENTED: Action not implemented.");
            break;
        case CP_ERR_ACCESS_DENIED:
            Log.v(TAG, "CP_ERR_ACCESS_DENIED: No permission to access server/service.");
            break;
        case CP_ERR_INTERNAL_ERROR:
            Log.v(TAG, "CP_ERR_INTERNAL_ERROR: Unknown internal device error.");
            break;
        case CP_ERR_ACTION_FAILED_RESPONSE:
            Log.v(TAG, "CP_ERR_ACTION_FAILED_RESPONSE: Action failed for unknown reason.");
            break;
        case CP_ERR_NO_SUPPORTED_OBJECTS:
            Log.v(TAG, "CP_ERR_NO_SUPPORTED_OBJECTS: No supported objects.");
            break;
        case CP_ERR_TIMEOUT:
            Log.v(TAG, "CP_ERR_TIMEOUT: Operation timed out.");
            break;
            
            /* DMS-specific errors */
        case CP_ERR_UNSUPPORTED_PLAY_SPEED:
            Log.v(TAG, "CP_ERR_UNSUPPORTED_PLAY_SPEED: Play speed not supported.");
            break;
        case CP_ERR_INVALID_INSTANCEID:
            Log.v(TAG, "CP_ERR_INVALID_INSTANCEID: InstanceID not supported");
            break;
        // 701 can appear only once, so the message names both meanings; the cases for 710 and 711
        // below follow the same rule.
        case CP_ERR_TRANSITION_NOT_AVAILABLE: // And CP_ERR_NO_SUCH_OBJECT
            Log.v(TAG, "CP_ERR_TRANSITION_NOT_AVAILABLE or CP_ERR_NO_SUCH_OBJECT: State does not allow requested action, or server does not find specified object.");
            break;
        case CP_ERR_INVALID_CURRENT_TAG_VALUE_RESPONSE:
            Log.v(TAG, "CP_ERR_INVALID_CURRENT_TAG_VALUE_RESPONSE: Update of object failed due to invalid supplied current value.");
            break;
        case CP_ERR_INVALID_NEW_TAG_VALUE_RESPONSE:
            Log.v(TAG, "CP_ERR_INVALID_NEW_TAG_VALUE_RESPONSE: Update of object failed due to invalid new value.");
            break;
        case CP_ERR_REQUIRED_TAG_RESPONSE:
            Log.v(TAG, "CP_ERR_REQUIRED_TAG_RESPONSE: Missing parameter.");
            break;
        case CP_ERR_READ_ONLY_TAG_RESPONSE:
            Log.v(TAG, "CP_ERR_READ_ONLY_TAG_RESPONSE: Property is read-only.");
            break;
        case CP_ERR_PARAMETER_MISMATCH_RESPONSE:
            Log.v(TAG, "CP_ERR_PARAMETER_MISMATCH_RESPONSE: Parameters do not match.");
            break;
        case CP_ERR_SEEK_MODE_NOT_SUPPORTED: // And CP_ERR_NO_SUCH_CONTAINER
            Log.v(TAG, "CP_ERR_SEEK_MODE_NOT_SUPPORTED or CP_ERR_NO_SUCH_CONTAINER: Device does not support requested seek mode, or server does not find specified container.");
            break;
        case CP_ERR_ILLEGAL_SEEK_TARGET: // And CP_ERR_RESTRICTED_OBJECT_RESPONSE
            Log.v(TAG, "CP_ERR_RESTRICTED_OBJECT_RESPONSE or CP_ERR_ILLEGAL_SEEK_TARGET: Object is read-only, or cannot seek to requested track or position (DMR response).");
            break;
        case CP_ERR_BAD_METADATA_RESPONSE:
            Log.v(TAG, "CP_ERR_BAD_METADATA_RESPONSE: Wrong metadata for object.");
            break;
        case CP_ERR_RESTRICTED_PARENT_RESPONSE:
            Log.v(TAG, "CP_ERR_RESTRICTED_PARENT_RESPONSE: Parent directory of object is read-only.");
            break;
        case CP_ERR_ILLEGAL_MIME_TYPE:
            Log.v(TAG, "CP_ERR_ILLEGAL_MIME_TYPE: MIME type not supported.");
            break;

            /* DTCP-specific errors */
        case CP_ERR_DTCP_MOVE_FAILED:
            // DTCP codes 51 to 59 each log their text and then give false, like every other
            // failure.
            Log.v(TAG, "CP_ERR_DTCP_MOVE_FAILED: Generic move failure.");
            break;
        case CP_ERR_DTCP_MOVE_RECEIVE_FAILED:
            Log.v(TAG, "CP_ERR_DTCP_MOVE_RECEIVE_FAILED: Generic move receive failure.");
            break;
        case CP_ERR_DTCP_MOVE_COMMIT_FAILED:
            Log.v(TAG, "CP_ERR_DTCP_MOVE_COMMIT_FAILED: Generic move commit failure.");
            break;
        case CP_ERR_DTCP_MOVE_INVALID_RESOURCE:
            Log.v(TAG, "CP_ERR_DTCP_MOVE_INVALID_RESOURCE: Invalid move resource.");
            break;
        case CP_ERR_DTCP_MOVE_NOT_ENOUGH_DISKSPACE:
            Log.v(TAG, "CP_ERR_DTCP_MOVE_NOT_ENOUGH_DISKSPACE: Not enough disk space to move the content.");
            break;
        case CP_ERR_DTCP_MOVE_INVALID_CONTENT:
            Log.v(TAG, "CP_ERR_DTCP_MOVE_INVALID_CONTENT: Not supported content type for move.");
            break;
        case CP_ERR_DTCP_MOVE_NO_FILE_ACCESS:
            Log.v(TAG, "CP_ERR_DTCP_MOVE_NO_FILE_ACCESS: Cannot create file system objects.");
            break;
        case CP_ERR_DTCP_MOVE_INVALID_TARGET_FILE:
            Log.v(TAG, "CP_ERR_DTCP_MOVE_INVALID_TARGET_FILE: Target move file name invalid.");
            break;
        case CP_ERR_DTCP_MOVE_INVALID_SESSION:
            Log.v(TAG, "CP_ERR_DTCP_MOVE_INVALID_SESSION: No valid move session.");
            break;

        // Placing success last does not change dispatch, since a switch jumps straight to the
        // matching label.
        case CP_ERR_NO_ERROR:
            return true;
        default:
            // Any code without a label, such as 23, 29 or a negative value, is logged here with
            // its number and then also returns false.
            Log.v(TAG, "Unknown return code: " + result);
        }
        return false;

    }

    /** Register listeners for state callback events */
    public static void registerStateListener(tm_nmc_stateListenerInterface listener) {
        // A null listener is ignored, so the callback loop never calls through a null entry.
        if (listener == null) return;
        // Locking the list itself, the same monitor stateListenerCallback holds, makes a
        // registration from another thread wait until a dispatch in progress has finished. The
        // list allows duplicates, so a listener added twice is called twice for each event.
        synchronized(listeners) {
            listeners.add(listener);
        }
    }

    /** Remove listener for state callback events */
    public static void unregisterStateListener(tm_nmc_stateListenerInterface listener) {
        if (listener == null) return;
        synchronized(listeners) {
            // remove drops only the first element equal to the argument, so a listener registered
            // twice needs two unregister calls.
            listeners.remove(listener);
        }
    }

    /** Register a listener for dial devices changed events */
    public static void registerDialDevicesChangedListener(tm_nmc_dialDevicesChangedListenerInterface listener)
    {
        if (listener == null)
        {
            return;
        }
        
        synchronized(mDialDeviceChangedListeners)
        {
            // ArrayList keeps duplicates and insertion order, so listeners are notified in the
            // order they registered.
            mDialDeviceChangedListeners.add(listener);
        }
    }

    /** Remove dial devices changed listener */
    public static void unregisterDialDevicesChangedListener(tm_nmc_dialDevicesChangedListenerInterface listener)
    {
        if (listener == null)
        {
            return;
        }
        
        synchronized(mDialDeviceChangedListeners)
        {
            mDialDeviceChangedListeners.remove(listener);
        }
    }

    /** Notify all registered dial devices listeners about dial devices changed event */
    public static void notifyDialDevicesChanged()
    {
        synchronized(mDialDeviceChangedListeners)
        {
            // Listeners run on the calling thread with the lock held. Since the lock is reentrant,
            // a listener that registers or unregisters on this list from inside
            // onDialDevicesChanged changes it during iteration, and the for-each then throws
            // ConcurrentModificationException.
            for(tm_nmc_dialDevicesChangedListenerInterface listener : mDialDeviceChangedListeners)
            {
                listener.onDialDevicesChanged();
            }
        }
    }

    /** Send state callback events to listeners */
    public static void stateListenerCallback(String resource, String state) {
        synchronized(listeners) {
            // An exception thrown by one listener leaves the loop, so listeners after it get no
            // call for that event.
            for(tm_nmc_stateListenerInterface listener : listeners) {
                listener.stateCallback(resource, state);
            }
        }
    }

    /**
     * Empties the whole progress map at once, so any later progressListenerCallback for an id
     * registered earlier finds nothing and returns false.
     */
    public static void onContextsInvalid()
    {
        synchronized(progressListeners) {
            progressListeners.clear();
        }
    }
    
    /** Register listener for progress callback events */
    static void registerProgressListener(int id, tm_nmc_progressListenerInterface listener) {
        if(progressListeners != null) {
            synchronized(progressListeners) {
                // Package-private, so only classes in this package can register progress
                // listeners; a second listener under the same id silently replaces the first.
                progressListeners.put(id, listener);
            }
        }
    }

    /** Unregister listener for progress callback events */
    static void unregisterProgressListener(int id) {
        if(progressListeners != null) {
            synchronized(progressListeners) {
                // The int id is boxed to an Integer key; removing an id that is not present leaves
                // the map unchanged.
                progressListeners.remove(id);
            }
        }
    }

    /**
     * Forward callback to the listener with right id and return result to native
     * code.
     */
    public static boolean progressListenerCallback(int id, int position, int length) {
        Log.d(TAG, "progressListenerCallback()");
        synchronized(progressListeners) {
            // The lookup and the call happen under one lock, so another thread cannot remove the
            // listener between get and progressCallback, but registration and removal wait until
            // the callback returns.
            tm_nmc_progressListenerInterface listener = progressListeners.get(id);
            if(listener != null) {
                // The listener's boolean is passed back unchanged; with no listener for the id the
                // method gives false.
                return listener.progressCallback(position, length);
            }
        }
        return false;
    }

    /**
     * Register listener for status change of the underlying twonkyLib library
     */
    public static void registerTwonkyLibListener(tm_nmc_twonkyLibStatusListenerInterface listener) {
        if (twonkyLibStateListeners != null) {
            synchronized (twonkyLibStateListeners) {
                // Like the state list, this LinkedList keeps duplicates, and unregister removes
                // only one copy per call.
                twonkyLibStateListeners.add(listener);
            }
        }
    }

    /**
     * Unregister listener for status change of the underlying twonkyLib library
     */
    public static void unregisterTwonkyLibListener(tm_nmc_twonkyLibStatusListenerInterface listener) {
        if (twonkyLibStateListeners != null) {
            synchronized (twonkyLibStateListeners) {
                twonkyLibStateListeners.remove(listener);
            }
        }
    }

    /**
     * Forward callback to all registered listeners.
     */
    public static void twonkyLibListenerCallback(int status) {
        Log.d(TAG, "twonkyLibListenerCallback()");
        synchronized (twonkyLibStateListeners) {
            // Listeners are called in registration order under the lock, with the same rules as
            // the other loops: no changes to this list from inside libStatusCallback, and an
            // exception stops the remaining calls.
            for (tm_nmc_twonkyLibStatusListenerInterface listener : twonkyLibStateListeners) {
                listener.libStatusCallback(status);
            }
        }
    }
    
	/**
	 * Register thumbnail generator that will be called.
	 */
	public static void registerTwonkyThumbnailGenerator(tm_nmc_thumbnailGeneratorInterface generator) {
	    // A plain static write with no lock; both thumbnail callbacks read the field once, so a
	    // replacement takes effect from their next call.
	    twonkyThumbnailGenerator = generator;
    }

	/**
	 * Perform a callback to java to generate a video thumbnail for twonky.
	 */
	public static int twonkyLibGenerateVideoThumbnailCallback(String videoPath, String targetImage,
	        int targetWidth, int targetHeight, final int mimeType) {
        Log.d(TAG, "twonkyLibGenerateVideoThumbnailCallback()");
		// Copying the field to a local makes the null check and the call use the same generator
		// even if another thread replaces or clears it in between.
		tm_nmc_thumbnailGeneratorInterface generator = twonkyThumbnailGenerator;
		if(generator != null) {
			return generator.generateVideoThumbnail(videoPath, targetImage,
			        targetWidth, targetHeight, mimeType);
		}
		// With no generator registered, 0 is returned and no thumbnail work is done.
		return 0;
	}
	
	/**
	 * Perform a callback to java to generate a image thumbnail for twonky.
	 */
	public static int twonkyLibGenerateImageThumbnailCallback(String imagePath, String targetImage, int targetWidth, int targetHeight, int keepAspectRatio ) {
        Log.d(TAG, "twonkyLibGenerateImageThumbnailCallback()");
		// Same single read of the field as the video callback, for the same reason.
		tm_nmc_thumbnailGeneratorInterface generator = twonkyThumbnailGenerator;
		if(generator != null) {
			// The generator's int result is returned unchanged; keepAspectRatio is passed as an
			// int, not a boolean.
			return generator.generateImageThumbnail(imagePath, targetImage, targetWidth, targetHeight, keepAspectRatio);
		}
		// As for video, no registered generator means 0 and no call.
		return 0;
	}
}
