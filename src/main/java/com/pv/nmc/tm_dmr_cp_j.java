/*
 * Binds a native DMR control point to Java through three kinds of members. Constants name skip
 * commands, play modes and flags, seek capabilities, properties and ioctl commands. Native methods
 * take a context ID, return an int status and write outputs into tm_*_class_j holder objects.
 * Three static maps hold Java listeners. Register methods store a listener, call the native
 * register and undo the store when the status is non-zero. The callback entry methods look a
 * listener up by context ID or state name and hand it the event.
 */
package com.pv.nmc;

import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_byte_array_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * Has only static members, so every caller of this class shares the listener maps and the contexts
 * it creates.
 */
public class tm_dmr_cp_j
{
	private static final String TAG = tm_dmr_cp_j.class.getSimpleName();

	/**
	 * The two skip values are single bits, 0x00200000 and 0x00100000, set well above the play mode
	 * and play flag ranges.
	 */
	public static final int SKIP_TO_PREVIOUS = 0x00200000;
	
	public static final int SKIP_TO_NEXT = 0x00100000;		

	/**
	 * Play modes use the low values 0 to 2, while the PLAY_FLAG_ values are separate bits 0x100 to
	 * 0x800. The ranges never overlap, so PLAY_SHUFFLE | PLAY_FLAG_REPEAT_QUEUE gives 0x0201, and
	 * both parts can be read back from it.
	 */
	public static final int PLAY_NORMAL = 0x0000;
	
	public static final int PLAY_SHUFFLE = 0x0001;
	
	public static final int PLAY_RANDOM = 0x0002;

	public static final int PLAY_FLAG_CONSUME = 0x00000100;

	public static final int PLAY_FLAG_REPEAT_QUEUE = 0x00000200;
	
	public static final int PLAY_FLAG_REPEAT_SINGLE = 0x00000400;

	public static final int PLAY_FLAG_KEEP_SETUP = 0x00000800;
	
	/**
	 * Seek capabilities are bit flags. A value of 0x3 has both the time and the byte bit set, and
	 * SEEK_CAP_NONE, 0, has neither.
	 */
	public static final int SEEK_CAP_TIME = 0x00000001;
	
	public static final int SEEK_CAP_BYTES = 0x00000002;
	
	public static final int SEEK_CAP_NONE = 0x00000000;

	/**
	 * Property names are plain string keys, so a spelling change alters the key that is passed on.
	 */
	public static final String PROP_STATUS = "DmrPropStatus";
	
	public static final String PROP_MAX_RESOLUTION = "DmrPropMaxResolution";

	public static final String PROP_BRIGHTNESS = "DmrPropBrightness";
	
	public static final String PROP_CONTRAST = "DmrPropContrast";
	
	public static final String PROP_LOUDNESS = "DmrPropLoudness";
	
	public static final String PROP_CURRENT_TRANSPORT_ACTIONS = "DmrPropCurrentTransportActions";
	
	public static final String PROP_BYTE_POSITION = "DmrPropBytePosition";
	
	/**
	 * Ioctl command names. The ioctl natives below take their command as a String.
	 */
	public static final String IOCTL_PLAYS_ALL = "DMRPlaysAll";
	
	public static final String IOCTL_ACTIVATE = "DMRActivate";
	
	public static final String IOCTL_SET_UPDATE_NOTIFICATION = "DMRSetUpdateNotification";
	
	public static final String IOCTL_GET_UPDATE_NOTIFICATION = "DMRGetUpdateNotification";

	public static final String IOCTL_SET_NETWORK_NOTIFICATION = "DMRSetNetworkNotification";
	
	public static final String IOCTL_GET_NETWORK_NOTIFICATION = "DMRGetNetworkNotification";
	
	public static final String IOCTL_PRELOAD_NOTIFICATIONS = "DMRPreloadNotifications";
	
	public static final String IOCTL_RELOAD_HAS_TWONKY = "DMRReloadHasTwonky";
	
	public static final String IOCTL_LAUNCH_TWONKY = "DMRLaunchTwonky";
	
