package com.pv.twonky.mediacontrol;

import com.pv.download.DownloadNotificationListener;
import com.pv.twonky.downloadmanager.DMHelper;
import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.mediacontrol.impl.MediaControlDelegate;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.util.Instrumentation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This static class serves as API of the MediaControl module.
 * It respects the {@link TraceMode} that is currently set.
 *
 * For calls that don't respect a trace mode, use {@link MediaControlImpl}
 * directly.
 */

public class MediaControl {

    //------------ custom inner types: -----------------------

    /** Instances of this class can listen to special MediaControl events. */
    public interface MediaControlEventListener {

        /** Notifies that the DTCP activation is complete.   */
        void onDTCPActivationComplete();

        /** Notifies that the DTCP activation failed.
         * @param errorCode The reason for the failure.
         * @param activationRate The activation rate.
         * @param activationNumber The activation number.
         */
        void onDTCPActivationFailed(int errorCode, int activationRate, int activationNumber);
    };
    

    /** Represents the possible values that {@link #getDTCPActivationStatus} can return.*/
    public enum DTCPUActivationStatus {
        /**
         * The code is private and read only by parseInt, so UNKNOWN comes back only for -2.
         */
        UNKNOWN(-2), 
        BAD_ACTIVATION(-1), 
        NO_ACTIVATION(0), 
        ACTIVATED(1);

        /** Returns the status with the given code, or null if there is none. */
        public static DTCPUActivationStatus parseInt(int code) {
            // Linear scan over the four constants; any other code, such as 2, falls through to
            // null rather than to UNKNOWN.
            for (DTCPUActivationStatus c : DTCPUActivationStatus.values()) {
                if (c.value == code) return c;
            }
            return null;
        }
        
        private final int value;

        private DTCPUActivationStatus(final int value) {
            this.value = value;
        }
    };


    /** Enumerates the possible MediaControl internal run states. */
    public enum RunState {
        UNKNOWN(""),
        INITIALIZED("Initialized"),
        INITIALIZING("Initializing"),
        RUNNING("Running"),
        STARTING("Starting"),
        STOPPED("Stopped"),
        TERMINATING("Terminating"); ;
        
        /** Maps a run state name to a RunState; unknown names give {@link #UNKNOWN}. */
        public static RunState toRunState(String value) {
            // The name map is built on the first call and reused afterwards; each constant is
            // keyed by its display name, so "Running" gives RUNNING.
            Map<String, RunState> map = sMap;
            if (map == null) {
                map = new HashMap<String, MediaControl.RunState>();
                for (RunState rs : RunState.values()) {
                    map.put(rs.mString, rs);
                }
                sMap = map;
            }
            // A null or unmatched name finds no entry and falls back to UNKNOWN; the lookup is
            // case-sensitive, so "running" also gives UNKNOWN.
            RunState rs = map.get(value);
            return rs != null ? rs : UNKNOWN;
        }
        
        private static volatile Map<String, RunState> sMap;
                
        private String mString; 
        private RunState(String s) {
            mString = s;
        }
    };

    //-------------------Fields--------------------------
    
    private static final String TAG = "MediaControl";
    
    /**
     * The plain implementation; every trace wrapper is built around this one instance.
     */
    private static final MediaControlImpl sDelegateImpl = new MediaControlImpl();
    /**
     * The delegate that most calls go through. It starts as the plain implementation and is
     * replaced by setTraceMode, so calls that read it follow the current trace mode.
     */
    private static MediaControlDelegate sDelegate = sDelegateImpl;
    
    //----------------- Constructor -------------------------------
    
    private MediaControl() {
        // prevent instantiation
    }

    
    //------------------------ Trace Mode API --------------------------------
    
    /**Changes the trace mode. A null mode is treated as {@link TraceMode#NONE}. */
    public static void setTraceMode(TraceMode traceMode) {

        if (traceMode == null) {
            traceMode = TraceMode.NONE;
        }
        // Rewrapping only on an actual mode change means a repeated call with the same mode keeps
        // the existing delegate.
        if (TraceMode.getTraceMode() != traceMode) {
            TraceMode.setTraceMode(traceMode);
            // The wrapper is always built from sDelegateImpl, never from the current sDelegate, so
            // switching modes replaces the wrapper instead of nesting one wrapper inside another.
            sDelegate = TraceMode.wrap(sDelegateImpl, TAG);
        }
    }
    
