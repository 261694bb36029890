/*
 * Runs TV discovery through an AppCoreManager and copies its results into a
 * DefaultDeviceRegistryImpl. search() starts a refresh on a background thread. Discovery callbacks
 * from the remote-control core are reposted onto the Handler of the thread that built this object,
 * and there each one rebuilds the registry from the manager's full server list. On a
 * device-deleted event it also broadcasts TV_POWER_OFF when the lost TV's MAC matches the device
 * id saved in shared preferences. The search flag is set by search() and cleared on the handler
 * thread.
 */
package com.samsung.smartview.service.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.samsung.smartview.app.AppCoreManager;
import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.service.common.AppEvent;
import com.samsung.smartview.service.network.wifi.NetworkStateHandler;
import com.samsung.smartview.service.network.wifi.NetworkStateObserver;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconEventListener;

import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * Implementation of interface {@link DeviceDiscoveryService}.<br>
 *
 */
public class DeviceDiscoveryServiceImpl implements DeviceDiscoveryService , TvRemoconEventListener {

    private static final String CLASS_NAME = DeviceDiscoveryServiceImpl.class.getSimpleName();

    private final Logger logger;

    private final DeviceRegistry deviceRegistry;

    /**
     * Serializes the clear-and-refill sequences of the two discovery events against each other.
     */
    private final Object mutex;

    /**
     * This flag is set by search() and cleared once the refresh has run or when
     * MSG_UPNP_DEVICE_ADDED is handled. Until then, further search() calls do nothing.
     */
    private boolean isSearchInProgress;

    private Context mContext;
    private Handler mHandler;
    private volatile  AppCoreManager mAppCoreManager;
    private final NetworkStateHandler networkStateHandler;
    /**
     * Set once, when the object is built. newTimeStamp holds the milliseconds from then until the
     * latest discovery callback and is only written to the log.
     */
    private long lastTimeStamp;
    private long newTimeStamp;


    public DeviceDiscoveryServiceImpl(Context context) {
        logger = Logger.getLogger(DeviceDiscoveryServiceImpl.class.getName());
        deviceRegistry = new DefaultDeviceRegistryImpl();
        // new Handler() binds to the Looper of the constructing thread, so this constructor must
        // run on a thread that has one. All later discovery handling runs on that thread.
        mHandler = new Handler();
        mutex = new Object();

        mContext = context;
        lastTimeStamp = System.currentTimeMillis();
        // The manager gets this object as its TvRemoconEventListener, so its results arrive in
        // onDeviceDiscoveryCallback and onCommandResultCallback. It is also handed to the
        // application.
        mAppCoreManager = new AppCoreManager(context , this);
        ((CompanionApplication) context.getApplicationContext())
                .setUpAppCoreManager(mAppCoreManager);

        // The observer only logs network loss; it doesn't start or stop discovery.
        NetworkStateObserver networkStateObserver = new NetworkStateObserver() {
            @Override
            public void onNetworkToggle(boolean available) {
                logger.entering(CLASS_NAME, "onNetworkToggle");
                if (!available) {
                    logger.info("onNetworkToggle, available = " + available);
                }
                logger.exiting(CLASS_NAME, "onNetworkToggle");
            }
        };
        networkStateHandler = new NetworkStateHandler(context, networkStateObserver);
    }



    @Override
    public DeviceRegistry getDeviceRegistry() {
        return deviceRegistry;
    }

