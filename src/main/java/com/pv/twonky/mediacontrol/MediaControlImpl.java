/*
 * Drives a native media-control library through JNI. DTCP support is optional and is reached only
 * by reflection, and an embedded local media server can be started with it. init sets up DTCP.
 * start merges default, caller and transient server options into a command line, passes it to
 * nativeInit under a write lock, and then sets up run-state tracking, the wifi monitor, the cast
 * service and DIAL callbacks. stop tears these down and blocks until a run-state callback reports
 * stopped or error; restart replays a saved subset of the command line. Most queries are string
 * ioctl commands, and context creation first checks under a read lock that the library has
 * started.
 */
package com.pv.twonky.mediacontrol;

import com.pv.download.DownloadNotificationListener;
import com.pv.nmc.tm_dial_cp_j;
import com.pv.nmc.tm_dmr_cp_j;
import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_nmc_common_j;
import com.pv.nmc.tm_nmc_dialDevicesChangedListenerInterface;
import com.pv.nmc.tm_nmc_stateListenerInterface;
import com.pv.nmc.tm_nmc_twonkyLibStatusListenerInterface;
import com.pv.twonky.downloadmanager.DMHelper;
import com.pv.twonky.downloadmanager.DMHelperImpl;
import com.pv.twonky.localrenderer.GoogleCastService;
import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.impl.TwonkyLocalServer;
import com.pv.twonky.localserver.impl.TwonkyLocalServerImpl;
import com.pv.twonky.mediacontrol.impl.MediaControlDelegate;
import com.pv.twonky.utils.PlatformUtils;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_byte_array_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.util.ObserverSet;
import com.pv.util.TextUtils;
import com.pv.util.ThreadUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class MediaControlImpl implements MediaControlDelegate {
	private static final String TAG = "MediaControlImpl";
	
	/**
	 * Static, so it is shared by every instance; it serializes library loading, resource and
	 * server installation, and start, stop and restart.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Volatile so that the unlocked first check in loadLibrary sees a flag that another thread set
	 * inside the lock.
	 */
	private static volatile boolean sLibraryLoaded = false;
	
	/**
	 * Internal run-state listener, created once after the first successful start and reused
	 * afterwards; it copies native run states into mStopped, mRunning and mError.
	 */
	MediaControlStatusListener mListener;
	private Object mSavedContext;
	private boolean mSavedStartServer;
	private boolean mSavedDisableProxy;
	/**
	 * Holds only those start settings whose keys are listed in RESTART_SETTINGS; restart builds
	 * its command line from these alone, and null means no start has succeeded yet.
	 */
	private Map<Object, String> mSavedSettings;
	private LocalServerSettings mSavedServerSettings;
	private String mSavedExePath;
	/**
	 * Set by init when the DTCP wrapper class can be loaded; every DTCP method requires both this
	 * and mDTCPWrapperObj to be non-null.
	 */
	Class<?> dtcpWrapperClass = null;
	private Object mDTCPWrapperObj;
	/**
	 * True once mMediaServer.init has run; only a full (non-restart) stop clears it, so the server
	 * is initialized at most once per start/stop cycle.
	 */
	private boolean mMediaServerInstalled = false;
	private boolean mStarted = false;
	/**
	 * Keeps the native adapter created for each caller listener so that removeStateListener can
	 * unregister that exact object.
	 */
	private final Map<MediaControlStatusListener, tm_nmc_stateListenerInterface> mStateListenerMap = 
			new HashMap<MediaControlStatusListener, tm_nmc_stateListenerInterface>();
	private final Map<MediaControlStatusListener, tm_nmc_twonkyLibStatusListenerInterface> mTwonkyLibListenerMap = 
			new HashMap<MediaControlStatusListener, tm_nmc_twonkyLibStatusListenerInterface>();
	private TwonkyLocalServer mMediaServer;
	/**
	 * One wrapped view of the single mMediaServer for each trace mode, filled lazily by
	 * getMediaServer.
	 */
	private final Map<TraceMode, LocalServer> mMediaServers = new EnumMap<TraceMode, LocalServer>(TraceMode.class);
	private ObserverSet<MediaControl.MediaControlEventListener> mObservers = new ObserverSet<MediaControl.MediaControlEventListener>(MediaControl.MediaControlEventListener.class);
	private List<DialDeviceListChangeListener> mDialDeviceListeners = new ArrayList<DialDeviceListChangeListener>();
	/**
	 * Keys that survive a restart. They mix plain strings with LocalServerOption values because
	 * settingsMap holds both kinds of key, and they are matched against it with containsKey.
	 */
	private Object[] RESTART_SETTINGS = new Object[]{
		/*DEBUG_LEVEL*/"v", 
		/*DEBUG_LEVEL_LEVEL*/"vlevel", 
			/*LOG_FILE*/"logfile",
			/*INI*/LocalServerOption.INI_NAME, 
		/*APP_DATA_DIRECTORY*/LocalServerOption.APP_DATA_DIRECTORY,
			/*DATABASE_DIRECTORY*/LocalServerOption.DATABASE_DIRECTORY, 
			/*TMP_DIR*/LocalServerOption.CACHE_DIR 
			};
	/**
	 * Monitor for the three run flags below; waitUntilStopped waits on it and every listener
	 * callback calls notifyAll after updating the flags.
	 */
	private Object mRunStateLock = new Object();
	/**
	 * Starts true so that a stop or wait before any start returns at once.
	 */
	private boolean mStopped = true;
	private boolean mRunning;
	private boolean mError;
	private Object mDtcpListener = null;// DTCPUWrapper.DTCPEventListener
	private boolean mActivationEnabled = true;			// DTCP activation is enabled by default
	private GoogleCastService mGoogleCastService;

	/**
	 * start holds the write lock around nativeInit; checkInit takes the read lock with a
	 * one-second timeout, so context creation waits while native initialization is in progress.
	 */
	final ReentrantReadWriteLock mInitSemaphore = new ReentrantReadWriteLock();
	
	private final Map<LocalServerOption, String> mTransientSettings = new HashMap<LocalServerOption, String>();
	
	MediaControlImpl() {
		
		//Default transient settings, applied on start when the server settings don't set them.
		mTransientSettings.put(LocalServerOption.IP, "");
		mTransientSettings.put(LocalServerOption.LIMIT_DEVDESC_RESPONSES_IP, "");
		mTransientSettings.put(LocalServerOption.LIMIT_DEVDESC_RESPONSES_UA, "");
	}
	
	/**
	 * Registers mListener through addStateListener, which also enables native callbacks if this is
	 * the first listener. It then reads the current native state, because a state reached before
	 * registration would never be reported.
	 */
	private void setupRunStateListener() {
		mListener = new MediaControlStatusAdapter() {
			@Override
			public void onRunStateChanged(MediaControl.RunState runState) {
				Log.d(TAG, "onRunStateChanged(" + runState + ")");
				synchronized (mRunStateLock) {
					// All flags are cleared first and exactly one case sets any back, so any state
					// other than STOPPED, RUNNING or UNKNOWN leaves all three false and
					// waitUntilStopped keeps waiting.
					mStopped = false;
					mError = mRunning = false;
					switch (runState) {
						case STOPPED:
							mStopped = true;
							break;
						case RUNNING:
							mRunning = true;
							break;
						case UNKNOWN:
							// UNKNOWN counts as both stopped and error, so a waiter is released
							// even though the real state cannot be read.
							mStopped = true;
							mError = true;
							break;
						default:
							mError = mRunning = false;
							break;
					}
	
					//Unblock blocked waitUntilStopped() method so that it can check for stopped.
					mRunStateLock.notifyAll();
				}
			}

			@Override
			public void onCriticalError(String message) {
				Log.e(TAG, "onCriticalError(" + message + ")");

				synchronized (mRunStateLock) {
					// A critical error also counts as stopped so that a blocked stop() can return.
					mStopped = true;
					mError = true;
					mRunning = false;

					//Unblock blocked waitUntilStopped() method so that it can check for stopped.
					mRunStateLock.notifyAll();
				}
			}

			@Override
			public void onRestartPending(String savePath) {
				Log.d(TAG, "onRestartPending(" + savePath + ")");
			}
		};

		// mStopped is set to false and then copied into mError and mRunning, so all three start
		// false until a callback arrives.
		mStopped = false;
		mError = mRunning = mStopped;

		//Add this class as a listener so that we can set the local state of the running and
		//stopped status.
		addStateListener(mListener);

		// Only a non-STOPPED state is replayed; if the native side already reads STOPPED, the
		// flags stay all false until the next callback.
		if (MediaControl.RunState.STOPPED != getRunState()) {
			mListener.onRunStateChanged(getRunState());
		}
	}
	
	private void waitUntilStopped() {
		Log.d(TAG, "waitUntilStopped() called");

		synchronized (mRunStateLock) {
			// Returns once either flag is set; an interrupt is swallowed and the wait resumes.
			while (!mStopped && !mError) {
				try { mRunStateLock.wait(); } catch (InterruptedException ignore) {}
			}
		}

		Log.d(TAG, "waitUntilStopped() returning");
	}

	/**
	 * Double-checked so that later callers skip the lock; LOCK makes sure System.loadLibrary runs
	 * once per class loader.
	 */
	private static void loadLibrary() {
		if (!sLibraryLoaded) {
			synchronized (LOCK) {
				if (!sLibraryLoaded) {
					System.loadLibrary("twonky-jni");
					sLibraryLoaded = true;
				}
			}
		}
	}
	
	private boolean installResources() {
		synchronized (LOCK) {
			if (!PlatformUtils.instance().installResourcesIfNeeded()) {
				Log.e(TAG, "failed to install resources.");
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Creates the server object if getMediaServer has not already done so. Without server
	 * resources it records FAILED and leaves the installed flag false, so a later start tries
	 * again.
	 */
	private boolean installMediaServer(Object context, LocalServerSettings settings) {
		synchronized (LOCK) {
			if (!mMediaServerInstalled) {
				if (mMediaServer == null) {
					mMediaServer = new TwonkyLocalServerImpl(this);
				}
				
				if (!PlatformUtils.instance().hasServerResources()) {
					Log.e(TAG, "trying to start server without server resources.");
					MediaControlResult.setLastResult(MediaControlResult.FAILED);
					return false;
				}
				
				mMediaServer.init(PlatformUtils.instance().hostContext(context), settings);
				mMediaServerInstalled = true;
			}
			return true;
		}
	}
	
	/**
	 * Builds a dynamic proxy for a listener interface loaded by name, forwards two of its
	 * callbacks to mObservers and registers it through the wrapper's static addEventListener
	 * (hence the null target). It must run after init has set dtcpWrapperClass, and once
	 * mDtcpListener is set, add/removeEventListener start to take effect.
	 */
	protected void createDtcpListener() {
		Log.v(TAG, "createDtcpListener()");
		
		try {
			Class<?> dtcpEventClass = Class.forName("com.pv.twonky.dtcpu.DTCPUWrapper$DTCPEventListener");
			if (dtcpEventClass != null) {
				mDtcpListener = Proxy.newProxyInstance(dtcpEventClass.getClassLoader(), new Class[] {dtcpEventClass}, 
						new InvocationHandler() {

							@Override
							public Object invoke(Object proxy, Method method, Object[] args)
									throws Throwable {
								Log.v(TAG,"method: "+method+" args: "+args);
								
								if (method != null && method.getName().equals("onDTCPActivationComplete")) {
									mObservers.proxy().onDTCPActivationComplete();
								}
								
								// The failure callback is forwarded only when at least three
								// arguments arrive and the first three are all Integers; otherwise
								// it is only logged.
								if (method != null && method.getName().equals("onDTCPActivationFailed") && args != null && args.length >= 3) {
									if (args[0] instanceof Integer && args[1] instanceof Integer && args[2] instanceof Integer ) {
										mObservers.proxy().onDTCPActivationFailed(
											(Integer) args[0], (Integer) args[1], (Integer) args[2]);
									} else {
										Log.e(TAG, "Cannot send activation failed message as parameters are not correct");
									}
								}
								
								// toString gets a fixed label; every other call, including the two
								// forwarded callbacks, returns the proxy object.
								return (method != null && method.getName().equals("toString")) ? "proxiedDTCPActiovationHandler" : proxy;
							}
						});
				
				Method m = dtcpWrapperClass.getMethod("addEventListener", dtcpEventClass);
				m.invoke(null, mDtcpListener);
				
				Log.i(TAG, "DTCP Activation event listener added");
			} else {
				Log.w(TAG, "Cannot add DTCP activation event listener");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG, "Problem with dtcp listener", e);
		}
	}

	@Override
	public void init(Object context) {
		mSavedContext = context;
		
		try {
			
			dtcpWrapperClass = Class.forName("com.pv.twonky.dtcpu.DTCPUWrapper");
			mDTCPWrapperObj = dtcpWrapperClass.newInstance();
			
			Method m = dtcpWrapperClass.getMethod("init", Object.class);
			m.invoke(mDTCPWrapperObj, context);

			loadLibrary();			
			
			m = dtcpWrapperClass.getMethod("setActivationUserAgent");
			m.invoke(mDTCPWrapperObj);
			
			createDtcpListener();
			
		} catch (Exception e) {
			mDTCPWrapperObj = null;
			if (e instanceof ClassNotFoundException) {
				Log.v(TAG, "No DTCP support, skipping DTCP initialization...");
			} else {
				Log.w(TAG, "Ignoring Exception in DTCP initialization!!", e);
			}
		}
	}
	
	@Override
	public boolean start(Object context, MediaControlSettings settings) {
		return start(context, settings, null, false);
	}
	
	@Override
	public boolean startWithServer(Object context, MediaControlSettings settings, LocalServerSettings serverSettings) {
		return start(context, settings, serverSettings, true);
	}

	/**
	 * Keys are rendered with toString and values are quoted. For example, exePath "exe" and
	 * {logfile=stdout} give exe -logfile "stdout". Arguments follow the map's iteration order,
	 * which for a HashMap is unspecified.
	 */
	public String getStartupArgs( String exePath, Map<?, String> settings) {
		StringBuilder cmdLineArgs = new StringBuilder();
		cmdLineArgs.append(exePath);

		for (Map.Entry<?, String> entry : settings.entrySet()) {
			String key = entry.getKey().toString();
			String value = entry.getValue();

			cmdLineArgs.append(" -").append(key).append(" ").append("\"").append(value).append("\"");
		}
		return cmdLineArgs.toString();
	}
	
	/**
	 * Returns null when DTCP is not initialized or when the reflective call fails.
	 */
	public byte[] getDTCPID() {
		byte[] dtcpID = null;
		if (dtcpWrapperClass == null || mDTCPWrapperObj == null) {
			Log.e(TAG, "DTCP is not initialized");
			return dtcpID;
		}
		try {
			Method m = dtcpWrapperClass.getMethod("getDTCPID");
			dtcpID = (byte[]) m.invoke(mDTCPWrapperObj);
		} catch (Exception e) {
			Log.e(TAG, "DTCP can't find method", e);
		}
		
		return dtcpID;
	}

	public boolean isActivationEnabled() {
		return mActivationEnabled;
	}
	
	public void setActivationEnabled(boolean enabled) {
		if (dtcpWrapperClass == null || mDTCPWrapperObj == null) {
			Log.e(TAG, "DTCP is not initialized");
			return;
		}
		try {
			Method m = dtcpWrapperClass.getMethod("setActivationEnabled", boolean.class);
			m.invoke(mDTCPWrapperObj, enabled);
			// Updated only after the wrapper call returns without an exception, so the getter
			// mirrors the last setting that succeeded.
			mActivationEnabled = enabled;
		} catch (Exception e) {
			Log.e(TAG, "DTCP can't find method", e);
		}
	}
	
	private static void addSettings(Map<Object, String> settingsMap, LocalServerSettings serverSettings) {
		if (serverSettings != null) {
			for (Map.Entry<LocalServerOption, String> entry : serverSettings.getOptionMap().entrySet()) {
				settingsMap.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Translates typed settings into command-line keys: "v" for log sources, "vlevel" for log
	 * level and "enablereporting" for reporting. Extra properties are applied last, so they can
	 * override any of these, including "logfile".
	 */
	private static void addSettings(Map<Object, String> settingsMap, MediaControlSettings settings) {
		if (settings != null) {
			if (settings.getLogSources() != null) {
				settingsMap.put("v", Integer.toString(MediaControlSettings.LogSource.getCode(settings.getLogSources())));
			}
			if (settings.getLogLevel() != null) {
				settingsMap.put("vlevel", Integer.toString(settings.getLogLevel().getLevel()));
			}
			if (settings.getMediaFusionReporting() != null) {
				settingsMap.put("enablereporting", Integer.toString(settings.getMediaFusionReporting().getCode()));
			}
			settingsMap.putAll(settings.extraProperties());
		}
	}
	
	/**
	 * Work outside LOCK: initialize the platform, start from default server settings, overlay the
	 * caller's options, then fill in transient defaults. Inside LOCK: install resources and
	 * optionally the server, then initialize the native library only if it has not started yet. A
	 * repeat call while started returns true, but it still overwrites the saved server settings
	 * and exe path.
	 */
	private boolean start(Object context, MediaControlSettings settings, LocalServerSettings serverSettings, boolean startServer) {
		PlatformUtils.init(PlatformUtils.instance().hostContext(context));
		
		LocalServerSettings _serverSettings = PlatformUtils.instance().newDefaultMediaServerSettings();
		
		if (serverSettings != null) {
			for (Map.Entry<LocalServerOption, String> entry : serverSettings.getOptionMap().entrySet()) {
				_serverSettings.setOption(entry.getKey(), entry.getValue());
			}
		}
		
		//Set DISABLE_TIME_SEEK to 0 when DTCP is available
		if (mDTCPWrapperObj != null){
			// Written into the persistent transient map, so it also applies to later starts and
			// shows up in getTransientSettings.
			mTransientSettings.put(LocalServerOption.DISABLE_TIME_SEEK, "0");
		} 
		
		//add transient options
		Map<LocalServerOption, String> options = _serverSettings.getOptionMap();
		// Transient values fill only options the merged settings lack; for example, a
		// caller-supplied IP wins over the default empty IP.
		for (Map.Entry<LocalServerOption,String> entry : mTransientSettings.entrySet()) {
			if (!options.containsKey(entry.getKey())) {
				_serverSettings.setOption(entry.getKey(), entry.getValue());
			}
		}
		
		mSavedServerSettings = _serverSettings;
		mSavedExePath = PlatformUtils.instance().getExePath();
		
		Map<Object, String> settingsMap = new HashMap<Object, String>();
		settingsMap.put("logfile", "stdout");

		// Server options go in first and media-control settings second, so on a clashing key the
		// latter wins.
		addSettings(settingsMap, _serverSettings);
		addSettings(settingsMap, settings);
		
		loadLibrary();

		MediaControlResult.clearLastResult();
		synchronized (LOCK) {
			// installResources takes LOCK again, which is fine because Java monitors are
			// reentrant.
			if (!installResources()) {
				return false;
			}
			if (startServer && !installMediaServer(context, _serverSettings)) {
				return false;
			}
			if (!mStarted) {
				String cmdLineArgs = getStartupArgs(mSavedExePath, settingsMap);

				Log.d(TAG, "cmdLineArgs= " + cmdLineArgs);

				boolean disableProxy = false;
				// The lookup uses the enum key, which works because addSettings copies
				// LocalServerOption keys unchanged; only the exact string "1" disables the proxy.
				String dp = settingsMap.get(LocalServerOption.DISABLE_PROXY_SERVER);
				if (dp != null && dp.equals("1")) {
					disableProxy = true;
				}

				mInitSemaphore.writeLock().lock();
				// The second argument is true when no local server was requested.
				mStarted = MediaControlResult.check(tm_nmc_common_j.nativeInit(cmdLineArgs, !startServer, disableProxy));
				mInitSemaphore.writeLock().unlock();
				Log.d(TAG, "nativeInit => " + MediaControlResult.getLastResult());
				if (mStarted) {
					if (settings != null && settings.getUserAgent() != null) {
						ioCtl("SetNMCUserAgent " + settings.getUserAgent());
					}
					// Listeners may have been added before start, so native callbacks are enabled
					// again once initialization has succeeded.
					if (!mStateListenerMap.isEmpty()) {
						tm_nmc_common_j.enableStateCallback();
					}

					mSavedStartServer = startServer;
					mSavedDisableProxy = disableProxy;
					if (mSavedSettings == null) {
						mSavedSettings = new HashMap<Object, String>();
					} else {
						mSavedSettings.clear();
					}
					// For example, an "enablereporting" entry is not among RESTART_SETTINGS and so
					// is dropped from what restart replays.
					for (Object setting : RESTART_SETTINGS) {
						if (settingsMap.containsKey(setting)) {
							mSavedSettings.put(setting, settingsMap.get(setting));
						}
					}
					Log.i(TAG, "Saved settings : " + mSavedSettings);
					mSavedContext = context;

					if (mListener == null) {
						setupRunStateListener();
					}
					
					Log.d(TAG, "NMC started. Version: " + MediaControl.getVersion());
					Log.d(TAG, "NMC started. Version Long: " + MediaControl.getVersionLong());
					
					//Start the wifi monitor
					PlatformUtils.instance().startWifiMonitor(context);
					
					//Start the Chromecast service
					mGoogleCastService = new GoogleCastService(context, settings == null ? null : settings.getUserAgent());
					mGoogleCastService.startService();
					registerDialDevicesChangedListener();		
				}
			}
			return mStarted;
		}
	}

	@Override
	public void stop() {
		stop(false);
	}
	
	/**
	 * Everything is torn down only if a start is active. A restart keeps the server objects, while
	 * a full stop destroys every wrapped server and forgets them. The wait for the stopped state
	 * happens after LOCK is released.
	 */
	protected void stop(boolean bRestart) {
		synchronized (LOCK) {
			if (mStarted) {
				mRunning = mStarted = false;
				mGoogleCastService.stopService();
				unregisterDialDevicesChangedListener();
				if (!bRestart && getMediaServer() != null) {
					for (LocalServer server : mMediaServers.values()) {
						server.destroy();
					}
					mMediaServerInstalled = false;
					mMediaServer = null;
					mMediaServers.clear();
				}

				Log.d(TAG, "Wifi Monitor Stopped");
				PlatformUtils.instance().stopWifiMonitor();

				Log.d(TAG, "nativeExit() called");
				// nativeExit is called inside the log statement, so its return value is only
				// logged.
				Log.d(TAG, "nativeExit() returned: " + tm_nmc_common_j.nativeExit());
				  
				ContextBaseImpl.invalidateAllContexts();
				Log.d(TAG, "Receiver for Connection Status Unregistered");			
			}
		}
		
		//Block and wait for stopped
		waitUntilStopped();
	}

	@Override
	public boolean restart() {
		stop(true);
		
		//Wait 5 seconds before reinitializing.
		ThreadUtils.sleep(5000);
		
		synchronized (LOCK) {
			if (mSavedSettings == null) {
				MediaControlResult.setLastResult(MediaControlResult.POWER_DOWN);
				return false;
			}
			
			String cmdLineArgs = getStartupArgs(mSavedExePath, mSavedSettings);
			// Clears the flags so that the next stop waits for a fresh callback instead of reusing
			// the stopped state from the stop above.
			mStopped = false;
			mRunning = false;
			mError = false;

			Log.d(TAG, "restart cmdLineArgs= " + cmdLineArgs);
			mStarted = MediaControlResult.check(tm_nmc_common_j.nativeInit(cmdLineArgs, !mSavedStartServer, mSavedDisableProxy));
			Log.d(TAG, "restart nativeInit => " + MediaControlResult.getLastResult());
			if (mStarted) {
				if (!mStateListenerMap.isEmpty()) {
					tm_nmc_common_j.enableStateCallback();
				}
				PlatformUtils.instance().startWifiMonitor(mSavedContext);
				mGoogleCastService.startService();
				registerDialDevicesChangedListener();
			}
			return mStarted;
		}
	}
	
	/**
	 * Returns false on timeout, on interrupt, or when not started; only the not-started case
	 * records POWER_DOWN.
	 */
	private boolean checkInit() {
		try {
			if (!mInitSemaphore.readLock().tryLock(1, TimeUnit.SECONDS)) {
				//something wrong
				Log.e(TAG, "Avoid creating context object on run state listener, checkInit timed out, state unknown");
				return false;
			}

			try {
				if (!mStarted) {
					Log.w(TAG, "Media Control is not started");
					MediaControlResult.setLastResult(MediaControlResult.POWER_DOWN);
				}

				return mStarted;
			} finally {
				mInitSemaphore.readLock().unlock();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Loads the library first because native registration is needed even before start. Each call
	 * wraps the listener in two native adapters, one for state strings and one for library status,
	 * and enables state callbacks only when the map was empty beforehand.
	 */
	@Override
	public void addStateListener(final MediaControlStatusListener listener) {
		loadLibrary();
		tm_nmc_stateListenerInterface csl = new tm_nmc_stateListenerInterface() {
			@Override
			public void stateCallback(String type, String data) {
				// Native state callbacks arrive as a type string plus data; four types are
				// dispatched and any other type is logged.
				if ("NMCRunState".equals(type)) {
					listener.onRunStateChanged(MediaControl.RunState.toRunState(data));
				} else if ("NMCNetworkChange".equals(type)) {
					listener.onNetworkConfigurationChanged();
				} else if ("NMCCriticalError".equals(type)) {
					listener.onCriticalError(data);
				} else if ("NMCRestartPending".equals(type)) {
					listener.onRestartPending(data);
				} else {
					Log.e(TAG, "Unknown NMC state callback: " + type + ".");
				}
			}
		};

		boolean isFirst = mStateListenerMap.isEmpty();
		mStateListenerMap.put(listener, csl);
		tm_nmc_common_j.registerStateListener(csl);
		
		if (isFirst) {
			tm_nmc_common_j.enableStateCallback();
		}
		
		tm_nmc_twonkyLibStatusListenerInterface libsl = new tm_nmc_twonkyLibStatusListenerInterface() {
			@Override
			public void libStatusCallback(int twonkyLibStatus) {

				// 65537: stopped, 65536: started, 1: error
				if( 65537 == twonkyLibStatus )
					Log.v(TAG, "libStatusCallback TWONKYLIB_STOPPED");
				else if( 65536 == twonkyLibStatus)
					Log.v(TAG, "libStatusCallback TWONKYLIB_STARTED");
				else if( 1 == twonkyLibStatus) {
					Log.e(TAG, "libStatusCallback TWONKYLIB_ERROR");
					listener.onCriticalError("Twonky Error");
				}
			}
		};
		mTwonkyLibListenerMap.put(listener, libsl);
		tm_nmc_common_j.registerTwonkyLibListener(libsl);
	}

	/**
	 * A listener that was never added is ignored; state callbacks are disabled once the last state
	 * listener is removed.
	 */
	@Override
	public void removeStateListener(MediaControlStatusListener listener) {
		tm_nmc_stateListenerInterface csl = mStateListenerMap.remove(listener);
		if (csl != null) {
			tm_nmc_common_j.unregisterStateListener(csl);

			if (mStateListenerMap.isEmpty()) {
				tm_nmc_common_j.disableStateCallback();
			}
		}
		
		tm_nmc_twonkyLibStatusListenerInterface libsl = mTwonkyLibListenerMap.remove(listener);
		if (libsl != null) {
			tm_nmc_common_j.unregisterTwonkyLibListener(libsl);
		}
	}

	@Override
	public RendererContext createRendererContext() {
		if (!checkInit()) {
			return null;
		}
		RendererContextImpl rci = RendererContextImpl.createRendererContext();
		RendererContext handler = TraceMode.wrap(rci, "RendererContext");
		if (rci != null && handler != null) {
			rci.setThis(handler);
		}
		return handler;
	}
	
	@Override
	public ServerContext createServerContext() {
		if (!checkInit()) {
			return null;
		}
		ServerContextImpl sci = ServerContextImpl.createServerContext();
		ServerContext handler = TraceMode.wrap(sci, "ServerContext");
		if (sci != null && handler != null) {
			sci.setThis(handler);
		}
		return handler;
	}
	

	@Override
	public LocalServer getMediaServer() {
		LocalServer server = mMediaServers.get(TraceMode.getTraceMode());
		if (server == null) {
			if (mMediaServer == null) {
				mMediaServer = new TwonkyLocalServerImpl(this);
			}
			server = TraceMode.wrap(mMediaServer, "TwonkyLocalServer");
			mMediaServers.put(TraceMode.getTraceMode(), server);
			mMediaServer.setThis(server);
		}
		return server;
	}
	
	@Override
	public DMHelper getDMHelper(Object context) {
		return DMHelperImpl.getInstance(context);
	}

	@Override
	public DMHelper getDMHelper(Object context, DownloadNotificationListener listener) {
		return DMHelperImpl.getInstance(context, listener);
	}

	@Override
	public String ioCtl(String cmd, String def) {
		loadLibrary();
		
		tm_string_class_j str = new tm_string_class_j(null);
		MediaControlResult.check(tm_dms_cp_j.tm_dmscp_ioctl_jni(0, cmd, 0, str));
		return (str.Value != null && str.Value.length() != 0) ? str.Value : def;
	}

	@Override
	public int ioCtl(String cmd, int def) {
		loadLibrary();
		
		tm_string_class_j str = new tm_string_class_j(null);
		MediaControlResult.check(tm_dms_cp_j.tm_dmscp_ioctl_jni(0, cmd, 0, str));
		
		if (str.Value == null || str.Value.length() == 0) {
			return def;
		}
		
		try {
			return Integer.parseInt(str.Value);
		} catch (Exception e) {
			Log.w(TAG, "ioCtl(" + cmd + ") returned a non-integer value: " + str.Value);
		}
		return def;
	}

	@Override
	public boolean ioCtl(String cmd) {
		loadLibrary();
		
		if (!TextUtils.isEmpty(cmd)) {
			return MediaControlResult.check(tm_dms_cp_j.tm_dmscp_ioctl_jni(0, cmd, 0, new tm_string_class_j(null)));
		}

		MediaControlResult.setLastResult(MediaControlResult.INVALID_PARAM);
		return false;
	}

	@Override
	public AsyncOperation ioCtlAsync(String cmd, AsyncListener<? super String> listener, long timeoutMillis) {
		loadLibrary();
		
		AsyncHandler.IdentityHandler<String> ah = new AsyncHandler.IdentityHandler<String>(listener);
		boolean success = MediaControlResult.check(
				tm_dms_cp_j.tm_dmscp_ioctl_async_jni(0, cmd, ah, AsyncHandler.toInt(timeoutMillis), ah.getIdHolder()));
		if (!success) {
			ah.release();
		}
		
		return success ? ah.wrap() : null;
	}
	
	@Override
	public AsyncOperation ioCtlIntAsync(String cmd, AsyncListener<? super Integer> listener, long timeoutMillis) {
		loadLibrary();
		
		// Same as ioCtlAsync, but the handler converts the reply string to an Integer for the
		// listener.
		AsyncHandler.StringToIntHandler ah = new AsyncHandler.StringToIntHandler(listener);
		boolean success = MediaControlResult.check(
				tm_dms_cp_j.tm_dmscp_ioctl_async_jni(0, cmd, ah, AsyncHandler.toInt(timeoutMillis), ah.getIdHolder()));
		if (!success) {
			ah.release();
		}

		return success ? ah.wrap() : null;
	}

	@Override
	public String getVersion() {
		return ioCtl("GetNMCVersion", null);
	}

	@Override
	public String getVersionLong() {
		return ioCtl("GetNMCVersion long", null);
	}

	@Override
	public String getOption(String key) {
		return ioCtl("GetIniProperty " + key, null);
	}

	@Override
	public boolean setOption(String key, String value) {
		
		if (key == null) {
			return false;
		}
		
		String parsedKey = key.trim();

		try {
			LocalServerOption option = LocalServerOption.valueOf(parsedKey);
			if (option != null)
				return setOption(option, value);
		} catch (IllegalArgumentException e) {
			//Not a known local server option; fall through to the RPC call
			Log.v(TAG, "Cannot parse as valid local server option ", e);
			Log.v(TAG, "Trying it anyway");
		}

		return setOptionWithRpc(key, value);
	}

	/**
	 * Success means the RPC returned any non-null result; a null result records FAILED together
	 * with the command text.
	 */
	protected boolean setOptionWithRpc(String key, String value) {
		String defaultValue = null;
		Log.d(TAG, "Setting server option: " + key + "=" + value + ".");
		String result = TwonkyLocalServer.invokeRpc("set_option?" + key + "=" + value);
		
		if (defaultValue == result) {
			setError(MediaControlResult.FAILED, "Error invoking RPC command \"set_option?" + key + "=" + value + "\".");
		}

		return result != defaultValue;
	}

	@Override
	public boolean setOption(LocalServerOption option, String value) {
		if (option == null) {
			return false;
		}

		if (getMediaServer() == null || !getMediaServer().isRunning()) {
			return setOptionWithRpc(option.toString(), value);
		} else {
			return getMediaServer().setOption(option, value);
		}
	}
	
	/**
	 * For example, FAILED with message "x" logs "FAILED: x"; an empty message logs only the result
	 * name.
	 */
	protected void setError(MediaControlResult result, String message)
	{
		MediaControlResult.setLastResult(result);
		
		message = (!TextUtils.isEmpty(message)) ? result + ": " + message : result.toString();
		Log.w(TAG, message);
	}

	@Override
	public MediaControl.RunState getRunState() {
		return MediaControl.RunState.toRunState(ioCtl("GetNMCRunState", null));
	}
	
	@Override
	public boolean checkNetworkInterfaces() {
		return ioCtl("CheckNetworkInterfaces");
	}
	
	@Override
	public boolean notifyNetworkChange() {
		return ioCtl("NotifyNetworkChange");
	}
	
	/**
	 * Both hooks are empty here, so this call has no effect unless a subclass overrides them.
	 */
	@Override
	public void notifyNetworkConnectionChange(boolean connected) {
		if (connected) {
			onNetworkConnectionRestored();
		} else {
			onNetworkConnectionLost();
		}
	}
	
	public void onNetworkConnectionRestored() {}
	
	public void onNetworkConnectionLost() {}
	
	@Override
	public boolean checkDeviceAliveStatus(
			String parameter1,
			String parameter2,
			boolean parameter3,
			tm_int64_class_j parameter4,
			tm_boolean_class_j parameter5) {

		return MediaControlResult.check(tm_nmc_common_j.tm_nmc_check_device_alive_status_jni(parameter1, parameter2, parameter3, parameter4, parameter5));
	}
	
	@Override
	public void addEventListener(MediaControl.MediaControlEventListener listener)  {
		if (mDtcpListener != null) {
			mObservers.add(listener);
		}
	}

	@Override
	public void removeEventListener(MediaControl.MediaControlEventListener listener) {
		if (mDtcpListener != null) {
			mObservers.remove(listener);
		}
	}
	
	@Override
	public MediaControl.DTCPUActivationStatus getDTCPActivationStatus() {
		Integer dtcpStatus = null;
		if (dtcpWrapperClass == null || mDTCPWrapperObj == null) {
			Log.e(TAG, "DTCP is not initialized");
			return null;
		}
		try {
			Method m = dtcpWrapperClass.getMethod("getActivationStatus");
			dtcpStatus = (Integer) m.invoke(mDTCPWrapperObj);
			if ( dtcpStatus != null ) {
				return MediaControl.DTCPUActivationStatus.parseInt(dtcpStatus);
			}
		} catch (Exception e) {
			Log.e(TAG, "DTCP can't find method", e);
		}
		return null;
	}
	
	@Override
	public MediaControlResult fetchDTCPActivationURL() {
		
		MediaControlResult result = MediaControlResult.FAILED;
		if (dtcpWrapperClass == null || mDTCPWrapperObj == null) {
			Log.e(TAG, "DTCP is not initialized");
			return result;
		}
		try {
			Method m = dtcpWrapperClass.getMethod("fetchDTCPActivationURL");
			Integer nativeResult = (Integer) m.invoke(mDTCPWrapperObj);
			if (nativeResult != null && nativeResult == 0)
				return MediaControlResult.SUCCESS;
		} catch (Exception e) {
			Log.e(TAG, "DTCP can't find method", e);
		}
		
		return result;
	}
	
	@Override
	public void rescan() {
		ioCtl("NMCRescan");
	}

	@Override
	public void showDialDevicesAsRenderers(boolean enable) {
		tm_string_class_j strReturn = new tm_string_class_j(null);
		String cmd = enable ? "enable" : "disable";
		int result = tm_dmr_cp_j.tm_dmrcp_ioctl_jni(0, "DMRShowDialDevices " + cmd, 0, strReturn);
		Log.d(TAG, ((MediaControlResult.check(result)) ? "succeeded" : "failed") + " to " + cmd + " DIAL support in renderer list");
	}

	@Override
	public boolean dialDevicesShownAsRenderers() {
		tm_string_class_j state = new tm_string_class_j(null);
		int iRet = tm_dmr_cp_j.tm_dmrcp_ioctl_jni(0, "DMRShowDialDevices state", 0, state);
		return MediaControlResult.check(iRet) && state.Value != null && state.Value.equals("enabled");
	}

	@Override
	public List<DialDevice> getDialDevices() {
		DialDevice[] devices = tm_dial_cp_j.tm_dial_get_dial_devices_jni();
		if (devices == null) 
			return null;
		return Arrays.asList(devices);
	}

	@Override
	public DialAppStatus getDialApplicationStatus(String deviceUrl, String appName) {
		tm_boolean_class_j pInstalled = new tm_boolean_class_j(false);
		tm_boolean_class_j pRunning = new tm_boolean_class_j(false);
		if (MediaControlResult.check(tm_dial_cp_j.tm_dial_is_app_installed_jni(deviceUrl, appName, pInstalled, pRunning))) {
			if (pInstalled.Value && pRunning.Value)
				return DialAppStatus.RUNNING;
			else if (pInstalled.Value)
				return DialAppStatus.INSTALLED;
			else
				return DialAppStatus.NOT_INSTALLED;
		}
		return DialAppStatus.ERROR;
	}

	@Override
	public boolean launchDialApplication(String deviceUrl, String appName, String data) {
		return MediaControlResult.check(
			tm_dial_cp_j.tm_dial_launc_dial_app_jni(deviceUrl, appName, data));
	}

	@Override
	public void addDialDeviceListChangeListener(DialDeviceListChangeListener listener) {
		synchronized(mDialDeviceListeners) {
			mDialDeviceListeners.add(listener);
		}
	}

	@Override
	public void removeDialDeviceListChangeListener(DialDeviceListChangeListener listener) {
		synchronized(mDialDeviceListeners) {
			mDialDeviceListeners.remove(listener);
		}
	}

	/**
	 * Native DIAL changes arrive here and are passed to each registered listener while the list
	 * lock is held.
	 */
	private tm_nmc_dialDevicesChangedListenerInterface mNmcDialDevicesListener =
		new tm_nmc_dialDevicesChangedListenerInterface() {
			@Override
			public void onDialDevicesChanged() {
				synchronized(mDialDeviceListeners) {
					for (DialDeviceListChangeListener l : mDialDeviceListeners)	{
						l.onDialDeviceListChanged();
					}
				}
			}
		};

	/**
	 * The Java callback is registered before native listening starts, and
	 * unregisterDialDevicesChangedListener undoes the two steps in reverse order.
	 */
	private void registerDialDevicesChangedListener() {
		tm_nmc_common_j.registerDialDevicesChangedListener(mNmcDialDevicesListener);
		tm_dial_cp_j.tm_dial_register_devices_change_listener_jni();
	}
	
	private void unregisterDialDevicesChangedListener() {
		tm_dial_cp_j.tm_dial_unregister_devices_change_listener_jni();	
		tm_nmc_common_j.unregisterDialDevicesChangedListener(mNmcDialDevicesListener);
	}

	@Override
	public boolean isRendererPlaysAll() {
		int iRet = 0 ;
		tm_string_class_j state = new tm_string_class_j(null);
		iRet = tm_dmr_cp_j.tm_dmrcp_ioctl_jni(0, "DMRPlaysAll state", 0, state);
		return MediaControlResult.check(iRet) && state.Value != null && !"disabled".equals(state.Value);
	}

	@Override
	public boolean setRendererPlaysAll(boolean enable) {
		int iRet = 0 ;
		tm_string_class_j strReturn = new tm_string_class_j(null);
		String cmd = enable ? "enable" : "disable";
		iRet = tm_dmr_cp_j.tm_dmrcp_ioctl_jni(0, "DMRPlaysAll " + cmd, 0, strReturn);
		
		return MediaControlResult.check(iRet);
	}
	
	@Override
	public SoapActionResponse invokeSoapAction(String deviceDescriptorUrl, String soapAction, String actionContent) {

		tm_byte_array_class_j allResponses = new tm_byte_array_class_j(null);
		tm_byte_array_class_j responseHeaders = new tm_byte_array_class_j(null);

		int iRet = tm_nmc_common_j.tm_nmc_invoke_soap_action(deviceDescriptorUrl, 
				ContextBaseImpl.toNullOrUtf8Bytes(soapAction), 
				ContextBaseImpl.toNullOrUtf8Bytes(actionContent), 
				allResponses, 
				responseHeaders);

		if (MediaControlResult.check(iRet)) {
			return new SoapActionResponse(iRet, responseHeaders.convertToString(), allResponses.convertToString());
		}
		Log.e(TAG, "invokeSoapAction failed, err=" + iRet);
		return new SoapActionResponse(iRet, null, null);
	}

	@Override
	public AsyncOperation invokeSoapActionAsync(String deviceDescriptorUrl, String soapAction, String actionContent,
			AsyncListener<? super SoapActionResponse> listener, long timeoutMillis) {
		AsyncHandler.ByteArrayToSoapActionResponseHandler ah = new AsyncHandler.ByteArrayToSoapActionResponseHandler(listener);
		int iRet = tm_nmc_common_j.tm_nmc_invoke_soap_action_async(deviceDescriptorUrl, 
				ContextBaseImpl.toNullOrUtf8Bytes(soapAction), 
				ContextBaseImpl.toNullOrUtf8Bytes(actionContent), 
				ah, AsyncHandler.toInt(timeoutMillis), ah.getIdHolder());
		boolean success = MediaControlResult.check(iRet);
		
		if (!success) {
			Log.e(TAG, "invokeSoapActionAsync failed, err=" + iRet);
			ah.release();
		}

		return success ? ah.wrap() : null;
	}

	@Override
	public void setTransientSettings(Map<LocalServerOption, String> options) {
		mTransientSettings.clear();
		mTransientSettings.putAll(options);
	}
	
	@Override
	public Map<LocalServerOption,String> getTransientSettings() {
		return mTransientSettings;
	}

}