    /** Retrieves the current trace mode.*/
    public static TraceMode getTraceMode() {
        return TraceMode.getTraceMode();
    }

    /** Gets a string with the collected instrumentation data.
     * See {@link Instrumentation#toString()}.
     */
    public static String getInstrumentationReport() {
        return Instrumentation.getInstance().toString();
    }
    
    //-------------------------- Public methods ---------------------------    
    
    /**
     * Enables or disables the activation.
     * @param enable <i>true</i> to enable activation
     */
    public static void setActivationEnabled(boolean enable) {
        // Goes to sDelegateImpl directly, so this call bypasses the trace wrapper whatever the
        // trace mode is; isActivationEnabled and getDTCPID do the same.
        sDelegateImpl.setActivationEnabled(enable);
    }

    /**
     * Checks whether or not the activation is enabled. 

     * @return <i>true</i> if activation is enabled
     * @see #setActivationEnabled
     */
    public static boolean isActivationEnabled() {
       return sDelegateImpl.isActivationEnabled();        
    }
    
    /**
     * Returns the DTCP ID.
     * @return the DTCP ID, may be null
     */    
    public static byte[] getDTCPID() {
        return sDelegateImpl.getDTCPID();
    }
    
    /** Resets the instrumentation data collection. 
     */
    public static void resetInstrumentation() {
        Instrumentation.getInstance().clear();
    }
    

    /** Starts the MediaControl component.
     * See {@link #startWithServer} too.
     */        
    public static boolean start(Object context, MediaControlSettings settings) {
        // From here on calls go through sDelegate, so they are traced whenever a trace mode other
        // than NONE is set.
        return sDelegate.start(context, settings);
    }

    /** Starts the MediaControl component and the embedded media server.
     * See {@link #start} too.
     */        
    public static boolean startWithServer(Object context, MediaControlSettings mcSettings, LocalServerSettings mediaServerSettings) {
        return sDelegate.startWithServer(context, mcSettings, mediaServerSettings);
    }
    
    /** Stops the MediaControl session. */
    public static void stop() {
        sDelegate.stop();
    }
    
    
    /**
     * Stops and starts the MediaControl again.
     * @see #start(Object, MediaControlSettings)
     * @see #stop()
     */    
    public static boolean restart() {
        return sDelegate.restart();
    }
    
    /**Registers a listener for getting notified about MediaControl status events.
     * @see MediaControlStatusListener
     * @see #removeStateListener(MediaControlStatusListener)
    */
    public static void addStateListener(MediaControlStatusListener listener) {
        sDelegate.addStateListener(listener);
    }    

    /**
     * Unregisters a previously added status listener.
     * @see #addStateListener
     */
    public static void removeStateListener(MediaControlStatusListener listener) {
        sDelegate.removeStateListener(listener);
    }

    /**
     * Creates a new Renderer Context.
     */
    public static RendererContext createRendererContext() {
        return sDelegate.createRendererContext();
    }

    /**
     * Creates a new Server Context.
     */
    public static ServerContext createServerContext() {
        return sDelegate.createServerContext();
    }
    
    /** Returns the embedded media server component. */
    public static LocalServer getMediaServer() {
        return sDelegate.getMediaServer();
    }
    
    /** Returns the Download Manager helper instance. */
    public static DMHelper getDMHelper(Object context) {
        return sDelegate.getDMHelper(context);
    }
    
    /** Returns the Download Manager helper instance, using the given notification listener. */
    public static DMHelper getDMHelper(Object context, DownloadNotificationListener listener) {
        return sDelegate.getDMHelper(context, listener);
    }
    
    /**
     * Issues a system command with a String argument.
     * @return The response string given by the MediaControl component.
     */
    public static String ioCtl(String cmd, String args) {
        return sDelegate.ioCtl(cmd, args);
    }

