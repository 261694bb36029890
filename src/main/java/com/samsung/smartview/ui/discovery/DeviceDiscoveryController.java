/*
 * Drives the TV discovery screen. It fills a list adapter from the discovery service's device
 * registry and keeps that list current through a registry listener, which applies additions and
 * removals on the UI thread. When the user picks a TV, the model year decides which pairing screen
 * opens. The adapter, service and preferences are set up in init, so init must run before
 * refreshList or the listener callbacks, which use them. A main-thread handler checks the registry
 * 5000 ms after init and sends a KPI event if no TV was found; onDestroy detaches the listener and
 * clears the service reference.
 */
package com.samsung.smartview.ui.discovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.samsung.smartview.app.AppCoreManager;
import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.kpi.KpiService;
import com.samsung.smartview.kpi.SmartViewConstants;
import com.samsung.smartview.service.discovery.DeviceDiscoveryService;
import com.samsung.smartview.service.discovery.DeviceRegistry;
import com.samsung.smartview.service.discovery.DeviceRegistryListener;
import com.samsung.smartview.ui.AbstractUiController;
import com.samsung.smartview.ui.guide.GuideActivity;
import com.samsung.smartview.ui.pincode.PairingActivityPhone;
import com.samsung.smartview.ui.pincode.PairingActivityTablet;
import com.samsung.smartview.ui.pincode.PinPairingActivityPhone;
import com.samsung.smartview.ui.pincode.PinPairingActivityTablet;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.IRSignalSender;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.logging.Logger;

public class DeviceDiscoveryController extends AbstractUiController<DeviceDiscoveryUI> implements UiDiscoveryController {

    /**
     * Request code for the PIN pairing screens; onActivityResult matches it and opens the
     * multimedia screen on RESULT_OK.
     */
    private static final int PAIRING_REQUEST_CODE = 100;
    private static final int ZERO = 0;
    private static final String CLASS_NAME = DeviceDiscoveryController.class.getSimpleName();
    /**
     * Delay in milliseconds before the empty-registry KPI check runs.
     */
    private static final int TV_NOT_FOUND_KPILOG_TIMEOUT = 5000;

    private final Logger logger = Logger.getLogger(DeviceDiscoveryController.class.getName());
    /**
     * One listener instance is kept so the object added in init is the same one removed in
     * onDestroy.
     */
    private final DeviceRegistryListener registryListener = new InnerDeviceRegistryListener();

    private DeviceDiscoveryActivity activity;
    private KpiService kpiService;
    private DeviceDiscoveryAdapter deviceListAdapter;
    private DeviceDiscoveryService dlnaService;
    private CompanionSharedPreferences sharedPreferences;

