/*
 * Connection strategy for the model years below 4, working through the shared AppCoreManager.
 * connectToTV subscribes a listener to the AppCore event provider, then asks AppCore to connect by
 * name, model, IP and MAC, and in auto-connect mode arms a timeout on the base Handler. AppCore
 * results reach the listener, which maps each message id to a ConnectionEvents value for the
 * response callback and, on success, opens the interactive connection.
 */
package com.samsung.smartview.connection;

import com.samsung.smartview.app.AppCoreEventListener;
import com.samsung.smartview.AppCoreEventProvider;
import com.samsung.smartview.AppCoreManager;
import com.samsung.smartview.SmartViewShare;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconEventListener;

import java.util.logging.Logger;

public class ConnectionControllerAppCore extends BaseConnection {

    private static final String CLASS_NAME = ConnectionControllerAppCore.class.getSimpleName();

    private static final Logger logger = Logger.getLogger(ConnectionControllerAppCore.class.getName());

    // Classes used by app core controller
    private AppCoreManager mAppCoreManager;
    private AppCoreEventProvider mAppCoreEventProvider;
    
    /**
     * Description:       Stores the TV info, auto connect flag and connection response interface
     *
     * @param  response
     */
    public ConnectionControllerAppCore(TVINFO tvInfo, boolean autoConnect, IConnectionResponse response) {
        super(tvInfo,autoConnect,response);
        // Fetched once at construction, so SmartViewShare must already be initialized or this is
        // null and connectToTV fails.
        mAppCoreManager = SmartViewShare.getInstance().getAppcoreManager();
    }

    @Override
    public void connectToTV() {
        
        logger.entering(CLASS_NAME, "connectToTV");
        // Register to the connection events
        mAppCoreEventProvider = mAppCoreManager.getAppCoreEventProvider();
        // Subscribing before connectDevice means results produced by this connect attempt reach
        // the listener.
        mAppCoreEventProvider.subscribeAppCoreEventListener(mAppCoreEventListener);

        mAppCoreManager.connectDevice(mTVInfo.m_szName, mTVInfo.m_szModelName, mTVInfo.m_szIP, mTVInfo.m_szMAC);
        
        if (mAutoConnect) {
            // In auto-connect mode, reports APPCORE_MSG_AUTH_AUTOCONNECT_TIMEOUT after 5000 ms
            // unless a connect result (success, failure, denial or disconnect) removes it first.
            mHandler.postDelayed(runnable, AUTO_PAIRING_TIME_OUT);
        }
        logger.exiting(CLASS_NAME, "connectToTV");
    }
    
    private AppCoreEventListener mAppCoreEventListener = new AppCoreEventListener() {

        @Override
        public void onEvent(int msgId, Object object) {
            logger.entering("AppCoreEventListener", "onEvent " + msgId + " object " + object);
            // Ids arrive as raw ints from TVRemoconEventListener.onCommandResultCallback and are
            // mapped back to enum values here.
            TvRemoconEventListener.RCEventID id = TvRemoconEventListener.RCEventID.getMSG(msgId);

            switch (id) {

            case MSG_AUTHENTICATE:
                // The authenticate message is reported without removing the auto-connect timeout,
                // so the timeout can still fire after it.
                mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_AUTHENTICATE);
                break;

            case MSG_TV_DISCONNECT:
                mHandler.removeCallbacks(runnable);
                mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_TV_DISCONNECT);
                break;

            case MSG_TV_CONNECT_FAIL:
                mHandler.removeCallbacks(runnable);
                mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_TV_CONNECT_FAIL);
                break;

            case MSG_AUTH_FULL:
                mHandler.removeCallbacks(runnable);
                mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_AUTH_FULL);
                break;

            case MSG_AUTH_FAIL:
                mHandler.removeCallbacks(runnable);
                mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_AUTH_FAIL);
                break;

            case MSG_AUTH_DENY:
                mHandler.removeCallbacks(runnable);
                mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_AUTH_DENY);
                break;

            case MSG_TV_CONNECT_SUCCESS:
                mHandler.removeCallbacks(runnable);
                mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_TV_CONNECT_SUCCESS);
                // The interactive connection is opened only after the success event has been
                // reported.
                mAppCoreManager.connectInteractiveDevice();
                break;

            default:
                // Other ids, including those meant for other subscribers of the same provider, are
                // ignored.
                break;

            }
            logger.exiting("AppCoreEventListener", "onEvent");
        }
    };
    
    @Override
    public void disconnect() {        
        mAppCoreManager.appCoreCloseConnection();
    }
    
    /**
     * Posted only in auto-connect mode, and removed when a connect result arrives.
     */
    private Runnable runnable = new Runnable() {

        public void run() {
            mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_AUTH_AUTOCONNECT_TIMEOUT);

        }
    };
    
}