    /**
     * Issues a system command with an int argument.
     * See {@link #ioCtl(String, String)}
     */
    public static int ioCtl(String cmd, int arg) {
        return sDelegate.ioCtl(cmd, arg);
    }


    /**
     * Issues a system command without an argument.
     */
    public static boolean ioCtl(String cmd) {
        return sDelegate.ioCtl(cmd);
    }

    /**
     * Asynchronous {@link #ioCtl(String, String)}.
     */
    public static AsyncOperation ioCtlAsync(String cmd, AsyncListener<? super String> l, long timeOut) {
        return sDelegate.ioCtlAsync(cmd, l, timeOut);
    }
    
    /**
     * Asynchronous {@link #ioCtl(String, int)}.
     */
    public static AsyncOperation ioCtlIntAsync(String cmd, AsyncListener<? super Integer> l, long timeOut) {
        return sDelegate.ioCtlIntAsync(cmd, l, timeOut);
    }
    
    
    //-------------------------- Version, options and other info methods -----------------------------
    
    /** Returns the MediaControl version.
     * @return a version string.
     */    
    public static String getVersion() {
        return sDelegate.getVersion();
    }
    
    
    /**
     * Same as {@link #getVersion()}, but more verbose.
     */
    public static String getVersionLong() {
        return sDelegate.getVersionLong();
}

    /** Reads a MediaControl option.
     * @return the option value.
     */
    public static String getOption(String name) {
        return sDelegate.getOption(name);
    }

    /**
     * Sets a MediaControl option.
     * @return True if the option was set.
     */
    public static boolean setOption(LocalServerOption serverSetting, String newValue) {
        return sDelegate.setOption(serverSetting, newValue);
    }
    
    /**
     * Sets a MediaControl option.
     * @return True if the option was set.
     */
    public static boolean setOption(String serverSetting, String newValue) {
        return sDelegate.setOption(serverSetting, newValue);
    }    
    
    /** Gets the current MediaControl run state
     * @return a {@link RunState} enum representing the current run state
     */
    public static RunState getRunState() {
        return sDelegate.getRunState();
    }
    
    /**
     * Check to recognize network interface changes.
     * @return <i>true</i> on success.
     */
     public static boolean checkNetworkInterfaces() {
          return sDelegate.checkNetworkInterfaces();
     }
    

    /**
     * See {@link #checkNetworkInterfaces()} and {@link #notifyNetworkConnectionChange(boolean)}.
     * @return <i>true</i> on success.
     */
    public static boolean notifyNetworkChange() {
        return sDelegate.notifyNetworkChange();
    }


    /**
     * Sets the availability of network connection.
     * @param connected False when network connection is currently not possible, true when connection is possible
     * @see #checkNetworkInterfaces()
     */
    public static void notifyNetworkConnectionChange(boolean connected) {
    	sDelegate.notifyNetworkConnectionChange(connected);
    }

    /** Checks if a UPnP device is alive.
     * @param deviceid a device UUID
     * @param timeout receives the timeout
     * @param isDead receives whether the device is not alive
     */    
    public static boolean checkDeviceAliveStatus(String deviceid, String litIPaddr, boolean doublecheck, tm_int64_class_j timeout, tm_boolean_class_j isDead) {
        // Results come back through the timeout and isDead holders, so callers read them after the
        // call rather than from the return value.
        return sDelegate.checkDeviceAliveStatus(deviceid, litIPaddr, doublecheck, timeout, isDead);
    }
    
    
    /** Prepares and initializes the MediaControl component.
     */
    public static void init(Object context) {
        sDelegate.init(context);
    }

    
    /** Registers a listener to get notified about special MC events.
     * <br>see also {@link #removeEventListener(MediaControlEventListener)}.
     */
    public static void addEventListener(MediaControlEventListener listener) {
        sDelegate.addEventListener(listener);
    }
    
    /** Removes that listener.
     * <br>see also {@link #addEventListener(MediaControlEventListener)}.
     */
    public static void removeEventListener(MediaControlEventListener listener) {
        sDelegate.removeEventListener(listener);
    }