    /**
     * The activity is cast to DeviceDiscoveryActivity, so any other CompanionActivity fails here
     * with a ClassCastException. If the KPI service lookup returns null, kpiService stays null,
     * and every KPI send below checks for that.
     */
    protected DeviceDiscoveryController(CompanionActivity activity, DeviceDiscoveryUI ui) {
        super(activity, ui);
        this.activity = (DeviceDiscoveryActivity) activity;
        if (activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE") != null) {
            this.kpiService = (KpiService) activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        deviceListAdapter = new DeviceDiscoveryAdapter(activity, R.layout.dialog_device_discovery_list_item);
        dlnaService = (DeviceDiscoveryService) activity.getApplication().getSystemService("com.samsung.companion.DISCOVERY_SERVICE");
        sharedPreferences = new CompanionSharedPreferences(activity);

        if (dlnaService != null) {
            // Seeds the list with TVs the registry already knows, because the listener is attached
            // only afterwards and would not report them.
            for (final TVINFO device : dlnaService.getDeviceRegistry().getDevices()) {
                String changeTvId = sharedPreferences.getDeviceUdn();
                // Outside change-TV mode every device is listed; in change-TV mode a device is
                // listed only when a stored device UDN exists.
                if (activity.isChangeTv() != true) {
                    deviceListAdapter.add(new DeviceDiscoveryAdapterItem(device));
                } else if (changeTvId != null) {
                    deviceListAdapter.add(new DeviceDiscoveryAdapterItem(device));
                }
            }
            // Shows or hides the no-device panel to match the seeded list, even before any
            // callback arrives.
            refreshList();
            deviceListAdapter.notifyDataSetChanged();
            dlnaService.getDeviceRegistry().addListener(registryListener);
            mNoTvFoundKpiLog = new NoTvFoundKpiLog();
            // The no-TV KPI timer starts only when the discovery service exists.
            mNoTVFoundKpiLogHandler.postDelayed(mNoTvFoundKpiLog, TV_NOT_FOUND_KPILOG_TIMEOUT);
        } else if (!isNetworkAvailable()) {
            Toast.makeText(activity, "Turn on WiFi", Toast.LENGTH_SHORT).show();
        }
        // The adapter is handed to the UI on every path, even when it is empty.
        getUI().setDeviceListAdapter(deviceListAdapter);
    }

    /**
     * Toggles the no-device panel by adapter emptiness; the adapter must already have been created
     * by init.
     */
    public void refreshList() {
        if (!deviceListAdapter.isEmpty()) {
            getUI().hideNoDeviceContainer();
        } else {
            getUI().showNoDeviceContainer();
        }
    }

    @Override
    public void togglePowerTv() {
        IRSignalSender sender = new IRSignalSender();
        sender.sendTogglePower(activity);
    }

    @Override
    public void connect(final TVINFO device) {
        logger.config(device.toString());
        launchPairingActivity(device);
    }

    /**
     * Does nothing before init or after onDestroy, when the service reference is null.
     */
    public void discoverDevices() {
        if (dlnaService != null) {
            dlnaService.search();
        }
    }

    private void launchPairingActivity(TVINFO device) {
        // Any existing connection is torn down before pairing: an interactive connection is
        // disconnected; otherwise an open app-core connection is closed.
        AppCoreManager mAppCoreManager = (AppCoreManager) activity.getApplication().getSystemService(
                "com.samsung.companion.APP_CORE_MANAGER");
        if (mAppCoreManager.isInteractiveConnect()) {
            mAppCoreManager.appCoreDisconnectTV();
        } else if (mAppCoreManager.isAppCoreConnect()) {
            mAppCoreManager.appCoreCloseConnection();
        }
        logger.info("model year "+ device.m_nModelYear);
        // Model years are compared with enum ordinals. A TV whose year equals either 2016 ordinal
        // gets PIN pairing; any other year at or above the DEVICE_2014 ordinal gets plain pairing;
        // older years get PIN pairing.
        if (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal()
                || device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal()) {
            // The phone or tablet variant of the pairing screen is chosen at launch time.
            final Intent intent = new Intent(activity, CompatibilityUtils.isPhone() ? PinPairingActivityPhone.class : PinPairingActivityTablet.class);
            intent.putExtra("EXTRA_DEVICE_NAME", device.m_szName);
            intent.putExtra("EXTRA_DEVICE_MODEL", device.m_szModelName);
            intent.putExtra("EXTRA_DEVICE_IP", device.m_szIP);
            intent.putExtra("EXTRA_DEVICE_ID", device.m_szMAC);
            intent.putExtra("EXTRA_DEVICE_YEAR", Integer.toString(device.m_nModelYear));
            intent.putExtra("EXTRA_AUTO_CONNECT", false);
            // Started for a result so that a successful pairing returns to onActivityResult here.
            activity.startActivityForResult(intent, PAIRING_REQUEST_CODE);
        } else {
            if (device.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2014.ordinal()) {
                final Intent intent = new Intent(activity, CompatibilityUtils.isPhone() ? PairingActivityPhone.class : PairingActivityTablet.class);
                intent.putExtra("EXTRA_DEVICE_ID", device.m_szMAC);
                intent.putExtra("EXTRA_DEVICE_IP", device.m_szIP);
                intent.putExtra("EXTRA_DEVICE_YEAR", Integer.toString(device.m_nModelYear));
                intent.putExtra("EXTRA_DEVICE_MODEL", device.m_szModelName);
                intent.putExtra("EXTRA_AUTO_CONNECT", false);
                // This path finishes the discovery activity straight away, so no result comes back
                // and onActivityResult is not reached for it.
                activity.startActivity(intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            } else {
                final Intent intent = new Intent(activity, CompatibilityUtils.isPhone() ? PinPairingActivityPhone.class : PinPairingActivityTablet.class);
                intent.putExtra("EXTRA_DEVICE_NAME", device.m_szName);
                intent.putExtra("EXTRA_DEVICE_MODEL", device.m_szModelName);
                intent.putExtra("EXTRA_DEVICE_IP", device.m_szIP);
                intent.putExtra("EXTRA_DEVICE_ID", device.m_szMAC);
                intent.putExtra("EXTRA_DEVICE_YEAR", Integer.toString(device.m_nModelYear));
                intent.putExtra("EXTRA_AUTO_CONNECT", false);
                activity.startActivityForResult(intent, PAIRING_REQUEST_CODE);
            }
        }
    }

    @Override
    public ListAdapter getDeviceListAdapter() {
        return deviceListAdapter;
    }

    @Override
    public void onNetworkToggle(boolean enabled) {
        logger.info("onNetworkToggle: " + enabled);
        // Enabling the network dismisses the dialog and starts a new search; disabling it shows
        // the dialog. Both paths then recompute the no-device panel.
        if (enabled) {
            ui.dismissWifiEnableDialog();
            if (dlnaService != null) {
                dlnaService.search();
            }
        } else {
            ui.showWifiEnableDialog();
        }
        refreshList();
    }

    @Override
    public boolean onBackPressed() {
        logger.entering(CLASS_NAME, "onBackPressed");
        // Outside change-TV mode, leaving this screen goes to the guide before the superclass
        // handles back.
        if (activity.isChangeTv() != true) {
            startGuideActivity();
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops the registry calling back into this controller. Nulling the
        // service turns discoverDevices and the KPI step of deviceAdded into no-ops.
        super.onDestroy();
        logger.entering(CLASS_NAME, "onDestroy");
        if (dlnaService != null) {
            dlnaService.getDeviceRegistry().removeListener(registryListener);
        }
        dlnaService = null;
    }

    public void startGuideActivity() {
        // If the application still holds a guide activity, finishing this one reveals it;
        // otherwise a new guide activity is started.
        Activity mGuideActivity = activity.getCompanionApplication().getGuideActivity();
        if (mGuideActivity != null) {
            activity.finish();
            activity.overridePendingTransition(R.anim.activity_discovery_to_guide_in, R.anim.activity_discovery_to_guide_out);
        } else {
            Intent intent = new Intent(activity, GuideActivity.class);
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the PIN pairing launches use this request code.
        if (requestCode == PAIRING_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ui.launchMultiMediaActivity();
        }
    }

    /**
     * Adapter changes are posted through runOnUiThread, so the adapter is only modified on the UI
     * thread.
     */
    private class InnerDeviceRegistryListener implements DeviceRegistryListener {
        @Override
        public void deviceAdded(final DeviceRegistry registry, final TVINFO device) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deviceListAdapter != null) {
                        // Uses the same change-TV filter as the initial seeding in init.
                        String changeTvId =sharedPreferences.getDeviceUdn();
                        if (activity.isChangeTv() != true) {
                            deviceListAdapter.add(new DeviceDiscoveryAdapterItem(device));
                        } else if(changeTvId!= null) {
                            deviceListAdapter.add(new DeviceDiscoveryAdapterItem(device));
                        }
                    }
                    deviceListAdapter.notifyDataSetChanged();
                    refreshList();
                    if (dlnaService == null) {
                        return;
                    }
                    // The count comes from the registry, not the adapter, so it can exceed the
                    // listed items when the change-TV filter drops devices.
                    final int numberOfTVs = dlnaService.getDeviceRegistry().getDevices().size();
                    logger.warning("Number of TVs found " + numberOfTVs);
                    if (kpiService != null)
                        kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_DISCOVERED_TV_NAME.id,
                                SmartViewConstants.KPI_EVENT.EVENT_DISCOVERED_TV_NAME.name,
                                "dt=" + numberOfTVs);

                }
            });

        }

        /**
         * Updates are only logged; the listed item is not refreshed.
         */
        @Override
        public void deviceUpdated(final DeviceRegistry registry, final TVINFO device) {
            logger.entering(CLASS_NAME, "Device updated: " + device);
            logger.exiting(CLASS_NAME, "Device updated");
        }

        @Override
        public void deviceRemoved(final DeviceRegistry registry, final TVINFO device) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deviceListAdapter != null) {
                        // Removal matches a freshly built item, so it relies on how
                        // DeviceDiscoveryAdapterItem defines equality.
                        deviceListAdapter.remove(new DeviceDiscoveryAdapterItem(device));
                    }
                    refreshList();
                }
            });
            // Unlike deviceAdded, the count and KPI send run on the caller's thread, not inside
            // the posted runnable.
            final int numberOfTVs = dlnaService.getDeviceRegistry().getDevices().size();
            logger.warning("Number of TVs found " + numberOfTVs);
            if (kpiService != null)
                kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_DISCOVERED_TV_NAME.id,
                        SmartViewConstants.KPI_EVENT.EVENT_DISCOVERED_TV_NAME.name,
                        "dt=" + numberOfTVs);

        }
    }

    /**
     * Created with the controller, so it is bound to the Looper of the thread that constructs the
     * controller.
     */
    private Handler mNoTVFoundKpiLogHandler = new Handler();

    private class NoTvFoundKpiLog implements Runnable {
        @Override
        public void run() {
            logger.entering(CLASS_NAME, "mNoTvFoundKpiLog::run");
            // Looks the service up again instead of using the field, so the check still runs after
            // onDestroy has cleared that field.
            DeviceDiscoveryService dlnaService = (DeviceDiscoveryService) activity.getApplication().getSystemService(
                    "com.samsung.companion.DISCOVERY_SERVICE");
            if (dlnaService != null) {
                int numberOfTVs = dlnaService.getDeviceRegistry().getDevices().size();
                // The event is sent only when the registry is empty and a KPI service exists; it
                // carries an empty payload.
                if (numberOfTVs == ZERO && kpiService != null) {
                    logger.info("EVENT_NOT_DISCOVERED_TV_NAME KPI Log");
                    kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_NOT_DISCOVERED_TV_NAME.id,
                            SmartViewConstants.KPI_EVENT.EVENT_NOT_DISCOVERED_TV_NAME.name, "");
                }
            } else
                logger.warning("dlnaService is null");

            logger.exiting(CLASS_NAME, "mNoTvFoundKpiLog::run");
        }
    }

    public void resetNoTVFoundKpiLogRunnable() {
        logger.entering(CLASS_NAME, "resetNoTVFoundKpiLogRunnable");
        // Cancelling first leaves at most one pending check, so each call restarts the full 5000
        // ms countdown.
        mNoTVFoundKpiLogHandler.removeCallbacks(mNoTvFoundKpiLog);
        mNoTVFoundKpiLogHandler.postDelayed(mNoTvFoundKpiLog, TV_NOT_FOUND_KPILOG_TIMEOUT);
        logger.exiting(CLASS_NAME, "resetNoTVFoundKpiLogRunnable");
    }

    /**
     * Assigned only in init, and only when the discovery service exists.
     */
    private NoTvFoundKpiLog mNoTvFoundKpiLog;
}
