package com.samsung.multiscreen.msf20.multiscreen.connection;

import android.content.Context;
import android.os.Handler;

import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.SmartViewShare;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A singleton to do initialize setting devices
 */
public class BaseConnectionManager implements IConnectionManager {

    /**
     * Drives connection to a device through Handler-posted retries. Every retry re-enters
     * startConnection, which re-reads the device state each time.
     */
    public static final String TAG = BaseConnectionManager.class.getSimpleName();
    public static final long DEVICE_SELECTION_TIMEOUT = 3000;
    private static BaseConnectionManager INSTANCE = null;

    /**
     * Worked budgets: manual WOW 20 × 1000 ms ≈ 20 s, auto WOW 9 × 1000 ms ≈ 9 s, manual remote 8
     * × 2000 ms ≈ 16 s, auto remote 6 × 1000 ms ≈ 6 s.
     */
    private final static int RETRY_LIMIT_WOW = 20;
    /**
     * With a limit of 9, auto-connect can only reach the first discovery refresh (7), never the
     * second (14).
     */
    private final static int RETRY_LIMIT_WOW_AUTO_CONNECT = 9;
    private final static int RETRY_LIMIT_DMR = 8;
    private final static int RETRY_LIMIT_DMR_AUTO_CONNECT = 6;
    private final static int FIRST_REFRESH_DISCOVERY_AFTER_RETRY_COUNT = 7; // WOW retries before the first discovery refresh
    private final static int SECOND_REFRESH_DISCOVERY_AFTER_RETRY_COUNT = 14; // WOW retries before the second discovery refresh
    static final long WOW_TIMEOUT = 1000;
    static final long WOW_TIMEOUT_AUTO_CONNECT = 1000;
    static final long REMOTE_PROVIDER_TIMEOUT = 2000;
    static final long REMOTE_PROVIDER_TIMEOUT_AUTO_CONNECT = 1000;

    private IConnectionManager.ConnectionState connectionState;
    private int currentRemoteRetries = 0;
    private int currentWOWRetries = 0;
    private DeviceManager deviceManager;
    private Context context;
    private boolean mAutoConnectInProgress = false;

    /**
     * Handle to be used for starting runnable threads
     */
    private Handler handler;

    private BaseConnectionManager(DeviceManager deviceManager) {
        connectionState = IConnectionManager.ConnectionState.NO_DEVICES_AVAILABLE;
        this.deviceManager = deviceManager;
        // A no-argument Handler binds to the looper of the constructing thread, so the first
        // getInstance call must run on a looper thread.
        this.handler = new Handler();
    }

    /**
     * @return Instance of ConnectionManager
     */
    public static synchronized BaseConnectionManager getInstance(DeviceManager deviceManager) {
        // Only the first caller's DeviceManager is kept; arguments to later calls are ignored.
        if (INSTANCE == null) {
            INSTANCE = new BaseConnectionManager(deviceManager);
        }
        return INSTANCE;
    }

    /**
     * Method to handle the connects to the specified access Point
     *
     * @param ap accessPoint
     */
    @Override
    public void connect(Device ap, Context context) {
        this.context = context;
        // A manual connect resets both counters and clears the auto flag, so it always gets the
        // full manual budgets.
        currentRemoteRetries = 0;
        currentWOWRetries = 0;
        mAutoConnectInProgress = false;
        startConnection(ap);
    }


