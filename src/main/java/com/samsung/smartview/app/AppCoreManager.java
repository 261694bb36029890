/*
 * Wraps the static TvRemoconApi remote-control library and queues key commands for a single
 * background sender thread. initializeAppCore calls TvRemoconApi.Create once and creates the
 * AppCoreEventProvider that onCommandResultReceiver posts results through. deInitializeAppCore
 * closes the connection, destroys the library and stops the sender. prepareSendingThread starts
 * the sender, and sendRemocon, which needs that thread to exist, throttles and enqueues commands
 * under _syncObject. The sender removes commands in order, sends each one and then sleeps for that
 * command's delay, waiting on _sleepObject when the queue is empty; producers and
 * deInitializeAppCore wake it with notifyAll.
 */
package com.samsung.smartview.app;

import android.content.Context;
import android.os.Build;

import com.samsung.companion.ServiceRegistryItem;
import com.sec.android.app.qwertyremocon.rccore.REMOCONCODE;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconApi;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconEventListener;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * This class manages the communication between SmartView SDK and RemoconApp.
 * It is responsible for loading AppCore libraries, sending commands to the tv device
 */
public class AppCoreManager implements ServiceRegistryItem {
    private final String CLASS_NAME = getClass().getSimpleName();
    private final Logger logger = Logger.getLogger(CompanionActivity.class.getName());
    protected final static String PAIRINGLIB_JNI_LIBRARY = "pairinglib-jni";
    protected final static String REMOTEAPI_LIBRARY = "RemoteApi";
    /**
     * Upper bound in milliseconds of the timed wait the sender makes when sleepFlag is set.
     */
    private static final int INTERVAL = 250;
    /**
     * Minimum gap in milliseconds between accepted commands while the queue still holds unsent
     * commands; type 3 commands skip this check.
     */
    private static final int MINIMAL_THRESHOLD = 30;
    /**
     * Queue length at which new commands other than type 3 are no longer added.
     */
    private static final int MAX_COMMAND_QUEUE_SIZE = 5;
    private static final String AREA_US = "AREA_US";
    /**
     * Port passed with every connectDevice call.
     */
    private static final int AV_14_PORT = 8080;
    /**
     * Compared with the TV's m_nSupportFunction in connectInteractiveDevice, and with the previous
     * command type in sendRemocon.
     */
    private static final int TV_SUPPORT_INTERACTIVE = 2;

    /**
     * Type, time and code of the last accepted command, read and written under _syncObject and
     * reset by prepareSendingThread.
     */
    private int _previousType;
    private long _previousCommandSendTime;
    private REMOCONCODE _previousRCCode;
    /**
     * _syncObject guards the throttle decisions and queue removals; _sleepObject is the monitor
     * the sender waits on and producers notify.
     */
    private final Object _syncObject = new Object();
    private final Object _sleepObject = new Object();
    /**
     * Loop flag for the sender, set by prepareSendingThread and cleared by deInitializeAppCore.
     */
    private boolean _isRunAllTreads;
    /**
     * Vector synchronizes its own methods, so single calls such as isEmpty and clear are atomic
     * even outside _syncObject.
     */
    private Vector<CommandContainer> _remoteCommandQueue = new Vector<CommandContainer>();
    private Thread _commandSendingThread;
    private Context mContext;
    private boolean sleepFlag;
    private TvRemoconEventListener mEventListener;
    private AppCoreEventProvider mAppCoreEventProvider;
    /**
     * Lets initializeAppCore and deInitializeAppCore run their bodies only when the state actually
     * changes.
     */
    private boolean mIsInitialized;

    /**
     * Constructs an inActive AppCoreManager and load the AppCore Framework
     * 
     * @param context
     *                The Activity context where the AppCore libraries will be
     *                loaded
     * @param listener
     *                Listener for reacting on AppCore API returned events
     */
    public AppCoreManager(Context context, TvRemoconEventListener listener) {
        // A library that fails to load is only logged at WARNING, and construction continues.
        try {
            System.loadLibrary(PAIRINGLIB_JNI_LIBRARY);
        } catch (UnsatisfiedLinkError UnsatisfieldEx) {
            logger.logp(Level.WARNING, CLASS_NAME, "pairinglib-jni loadLibrary Fail",
                    UnsatisfieldEx.getMessage(), UnsatisfieldEx);
        }
        try {
            System.loadLibrary(REMOTEAPI_LIBRARY);
        } catch (UnsatisfiedLinkError UnSatisfiedErr) {
            logger.logp(Level.WARNING, CLASS_NAME, "RemoteApi loadLibrary Fail",
                    UnSatisfiedErr.getMessage(), UnSatisfiedErr);
        }
        mContext = context;
        mEventListener = listener;
    }