    @Override
    public void search() {
        logger.entering(CLASS_NAME, "search");
        // A call made while a search is in progress does nothing.
        if (!isSearchInProgress) {
            // refreshDiscovery runs on a new single-thread executor, away from the calling thread.
            // After it returns, the flag is cleared back on the handler thread.
            Executors.newSingleThreadExecutor().submit(new Runnable() {

                @Override
                public void run() {

                    mAppCoreManager.refreshDiscovery();
                    // The search ends when the refresh has run, whether or not a TV answers.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isSearchInProgress = false;
                        }
                    });

                }
            });
            isSearchInProgress = true;
        }
    }

    @Override
    public boolean isSearchInProgress() {
        return isSearchInProgress;
    }

    @Override
    public void shutdown() {
        networkStateHandler.shutdown();
        // Stops watching the network and shuts down the app core.
        mAppCoreManager.deInitializeAppCore();
    }

    private void onDeviceDiscoveryReceiver(RCEventID nEvtID ,
                                           TVINFO tvinfo) {
        logger.entering(CLASS_NAME, "onDeviceDiscoveryReceiver came "
                + nEvtID + " or " + nEvtID);
        switch (nEvtID) {
            case MSG_UPNP_DEVICE_ADDED:
                // Both events fetch the manager's whole current server list and rebuild the
                // registry from it, instead of applying only the single tvinfo that triggered the
                // callback.
                TVINFO[] aTVInfo = mAppCoreManager.getServerInfoArray();

                synchronized (mutex)
                {
                    // Clearing first fires deviceRemoved for every registered TV. addDevices then
                    // fires deviceAdded for each accepted device type, so listeners see a full
                    // remove-and-add cycle even for TVs that stayed. A null list leaves the
                    // registry empty.
                    deviceRegistry.removeAllDevices();

                    if (aTVInfo != null) {
                        for (TVINFO info : aTVInfo) {
                            logger.info("MSG_UPNP_DEVICE_ADDED "
                                    + info.toString());

                            logger.info("TVINFO : modelName = "
                                    + info.m_szModelName);
                            logger.info("TVINFO : modelYear = "
                                    + info.m_nModelYear);
                            logger.info("TVINFO : modelType = "
                                    + info.m_nType);
                            logger.info("TVINFO : name = "
                                    + info.m_szName);
                            logger.info("TVINFO : DeviceType = "
                                    + info.m_nDeviceType);
                        }
                        deviceRegistry.addDevices(aTVInfo);
                    }
                }

                // An added event also ends the search in progress; a deleted event leaves the flag
                // unchanged.
                isSearchInProgress = false;
                break;

            case MSG_UPNP_DEVICE_DELETED:
                TVINFO[] aTVInfo1 = mAppCoreManager.getServerInfoArray();

                synchronized (mutex) {
                    deviceRegistry.removeAllDevices();
                    if (aTVInfo1 != null) {
                        for (TVINFO info : aTVInfo1) {
                            logger.info("MSG_UPNP_DEVICE_DELETED "
                                    + info.toString());

                            logger.info("TVINFO : modelName = "
                                    + info.m_szModelName);
                            logger.info("TVINFO : modelYear = "
                                    + info.m_nModelYear);
                            logger.info("TVINFO : modelType = "
                                    + info.m_nType);
                            logger.info("TVINFO : name = "
                                    + info.m_szName);
                            logger.info("TVINFO : MAC = "
                                    + info.m_szMAC);
                        }
                        deviceRegistry.addDevices(aTVInfo1);
                        // Runs only when the server list is non-null. It checks whether the TV
                        // named in the delete event is the saved one.
                        checkConnectedTVStatus(tvinfo);
                    }
                }
                break;
            default:
                logger.warning("Not handled event. nEvtID: " + nEvtID);
        }
        logger.exiting(CLASS_NAME, "onDeviceDiscoveryReceiver");
    }

    private void checkConnectedTVStatus(TVINFO tvinfoR) {
        logger.entering(CLASS_NAME, "checkConnectedTVStatus");
        CompanionSharedPreferences sharedPrefs = new CompanionSharedPreferences((CompanionApplication) mContext.getApplicationContext());
        String deviceUDN = sharedPrefs.getDeviceUdn();
        // Unlike registry lookups, this match ignores case; with no saved id, nothing is sent. For
        // example, a saved id "abc" and a MAC "ABC" match and trigger the broadcast.
        if(deviceUDN != null && deviceUDN.equalsIgnoreCase(tvinfoR.m_szMAC)){
            logger.warning("Sent TV_Power_OFF. deviceId " + deviceUDN
                    + " tvinfo.m_szMAC " + tvinfoR.m_szMAC);
            // The intent action is the enum's full name, the AppEvent class name followed by
            // ".TV_POWER_OFF". Receivers must register for that exact action.
            Intent intent = new Intent(AppEvent.TV_POWER_OFF.getFullName());
            mContext.sendBroadcast(intent);
        }
        logger.exiting(CLASS_NAME, "checkConnectedTVStatus");
    }

    @Override
    public void onCommandResultCallback(RCEventID nEvtID, int nRequestID,
                                        int nErrID, String szMAC, byte[] byResult) {
        // Command results go straight to the manager on the callback thread, without the Handler
        // step that discovery events take.
        mAppCoreManager.onCommandResultReceiver(nEvtID ,  nRequestID, nErrID, szMAC, byResult );
    }

    @Override
    public void onDeviceDiscoveryCallback(RCEventID nEvtID, final TVINFO tvinfo) {
        // tvinfo is read in this log call, so a null tvinfo throws here, before the try block.
        logger.entering(CLASS_NAME,
                "onDeviceDiscoveryCallback : RCEventID [" + nEvtID + "]"
                        + "TVINFO : [" + tvinfo.m_szIP + "]");
        try {
            // Reposts onto the handler thread so that registry changes and the flag update happen
            // there. The try catches only failures of posting; the handling runs later, outside
            // it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    newTimeStamp = System.currentTimeMillis() - lastTimeStamp;
                    logger.info("[NEW DISCOVERY], " + "[APPCORE], TV found: " + tvinfo.m_szName + " - " + tvinfo.m_szIP +", " + newTimeStamp + " msec");
                    onDeviceDiscoveryReceiver(nEvtID, tvinfo);
                }
            });
        } catch (Exception e) {
            logger.warning("Exception caught: " + e);
            e.printStackTrace();
        }
        logger.exiting(CLASS_NAME, "onDeviceDiscoveryCallback");
    }
}