	public static final String IOCTL_SET_SLIDESHOW_DELAY = "DMRSetSlideshowDelay";
	
	public static final String IOCTL_GET_SLIDESHOW_DELAY = "DMRGetSlideshowDelay";
	
	public static final String IOCTL_SET_SLIDESHOW_TRANS_WAITTIME = "DMRSetSlideshowTransWaitTime";
	
	public static final String IOCTL_GET_SLIDESHOW_TRANS_WAITTIME = "DMRGetSlideshowTransWaitTime";
	
	public static final String IOCTL_CLEAR_PLAY_HISTORY = "DMRClearPlayHistory";

	public static final String IOCTL_CAN_PLAY = "DMRCanPlay";
	
	public static final String IOCTL_SET_SLIDESHOW_TERMINATION ="DMRSetSlideshowTermination";

	public static final String IOCTL_QUEUE_IS_ACTIVE = "DMRIsQueueIsActive";
	
	public static final String IOCTL_SHOW_DIAL_DEVICES ="DMRShowDialDevices";
	
	public static final String NETWORK_NOTIFICATION_XML = "DmrXmlNotification";
	
	public static final String NETWORK_NOTIFICATION_BOOKMARK = "DmrBookmarkNotification";
	
	/**
	 * 0x0001 << 16 is 0x10000, or 65536, so the low 16 bits of this value are zero.
	 */
	public static final int DMRCP_DEFAULT_CONTEXT = (0x0001 << 16);

	/**
	 * One status listener per context ID. Registering again for the same ID replaces the earlier
	 * listener. Every access holds this map's own lock.
	 */
	private static HashMap< Integer, tm_dmr_cp_statusListenerInterface > statusListeners =
		new HashMap< Integer, tm_dmr_cp_statusListenerInterface >();
	
	/**
	 * One renderer-state listener per state name. Null listeners are never stored, and every
	 * access holds this map's own lock.
	 */
	private static HashMap< String, tm_dmr_cp_rendererStateListenerInterface > rendererStateListeners =
		new HashMap< String, tm_dmr_cp_rendererStateListenerInterface >();

	/**
	 * One queue listener per queue context ID, guarded by this map's own lock in the same way as
	 * statusListeners.
	 */
	private static HashMap< Integer, tm_dmr_cp_queueListenerInterface > queueListeners =
		new HashMap< Integer, tm_dmr_cp_queueListenerInterface >(); 
	
	/**
	 * Drops every Java-side listener at once without calling any native unregister, so callbacks
	 * that arrive later for old context IDs find no listener and are ignored. Like the other
	 * accessors, this takes each map's own lock while clearing it.
	 */
	public static void onContextsInvalid() {
		synchronized( statusListeners ) {
			statusListeners.clear();
		}
		synchronized( rendererStateListeners ) {
			rendererStateListeners.clear();
		}
		synchronized( queueListeners ) {
			queueListeners.clear();
		}
	}
	
    /**
     * Integer.MIN_VALUE is the failure result, so callers must compare against it rather than test
     * for zero or for a negative value.
     */
    public static int createContext() {
    	int retval = Integer.MIN_VALUE;
    	// The holder is preset to the sentinel, so if the native call reported 0 without writing a
    	// value, MIN_VALUE would still be returned.
    	tm_int32_class_j safe_int = new tm_int32_class_j( Integer.MIN_VALUE );
    	
    	// Only a native status of 0 counts as success; any other status discards whatever the
    	// holder received.
    	if( tm_dmrcp_create_context_jni( safe_int ) == 0 ) {
    		retval = safe_int.Value;
    	} else {
    		retval = Integer.MIN_VALUE;
    	}
    	
    	return retval;
    }
    
    /**
     * The native status is discarded, and no listener map is touched. Listeners registered under
     * this ID stay until they are unregistered or onContextsInvalid clears them.
     */
    public static void deleteContext( int contextID ) {
    	tm_dmrcp_delete_context_jni( contextID );
    }
	