    public void refreshDiscovery() {
        logger.entering(CLASS_NAME, "refreshDiscovery...");
        TvRemoconApi.RefreshDiscovery();
    }

    public TVINFO getSavedServerInfo() {
        logger.entering(CLASS_NAME, "getSavedServerInfo");
        return TvRemoconApi.GetSavedServerInfo();
    }

    /**
     * AppCoreManager interface members (member functions and depending
     * resources)are create inside after function call.
     */
    public void initializeAppCore() {
        if (!mIsInitialized) {
            // The library is created with the device model, the app's data directory and the US
            // area, then given the event listener and the application context.
            TvRemoconApi.Create(Build.MODEL, mContext.getApplicationInfo().dataDir, AREA_US);
            TvRemoconApi.getinstance().setcallbackHdr(mEventListener);
            TvRemoconApi.setDataContext(mContext.getApplicationContext());
            mIsInitialized = true;
            // A fresh provider is made on each initialization, so listeners subscribed before a
            // deInitializeAppCore and initializeAppCore cycle are not carried over.
            mAppCoreEventProvider = new AppCoreEventProvider();
            logger.entering(CLASS_NAME, "initializeAppCore: created. Initialized = "
                    + mIsInitialized);
        }
    }

    public void deInitializeAppCore() {
        if (mIsInitialized) {
            // The TV connection is closed before the library is destroyed.
            appCoreDisconnectTV();
            TvRemoconApi.Destroy();
            mIsInitialized = false;
            // The sending thread ends; the next prepareSendingThread starts a new one.
            synchronized (_sleepObject) {
                _isRunAllTreads = false;
                _sleepObject.notifyAll();
            }
            logger.entering(CLASS_NAME, "appCoreDestroy: destroyed. Initialized = "
                    + mIsInitialized);
        }
    }

    /**
     * Closes the connection to the TV.
     */
    public void appCoreDisconnectTV() {
        logger.entering(CLASS_NAME, "appCoreDisconnectTV");
        appCoreCloseConnection();
    }

    /**
     * Gets TV Device status on current connected TV device.
     * 
     * @return the status of the current connected TV device.
     */
    public int getDeviceStatus() {
        logger.entering(CLASS_NAME, "getDeviceStatus() called");
        return TvRemoconApi.GetDeviceStatus();
    }

    /**
     * This function gets TV network connection status.
     *
     * @return the connect status of the current TV network connection.
     */
    public boolean isAppCoreConnect() {
        boolean result = TvRemoconApi.IsConnect();
        logger.entering(CLASS_NAME, "isAppCoreConnect" + String.valueOf(result));
        return result;
    }

    /**
     * This function closes the TV network connection.
     * 
     * @return the close action status of the current TV connection.
     */
    public int appCoreCloseConnection() {
        int result = TvRemoconApi.CloseConnection();
        logger.entering(CLASS_NAME, "appCoreCloseConnection result = " + result);
        return result;
    }

    /**
     * Sends event to listener to get TV Device status on current connected TV
     * device.
     * 
     * @return the result of the request.
     */
    public int requestDeviceStatus() {
        return TvRemoconApi.RequestDeviceStatus();
    }

    /**
     * Gets the Core Library Version.
     * 
     * @return the core library version.
     */
    public float getCoreLibVersion() {
        logger.entering(CLASS_NAME, "getCoreLibVersion() called");
        return TvRemoconApi.GetCoreLibVersion();
    }

    /**
     * Gets the UUID by String.
     * 
     * @return the UUID reported by the core library.
     */
    public String getUUID() {
        logger.entering(CLASS_NAME, "getUUID() called");
        return TvRemoconApi.GetUUID();
    }

    /**
     *Gets the TV Server Information StructureArray. 
     * 
     * @return the TVINFO Structures.
     */
    public TVINFO[] getServerInfoArray() {
        logger.entering(CLASS_NAME, "getServerInfoArray");
        return TvRemoconApi.GetServerInfoArray();
    }

    /**
     * Gets the connected TV Server Information structures. 
     * 
     * @return the TVINFO Structure.
     */
    public TVINFO getServerInfo(){
        logger.entering(CLASS_NAME, "getServerInfo");
        return TvRemoconApi.GetServerInfo();
    }

