/*
 * Keeps the device manager's list of found TVs in step with the search providers. A single shared
 * instance starts and stops each provider's search, and receives their found and lost callbacks.
 * Found callbacks run on a pool of five threads: they drop non-TV devices, then either merge the
 * new data into a known device or add it, and tell the one registered listener. DMR lost callbacks
 * that carry an IP address are delayed and stored by IP under a lock, so a found callback for that
 * IP in time cancels them. A fixed-delay task started by validateFoundDevices reports stale BT
 * devices as lost.
 */
package com.samsung.multiscreen.msf20.multiscreen.discovery;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceInfo;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.Provider;
import com.samsung.multiscreen.msf20.multiscreen.services.BTService;
import com.samsung.multiscreen.msf20.multiscreen.services.DeviceService;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.util.CompanionUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DiscoveryManager implements IDiscoveryManager, DiscoveryProviderListener {
    private static final String TAG = DiscoveryManager.class.getSimpleName();

    /**
     * Both values are in milliseconds: validation first runs 5000 ms after scheduling, then 5000
     * ms after each run ends.
     */
    public static final long INITIAL_DELAY = 5000, DELAY = 5000;
    /**
     * A BT device counts as lost when its service timestamp is more than this far behind the
     * current time; for example, at 60000 ms the cutoff is 50000 ms.
     */
    private static final long DEVICE_TIMEOUT_DELTA = 10000;
    /**
     * Created on the first getInstance call only; arguments passed to later calls are ignored.
     */
    private static DiscoveryManager INSTANCE;

    private List<Provider> providerList = new ArrayList<Provider>();
    private DeviceManager deviceManager;
    /**
     * Shared by found callbacks, delayed lost tasks and the validation task, so these can run at
     * the same time as each other.
     */
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(5);
    /**
     * Static flag that stops validateFoundDevices from scheduling a second validation task; only
     * stopValidateDeviceSchedular clears it.
     */
    private static boolean validating = false;

    private DiscoveryEventListener discoveryEventListener;
    /**
     * Read on each DMR onLost call, so a change affects only lost events scheduled after it.
     */
    public static int DELAY_ON_LOST_PROCESSING_IN_MS = 500;

    /**
     * Guards every read and write of mOnLostProcessingMap, which pool threads and onLost callers
     * touch concurrently.
     */
    private Object mOnLostProcessingLock;

    /**
     * Maps an IP address to the pending delayed lost task for it, with at most one entry per
     * address.
     */
    private HashMap<String, ScheduledFuture> mOnLostProcessingMap;

    private DiscoveryManager(DeviceManager deviceManager, List<Provider> providerList) {
        this.deviceManager = deviceManager;
        this.providerList = providerList;
        mOnLostProcessingMap = new HashMap<>();
        mOnLostProcessingLock = new Object();
    }

    /**
     * Synchronized so two first callers cannot build two instances.
     */
    public synchronized static DiscoveryManager getInstance(DeviceManager deviceManager, List<Provider> providerList) {
        if (INSTANCE == null) {
            INSTANCE = new DiscoveryManager(deviceManager, providerList);
        }
        return INSTANCE;
    }

    @Override
    public void setDiscoveryEventListener(DiscoveryEventListener discoveryEventListener) {
        this.discoveryEventListener = discoveryEventListener;
    }

    @Override
    public void removeDiscoveryEventListener(DiscoveryEventListener discoveryEventListener) {
        // Clears only when the same object is passed, so a stale listener cannot remove a newer
        // one.
        if (this.discoveryEventListener == discoveryEventListener) {
            this.discoveryEventListener = null;
        }
    }

    @Override
    public void startDiscovery() {
        startDiscovery(providerList);
    }

    @Override
    public void stopDiscovery() {
        Log.v(TAG, "stopDiscovery ENTRY");
        stopDiscovery(providerList);

        // This only forgets the pending entries; tasks already scheduled still run, and found
        // callbacks can no longer cancel them.
        synchronized (mOnLostProcessingLock) {
            mOnLostProcessingMap.clear();
        }

    }

    @Override
    public void startDiscovery(Class<?> providerClass) {
        for (Provider provider : providerList) {
            // Exact class match, so a subclass of providerClass is not started.
            if (provider.getClass() == providerClass) {
                startDiscovery(provider);
            }
        }

    }

    @Override
    public void stopDiscovery(Class<?> providerClass) {
        for (Provider provider : providerList) {
            if (provider.getClass() == providerClass) {
                stopDiscovery(provider);
            }
        }
    }

    private void startDiscovery(List<Provider> providerList) {
        for (Provider provider : providerList) {
            startDiscovery(provider);

        }
    }

    private void stopDiscovery(List<Provider> providerList) {
        Log.v(TAG, "stopDiscovery ENTRY");
        for (Provider provider : providerList) {
            stopDiscovery(provider);

        }

    }

    /**
     * The provider reports results back through onDeviceFound and onLost on this instance.
     */
    private void startDiscovery(Provider provider) {
        provider.startSearch(this);
    }

    private void stopDiscovery(Provider provider) {
        Log.v(TAG, "stopDiscovery ENTRY");
        provider.stopSearch(this);
    }

    /**
     * Handle of the validation task, kept so stopValidateDeviceSchedular can cancel it.
     */
    private ScheduledFuture validateDeviceSchedular;

    @Override
    public void onDeviceFound(final Provider provider, final Object device) {
        // Work leaves the caller's thread, and with five pool threads, several found events can
        // finish in any order.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "onDeviceFound:  " + provider.getClass().getSimpleName());
                // DMR devices whose model year is at or above the DEVICE_2018_TIZEN ordinal are
                // ignored completely; this happens before any pending lost task is cancelled.
                if ((provider instanceof DMRProvider) &&
                        ((TVINFO) device).m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2018_TIZEN.ordinal()) {
                    return;
                }

                String deviceIpAddress = provider.getIPAddressFromDevice(device);

                // Cancelling here is what makes the delay in onLost useful: a TV that reappears
                // within DELAY_ON_LOST_PROCESSING_IN_MS is never removed.
                if ((provider instanceof DMRProvider) && (deviceIpAddress != null) && !deviceIpAddress.isEmpty()) {
                    // The device is back, so cancel any pending onLost scheduled for it

                    Log.d(TAG, "onDeviceFound: if onLost scheduled, cancel it. deviceIpAddress " + deviceIpAddress);
                    synchronized (mOnLostProcessingLock) {
                        if (mOnLostProcessingMap.containsKey(deviceIpAddress)) {
                            Log.d(TAG, "onDeviceFound: cancelling onLost, deviceIpAddress " + deviceIpAddress);
                            ScheduledFuture scheduledFuture = mOnLostProcessingMap.get(deviceIpAddress);
                            // cancel(true) may interrupt the lost task if it has already started.
                            scheduledFuture.cancel(true);
                            mOnLostProcessingMap.remove(deviceIpAddress);
                        } else {
                            Log.d(TAG,
                                    "onDeviceFound: onLost deviceIpAddress " + deviceIpAddress + " does not exist in mOnLostProcessingMap");
                        }
                    }
                }

                String deviceId = provider.getP2PMacFromDevice(device);

                // From the 2015 Tizen year on, a DMR device must supply a P2P MAC, or the event is
                // dropped.
                if ((provider instanceof DMRProvider) &&
                        ((TVINFO) device).m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal()) {
                    if ((deviceId == null) || (deviceId.isEmpty())) {
                        Log.w(TAG, "Device found with empty or null device id (device.m_P2PMAC)");
                        return;
                    }
                }

                // Older DMR devices without a P2P MAC use their IP address as the id, which
                // matches the IP fallback in onLostProcessing.
                if ((provider instanceof DMRProvider)
                        && ((deviceId == null) || (deviceId.isEmpty()))) {
                    deviceId = ((DMRProvider) provider).getIPAddressFromDevice((TVINFO) device);
                }

                // The lookup comes before creation so that a known device is updated in place
                // rather than added twice.
                Device prevDevice = deviceManager.getDeviceByID(provider, deviceId);
                Device foundDevice = provider.createDevice(device);

                // Devices are created before this check because isDeviceTV reads the created
                // Device's info and model name.
                if (!isDeviceTV(foundDevice)) {
                    // SAMSUNG SPEAKER and other devices should not be added to found devices list.
                    return;
                }

                Log.d(TAG, "Created device: " + foundDevice.getName());

                // Known device: DMR results merge their info into it, and BT results copy the
                // state and timestamp.
                if (prevDevice != null) {
                    Log.d(TAG, "onDeviceFound prevDevice != null deviceInfo " + prevDevice.getDeviceInfo(DMRProvider.class));
                    if (provider instanceof DMRProvider) {
                        Log.d(TAG, "onDeviceFound calling updateDeviceInfo foundDevice.getDeviceInfo(DMRProvider.class) " + foundDevice.getDeviceInfo(DMRProvider.class));
                        provider.updateDeviceInfo(prevDevice, foundDevice);

                        // keep the connected device's friendly name up to date
                        if (checkConnectedTVStatus(foundDevice)) {
                            // When the found device matches the last-connected identifiers in
                            // shared preferences, the connected device takes its current name.
                            deviceManager.getConnectedDevice().setName(foundDevice.getName());
                        }

                    } else if (provider instanceof BTProvider) {
                        // A device that is powering down keeps its state and old timestamp, so
                        // validation can still report it lost.
                        if (prevDevice.getState()
                                != Device.DeviceState.POWERING_DOWN) {
                            Log.d(TAG, "update BT device[" + prevDevice.getName() +
                                    "] state and time stamp");
                            BTService prevService = (BTService) prevDevice.getDeviceInfo(BTProvider.class).getDeviceService();
                            BTService foundService = (BTService) foundDevice.getDeviceInfo(BTProvider.class).getDeviceService();
                            prevDevice.setState(foundDevice.getState());
                            // Refreshing the timestamp is what keeps validateRunnable from
                            // reporting this BT device lost.
                            prevService.setTimeStamp(foundService.getTimeStamp());
                        }
                    }

                } else {
                    Log.d(TAG, "onDeviceFound prevDevice == null");
                    // Unknown device: the created device is stored under this provider.
                    deviceManager.addDevice(provider, foundDevice);
                }
                // Copied to a local so that a removal between the null check and the call cannot
                // cause a null dereference.
                DiscoveryEventListener listener = discoveryEventListener;
                if (listener != null) {
                    // The listener receives foundDevice even when its data was merged into
                    // prevDevice.
                    listener.onDiscoveryUpdate(IDiscoveryManager.DiscoveryEvent.ON_DEVICE_FOUND, foundDevice);
                }

                List<Device> deviceList = deviceManager.getFoundDevices();
                Log.v(TAG, "Devices found: :  " + deviceList.size());
            }
        });
    }

    // Checks only for normal Samsung SMART TV
    // Not handled for other Devices
    private boolean isDeviceTV(Device device) {
        // DMR devices count as TVs only for TVINFO device types 0, 6 and 7. Other devices are
        // rejected when the model name starts with one of the listed prefixes.
        if (device.hasProvider(DMRProvider.class)) {
            TVINFO tvinfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
            return ((tvinfo.m_nDeviceType == 0) ||
                    (tvinfo.m_nDeviceType == 6) ||
                    (tvinfo.m_nDeviceType == 7));
        } else {
            String deviceName = device.getModelName();
            return !deviceName.startsWith("SPK-") &&
                    !deviceName.startsWith("HW-") &&
                    !deviceName.startsWith("BD-") &&
                    !deviceName.startsWith("HT-") &&
                    !deviceName.startsWith("UBD-");
        }
    }

    /**
     * The cutoff is computed once per run. Each stale device is passed to onLost as the Device
     * object itself, and since BTProvider is not a DMRProvider, it is processed immediately.
     */
    Runnable validateRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Validating BT devices");
            long validTimestamp = System.currentTimeMillis() - DEVICE_TIMEOUT_DELTA;
            for (Device device : deviceManager.getFoundDevices()) {
                if (device.hasProvider(BTProvider.class)) {
                    BTService btService = (BTService) device.getDeviceInfo(BTProvider.class).getDeviceService();
                    if (btService.getTimeStamp() < validTimestamp) {
                        Log.d(TAG, "Validate BT device lost " + device.getName());
                        onLost(device.getProvider(BTProvider.class), device);
                    }
                }
            }
        }
    };

    @Override
    public void onLost(final Provider provider, final Object device) {
        Log.d(TAG, "Fground2Bground onLost ENTRY");

        // Read first because only a DMR device with a non-empty address gets the delayed,
        // cancellable path.
        String deviceIpAddress = provider.getIPAddressFromDevice(device);

        if ((provider instanceof DMRProvider) && (deviceIpAddress != null) && !deviceIpAddress.isEmpty()) {
            // Delay the lost processing so that a quick re-discovery can cancel it

            final ScheduledExecutorService scheduledExecutorService = executorService;

            Log.d(TAG, "Schedule onLost to process. deviceIpAddress " + deviceIpAddress);
            ScheduledFuture scheduledFuture = null;
            // The task removes its own map entry before processing, so a later found callback will
            // not try to cancel a task that has already run.
            scheduledFuture = scheduledExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Fground2Bground onLost scheduledExecutorService.schedule ENTRY");
                    synchronized (mOnLostProcessingLock) {
                        if (mOnLostProcessingMap.containsKey(deviceIpAddress)) {
                            mOnLostProcessingMap.remove(deviceIpAddress);
                        }
                    }
                    onLostProcessing(provider, device);
                    Log.d(TAG, "Fground2Bground onLost scheduledExecutorService.schedule EXIT");
                }
            }, DELAY_ON_LOST_PROCESSING_IN_MS, TimeUnit.MILLISECONDS);


            // The entry is stored only after scheduling. Any earlier task for the same IP is
            // cancelled, so only the latest lost event counts: events at 0 ms and 300 ms with a
            // 500 ms delay give one run at 800 ms.
            synchronized (mOnLostProcessingLock) {
                if (mOnLostProcessingMap.containsKey(deviceIpAddress)) {
                    Log.d(TAG, "onLost contains key " + deviceIpAddress);
                    ScheduledFuture sch = mOnLostProcessingMap.get(deviceIpAddress);
                    sch.cancel(true);
                } else {
                    Log.d(TAG, "onLost does not contains key " + deviceIpAddress);
                }
                mOnLostProcessingMap.put(deviceIpAddress, scheduledFuture);
            }
        } else {
            // Other devices are processed immediately, without a cancellable delay.
            onLostProcessing(provider, device);
        }
        Log.d(TAG, "Fground2Bground onLost EXIT");
    }

    /**
     * DESC :- will run onLost processing
     */
    private void onLostProcessing(final Provider provider, final Object device) {
        Log.d(TAG, "Fground2Bground onLostProcessing ENTRY");
        // Both identifiers are read because the lookup falls back to the IP address when the P2P
        // MAC is missing.
        String deviceId = provider.getP2PMacFromDevice(device);
        String deviceIpAddress = provider.getIPAddressFromDevice(device);
        Device lostDevice = null;

        // In effect, any null or empty deviceId sends the lookup down the IP-address branch,
        // whatever the provider or model year.
        if (((provider instanceof DMRProvider) &&
                ((TVINFO) device).m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_ORSAY.ordinal() &&
                ((deviceId == null) || (deviceId.isEmpty())))
                || (deviceId == null) || (deviceId.isEmpty())) {
            Log.w(TAG, "Device lost with empty or null device id (device.m_P2PMAC), will check the IP address");
            if ((deviceIpAddress == null) || (deviceIpAddress.isEmpty())) {
                Log.w(TAG, "Device lost with empty or null device ip address (device.m_szIP)");
                return;
            }
            lostDevice = deviceManager.getDeviceByIpAddress(deviceIpAddress);
        } else {
            lostDevice = deviceManager.getDeviceByID(provider, deviceId);
        }

        if (lostDevice != null) {
            Log.d(TAG, "WoWConnect Lost lostDevice!=null name " + lostDevice.getName());
            // Losing the TV that shared preferences record as last connected sets the
            // application's disconnection popup flag and notifies the DMR provider.
            if (checkConnectedTVStatus(lostDevice)) {
                SmartViewApplication.getInstance().showDisconnectionPopUp = true;
                DMRProvider.getInstance().onDeviceDisconnected();
            }

            // Returns how many providers the device still has; the device leaves the manager only
            // when none remain.
            int count = lostDevice.removeProvider(provider);

            // A device that is powering down keeps that state; any other state becomes STANDBY.
            if (lostDevice.getState() != Device.DeviceState.POWERING_DOWN)
            {
                Log.i(TAG, "WoWConnect onLost setState STANDBY");
                lostDevice.setState(Device.DeviceState.STANDBY);
            }

            if (count <= 0) {
                deviceManager.removeDevice(lostDevice);
            }

        } else {
            Log.d(TAG, "Lost device not found in found devices list.");
        }

        // The listener is told even when no matching device was found, and then it receives null.
        DiscoveryEventListener listener = discoveryEventListener;
        if (listener != null) {
            listener.onDiscoveryUpdate(IDiscoveryManager.DiscoveryEvent.ON_DEVICE_LOST, lostDevice);
        }
        Log.d(TAG, "Fground2Bground onLostProcessing EXIT");
    }

    /**
     * Decides whether a device is the last connected TV, using identifiers saved in shared
     * preferences. The stored year chooses what to compare: below the 2015 Tizen ordinal, the
     * saved UDN is compared with the TVINFO m_szMAC. Otherwise, the saved P2P MAC is compared with
     * the device id from DMR info, or from BT info when there is no DMR info. Both comparisons
     * ignore case.
     */
    private boolean checkConnectedTVStatus(Device lostDevice) {
        Log.i(TAG, "checkConnectedTVStatus ENTRY");

        CompanionSharedPreferences sharedPrefs = SmartViewApplication.getInstance().getSharedPreferences();
        String connectedDeviceP2PMAC = sharedPrefs.getLastConnectedP2PMAC();
        String connectedDeviceMAC = sharedPrefs.getLastConnectedUdn();

        String deviceYear = sharedPrefs.getDeviceYear();
        int iyear;
        try {
            // parseInt also throws NumberFormatException on null, so a missing year returns false
            // as well.
            iyear = Integer.parseInt(deviceYear);
        } catch (NumberFormatException nfe) {
            Log.d(TAG, "Tv year is not proper");
            return false;
        }

        Log.d(TAG,"checkConnectedTVStatus connected Device p2PMAC " + connectedDeviceP2PMAC +
                " mac " + connectedDeviceMAC + " iyear " + iyear);

        if (iyear < CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal()) {
            Log.i(TAG, "checkConnectedTVStatus tv year < 2015_Tizen");
            DeviceInfo deviceInfo = lostDevice.getDeviceInfo(DMRProvider.class);
            DeviceService ds = (deviceInfo != null ? deviceInfo.getDeviceService() : null);
            String lostDeviceId = null;
            if (ds != null) {
                TVINFO tvinfo = (TVINFO) ds.getService();
                lostDeviceId = tvinfo.m_szMAC;
                Log.d(TAG, "checkConnectedTVStatus lostDeviceId (m_szMAC) " + lostDeviceId);
            }
            // A null saved value or a missing lostDeviceId both give false.
            if (null != connectedDeviceMAC && connectedDeviceMAC.equalsIgnoreCase(lostDeviceId)) {
                Log.i(TAG, "checkConnectedTVStatus return true EXIT");
                return true;
            }
        } else {
            Log.i(TAG, "checkConnectedTVStatus tv year >= 2015_Tizen");
            DeviceInfo deviceInfo = lostDevice.getDeviceInfo(DMRProvider.class);
            DeviceInfo deviceInfo1 = (deviceInfo != null ? deviceInfo : lostDevice.getDeviceInfo(BTProvider.class));
            // DMR info is preferred, so a device found by both providers is compared by its DMR
            // id.
            String lostDeviceId = deviceInfo1.getDeviceId();
            Log.d(TAG, "checkConnectedTVStatus lostDeviceId (p2PMAC) " + lostDeviceId);
            if (null != connectedDeviceP2PMAC && connectedDeviceP2PMAC.equalsIgnoreCase(lostDeviceId)) {
                Log.i(TAG, "checkConnectedTVStatus return true EXIT");
                return true;
            }
        }
        Log.i(TAG, "checkConnectedTVStatus return false EXIT");
        return false;
    }

    @Override
    public void validateFoundDevices() {
        Log.d(TAG, "validateFoundDevices");
        // validate discovered devices every 5 seconds
        if (validating) {
            return;
        }
        validating = true;
        // With fixed delay, runs never overlap: each starts 5000 ms after the previous one ends.
        validateDeviceSchedular = executorService.scheduleWithFixedDelay(validateRunnable, INITIAL_DELAY, DELAY, TimeUnit.MILLISECONDS);

    }

    /**
     * Cancels the validation task and allows validateFoundDevices to schedule it again.
     */
    public void stopValidateDeviceSchedular() {

        Log.d(TAG, "stopValidateDeviceSchedular ENTRY");
        if (validateDeviceSchedular != null) {
            boolean statusCode = validateDeviceSchedular.cancel(true);
            Log.i(TAG, "stopValidateDeviceSchedular validateDeviceSchedular.cancel return " + statusCode);
            // The flag is reset only when a task handle exists; if nothing was ever scheduled, it
            // stays as it was.
            validating = false;
        }
        Log.d(TAG, "stopValidateDeviceSchedular EXIT");
    }

}