    /** Retrieves the DTCP Activation Status.
     * @see DTCPUActivationStatus
     */
    public static DTCPUActivationStatus getDTCPActivationStatus() {
        return sDelegate.getDTCPActivationStatus();
    }


    /**
     * Retrieves the DTCP activation url.
     * @return a MediaControlResult value
     */
    public static MediaControlResult fetchDTCPActivationURL() {
        return sDelegate.fetchDTCPActivationURL();
    }
    
    
    /**
     * Forces a rescan.
     */
    public static void rescan() {
        sDelegate.rescan();
    }

    /**
     * Sets whether DIAL devices are shown as renderers.
     * @param enable
     */
    public static void showDialDevicesAsRenderers(boolean enable) {
        sDelegate.showDialDevicesAsRenderers(enable);
    }
    

    /**
     * Returns the current setting of {@link #showDialDevicesAsRenderers(boolean)}
     */
    public static boolean dialDevicesShownAsRenderers() {
        return sDelegate.dialDevicesShownAsRenderers();
    }


    /**
     * Retrieves a list of current DIAL devices.
     * @return a list of {@link DialDevice}.
     * @see #getDialApplicationStatus(String, String)
     * @see #launchDialApplication(String, String, String)
     */
    public static List<DialDevice> getDialDevices() {
        return sDelegate.getDialDevices();
    }    
    

    /**
     * Retrieves the status of a DIAL application.
     * @param deviceId device id for the device
     * @param appName an application name
     * @see #getDialDevices()
     */
    public static DialAppStatus getDialApplicationStatus(String deviceId, String appName) {
        return sDelegate.getDialApplicationStatus(deviceId, appName);
    }
    
    /**
     * Launches a DIAL application.
     * @param deviceId device id for the device
     * @param appName an application name
     * @see #getDialDevices()
     */
    public static boolean launchDialApplication(String deviceId, String appName, String parameters) {
        return sDelegate.launchDialApplication(deviceId, appName, parameters);
    }    

    /**
     * Adds a listener that gets notified of DIAL device list changes.
     * @see #removeDialDeviceListChangeListener(DialDeviceListChangeListener)
     */
    public static void addDialDeviceListChangeListener(DialDeviceListChangeListener l) {
        sDelegate.addDialDeviceListChangeListener(l);
    }
    
    /**
     * Removes a previously added listener.
     * @see #addDialDeviceListChangeListener(DialDeviceListChangeListener)
     */    
    public static void removeDialDeviceListChangeListener(DialDeviceListChangeListener l) {
        sDelegate.removeDialDeviceListChangeListener(l);
    }
    
    
    /**
     * Checks whether the embedded renderer plays all.
     */
    public static boolean isRendererPlaysAll() {
        return sDelegate.isRendererPlaysAll();
    }
    
    /**
     * Sets whether the embedded renderer plays all.
     */
    public static boolean setRendererPlaysAll(boolean b) {
        return sDelegate.setRendererPlaysAll(b);        
    }

    /** 
     * Issues a SOAP action.
     * @param serviceType the service type
     * @param action the action
     * @param params the action parameters
     */
    public static SoapActionResponse invokeSoapAction(String serviceType, String action, String params) {
        return sDelegate.invokeSoapAction(serviceType, action, params);
    }

    
    /**
     * Asynchronous {@link #invokeSoapAction(String, String, String)}. 
     */
    public static AsyncOperation invokeSoapActionAsync(String serviceType, String action, String params, AsyncListener<? super SoapActionResponse> l, long timeout) {
        return sDelegate.invokeSoapActionAsync(serviceType, action, params, l, timeout);
    }
    
    
    /**
     * Sets transient server settings.
     * @param settings are key-value-pairs.
     */
    public static void setTransientSettings(Map<LocalServerOption, String> settings) {
       sDelegate.setTransientSettings(settings);
    }
    
    
    /**
     * Retrieves the transient settings.
     * @see #setTransientSettings(Map)
     * @return a map containing the current transient settings
     */
    public static Map<LocalServerOption, String> getTransientSettings() {
        return sDelegate.getTransientSettings();
    }
}