    /**
     * Called by the framework to shut down this ServiceRegistryItem. 
     */
    @Override
    public void shutdownRegistryItem() {
        // Needs initializeAppCore to have run, since the provider is created there and is null
        // before.
        mAppCoreEventProvider.unSubscribeAllAppCoreEventListeners();
    }

    /**
     * Returns null until initializeAppCore has run.
     */
    public AppCoreEventProvider getAppCoreEventProvider() {
        return mAppCoreEventProvider;
    }

    public int connectDevice(String name, String model, String ip, String id) {
        return TvRemoconApi.ConnectDevice(name, model, ip, id, AV_14_PORT);
    }

    public int sendData(String data) {
        logger.info("sendData() called : " + data);
        return TvRemoconApi.SendData(data);
    }

    public int connectInteractiveDevice() {
        logger.info("connectInteractiveDevice");
        int result = -1;
        // Returns -1 without calling the library when the TV reports a support level below 2 or an
        // interactive connection already exists; otherwise it returns the library's result.
        if (getServerInfo().m_nSupportFunction >= TV_SUPPORT_INTERACTIVE && !isInteractiveConnect()) {
            logger.info("ConnectInteractiveDevice");
            result = TvRemoconApi.ConnectInteractiveDevice();
        }
        return result;
    }

    public boolean isInteractiveConnect() {
        boolean isInteractiveConnect = TvRemoconApi.IsInteractiveConnect();
        logger.info("isInteractiveConnectresult = " + isInteractiveConnect);
        return isInteractiveConnect;
    }

    public void onCommandResultReceiver(TvRemoconEventListener.RCEventID mEvtID, int mTransID, int mlength, String mApp,
            byte[] mData) {
        // The event's int id and the raw fields wrapped in CallBackArgs are queued through the
        // provider, so listeners get them later on the provider's handler thread rather than
        // inside this callback.
        mAppCoreEventProvider.sendEvent(mEvtID.getInt(), new CallBackArgs(mTransID, mlength, mApp,
                mData));
    }

    public void prepareSendingThread() {
        logger.info("prepareSendingThread");
        // Resetting the previous send time to 0 lets the first command pass the threshold check,
        // since the current time minus 0 is far above 30 ms.
        synchronized (_syncObject) {
            this._previousCommandSendTime = 0;
            _previousType = -1;
            _previousRCCode = REMOCONCODE.REMOCON_INVALID;
        }
        // Pending commands from an earlier sender are discarded.
        _remoteCommandQueue.clear();
        _isRunAllTreads = true;
        sleepFlag = false;
        // The new thread replaces _commandSendingThread; any older sender leaves its loop once it
        // next checks that it is no longer the current thread.
        _commandSendingThread = new Thread(getSendingRunnable());
        _commandSendingThread.setName("background");
        _commandSendingThread.start();
        // Wakes an older sender waiting on _sleepObject so it can see it was replaced and end.
        synchronized (_sleepObject) {
            _sleepObject.notifyAll();
        }
    }

    /**
     * True only when strictly more than MINIMAL_THRESHOLD ms have passed since the last accepted
     * command, e.g. last at 1000 and now 1031 gives 31 and true, while 1030 gives false.
     */
    private boolean thresholdExceeded(long commandSendTime) {
        boolean result = false;
        synchronized (_syncObject) {
            if (commandSendTime - this._previousCommandSendTime > MINIMAL_THRESHOLD) {
                result = true;
            }
        }
        logger.info("thresholdExceededresult = " + result);
        return result;
    }

    private boolean sameCommand(REMOCONCODE rcCode) {
        return (this._previousRCCode == rcCode);
    }

    /**
     * Returns true whether the command was queued or dropped; prepareSendingThread must have run
     * first, because the sender thread's state is read below.
     */
    public boolean sendRemocon(REMOCONCODE rcCode, int type) {
        long commandSendTime = System.currentTimeMillis();
        synchronized (_syncObject) {
            logger.info("sendRemocon remoteCommandQueue size = " + _remoteCommandQueue.size());
            // While commands are still queued, a command other than type 3 that comes within 30 ms
            // of the last accepted one is dropped; e.g. queue size 1, last at 1000 and this at
            // 1020 gives 20, so the command is ignored.
            if (_remoteCommandQueue.size() > 0) {
                if (!thresholdExceeded(commandSendTime)) {
                    if (type != 3) {
                        return true;
                    }
                }
            }
            // A type 3 command is kept only when the previous accepted command had type 2 and the
            // same code; otherwise it is dropped.
            if (type == 3) {
                if (this._previousType != TV_SUPPORT_INTERACTIVE || !sameCommand(rcCode)) {
                    return true;
                }
            }
            // The time is recorded even when a full queue keeps the command out, so throttling
            // counts from this call.
            _previousCommandSendTime = commandSendTime;
            // Commands other than type 3 stop being added once the queue holds 5; type 3 commands
            // are added at any size.
            if (_remoteCommandQueue.size() < MAX_COMMAND_QUEUE_SIZE || type == 3) {
                _previousRCCode = rcCode;
                _previousType = type;
                _remoteCommandQueue.add(new CommandContainer(rcCode, type));
            }
        }
        logger.info("sendRemocon commandSendingThread state = " + _commandSendingThread.getState());
        // A live thread is always notified. A thread pausing between sends picks up the
        // command on its next loop.
        if (_commandSendingThread.getState() != Thread.State.TERMINATED) {
            synchronized (_sleepObject) {
                _sleepObject.notifyAll();
            }
        }
        return true;
    }

