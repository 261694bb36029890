/*
 * Adapter that AppCore calls back on. Discovery callbacks have their AppCore message id turned
 * into a DeviceDiscoveryEvents value and are passed, with the TV info, to the application's
 * IDeviceDiscoveryCallbacks. Command results are wrapped in CallBackArgs and republished through
 * the AppCoreEventProvider to the listeners subscribed there.
 */
package com.samsung.smartview;

import com.sec.android.app.qwertyremocon.rccore.TVINFO;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconEventListener;

import java.util.logging.Logger;

public class TVRemoconEventListener implements TvRemoconEventListener {

    private IDeviceDiscoveryCallbacks mDeviceDiscoveryCallbacks;

    private static final String CLASS_NAME = TVRemoconEventListener.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(TVRemoconEventListener.class.getName());
    
    private AppCoreEventProvider mAppCoreEventProvider;

    TVRemoconEventListener(IDeviceDiscoveryCallbacks callbacks) {
        mDeviceDiscoveryCallbacks = callbacks;
    }

    /**
     * Must be set before AppCore delivers any command result, because onCommandResultCallback uses
     * the provider without a null check.
     */
    public void setAppCoreEventProvider(AppCoreEventProvider appCoreEventProvider) {
        mAppCoreEventProvider = appCoreEventProvider;
    }

    @Override
    public void onDeviceDiscoveryCallback(RCEventID msgId, TVINFO tvInfo) {
        logger.entering(CLASS_NAME, "onDeviceDiscoveryCallback");
        if (mDeviceDiscoveryCallbacks == null) {
            logger.exiting(CLASS_NAME, "onDeviceDiscoveryCallback");
            return;
        }

        // Any id other than device added or deleted keeps APPCORE_MSG_INVALID and is still
        // forwarded if the device-type check below passes.
        DeviceDiscoveryEvents msgType = DeviceDiscoveryEvents.APPCORE_MSG_INVALID;

        switch (msgId) {
        case MSG_UPNP_DEVICE_ADDED:
            logger.info("onDeviceDiscoveryCallback Message received from AppCore, Message id: " + "MSG_UPNP_DEVICE_ADDED");
            msgType = DeviceDiscoveryEvents.APPCORE_MSG_UPNP_DEVICE_ADDED;
            break;
        case MSG_UPNP_DEVICE_DELETED:
            logger.info("onDeviceDiscoveryCallback Message received from AppCore, Message id: " + "MSG_UPNP_DEVICE_DELETED");
            msgType = DeviceDiscoveryEvents.APPCORE_MSG_UPNP_DEVICE_DELETED;
            break;
        default:
            logger.warning("onDeviceDiscoveryCallback Not handled message received from AppCore, Message id: " + msgId.getInt());
            break;
        }
        // tvInfo must be non-null here. A device type of -1 drops the event without notifying the
        // application.
        if (tvInfo.m_nDeviceType != -1) {
            logger.info("onDeviceDiscoveryCallback Calling onDeviceDiscoveryReceiver in SV3 application");
            mDeviceDiscoveryCallbacks.onDeviceDiscoveryReceiver(msgType, tvInfo);
        }
        else{
            logger.warning("onDeviceDiscoveryCallback SV3 onDeviceDiscoveryReceiver not called. tvinfo.m_nDeviceType == -1");            
        }
        logger.exiting(CLASS_NAME, "onDeviceDiscoveryCallback");
    }
    
    
    @Override
    public void onCommandResultCallback(RCEventID msgId,
            int nRequestId, int nErrCode, String szResult, byte[] pResult) {
        
        // Passes the raw int id, which subscribers such as ConnectionControllerAppCore map back
        // with RCEventID.getMSG.
        mAppCoreEventProvider.sendEvent(msgId.getInt(), new CallBackArgs(nRequestId, nErrCode, szResult, pResult));
    }
}
