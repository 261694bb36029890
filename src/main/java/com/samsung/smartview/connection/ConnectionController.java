/*
 * Front end that picks one connection strategy per TV and drives it. initialize checks its inputs,
 * publishes the TV to SmartViewShare and chooses the implementation by model year; later calls
 * delegate to that implementation. Every delegating method except connectToTV uses mConnection
 * without a check, so initialize must have returned true first. Pairing-info and auto-connect
 * changes reach only the PIN-pairing strategy, and the Smart Hub and Eden queries consult
 * MultiScreenController only for the MSF strategy.
 */
package com.samsung.smartview.connection;

import com.samsung.smartview.MultiScreenController;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.remotecontrol.IRemoteChannelListener;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.logging.Logger;

public class ConnectionController implements IConnectionController{
 
    private static final String CLASS_NAME = ConnectionController.class.getSimpleName();

    private static final Logger logger = Logger.getLogger(ConnectionController.class.getName());

    private TVINFO mTVInfo = null;
    private IConnectionResponse mConnectionResponse = null;
    private boolean mAutoConnect = false;
    private BaseConnection mConnection;
    private String mPinCode = "";
    private PairingInfo mPairingInfo = null;
    protected int mConnectionTimeout;
    
    /**
     * Returns false without changing any field when tvInfo or response is null, or when
     * auto-connect is asked for model years 4 to 6 without pairing info, which that year range's
     * PIN-pairing strategy would receive. A repeated successful call replaces the previous
     * strategy.
     */
    public boolean initialize(TVINFO tvInfo, boolean autoConnect, PairingInfo pairingInfo, IConnectionResponse response) {

        logger.entering(CLASS_NAME, "initialize");
        boolean returnValue = true;
        
        if(tvInfo == null || response  == null) {
            logger.warning("Required params null, no initialization");
            returnValue = false;
            logger.exiting(CLASS_NAME, "initialize");
            return returnValue;
        }
        
        if (autoConnect && (tvInfo.m_nModelYear >= 4 && tvInfo.m_nModelYear < 7) && pairingInfo == null) {
            logger.warning("autoConnect case for 14 or 15 TV, required params null, initialization aborted");
            returnValue = false;
            logger.exiting(CLASS_NAME, "initialize");
            return returnValue;
        }
        
        mTVInfo = tvInfo;
        mAutoConnect = autoConnect;
        mConnectionResponse = response;
        mPairingInfo = pairingInfo;
        
        // Stored globally so that other code, such as checkExtraButtonSupport's model-year test,
        // sees the TV being connected.
        SmartViewShare.getInstance().setTvInfo(mTVInfo);

        // Different connections are created depending on model year
        if (mTVInfo.m_nModelYear < 4) {
            mConnection = new ConnectionControllerAppCore(tvInfo,
                    autoConnect, response);
        } else if (mTVInfo.m_nModelYear < 7) {
            mConnection = new ConnectionControllerPinPairing(tvInfo,
                    autoConnect, response, pairingInfo);
        } else {
            mConnection = new ConnectionControllerMSF(tvInfo, autoConnect,
                    response);
        }

        logger.exiting(CLASS_NAME, "initialize");
        return returnValue;
    }
    
    @Override
    public void connectToTV() {
        
        logger.entering(CLASS_NAME, "connectToTV");
        
        // Both fields are set together by a successful initialize, so this check also ensures that
        // mConnection exists.
        if (mTVInfo != null && mConnectionResponse != null) {
            mConnection.connectToTV();
        }else{
            logger.warning("connectToTV aborted. mTVInfo or mConnectionResponse is null");
        }
        logger.exiting(CLASS_NAME, "connectToTV");
    }
    
    @Override
    public void cancelConnectionProcess() {
        mConnection.cancelConnectionProcess();
    }
    
    @Override
    public void cancelPinCodeInput() {

        mConnection.cancelPinCodeInput();
    }
    
    @Override
    public void cancelConnectionTimeout() {
        mConnection.cancelConnectionTimeout();
    }
    
    @Override
    public void setPinCode(String pinCode) {

        mPinCode = pinCode;
        mConnection.setPinCode(pinCode);
    }

    @Override
    public void setRemoteChannelListener(IRemoteChannelListener remoteChannel) {        
        mConnection.setRemoteChannelListener(remoteChannel);
    }
    
    @Override
    public void disconnect() {        
        mConnection.disconnect();
    }
    
    @Override
    public void setToken(String token) {
        mConnection.setToken(token);
    }
    
    private void setTVInfo(TVINFO tVInfo) {
        mTVInfo = tVInfo;
    }
    
    public void setAutoConnect(boolean autoConnect) {

        mAutoConnect = autoConnect;
        // Other strategies keep the flag they were constructed with.
        if (mConnection != null && mConnection instanceof ConnectionControllerPinPairing) {
            mConnection.setAutoConnect(autoConnect);
        }
    }
    
    private void setConnectionResponse(IConnectionResponse response) {
        mConnectionResponse = response;
    }
    
  public PairingInfo getPairingInfo() {
        return mPairingInfo;
    }
    
    public void setPairingInfo(PairingInfo pairingInfo) {

        mPairingInfo = pairingInfo;

        if (mConnection != null && mConnection instanceof ConnectionControllerPinPairing) {
            ((ConnectionControllerPinPairing) mConnection).mPairingInfo = pairingInfo;
        }
    }
    
    public TVINFO getTVInfo() {
        return mTVInfo;
    }
    
    public boolean isAutoConnect() {
        return mAutoConnect;
    }
    
    private IConnectionResponse getConnectionResponse() {
        return mConnectionResponse;
    }

    public String getSmartHubAgreement() {

        if (mConnection != null && mConnection instanceof ConnectionControllerMSF) {
            return MultiScreenController.getInstance().getSmartHubAgreement();
        }
        // Non-MSF connections answer with the string "false", not a boolean.
        return "false";
    }

    public boolean isTVEdenEnabled() {

        if (mConnection != null && mConnection instanceof ConnectionControllerMSF) {
            return MultiScreenController.getInstance().isTVEdenEnabled();
        }
        return false;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        logger.info("setConnectionTimeout connectionTimeout: " + connectionTimeout);
        mConnectionTimeout = connectionTimeout;
        // Forwarded to MultiScreenController whichever strategy is active.
        MultiScreenController.getInstance().setConnectionTimeout(connectionTimeout);
    }
}