    /**
     * Method to handle auto connect call from activity
     */
    @Override
    public void autoConnect(final Context context) {
        this.context = context;
        // Auto-connect only starts while no attempt is in progress: the state stays CONNECTING
        // until the attempt sends its event to the activity.
        if (connectionState != IConnectionManager.ConnectionState.NO_DEVICES_AVAILABLE) {
            return;
        }
        connectionState = IConnectionManager.ConnectionState.CONNECTING;
        currentRemoteRetries = 0;
        currentWOWRetries = 0;
        mAutoConnectInProgress = false;
        Log.d(TAG, "mAutoConnectInProgress " + mAutoConnectInProgress);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Device ap = deviceManager.getPreferredDevice();
                if (ap != null) {
                    // context must be a MainActivity here. An unsupported preferred TV falls back
                    // to manual selection instead of connecting.
                    if (((MainActivity) context).isUnsupportedTV(ap)) {
                        emitConnectionEvent(null, IConnectionManager.ConnectionEvent.ON_MANUAL_SELECTION_REQUIRED);
                        return;
                    }
                    // Set just before starting, so the shorter auto limits and delays apply to
                    // every retry of this attempt.
                    mAutoConnectInProgress = true;
                    Log.d(TAG, "mAutoConnectInProgress " + mAutoConnectInProgress);
                    startConnection(ap);
                }
                else {
                    emitConnectionEvent(null, IConnectionManager.ConnectionEvent.ON_MANUAL_SELECTION_REQUIRED);
                }
            }
        }, DEVICE_SELECTION_TIMEOUT);
    }

    /**
     * Method to handle the connects to the specified access Point
     *
     * @param device device
     */
    void startConnection(Device device) {
        deviceManager.setSelectedDevice(device);
        // A TV that turns ON mid-wait switches to the remote-provider path on the next retry. The
        // WOW counter is not reset by that switch.
        switch (device.getState()) {

            case ON:
                /** If the device is already on then try directly connecting to the device. */
                Log.d(TAG, "ConnectionMTV: WoWConnect The TV is ON: " + device.getName());
                connectDevice(device);
                break;

            case OFF:
            case STANDBY:
                Log.i(TAG, "ConnectionMTV WoWConnect startConnection state " + device.getState() + " name " + device.getName());
                /** Check if you have already sent WOW packet to the device or not.*/
                if (!BTProvider.getInstance().isWowPacketSent()) {
                    /** This means you have not sent WOW packet yet. So lets send WOW packet to the device. */
                    Log.d(TAG, "ConnectionMTV: WoWConnect Sending WOW to the device");
                    wakeAndConnectDevice(device);
                } else {
                    /** This means WOW is already sent but lets wait for some sleep so that TV can wake up. */
                    int retryLimit = mAutoConnectInProgress ? RETRY_LIMIT_WOW_AUTO_CONNECT : RETRY_LIMIT_WOW;
                    // Failure is reported here, not in waitForWOWTimeOut, whose limit branch only
                    // logs.
                    if (currentWOWRetries < retryLimit) {
                        Log.d(TAG, "ConnectionMTV: WoWConnect Waiting for Wow timeout");
                        waitForWOWTimeOut(device);
                    } else {
                        Log.d(TAG, "ConnectionMTV: WoWConnect Wow failed");
                        BTProvider.getInstance().resetTVDetailsWoWParameter();
                        updateConnectionStateAndEvent(device);
                    }
                }

                break;
            default:
                Log.d(TAG, "ConnectionMTV WoWConnect Unhandled device state: " + device.getState());
                BTProvider.getInstance().resetTVDetailsWoWParameter();
                updateConnectionStateAndEvent(device);
                break;
        }
    }

    /**
     * Method to connect to the device
     *
     * @param device Device object
     */
    void connectDevice(Device device) {
        /** Check if RemoteProvider is already found or not? */
        if (device.hasProvider(RemoteProvider.class)) {
            Log.d(TAG, "ConnectionMTV: WoWConnect Connection Successful " + device.getName());
            // context must implement ConnectionListener.
            launchRemote(device, (ConnectionListener) context);
        } else {
            /** RemoteProvider is not found yet. So lets wait for some time and try connecting again **/
            waitForRemoteProvider(device);
        }
    }


    /**
     * Method to wake the specified device and connect to the same
     *
     * @param device Device
     */
    void wakeAndConnectDevice(Device device) {
        /** Lets call wow on the BT Provider.*/
        BTProvider provider = BTProvider.getInstance();
        provider.resetWow();
        provider.wow(device);
        waitForWOWTimeOut(device);
    }


    private void waitForWOWTimeOut(final Device device) {
        int retryLimit = mAutoConnectInProgress ? RETRY_LIMIT_WOW_AUTO_CONNECT : RETRY_LIMIT_WOW;
        /** Check for WOW timeout for some time. */
        if (currentWOWRetries < retryLimit) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Counts completed waits. In manual mode the refresh fires after about the 7th
                    // and 14th second.
                    currentWOWRetries++;

                    if (currentWOWRetries == FIRST_REFRESH_DISCOVERY_AFTER_RETRY_COUNT ||
                            currentWOWRetries == SECOND_REFRESH_DISCOVERY_AFTER_RETRY_COUNT) {
                        final SmartViewShare smartViewShare = SmartViewShare.getInstance();
                        if (smartViewShare.isInitialized()) { // Perform refresh discovery only if smartViewShare.init done
                            // refreshDiscovery runs on its own thread, off the handler thread that
                            // drives the retries.
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "WoWConnect waitForWOWTimeOut DMR discovery refresh requested, currentRemoteRetries " + currentRemoteRetries);
                                    smartViewShare.refreshDiscovery();
                                }
                            });
                            executor.shutdown();
                        } else {
                            Log.i(TAG, "WoWConnect waitForWOWTimeOut smartViewShare not init, refresh discovery not done");
                        }
                    }
                    /** This means we are yet to receive timeout while waiting for WOW connect. keep retrying*/
                    startConnection(device);
                }
            }, mAutoConnectInProgress ? WOW_TIMEOUT_AUTO_CONNECT : WOW_TIMEOUT);
        } else {
            /** WOW could not connect. */
            Log.d(TAG, "ConnectionMTV: WoWConnect WOW timed out");
        }

    }


    /**
     * Method to wait for RemoteProvider if the device is already ON
     *
     * @param device Device
     */
    void waitForRemoteProvider(final Device device) {

        int retryLimit = mAutoConnectInProgress ? RETRY_LIMIT_DMR_AUTO_CONNECT : RETRY_LIMIT_DMR;

        if (currentRemoteRetries < retryLimit) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentRemoteRetries++;

                    Log.d(TAG, "ConnectionMTV: WoWConnect: Device is ON but not DMR ready");
                    startConnection(device);
                }


            }, mAutoConnectInProgress ? REMOTE_PROVIDER_TIMEOUT_AUTO_CONNECT : REMOTE_PROVIDER_TIMEOUT);
        } else {
            Log.d(TAG, "ConnectionMTV: WoWConnect: Connection to the device failed because DMRProvider not found");
            BTProvider.getInstance().resetTVDetailsWoWParameter();
            updateConnectionStateAndEvent(device);
        }

    }

    /**
     * Method to launch the remote for the specified device
     *
     * @param device device
     */
    private void launchRemote(Device device, ConnectionListener connectionListener) {
        RemoteProvider tempProvider = device.getProvider(RemoteProvider.class);
        if (tempProvider != null) {
            emitConnectionEvent(device, IConnectionManager.ConnectionEvent.ON_DEVICE_CONNECTING);
            tempProvider.registerConnectionControllerListener(connectionListener);
            tempProvider.connectRemote(device);
        } else {
            Log.d(TAG, "ConnectionMTV: WoWConnect: Device is lost hence DD screen will be shown");
            // Any way DD screen will be shown that is handled by  ON_MANUAL_SELECTION_REQUIRED event
            emitConnectionEvent(null, IConnectionManager.ConnectionEvent.ON_MANUAL_SELECTION_REQUIRED);
        }
    }

    /**
     * Method to update the connection state and send an event to the UI
     *
     * @param device Device
     */
    private void updateConnectionStateAndEvent(final Device device) {
        // With devices known, the UI gets ON_DEVICE_LIST_REFRESH (only if SmartViewShare is
        // initialized) and then ON_CONNECT_FAIL. Either way the state returns to
        // NO_DEVICES_AVAILABLE so autoConnect can run again.
        if (deviceManager.getFoundDevices().size() >= 1) {

            final SmartViewShare smartViewShare = SmartViewShare.getInstance();
            if (smartViewShare.isInitialized()) { // Perform refresh discovery only if smartViewShare.init done

                Log.i(TAG, "WoWConnect emitted ON_DEVICE_LIST_REFRESH");
                emitConnectionEvent(device, IConnectionManager.ConnectionEvent.ON_DEVICE_LIST_REFRESH);

                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "WoWConnect DMR discovery refresh requested");
                        smartViewShare.refreshDiscovery();
                    }
                });
                executor.shutdown();
            }

            Log.i(TAG, "WoWConnect updateConnectionStateAndEvent sending ON_CONNECT_FAIL");
            emitConnectionEvent(device, IConnectionManager.ConnectionEvent.ON_CONNECT_FAIL);
        } else {
            connectionState = IConnectionManager.ConnectionState.NO_DEVICES_AVAILABLE;
            emitConnectionEvent(null, IConnectionManager.ConnectionEvent.ON_NO_DEVICES_FOUND);
        }

    }

    /**
     * Method to send the connection event to the activity
     *
     * @param accessPoint     AccessPoint
     * @param connectionEvent ConnectionEvent
     */
    private void emitConnectionEvent(final Device accessPoint, final IConnectionManager.ConnectionEvent connectionEvent) {
        // Each event ends the attempt (launchRemote hands the rest to the remote provider), so
        // auto-connect may start again. Events are dropped when context is not a MainActivity,
        // including while it is still null.
        connectionState = IConnectionManager.ConnectionState.NO_DEVICES_AVAILABLE;
        if (context instanceof MainActivity) {
            ((MainActivity) context).onConnectionEvent(accessPoint, connectionEvent);
        }
    }

}
