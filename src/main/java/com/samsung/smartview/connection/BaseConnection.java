/*
 * Base for the per-model connection strategies. It holds the target TV, the auto-connect flag, the
 * response callback, PIN state and a Handler for delayed timeouts, and gives no-op defaults for
 * the interface methods a subclass does not override. Cancel and timeout calls only set fields for
 * a subclass to read.
 */
package com.samsung.smartview.connection;

import android.os.Handler;

import com.samsung.smartview.remotecontrol.IRemoteChannelListener;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

public class BaseConnection implements IConnectionController{

    protected static final int AUTO_PAIRING_TIME_OUT = 5000;
    protected IConnectionResponse mConnectionResponse;
    protected boolean mAutoConnect;
    protected TVINFO mTVInfo;
    protected String mPinCode;
    protected boolean isPinPairingUserCancel = false;
    protected boolean isPinPairingTimeOut = false;

    /**
     * Handler() binds to the Looper of the constructing thread, so a connection must be created on
     * a thread that has one. Runnables posted later run on that same thread.
     */
    protected final Handler mHandler = new Handler(); 
    private static final String USER_CANCEL_PIN_PAIRING_CODE = "0000";

    /**
     * Description:       Stores the TV info, auto connect flag and connection response interface
     *
     * @param  response
     */
    public BaseConnection(TVINFO tvInfo, boolean autoConnect, IConnectionResponse response) {
        
        mTVInfo = tvInfo;
        mAutoConnect = autoConnect;
        mConnectionResponse = response;
    }
    
    @Override
    public void connectToTV() {
        
    }
    
      @Override
    public void cancelPinCodeInput() {

        // Overwrites any entered PIN with the user-cancel code, so a subclass reading mPinCode
        // sees the cancellation as well as the flag.
        mPinCode = USER_CANCEL_PIN_PAIRING_CODE;
        isPinPairingUserCancel = true;
    }

    @Override
    public void setToken(String token) {
    }

    @Override
    public void cancelConnectionProcess() {
    }
    
    @Override
    public void cancelConnectionTimeout() {
        isPinPairingTimeOut = true;
    }
    
    @Override
    public void setPinCode(String pinCode) {
        mPinCode = pinCode;
    }
    
    @Override
    public void disconnect() {        
    }

    @Override
    public void setRemoteChannelListener(IRemoteChannelListener remoteChannel) {        
    }
    
    public void setAutoConnect(boolean autoConnect) {
        mAutoConnect = autoConnect;
    }

}