	/**
	 * A null listener is ignored and does not remove an existing entry. A second registration
	 * under the same name replaces the first.
	 */
	public static void tm_dmrcp_register_state_callback( 
			final String stateName,
			final tm_dmr_cp_rendererStateListenerInterface stateListener ) {
		
		synchronized( rendererStateListeners ) {
			if( stateListener != null ) {
				rendererStateListeners.put( stateName, stateListener );
			}
		}
	}
	
	/**
	 * A null name is ignored. Removing a name that has no listener changes nothing.
	 */
	public static void tm_dmrcp_unregister_state_callback( final String stateName ) {
		synchronized( rendererStateListeners ) {
			if( stateName != null ) {
				rendererStateListeners.remove( stateName );
			}
		}
	}
	
	/**
	 * Returns false when no listener is registered for the name. Otherwise it returns the
	 * listener's own answer.
	 */
	public static boolean tm_dmrcp_fire_state_callback( final String stateName, final int contextID ) {
		synchronized( rendererStateListeners ) {
			final tm_dmr_cp_rendererStateListenerInterface stateListener = 
				rendererStateListeners.get( stateName );
			
			if( stateListener != null ) {
				// The listener runs while the map lock is still held. Another thread that
				// registers or unregisters a state callback waits until this call returns.
				return stateListener.rendererStateCallback(stateName, contextID);
			}
		}
		
		return false;
	}
	
	/**
	 * This native pair switches renderer state callbacks on and off, with no context argument.
	 */
	public static native void tm_dmrcp_enable_renderer_state_callbacks();
	
	public static native void tm_dmrcp_disable_renderer_state_callbacks();

	/**
	 * On success the new ID is written into the holder. createContext wraps this call and converts
	 * a failure into Integer.MIN_VALUE.
	 */
	public static native int tm_dmrcp_create_context_jni( tm_int32_class_j contextID );

	/**
	 * The _async_ natives end with a result listener, a timeout and a tm_int32_class_j threadID
	 * holder. The listener's type bound gives the result type it must accept, here String[].
	 */
	public static native int tm_dmrcp_create_metadata_async_jni(
		final int contextID,
		final String dlna_profile,
		final String contentID,
		final int resource,
		final byte[] filePath,
		final byte[] uri,
		final byte[] format,
		final byte[] artist,
		final byte[] album,
		final byte[] name,
		final byte[] hash,
		final tm_nmc_async_resultListenerInterface< ? super String[] > listener,
		final int timeout,
		final tm_int32_class_j threadID );

	/**
	 * The synchronous form writes the created metadata into the byte-array holder and writes the
	 * length into a string holder, not an int.
	 */
	public static native int tm_dmrcp_create_metadata_jni(
		final int contextID,
		final String nameSpace,
		final String dlnaProfile,
		final int resourceSize,
		final byte[] pathname,
		final byte[] url,
		final byte[] dlnaFlags,
		final byte[] artistName,
		final byte[] albumName,
		final byte[] trackName,
		final byte[] md5Hash,
		final tm_byte_array_class_j createdMetaData,
		final tm_string_class_j metaDataLength );
		
	public static native int tm_dmrcp_delete_context_jni( int contextID );

	/**
	 * The download natives report through a download listener instead of a holder. They take a
	 * bookmark, download flags and a timeout in milliseconds.
	 */
	public static native int tm_dmrcp_download_jni(
		final int contextID,
		final tm_nmc_downloadListenerInterface listener,
		final String bookmark,
		final int downloadFlags,
		final int timeoutMS );

	/**
	 * Export and import both name the control-point context and a separate queue context ID, and
	 * each reports through its own listener type.
	 */
	public static native int tm_dmrcp_export_queue_j(
		final int contextID,
		final int queueContextID,
		final tm_nmc_downloadListenerInterface listener );

	public static native int tm_dmrcp_extract_metadata_jni(
		final int contextID,
		final String contentID,
		final int key,
		final int type,
		final tm_byte_array_class_j metaData );
	