    public int sendKeyInputEnd() {
        return TvRemoconApi.SendKeyInputEnd();
    }

    private class CommandContainer {
    	/**
    	 * Pause in milliseconds after sending: 125 for type 2 and 250 for every other type.
    	 */
    	private static final int DELAY_FOR_SENDING_AUTO_COMMANDS = 125;
    	private static final int DELAY_FOR_SENDING_NORMAL_COMMANDS = 250;
        REMOCONCODE _rccode;
        int _type;

        public CommandContainer(REMOCONCODE rccode, int type) {
            super();
            this._rccode = rccode;
            this._type = type;
        }

        /**
         * Two containers are equal when code and type match; hashCode uses the same two fields so
         * equal containers hash alike, e.g. type 1 gives 528 * 31 = 16368 plus the code's hash.
         */
        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (!(obj instanceof CommandContainer)) {
                    return false;
                }
                CommandContainer cContainer = (CommandContainer) obj;
                if (cContainer._rccode != this._rccode || cContainer._type != this._type) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            return (this._type + 527) * 31 + (this._rccode == null ? 0 : this._rccode.hashCode());
        }

        public int getDelay() {
            int delay = DELAY_FOR_SENDING_NORMAL_COMMANDS;
            switch (_type) {
            case 2:
                delay = DELAY_FOR_SENDING_AUTO_COMMANDS;
                break;
            }
            return delay;
        }
    }

    private Runnable getSendingRunnable() {
        return new Runnable() {
            public void run() {
                // Each sender keeps running only while the flag is set and it is still the
                // registered thread, so a replaced or stopped thread leaves the loop.
                while (_isRunAllTreads && Thread.currentThread() == _commandSendingThread) {
                    // When sleepFlag is set, the sender first waits up to INTERVAL ms on
                    // _sleepObject, then clears the flag.
                    if (sleepFlag) {
                        try {
                            synchronized (_sleepObject) {
                                logger.info("SendingRunnable sleep");
                                _sleepObject.wait(INTERVAL);
                                logger.info("SendingRunnable woke up");
                            }
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        sleepFlag = false;
                    }
                    if (!_remoteCommandQueue.isEmpty()) {
                        CommandContainer commandContainer = null;
                        synchronized (_syncObject) {
                            // Re-checked under _syncObject, so a queue cleared between the two
                            // checks yields no command instead of an error from remove(0).
                            if (!_remoteCommandQueue.isEmpty()) {
                                commandContainer = _remoteCommandQueue.remove(0);
                            }
                        }
                        if (commandContainer != null) {
                            // The send runs outside both locks, so producers can keep queuing
                            // during the library call and the delay that follows.
                            TvRemoconApi.SendRemocon(commandContainer._rccode,
                                    commandContainer._type);
                            logger.info("SendRemocon :  <<<" + commandContainer._rccode
                                    + ">>>  type: " + commandContainer._type);
                            try {
                                // The delay spaces out successive sends; three queued type 1
                                // commands go out about 250 ms apart.
                                Thread.sleep(commandContainer.getDelay());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            // The queue and flags are re-checked while holding _sleepObject, and
                            // producers notify only while holding it, so a command added after the
                            // outer empty check either prevents the wait or ends it.
                            synchronized (_sleepObject) {
                                logger.info("SendingRunnablesleep");
                                // This waits without a timeout; only a notifyAll on _sleepObject
                                // wakes it.
                                if (_isRunAllTreads && _remoteCommandQueue.isEmpty()
                                        && Thread.currentThread() == _commandSendingThread) {
                                    _sleepObject.wait();
                                }
                                logger.info("SendingRunnablewoke up");
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }
}
