/*
 * Wraps the native TvRemoconApi for discovery, connection, status queries and remote-key sending,
 * and paces key presses through one background sender thread. sendRemocon runs on the caller's
 * thread: under _syncObject it filters each command against the last accepted one and appends it
 * to a bounded queue, then notifies _sleepObject to wake the sender. The sender removes commands
 * in order, calls TvRemoconApi.SendRemocon and sleeps a per-type delay. Call order matters:
 * initializeAppCore creates the native API and event provider, prepareSendingThread must run
 * before sendRemocon because sendRemocon reads the sender's state, and deInitializeAppCore stops
 * everything.
 */
package com.samsung.smartview;

import android.content.Context;

import com.samsung.companion.ServiceRegistryItem;
import com.samsung.smartview.service.twonky.TwonkyUtil;
import com.sec.android.app.qwertyremocon.rccore.DiscoveryType;
import com.sec.android.app.qwertyremocon.rccore.REMOCONCODE;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconApi;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconEventListener;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppCoreManager implements ServiceRegistryItem {

    private final String CLASS_NAME = getClass().getSimpleName();
    private final Logger logger = Logger.getLogger(AppCoreManager.class.getName());
    /**
     * Native library names passed to System.loadLibrary in the constructor.
     */
    protected static final String PAIRINGLIB_JNI_LIBRARY = "pairinglib-jni";
    protected static final String REMOTEAPI_LIBRARY = "RemoteApi";
    private static final String AREA_US = "AREA_US";
    /**
     * Port passed on every ConnectDevice call.
     */
    private static final int AV_14_PORT = 8080;
    /**
     * connectInteractiveDevice proceeds only when the server's m_nSupportFunction is at least this
     * value.
     */
    private static final int TV_SUPPORT_INTERACTIVE = 2;
    /**
     * Minimum milliseconds between accepted non-end commands while earlier ones are still queued;
     * see thresholdExceeded.
     */
    private static final int MINIMAL_THRESHOLD = 30;
    private static final int INTERVAL = 250;
    /**
     * Cap on queued commands for normal and auto-repeat types; end commands are appended even past
     * it.
     */
    private static final int MAX_COMMAND_QUEUE_SIZE = 5 ;

    /**
     * _syncObject guards the queue filtering state and queue removal; _sleepObject is the monitor
     * the sender waits on and that producers and lifecycle methods notify.
     */
    private final Object _syncObject = new Object();
    private final Object _sleepObject = new Object();
    private boolean _isRunAllTreads;
    private long _previousCommandSendTime;
    /**
     * Current sender; an older sender leaves its loop once this refers to a newer thread.
     */
    private Thread _commandSendingThread;
    /**
     * Last accepted command and its type, used to match an end command to the auto-repeat it
     * closes.
     */
    private REMOCONCODE _previousRCCode;
    private int _previousType;


    private AppCoreEventProvider mAppCoreEventProvider;
    private Vector<CommandContainer> _remoteCommandQueue;
    private Context mContext;
    private TvRemoconEventListener mEventListener;
    private boolean mIsInitialized;
    private boolean sleepFlag;

    public AppCoreManager(Context context, TvRemoconEventListener listener) {
        super();
        _remoteCommandQueue = new Vector<CommandContainer>();
        // A failed load is only logged, so construction never fails because a native library is
        // missing.
        try {
            System.loadLibrary(PAIRINGLIB_JNI_LIBRARY);
        } catch (UnsatisfiedLinkError e) {
            logger.logp(Level.WARNING, CLASS_NAME, PAIRINGLIB_JNI_LIBRARY
                    + " loadLibrary Fail", e.getMessage(), e);
        }

        try {
            System.loadLibrary(REMOTEAPI_LIBRARY);
        } catch (UnsatisfiedLinkError e) {
            logger.logp(Level.WARNING, CLASS_NAME, REMOTEAPI_LIBRARY
                    + " loadLibrary Fail", e.getMessage(), e);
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
     * A second call while initialized does nothing. The listener given to the constructor is cast
     * to TVRemoconEventListener here, so it must be an instance of that type or a
     * ClassCastException is thrown; getAppCoreEventProvider returns null until this has run.
     */
    public void initializeAppCore() {
        if(!mIsInitialized) {
            TvRemoconApi.Create(TwonkyUtil.getLocalBluetoothName(), mContext
                    .getApplicationInfo().dataDir, AREA_US, DiscoveryType.DISCOVERY_DMR);
            TvRemoconApi.getinstance().setcallbackHdr(mEventListener);
            TvRemoconApi.setDataContext(mContext.getApplicationContext());
            mIsInitialized = true;
            mAppCoreEventProvider = new AppCoreEventProvider();
            ((TVRemoconEventListener) mEventListener)
                    .setAppCoreEventProvider(mAppCoreEventProvider);
            logger.entering(CLASS_NAME, "initializeAppCore: created. Initialized = " + mIsInitialized);
        }
    }

    public void deInitializeAppCore() {
        if(mIsInitialized) {
            // The connection is closed before TvRemoconApi.Destroy, while the native API still
            // exists.
            appCoreDisconnectTV();
            TvRemoconApi.Destroy();
            mIsInitialized = false;
            // The sending thread ends; the next prepareSendingThread starts a new one.
            synchronized(_sleepObject) {
                // Cleared while holding _sleepObject so a sender about to wait sees it in its
                // guarded check instead of blocking after the notify.
                _isRunAllTreads = false;
                _sleepObject.notifyAll();
            }
            logger.entering(CLASS_NAME, "appCoreDestroy: destroyed. Initialized = "
                    + mIsInitialized);
        }
    }

    public void appCoreDisconnectTV() {
        logger.entering(CLASS_NAME, "appCoreDisconnectTV");
        appCoreCloseConnection();
    }

    @SuppressWarnings("unused")
    public int getDeviceStatus() {
        logger.entering(CLASS_NAME, "getDeviceStatus() called");
        return TvRemoconApi.GetDeviceStatus();
    }

    public boolean isAppCoreConnect() {
        boolean isConnected = TvRemoconApi.IsConnect();
        logger.entering(CLASS_NAME, "isAppCoreConnect" + isConnected);
        return  isConnected;
    }

    public int appCoreCloseConnection() {
        int result = TvRemoconApi.CloseConnection();
        logger.entering(CLASS_NAME,"appCoreCloseConnection result = " + result);
        return result;
    }

    public int requestDeviceStatus() {
        return TvRemoconApi.RequestDeviceStatus();
    }

    @SuppressWarnings("unused")
    public float getCoreLibVersion() {
        logger.entering(CLASS_NAME, "getCoreLibVersion() called");
        return TvRemoconApi.GetCoreLibVersion();
    }

    @SuppressWarnings("unused")
    public String getUUID() {
        logger.entering(CLASS_NAME, "getUUID() called");
        return TvRemoconApi.GetUUID();
    }

    @SuppressWarnings("unused")
    public TVINFO[] getServerInfoArray() {
        logger.entering(CLASS_NAME, "getServerInfoArray");
        return TvRemoconApi.GetServerInfoArray();
    }

    @SuppressWarnings("unused")
    public TVINFO getServerInfo() {
        logger.entering(CLASS_NAME, "getServerInfo");
        return TvRemoconApi.GetServerInfo();
    }

    @Override
    public void shutdownRegistryItem() {
        mAppCoreEventProvider.unSubscribeAllAppCoreEventListeners();
    }


    public AppCoreEventProvider getAppCoreEventProvider() {
        return mAppCoreEventProvider;
    }

    public int connectDevice(String strDeviceName, String strModelName,
                             String strLocalIPAddress, String strUUID) {

        return TvRemoconApi.ConnectDevice(strDeviceName, strModelName,
                strLocalIPAddress, strUUID, AV_14_PORT);
    }

    public int sendData(String imageMetaData) {
        logger.info("sendData() called : " + imageMetaData);
        return TvRemoconApi.SendData(imageMetaData);
    }

    public int connectInteractiveDevice() {
        logger.info("connectInteractiveDevice");
        // Returns -1 both when support is below TV_SUPPORT_INTERACTIVE and when already connected,
        // so -1 alone does not say which.
        if (getServerInfo().m_nSupportFunction >= TV_SUPPORT_INTERACTIVE) {
            if(!isInteractiveConnect()) {
                logger.info("ConnectInteractiveDevice");
                return TvRemoconApi.ConnectInteractiveDevice();
            }
        }
        return -1;
    }

    public boolean isInteractiveConnect() {
        boolean result =  TvRemoconApi.IsInteractiveConnect();
        logger.info("isInteractiveConnectresult = " + result);
        return result;
    }

    /**
     * Resets the filter state and queue, then starts a fresh sender. Replacing
     * _commandSendingThread makes any previous sender exit at its next loop check, and the final
     * notifyAll wakes one still blocked in wait so it can notice. Setting _previousType to -1
     * means an end command is dropped until an auto-repeat is accepted.
     */
    public void prepareSendingThread(){
        logger.info("prepareSendingThread");
        synchronized(_syncObject) {
            _previousCommandSendTime = 0;
            _previousType = -1;
            _previousRCCode = REMOCONCODE.REMOCON_INVALID;
        }
        _remoteCommandQueue.clear();
        _isRunAllTreads = true;
        sleepFlag = false;
        _commandSendingThread = new Thread(getSendingRunnable());
        _commandSendingThread.setName("background");
        _commandSendingThread.start();
        synchronized(_sleepObject){
            _sleepObject.notifyAll();
        }
    }

    private boolean thresholdExceeded(long currentTime){
        boolean result;
        synchronized(_syncObject) {
            // Example: previous send at 1000 and now 1025 gives 25, not exceeded; now 1031 gives
            // 31, exceeded. The lock is reentrant, so calling this inside sendRemocon's block is
            // allowed.
            result = (currentTime - _previousCommandSendTime) > MINIMAL_THRESHOLD ? true : false;
        }
        logger.info("thresholdExceededresult = " + result);
        return result;
    }

    private boolean sameCommand(REMOCONCODE code){
        return _previousRCCode == code ? true : false;
    }

    /**
     * Always returns true, so callers cannot tell whether the command was queued or dropped.
     */
    public boolean sendRemocon(REMOCONCODE code, int type) {
        long currentTime = System.currentTimeMillis();
        synchronized(_syncObject) {
            logger.info("sendRemocon remoteCommandQueue size = " + _remoteCommandQueue.size());
            // While commands still wait, a non-end command arriving within 30 ms of the last
            // accepted one is dropped; with an empty queue any command passes.
            if(_remoteCommandQueue.size() > 0 && !thresholdExceeded(currentTime) && type !=  REMOCONTYPE_END) {
                return true;
            }
            // an end command is only queued when it closes an auto-repeat of the same key
            if(type == REMOCONTYPE_END && (_previousType != REMOCONTYPE_AUTOREPEAT || !sameCommand(code))) {
                return true;
            }
            // Updated even when the size check below drops the command, so a dropped command also
            // restarts the 30 ms window.
            _previousCommandSendTime = currentTime;
            // Example: with 5 queued, a normal or auto-repeat command is dropped but an end
            // command is added, making 6, so an end command is never lost to the cap.
            if((_remoteCommandQueue.size() < MAX_COMMAND_QUEUE_SIZE) || type == REMOCONTYPE_END) {
                _previousRCCode = code;
                _previousType = type;
                _remoteCommandQueue.add(new CommandContainer(code,type));
            }
        }
        logger.info("sendRemocon commandSendingThread state = " + _commandSendingThread.getState());
        synchronized(_sleepObject){
            // Notifies only a sender in WAITING; one in a timed wait or sleep is TIMED_WAITING and
            // finds the queue on its next loop.
            if(_commandSendingThread.getState() == Thread.State.WAITING){
                _sleepObject.notifyAll();
            }
        }
        return true;
    }

    @SuppressWarnings("unused")
    public int sendKeyInputEnd() {
        return TvRemoconApi.SendKeyInputEnd();
    }

    /**
     * Type codes compared with the type argument; any other value is sent with the normal 250 ms
     * delay.
     */
    private static final int REMOCONTYPE_AUTOREPEAT = 2;
    private static final int REMOCONTYPE_END = 3;


    private Runnable getSendingRunnable(){
        return new Runnable() {
            @Override
            public void run() {
                // Ends when the run flag is cleared or a newer sender has replaced this thread.
                while(_isRunAllTreads && Thread.currentThread() == _commandSendingThread){
                    if(sleepFlag) {
                        try {
                            synchronized(_sleepObject) {
                                logger.info("SendingRunnable sleep");
                                _sleepObject.wait(INTERVAL);
                                logger.info("SendingRunnable woke up");
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sleepFlag = false;
                    }
                    // The unlocked check is only a hint; the second check under _syncObject stops
                    // remove(0) from running on a queue emptied meanwhile.
                    if(!_remoteCommandQueue.isEmpty()){
                        CommandContainer commandContainer = null;
                        synchronized(_syncObject) {
                            if(!_remoteCommandQueue.isEmpty()) {
                                commandContainer = _remoteCommandQueue.remove(0);
                            }
                        }
                        if(commandContainer != null) {
                            // Sent outside both locks so producers are not blocked during the
                            // native call; the sleep afterwards spaces consecutive sends by the
                            // command's delay.
                            TvRemoconApi.SendRemocon(commandContainer._rccode,commandContainer._type);
                            logger.info("SendRemocon :  <<<" + commandContainer._rccode +
                                            ">>>  type: " +commandContainer._type);
                            try {
                                Thread.sleep(commandContainer.getDelay());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        try {
                            synchronized(_sleepObject) {
                                logger.info("SendingRunnablesleep");
                                // Blocks until sendRemocon, prepareSendingThread or deInitializeAppCore calls
                                // notifyAll on _sleepObject.
                                if(_isRunAllTreads && _remoteCommandQueue.isEmpty() && Thread.currentThread() == _commandSendingThread) {
                                    // Because the flag and queue are rechecked while holding
                                    // _sleepObject, and producers notify only while holding it, a
                                    // command added just before this point is seen rather than
                                    // slept through.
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


    /**
     * equals and hashCode both use code and type, so two containers for the same key and type are
     * equal and hash alike; the queue still accepts such duplicates.
     */
    private class CommandContainer {

        REMOCONCODE _rccode;
        int _type;

        private static final int DELAY_FOR_SENDING_NORMAL_COMMANDS = 250;
        private static final int DELAY_FOR_SENDING_AUTO_COMMANDS = 125;

        public CommandContainer(REMOCONCODE rccode, int repeat){
            super();
            _rccode = rccode;
            _type = repeat;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof CommandContainer)) {
                return false;
            }
            CommandContainer container = (CommandContainer) object;
            return (container._rccode == _rccode) && (container._type == _type);
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + _type;
            result = 31 * result + ((_rccode == null) ? 0 : _rccode.hashCode());
            return result;
        }

        /**
         * Milliseconds the sender sleeps after sending this command: 125 for auto-repeat, 250 for
         * every other type including end.
         */
        public int getDelay(){
            int delay = DELAY_FOR_SENDING_NORMAL_COMMANDS;
            if(_type == REMOCONTYPE_AUTOREPEAT)
                delay = DELAY_FOR_SENDING_AUTO_COMMANDS;
            return delay;
        }
    }
}