	/**
	 * Returns nothing, so no failure from this call can be seen.
	 */
	public static native void tm_dmrcp_fire_known_devices_jni( int contextID );

	public static native int tm_dmrcp_follow_me_async_jni(
		final int contextID,
		final String musicPlayerID,
		final tm_nmc_async_resultListenerInterface< ? > listener, 
		final int timeout,
		final tm_int32_class_j threadID );

	/**
	 * The getters below return a status and write their answer into the holder argument. The
	 * holder keeps its earlier value if nothing is written.
	 */
	public static native int tm_dmrcp_get_bookmark_jni(
		final int contextID,
		final tm_string_class_j bookmark );
	
	public static native int tm_dmrcp_get_count_jni(
		final int contextID,
		tm_int32_class_j count );

	public static native int tm_dmrcp_get_device_info_jni(
		final int contextID,
		final int requestedProperty,
		final tm_string_class_j property );
	
	public static native int tm_dmrcp_get_index_jni(
		final int contextID,
		final tm_int32_class_j index );

	public static native int tm_dmrcp_get_metadata_async_jni(
		final int contextID,
		final int index,
		final int metadataType,
		final boolean all,
		final tm_nmc_async_resultListenerInterface< ? super byte[] > listener, 
		final int timeout,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_get_metadata_jni(
		final int contextID,
		final int metadataType,
		tm_byte_array_class_j metadata );

	public static native int tm_dmrcp_get_mute_jni(
		final int contextID,
		tm_boolean_class_j returnedValue );

	public static native int tm_dmrcp_get_parental_rating_jni(
		final int contextID,
		tm_int32_class_j rating );
	
	public static native int tm_dmrcp_get_playmode_jni(
		final int contextID,
		tm_int32_class_j playmode );

	public static native int tm_dmrcp_get_protocol_info_jni(
		final int contextID,
		final tm_string_class_j info );

	public static native int tm_dmrcp_get_scaled_image_url_jni(
		final int contextID,
		String previousBookmark,
		int upscale,
		tm_string_class_j newBookmark );

	public static native int tm_dmrcp_get_seek_capabilities_jni(
		final int contextID,
		tm_int32_class_j seekCapabilities );

	/**
	 * One call fills three holders: the state int, a device ID string and a state value string.
	 * requestedState and type choose what is asked for.
	 */
	public static native int tm_dmrcp_get_state_jni(
		final int contextID,
		tm_int32_class_j state,
		final int requestedState,
		final tm_string_class_j deviceID,
		final int type,
		final tm_string_class_j stateValue );
	
	public static native int tm_dmrcp_get_volume_db_jni(
		final int contextID,
		tm_int32_class_j volumeDB );

	/**
	 * Both ends of the range are written, one into each of the two holders.
	 */
	public static native int tm_dmrcp_get_volume_db_range_jni(
		final int contextID,
		tm_int32_class_j minVolume,
		tm_int32_class_j maxVolume );

	public static native int tm_dmrcp_get_volume_percent_jni(
		final int contextID,
		tm_int32_class_j volumePercent );

	public static native int tm_dmrcp_go_bookmark_jni(
		final int contextID,
		String bookmark );
	
	public static native int tm_dmrcp_go_index_jni(
		final int contextID,
		int index );

	public static native int tm_dmrcp_import_queue_j(
		final int contextID,
		final int queueContextID,
		final tm_nmc_uploadListenerInterface listener );

	public static native int tm_dmrcp_ioctl_async_jni(
		final int contextID,
		final String ioctlCommand,
		final tm_nmc_async_resultListenerInterface< ? super String > listener, 
		final int timeout,
		final tm_int32_class_j threadID );

	/**
	 * The synchronous ioctl takes an explicit timeout and returns the device's reply text in
	 * returnMessage.
	 */
	public static native int tm_dmrcp_ioctl_jni(
		final int contextID,
		String command,
		int timeout,
		tm_string_class_j returnMessage );

	public static native int tm_dmrcp_load_metadata_jni(
		final int contextID,
		final tm_nmc_metadataListenerInterface listener,
		final int timeoutMS );
	
	public static native int tm_dmrcp_pause_async_jni(
		final int contextID,
		final boolean pause,
		final tm_nmc_async_resultListenerInterface< ? > listener, 
		final int timeout,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_pause_jni(
		final int contextID,
		final boolean pause );

	/**
	 * The start position is an int item position and the time in track is a long, so the two are
	 * not interchangeable.
	 */
	public static native int tm_dmrcp_play_bookmark_from_position_async_jni(
		final int contextID,
		final String dmrBookmark,
		final int startPosition,
		final long timeInTrack,             
		final tm_nmc_async_resultListenerInterface< ? > listener,
		final int timeoutMS,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_play_from_position_async_jni(
		final int contextID,
		final int startPosition,
		final long timeInTrack,
		final tm_nmc_async_resultListenerInterface< ? > listener,
		final int timeoutMS,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_play_from_position_jni(
		final int contextID,
		final int startPosition,
		final long timeInTrack );
	
	public static native int tm_dmrcp_play_jni(
		final int contextID,
		final int startPosition );

	public static native int tm_dmrcp_queue_get_scaled_image_url_jni(
		final int contextID,
		String previousBookmark,
		int upscale,
		tm_string_class_j newBookmark );
	
	/**
	 * Private, so native status registration is reached only through tm_dmrcp_register_callback_j,
	 * which keeps the map and the native state paired.
	 */
	private static native int tm_dmrcp_register_callback_jni( final int contextID );

	/**
	 * Package-private. tm_dmrcp_register_progress_callback_j calls this with its frequency as the
	 * interval.
	 */
	static native int tm_dmrcp_register_progress_callback( int contextID, int interval );

	public static native int tm_dmrcp_reset_audiobook_position_async_jni(
		final int contextID,
		final tm_nmc_async_resultListenerInterface< ? > listener,
		final int timeoutMS,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_reset_audiobook_position_jni( final int contextID );

	public static native int tm_dmrcp_seek_bytes_async_jni(
		final int contextID,
		final long position,
		final tm_nmc_async_resultListenerInterface< ? > listener, 
		final int timeout,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_seek_bytes_jni(
		final int contextID,
		final long position );

	public static native int tm_dmrcp_seek_percent_async_jni(
		final int contextID,
		final int percent, 
		final tm_nmc_async_resultListenerInterface< ? > listener, 
		final int timeout,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_seek_percent_jni(
		final int contextID,
		final int percent );

	public static native int tm_dmrcp_seek_time_async_jni(
		final int contextID,
		final long time,
		final tm_nmc_async_resultListenerInterface< ? > listener, 
		final int timeout,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_seek_time_jni(
		final int contextID,
		final long time );

	public static native int tm_dmrcp_set_group_mute_async_jni(
		final int contextID,
		final boolean mute, 
		final tm_nmc_async_resultListenerInterface< ? > listener, 
		final int timeout,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_set_group_volume_async_jni(
		final int contextID,
		final int volume, 
		final tm_nmc_async_resultListenerInterface< ? > listener, 
		final int timeout,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_set_metadata_async_jni(
		final int contextID,
		final String metadata,
		final int metadataType,    
		final byte[] value,
		final tm_nmc_async_resultListenerInterface< ? > listener,
		final int timeoutMS,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_set_metadata_jni(
		final int contextID,
		final String metadata,
		int metadataType,
		byte[] value );

	public static native int tm_dmrcp_set_mute_async_jni(
		final int contextID,
		final boolean mute, 
		final tm_nmc_async_resultListenerInterface< ? > listener, 
		final int timeout,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_set_mute_jni(
		final int contextID,
		final boolean mute );

	public static native int tm_dmrcp_set_playmode_async_jni(
		final int contextID,
		final int mode,
		final tm_nmc_async_resultListenerInterface< ? > listener, 
		final int timeout,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_set_playmode_jni(
		final int contextID,
		final int mode );

	public static native int tm_dmrcp_set_volume_db_async_jni(
		final int contextID,
		final int volumeDB, 
		final tm_nmc_async_resultListenerInterface< ? > listener, 
		final int timeout,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_set_volume_db_jni(
		final int contextID,
		final int volumeDB );

	public static native int tm_dmrcp_set_volume_percent_async_jni(
		final int contextID,
		final int volumePercent,
		final tm_nmc_async_resultListenerInterface< ? > listener, 
		final int timeout,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_set_volume_percent_jni(
		final int contextID,
		final int volumePercent );

	public static native int tm_dmrcp_stop_async_jni(
		final int contextID,
		final tm_nmc_async_resultListenerInterface< ? > callback, 
		final int timeout,
		final tm_int32_class_j threadID );

	public static native int tm_dmrcp_stop_jni(
		final int contextID );
	
	/**
	 * Private for the same reason as the register native. Only the null-listener path of
	 * tm_dmrcp_register_callback_j calls it.
	 */
	private static native int tm_dmrcp_unregister_callback_jni( final int contextID );

	static native int tm_dmrcp_unregister_progress_callback( int contextID );

	public static native int tm_queue_add_bookmark_async_jni(
		final int contextID,
		final String bookmark,
		final tm_nmc_async_resultListenerInterface< ? > listener, 
		final int timeout,
		final tm_int32_class_j threadID );

	public static native int tm_queue_add_bookmark_jni(
		final int contextID,
		final String bookmark );
	
	public static native int tm_queue_add_metadata_async_jni(
		final int contextID,
		final byte[] contentID,
		final String property,
		final String value,
		final tm_nmc_async_resultListenerInterface< ? super String > listener,
		final int timeoutMS,
		final tm_int32_class_j threadID );

	public static native int tm_queue_add_metadata_jni(
		final int contextID,
		final String contentID,
		final String property,
		final String value );

	public static native int tm_queue_clear_async_jni(
		final int contextID,
		final tm_nmc_async_resultListenerInterface< ? > callback, 
		final int timeout,
		final tm_int32_class_j threadID );

	public static native int tm_queue_clear_jni( final int contextID );

	/**
	 * This is the only queue call shown without a context ID. Its listener receives an int[]
	 * result.
	 */
	public static native int tm_queue_clone_async_jni(
		final String displayName,
		final String friendlyName,
		final int numberOfReplications,
		final int incrementalInstances,
		final tm_nmc_async_resultListenerInterface< ? super int[] > listener, 
		final int timeoutMS,
		final tm_int32_class_j threadID );

	public static native int tm_queue_delete_by_bookmark_async_jni(
		final int contextID,
		String bookmark,
		tm_nmc_async_resultListenerInterface< ? > listener, 
		int timeout,
		tm_int32_class_j threadID );
	
	public static native int tm_queue_delete_by_context_async_jni(
		final int contextID,
		final tm_nmc_async_resultListenerInterface< ? > callback,
		final int timeoutMS,
		final tm_int32_class_j threadID );

	public static native int tm_queue_delete_item_jni( int contextID );

	public static native int tm_queue_download_jni(
		final int contextID,
		final tm_nmc_downloadListenerInterface listener,
		final String bookmark,
		final int downloadFlags,
		final int timeoutMS );
	
	public static native int tm_queue_extract_metadata_jni(
		final int contextID,
		final String contentID,
		final int key,
		final tm_byte_array_class_j metaData );

	public static native int tm_queue_get_bookmark_jni(
		final int contextID,
		final int queuePosition,
		final tm_string_class_j queueBookmark );
	
	public static native int tm_queue_get_count_jni(
		final int contextID,
		tm_int32_class_j count );
	
	public static native int tm_queue_get_current_playindex_jni(
		final int contextID,
		final tm_int32_class_j instantiatedQueueID,
		tm_int32_class_j instance,
		tm_boolean_class_j removeOldUrl);

	public static native int tm_queue_get_index_jni(
		final int contextID,
		final tm_int32_class_j index );
	
	public static native int tm_queue_get_metadata_async_jni(
		final int contextID,
		final int key,
		final int type,
		final boolean all,
		final tm_nmc_async_resultListenerInterface< ? super byte[] > listener,
		final int timeoutMS,
		final tm_int32_class_j threadID );

	public static native int tm_queue_get_metadata_jni(
		final int contextID,
		final int key,
		final tm_byte_array_class_j metaData );

	public static native int tm_queue_get_playindex_jni(
		final int contextID,
		final tm_int32_class_j instantiatedQueueID,
		final tm_int32_class_j instance );

	public static native int tm_queue_go_bookmark_jni(
		final int contextID,
		final String bookmark );
	
	public static native int tm_queue_go_index_jni(
		int contextID,
		final int index );

	public static native int tm_queue_load_metadata_jni(
		final int contextID,
		final tm_nmc_metadataListenerInterface listener,
		final int timeoutMS );
	
	public static native int tm_queue_move_to_async_jni(
		final int contextID,
		final int position,
		final tm_nmc_async_resultListenerInterface< ? > callback, 
		final int timeout,
		final tm_int32_class_j threadID );

	public static native int tm_queue_move_to_jni(
		final int contextID,
		final int position );

	/**
	 * Private, used only by tm_queue_register_callback_j, which keeps queueListeners in step with
	 * the native queue registration.
	 */
	private static native int tm_queue_register_callback_jni( final int queueContextID );

	public static native int tm_queue_set_metadata_async_jni(
		final int contextID,
		final String contentID,
		final int key,
		final byte[] metaData,
		final tm_nmc_async_resultListenerInterface< ? > listener,
		final int timeoutMS,
		final tm_int32_class_j threadID );

	public static native int tm_queue_set_metadata_jni(
		final int contextID,
		final String key,
		final int type,
		final byte[] metadata );

	public static native int tm_queue_skip_async_jni(
		final int contextID,
		final int numberOfItems,
		final tm_nmc_async_resultListenerInterface< ? super int[] > callback,
		final int timeoutMS,
		final tm_int32_class_j threadID );

	/**
	 * The synchronous skip takes a command code and writes two ints back through holders.
	 */
	public static native int tm_queue_skip_jni(
		final int contextID,
		final int command,
		tm_int32_class_j url,
		tm_int32_class_j instantiatedUrl );

	/**
	 * doSkipAround is a plain boolean passed with the target position.
	 */
	public static native int tm_queue_skip_to_jni(
		final int contextID,
		final int position,
		final boolean doSkipAround );
	
	private static native int tm_queue_unregister_callback_jni( final int queueContextID );

	// A null listener unregisters the context.
	public static int tm_dmrcp_register_callback_j(
		final int contextID,
		final tm_dmr_cp_statusListenerInterface listener ) {
		
		// Registering again for a registered ID replaces the listener and calls the native
		// register a second time.
		if( listener != null ) {
			Log.d( TAG, String.format(
				Locale.US,
				"tm_dmr_cp_j.tm_dmrcp_register_callback_j(): %d, %s\n",
				contextID,
				listener.toString() ) );

			// The listener is stored before native registration. Any event handled by
			// tm_dmrcp_callback_function_j after registration takes effect therefore already finds
			// it.
			synchronized( statusListeners ) {
				statusListeners.put( contextID, listener );
			}

			final int result = tm_dmrcp_register_callback_jni( contextID );

			// A non-zero status removes the entry just stored. If an earlier listener had been
			// replaced, the ID is left with no listener at all.
			if( result != 0 ) {
				synchronized( statusListeners ) {
					statusListeners.remove( contextID );
				}
			}
			
			return( result );
		}

		Log.d( TAG, "tm_dmr_cp_j.tm_dmrcp_register_callback_j unregistering context: " + contextID );
		// The native unregister runs first, and the map entry is then removed whatever the result.
		// The Java listener is dropped even when the native call fails.
		final int result = tm_dmrcp_unregister_callback_jni( contextID );

		synchronized( statusListeners ) {
			statusListeners.remove( contextID );
		}
		
		return( result );
	}

	/**
	 * Stores the progress listener in tm_nmc_common_j keyed by context ID, not in this class. It
	 * uses the same store, call and undo order as the status path, and a null listener
	 * unregisters.
	 */
	public static int tm_dmrcp_register_progress_callback_j(
		final int contextID,
		final tm_nmc_progressListenerInterface progressCallback,
		final int callbackFrequencyMS ) {
        
        if( progressCallback != null ) {
        	tm_nmc_common_j.registerProgressListener( contextID, progressCallback );
        	final int result = tm_dmrcp_register_progress_callback( contextID, callbackFrequencyMS );
        	
        	// Only a status of 0 keeps the listener. Any other status removes it again before the
        	// status is returned.
        	if( result != 0 ) {
        		tm_nmc_common_j.unregisterProgressListener( contextID );
        	}
        	
        	return result;
        } else {
        	// Unlike the status path, the Java listener is removed before the native unregister.
        	// No progress listener can be found even while that call is still running.
        	tm_nmc_common_j.unregisterProgressListener( contextID );
        	return tm_dmrcp_unregister_progress_callback( contextID );
        }
}

	public static void tm_dmrcp_callback_function_j(
		final int contextID,
		final int state,
		final String message ) {
		
		// Every event is logged, including events for IDs that have no listener.
		Log.d( TAG, String.format(
			Locale.US,
			"tm_dmr_cp_j.tm_dmrcp_callback_function_j(): %d, %d, %s\n",
			contextID,
			state,
			message ) );

		tm_dmr_cp_statusListenerInterface listener;
		
		// Only the lookup holds the lock; the listener runs outside it, so it may register or
		// unregister callbacks without blocking on this map.
		synchronized( statusListeners ) {
			listener = statusListeners.get( contextID ); 
		}
		
		// Events for IDs with no listener are dropped without notice, as happens after
		// onContextsInvalid or an unregister.
		if( listener != null ) {
			listener.statusCallback( contextID, state, message );
		}
	}

	// A null listener unregisters the context.
	public static int tm_queue_register_callback_j(
		final int contextID, 
		final tm_dmr_cp_queueListenerInterface listener ) {
		
		if( listener != null ) {
			Log.d( TAG, String.format(
				Locale.US,
				"tm_dmr_cp_j.tm_queue_register_callback_j(): %d, %s\n",
				contextID,
				listener.toString() ) );

			// The listener is stored before the native register, and a non-zero status removes it
			// again. A failed re-registration therefore leaves no queue listener for the ID.
			synchronized( queueListeners ) {
				queueListeners.put( contextID, listener );
			}

			final int result = tm_queue_register_callback_jni( contextID );
			
			if( result != 0 ) {
				synchronized( queueListeners ) {
					queueListeners.remove( contextID );
				}
			}
			
			return( result );
		}

		Log.d( TAG, "tm_dmr_cp_j.tm_dmrcp_register_callback_j unregistering context: " + contextID );
		// The native unregister runs first, then the entry is removed regardless of its status.
		final int result = tm_queue_unregister_callback_jni( contextID );
		
		synchronized( queueListeners ) {
			queueListeners.remove( contextID );
		}
		
		return( result );
	}

	public static void tm_queue_callback_function_j(
		final int contextID, 
		final int newItemID,
		final int errorState,
		final int instance ) {
		
		Log.d( TAG, String.format(
			Locale.US,
			"tm_dmr_cp_j.tm_queue_callback_function_j(): %d, %d, %d, %d\n",
			contextID,
			newItemID,
			errorState,
			instance ) );
		
		tm_dmr_cp_queueListenerInterface listener;
		
		// As with status events, the lock covers only the lookup. Any queue listener callback runs
		// outside it, and an event for an ID with no listener is ignored.
		synchronized( queueListeners ) {
			listener = queueListeners.get( contextID );
		}
		
		if( listener != null ) {
			listener.queueCallback( contextID, newItemID, errorState, instance );
		}
	}
}
