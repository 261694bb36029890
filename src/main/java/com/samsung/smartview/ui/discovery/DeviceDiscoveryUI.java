/*
 * Drives the screen that lists TVs found on the network, shows the current Wi-Fi network, and
 * opens the dialogs for pairing results. Its controller is injected after construction and does
 * the actual discovery, connecting and power toggling. It in turn calls onItemClick and the
 * show/hide methods here. Each onStart reads the launching intent's action and shows the matching
 * dialog or moves on to the multimedia screen. The action is then cleared so it is handled only
 * once. The isStarted flag is shared by the start, save-state and Wi-Fi dialog methods, so that
 * dialog is only shown or dismissed between onStart and onSaveInstanceState.
 */
package com.samsung.smartview.ui.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.kpi.KpiService;
import com.samsung.smartview.kpi.SmartViewConstants.KPI_EVENT;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.service.network.wifi.CustomWifiManager;
import com.samsung.smartview.service.network.wifi.WifiObserver;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.ui.dialog.CachedDialogListeners;
import com.samsung.smartview.ui.dialog.messagedialog.MessageDialog;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.partymode.activity.PartyModeActivity;
import com.samsung.smartview.util.ActivityIntentAction;
import com.samsung.smartview.util.CompanionUtils.DEVICE_MODEL_YEAR;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.MediaUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.util.WifiUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Owns the views of the discovery layout and turns clicks and intent results into controller
 * calls, dialogs or activity changes; it relies on the hosting activity being a
 * DeviceDiscoveryActivity whenever isChangeTv is consulted.
 */
public class DeviceDiscoveryUI extends BaseUI {

    private static final String CLASS_NAME = DeviceDiscoveryUI.class.getSimpleName();
    /**
     * The public tags below are the fragment tags the dialogs are shown under, so other code can
     * look those dialogs up by the same strings.
     */
    public static final String TAG_DIALOG_DISCONNECT = DeviceDiscoveryUI.class.getSimpleName()
            + ".dialog_disconnect";

    public static final String TAG_PIN_CODE_ERROR = DeviceDiscoveryUI.class.getSimpleName()
            + ".pin_code_error";

    public static final String TAG_DIALOG_NODEJS_UNSTARTED = DeviceDiscoveryUI.class.getSimpleName()
            + ".dialog_nodejs";


    private static final String TAG_DIALOG_UNSUPPORTED = DeviceDiscoveryUI.class.getSimpleName()
            + ".dialog_unsupported";

    /**
     * Model codes matched against the code cut from a TV's model name in onItemClick; a match
     * shows the unsupported dialog instead of connecting.
     */
    private static final String[] UNSUPPORTED_MODEL_ARRAY = {"J4000", "J4001", "J4003", "J4100",
            "J4005", "J4010", "J4088", "J4101", "J4102", "J4110", "J4120", "J4170", "J4300",
            "J4303", "J4510", "J5103", "J5170", "J5200", "J5203", "J5205", "J5250", "J5273",
            "J5300", "J5303", "J5373", "J4505", "J5000", "J5003", "J5005", "J5020", "J5070",
            "J5088", "J5100", "J5200", "J5205", "J6203", "J520D", "J525D", "J620D", "JH4005",
            "JH4205", "JH5005", "S9", "S9C", "H4303", "H4000", "H4100", "H4003", "H4200", "H4203",
            "H4240", "H4250", "H4303", "H4303", "H4900", "H5000", "H5003", "H5100", "H5200",
            "H5201", "H5202", "H5203", "H5303", "H5373", "H6003", "H6203", "H6103", "H6201",
            "H6203", "UJ4300", "UJ4303", "UJ5200", "UJ5205", "UJ5270", "UJ5300", "UJ5303",
            "UJ5370", "UJ5373", "UJ6203", "UH4203", "UH4250", "UH4303", "UH4500", "UH5103",
            "UH5203", "UH5303", "UH5303", "UH6203", "UH6103", "UH6390", "TD390S", "E6400", "S6400",
            "ES6400", "D6003"};
    /**
     * Wrapped as a List so membership can be checked with contains.
     */
    private static final List<String> UNSUPPORTED_MODEL_LIST = Arrays
            .asList(UNSUPPORTED_MODEL_ARRAY);

    private static final String DIALOG_TAG_SETUP_WIFI = "DIALOG_TAG_SETUP_WIFI";
    private static final String DIALOG_TAG_SEND_ERROR_REPORT = "DIALOG_TAG_SEND_ERROR_REPORT";

    private final Logger logger = Logger.getLogger(DeviceDiscoveryUI.class.getName());

    private ImageView actionUpButton;
    private RelativeLayout powerButton;
    private RelativeLayout wifiButton;
    private ImageView refreshButton;
    private RelativeLayout noDevice;
    private Button errorReport;

    private TextView connectedNetwork;
    private TextView ssidName;
    private ListView deviceListView;
    private DeviceDiscoveryController uiController;
    private MessageDialog messageDialog;

    /**
     * Read once in the constructor; only the exact value "en" selects the English survey page, any
     * other language gets the other one.
     */
    private String deviceLanguage;

    private KpiService kpiService;
    private CustomWifiManager companionWifiManager;
    /**
     * Holds the broadcast actions the Wi-Fi observer asks for; only the connectivity-change action
     * is added.
     */
    private Set<String> intentActions;
    private CompanionSharedPreferences sharedPreferences;
    private CachedDialogListeners cachedDialogListeners;

    /**
     * Index and length constants used when cutting the model code out of a TV model name in
     * onItemClick.
     */
    private static final int SIX = 6;
    private static final int FOUR = 4;
    private static final int FIVE = 5;
    /**
     * True from onStart until onSaveInstanceState; fragment transactions after state has been
     * saved throw on Android, so the Wi-Fi dialog methods check this first.
     */
    private boolean isStarted;

    /**
     * Positive button of the Wi-Fi dialog opens the system Wi-Fi settings; other buttons only
     * close the dialog.
     */
    private final OnClickListener onClickListenerDialogSetupWifi = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.common_message_dialog_btn_positive) {
                WifiUtils.startAndroidWifiSettings(activity);
            }
        }
    };

    /**
     * Refreshes the shown SSID whenever one of the target actions is received, so the label
     * follows connects and disconnects.
     */
    private WifiObserver wifiObserver = new WifiObserver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setSSIDName();
        }

        @Override
        public Set<String> getTargetActions() {
            return intentActions;
        }
    };

    /**
     * Shared handler for the back, power, Wi-Fi, refresh and error-report controls, dispatched on
     * view id; the three KPI-logging cases skip logging when no KPI service was found.
     */
    private final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.back_button:
                    // When not changing TV, back leads to the guide screen through the controller;
                    // when changing TV, it just closes this screen and returns to the previous
                    // one.
                    if (!((DeviceDiscoveryActivity) activity).isChangeTv()) {
                        uiController.startGuideActivity();
                    } else {
                        activity.finish();
                    }
                    break;
                case R.id.tv_power_button_container:
                    if (kpiService != null) {
                        kpiService.sendLog(KPI_EVENT.EVENT_SELECT_POWER_BTN.id,
                                KPI_EVENT.EVENT_SELECT_POWER_BTN.name, "");
                    }
                    uiController.togglePowerTv();
                    break;
                case R.id.wifi_button_container:
                    if (kpiService != null) {
                        kpiService.sendLog(KPI_EVENT.EVENT_SELECT_WIFI_BTN.id,
                                KPI_EVENT.EVENT_SELECT_WIFI_BTN.name, "");
                    }
                    WifiUtils.startAndroidWifiSettings(activity);
                    break;
                case R.id.refresh_button:
                    if (kpiService != null) {
                        kpiService.sendLog(KPI_EVENT.EVENT_REFRESH_NAME.id,
                                KPI_EVENT.EVENT_REFRESH_NAME.name, "");
                    }
                    // The no-TV-found KPI timer is reset before a new scan, so a manual refresh
                    // starts its wait again.
                    uiController.resetNoTVFoundKpiLogRunnable();
                    uiController.discoverDevices();
                    break;
                case R.id.txt_error_report:
                    showSendErrorReportDialog();
                    break;
                case R.id.txt_transfer_information:
                    Uri transferUri;
                    // Opens an external survey page in a browser; "en" gets the English page and
                    // every other language the other page.
                    if (deviceLanguage.equals("en")) {
                        transferUri = Uri.parse("https://www.surveymonkey.com/r/smartview_en");
                    } else {
                        transferUri = Uri.parse("https://www.surveymonkey.com/r/smartview_kr");
                    }
                    Intent transferIntent = new Intent(Intent.ACTION_VIEW, transferUri);
                    activity.startActivity(transferIntent);
                    break;
            }
        }
    };


    /**
     * Positive button of the error-report dialog sends the report with the localized report text;
     * cancel does nothing.
     */
    private View.OnClickListener sendErrorReportDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_message_dialog_btn_positive:
                    MediaUtils.sendErrorReport(
                            activity,
                            activity.getResources().getString(
                                    R.string.MAPP_SID_SEND_REPORT));
                    break;
            }
        }
    };


    /**
     * Order matters: the Wi-Fi manager must be set before initUI, because initUI calls
     * setSSIDName, which queries it.
     */
    protected DeviceDiscoveryUI(CompanionActivity activity, Bundle savedInstanceState) {
        super(activity, R.layout.device_discovery_activity, savedInstanceState);
        this.activity = activity;
        deviceLanguage = Locale.getDefault().getLanguage();

        // These app-level managers are fetched from the activity by custom service names; the
        // Wi-Fi manager is used without a null check, while the KPI service is kept null when
        // missing and every use checks it.
        companionWifiManager = (CustomWifiManager) activity
                .getSystemService("com.samsung.companion.WIFI_SERVICE");

        long time1 = System.currentTimeMillis();
        Log.d("DeviceDiscoveryUI", "  DeviceDiscoveryUI constructor  start " + time1);
        if ((KpiService) activity
                .getSystemService("com.samsung.companion.APP_KPI_SERVICE") != null) {
            Log.d("DeviceDiscoveryUI", "  DeviceDiscoveryUI constructor  " + time1);
            kpiService = (KpiService) activity
                    .getSystemService("com.samsung.companion.APP_KPI_SERVICE");
        }

        // The action set is built before the observer is registered, since the observer hands out
        // this set from getTargetActions.
        intentActions = new HashSet<String>();
        intentActions.add(ConnectivityManager.CONNECTIVITY_ACTION);
        companionWifiManager.registerObserver(wifiObserver);

        // Dialog listeners are stored under the same tags the dialogs are shown with, so a dialog
        // shown under that tag can find its click handler by tag.
        cachedDialogListeners = (CachedDialogListeners) activity
                .getSystemService("com.samsung.companion.COMPANION_CACHED_DIALOG_LISTENERS");
        cachedDialogListeners.putListener(DIALOG_TAG_SETUP_WIFI, onClickListenerDialogSetupWifi);
        cachedDialogListeners.putListener(DIALOG_TAG_SEND_ERROR_REPORT,
                sendErrorReportDialogListener);

        initUI();
        setClickListeners();
        sharedPreferences = new CompanionSharedPreferences(activity);
    }


    /**
     * Shows the connected SSID and its title only when the Wi-Fi network is connected and a
     * non-empty SSID is reported; in every other case the title is hidden and the text is set to
     * empty.
     */
    private void setSSIDName() {
        String ssid = "";
        if (!companionWifiManager.getWifiNetworkInfo().isConnected()) {
            connectedNetwork.setVisibility(View.INVISIBLE);
        } else {
            WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            ssid = wifi.getConnectionInfo().getSSID();
            if (ssid != null && !ssid.isEmpty()) {
                // Android reports UTF-8 SSIDs wrapped in double quotes, so "\"HomeNet\"" is shown
                // as HomeNet.
                ssid = ssid.replace("\"", "");
                connectedNetwork.setVisibility(View.VISIBLE);
            } else {
                ssid = "";
                connectedNetwork.setVisibility(View.INVISIBLE);
            }
        }
        ssidName.setText(ssid);
    }



    /**
     * Shows the Wi-Fi-required dialog at most once: it is skipped when one with the same tag is
     * already added, or when the activity is not between onStart and a state save.
     */
    public void showWifiEnableDialog() {
        if ((!isDisplayedWifiEnableDialog()) && isStarted) {
            MessageDialog dialogSetupWifi = new MessageDialog();
            dialogSetupWifi.message(R.string.MAPP_SID_APP_REQUIRES_ACTIVE_WIFI_CONNTECTION_NOW_KR_WIFI);
            dialogSetupWifi.positiveButton(R.string.COM_SID_OK);
            dialogSetupWifi.show(activity.getFragmentManager(), DIALOG_TAG_SETUP_WIFI);
        }
    }

    /**
     * Relies on isDisplayedWifiEnableDialog having just stored the found dialog in messageDialog,
     * so dismiss acts on the fragment that was looked up.
     */
    public void dismissWifiEnableDialog() {
        if (isDisplayedWifiEnableDialog() && isStarted) {
            messageDialog.dismiss();
        }
    }

    /**
     * Side effect: caches the fragment found by tag in messageDialog, which
     * dismissWifiEnableDialog then dismisses.
     */
    private boolean isDisplayedWifiEnableDialog() {
        messageDialog = (MessageDialog) activity.getFragmentManager().findFragmentByTag(
                DIALOG_TAG_SETUP_WIFI);
        return messageDialog != null && messageDialog.isAdded();
    }

    /**
     * Looks up every view and wires the error-report and power listeners; the other listeners are
     * set afterwards in setClickListeners.
     */
    private void initUI() {
        actionUpButton = (ImageView) findViewById(R.id.back_button);
        wifiButton = (RelativeLayout) findViewById(R.id.wifi_button_container);
        refreshButton = (ImageView) findViewById(R.id.refresh_button);

        noDevice = (RelativeLayout) findViewById(R.id.no_device_container);

        errorReport = (Button) findViewById(R.id.txt_error_report);
        errorReport.setOnClickListener(onClickListener);

        powerButton = (RelativeLayout) findViewById(R.id.tv_power_button_container);

        // The power control is shown only on API level 19 or above and only if the device reports
        // IR support; otherwise it is removed from layout and gets no listener.
        if (Build.VERSION.SDK_INT >= 19) {
            if (CompatibilityUtils.getDevice().isSupportIr()) {
                powerButton.setVisibility(View.VISIBLE);
                powerButton.setOnClickListener(onClickListener);
            } else {
                powerButton.setVisibility(View.GONE);
            }
        } else {
            powerButton.setVisibility(View.GONE);
        }

        connectedNetwork = (TextView) findViewById(R.id.tv_wifi_connected_title);
        ssidName = (TextView) findViewById(R.id.tv_wifi_connected_network);
        // Fills the SSID label once at startup; later changes come through the Wi-Fi observer.
        setSSIDName();

        deviceListView = (ListView) findViewById(R.id.device_list);
    }

    /**
     * Marks the screen as started before performStart, so a NETWORK_TOGGLE action can pass the
     * isStarted check in showWifiEnableDialog.
     */
    @Override
    protected void onStart() {
        isStarted = true;
        performStart();
    }

    /**
     * Clears the flag before the state is saved, so no Wi-Fi dialog transaction is attempted after
     * this point.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isStarted = false;
        super.onSaveInstanceState(outState);
    }

    /**
     * Unregisters the observer that the constructor registered, so the manager stops calling back
     * into this destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        companionWifiManager.unregisterObserver(wifiObserver);
    }

    private void setClickListeners() {
        actionUpButton.setOnClickListener(onClickListener);
        wifiButton.setOnClickListener(onClickListener);
        refreshButton.setOnClickListener(onClickListener);
    }

    // Fallback for clicks without a dedicated handler
    protected void onClick(View v) {
        v.getId();
        logger.warning("Unhandled click");
    }

    /**
     * The controller must be set before any click or item selection, since the handlers call it
     * without a null check.
     */
    public void setUiListener(DeviceDiscoveryController controller) {
        this.uiController = controller;
    }

    public void setDeviceListAdapter(ListAdapter adapter) {
        deviceListView.setAdapter(adapter);
        // The list shows the no-device container by itself whenever the adapter is empty.
        deviceListView.setEmptyView(noDevice);
    }

    /**
     * Only hides the list divider; the no-device container itself is driven by the list's empty
     * view.
     */
    public void showNoDeviceContainer() {
        View view = findViewById(R.id.list_divider);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void hideNoDeviceContainer() {
        View view = findViewById(R.id.list_divider);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When changing TV, tapping the TV whose stored UDN equals the device's MAC value just closes
     * the screen; any other TV clears change-TV mode and tears down the old sessions first. Then
     * the model code decides between connecting and the unsupported dialog.
     */
    protected void onItemClick(TVINFO device) {
        if (((DeviceDiscoveryActivity) activity).isChangeTv()) {
            String deviceUdn = sharedPreferences.getDeviceUdn();
            if (deviceUdn.equals(device.m_szMAC)) {
                activity.finish();
                return;
            } else {
                ((DeviceDiscoveryActivity) activity).resetChangeTV();
                resetOldTvConnection();
            }
        }
        // Names shorter than six characters are not checked against the list and connect directly.
        if (device.m_szModelName.length() < SIX) {
            uiController.connect(device);
        } else {
            String TVmodel;
            // If the fifth character is a digit the code starts one position later: "UN105S9" has
            // '5' at index 4 and yields "S9", while "UN55J5200" has 'J' there and yields "J5200".
            char cipherValue = device.m_szModelName.charAt(FOUR);
            if (Character.isDigit(cipherValue)) {
                TVmodel = device.m_szModelName.substring(FIVE);
            } else {
                TVmodel = device.m_szModelName.substring(FOUR);
            }
            // "S9" is in the unsupported list, but an S9 of either 2015 model year still connects;
            // only other years reach the list check.
            if (TVmodel.equals("S9")
                    && (device.m_nModelYear == DEVICE_MODEL_YEAR.DEVICE_2015_ORSAY.ordinal() || device.m_nModelYear == DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN
                            .ordinal())) {
                uiController.connect(device);
            } else if (UNSUPPORTED_MODEL_LIST.contains(TVmodel)) {
                showUnsupportedDialog();
            } else {
                uiController.connect(device);
            }
        }
    }

    /**
     * Resets the multi-screen service, closes the party mode screen if it is the one registered,
     * and then resets the smart view service of the registered multimedia screen, if any.
     */
    private void resetOldTvConnection() {
        logger.entering(CLASS_NAME, "resetOldTvConnection");

        CompanionApplication application = (CompanionApplication) activity.getApplication();
        Activity context = application.getPartyModeActivity();
        MultiScreenController.getInstance().resetService();
        // The instanceof checks also reject null, so missing activities are skipped.
        if (context instanceof PartyModeActivity) {
            context.finish();
            context = application.getMultiMediaActivity();
            if (context instanceof MultiMediaActivity)
                ((MultiMediaActivity) context).getController().resetSmartViewService();

        } else {
            context = application.getMultiMediaActivity();
            if (context instanceof MultiMediaActivity)
                ((MultiMediaActivity) context).getController().resetSmartViewService();
        }
    }

    /**
     * Dispatches on the action the activity was launched or re-delivered with; unmatched actions
     * do nothing.
     */
    private void performStart() {
        // Handle any incoming intent actions
        Intent intent = activity.getIntent();
        ActivityIntentAction activityIntentAction = ActivityIntentAction
                .getAction(intent.getAction());
        if (activityIntentAction != null) {
            logger.fine("activityIntentAction: " + activityIntentAction);

            switch (activityIntentAction) {
                case NETWORK_TOGGLE:
                    showWifiEnableDialog();
                    break;
                case DISCONNECT_DEVICE:
                    MultiScreenController.getInstance().resetService();
                    showDisconnectDialog();
                    break;
                // Logs model and year as a semicolon-separated key=value string, then moves on to
                // the multimedia screen.
                case PAIRING_SUCCESS:
                    if (kpiService != null) {
                        StringBuffer param = new StringBuffer();
                        param.append("tm=" + sharedPreferences.getDeviceModel() + ";");
                        param.append("my=1" + sharedPreferences.getDeviceYear() + ";");
                        logger.info("DeviceYear " + sharedPreferences.getDeviceYear()
                                + " DeviceModel " + sharedPreferences.getDeviceModel());
                        kpiService.sendLog(KPI_EVENT.EVENT_SUCCESS_PAIRING_NAME.id,
                                KPI_EVENT.EVENT_SUCCESS_PAIRING_NAME.name, param.toString());
                    }
                    launchMultiMediaActivity();
                    break;
                case PAIRING_TIMEOUT:
                    showPinCodeTimeoutDialog();
                    break;
                case PAIRING_RUNNING_ERROR:
                    showPinCodePairingIsBusyDialog();
                    break;
                case PAIRING_MAX_TRY_COUNT:
                    showPinCodeErrorDialog();
                    break;
                case PAIRING_UNAVAILABLE:
                    showPinCodePairingUnavailableDialog();
                    break;
                case PAIRING_UNKNOWN_ERROR:
                    if (kpiService != null) {
                        kpiService.sendLog(KPI_EVENT.EVENT_UNKNOWN_ERROR.id,
                                KPI_EVENT.EVENT_UNKNOWN_ERROR.name, " ");
                    }
                    showPinCodePairingUnknownErrorDialog();
                    break;
                case SERVERNOTSTARTED:
                    showNodeJsNotStartedDialog();
                    break;
            }
            // Clearing the action keeps a later onStart, for example after returning from Wi-Fi
            // settings, from showing the same dialog or redirect again.
            intent.setAction("");
        }
    }

    /**
     * Also used for the DISCONNECT_DEVICE action, right after the multi-screen service has been
     * reset.
     */
    protected void showDisconnectDialog() {
        MessageDialog discoDialog = new MessageDialog();
        discoDialog.message(R.string.MAPP_SID_CONNECTION_WITH_DEVICE_LOST);
        discoDialog.positiveButton(R.string.COM_SID_OK);
        discoDialog.show(activity.getFragmentManager(), TAG_DIALOG_DISCONNECT);
    }

    /**
     * The pin-code methods below share showPinCodeDialog and the TAG_PIN_CODE_ERROR tag; only the
     * timeout and max-try cases also send a KPI event.
     */
    public void showPinCodeTimeoutDialog() {
        if (kpiService != null) {
            kpiService.sendLog(KPI_EVENT.EVENT_PIN_TIMEOUT.id,
                    KPI_EVENT.EVENT_PIN_TIMEOUT.name, "");
        }
        String message = ResourceUtils.getString(R.string.MAPP_SID_PIN_ENTRY_TIME_LIMIT_EXPIRED);
        showPinCodeDialog(R.string.COM_TV_SID_TRY_AGAIN, message);
    }

    public void showPinCodeErrorDialog() {
        if (kpiService != null) {
            kpiService.sendLog(KPI_EVENT.EVENT_PIN_TRY_ERROR_NAME.id,
                    KPI_EVENT.EVENT_PIN_TRY_ERROR_NAME.name, "");
        }
        String message = ResourceUtils
                .getString(R.string.MAPP_SID_ENTERED_INCORRECT_PIN_CHECK_PIN_AGAIN);
        showPinCodeDialog(R.string.MAPP_SID_PIN_ERROR, message);
    }

    public void showPinCodePairingIsBusyDialog() {
        String message = ResourceUtils
                .getString(R.string.MAPP_SID_ANOTHER_DEVICE_CURRENTLY_PAIR_TV);
        showPinCodeDialog(R.string.COM_SID_RETRY, message);
    }

    public void showPinCodePairingUnavailableDialog() {
        String message = ResourceUtils
                .getString(R.string.MAPP_SID_UNKNOWN_ERROR_OCCURRED_TRY_AGAIN);
        showPinCodeDialog(R.string.MAPP_SID_PIN_ERROR, message);
    }

    public void showPinCodePairingUnknownErrorDialog() {
        String message = ResourceUtils
                .getString(R.string.MAPP_SID_UNKNOWN_ERROR_OCCURRED_TRY_AGAIN);
        showPinCodeDialog(R.string.COM_TV_SID_TRY_AGAIN, message);
    }

    /**
     * Builds a one-button dialog from an already resolved message string and shows it under the
     * shared pin-code tag.
     */
    private void showPinCodeDialog(int title, String message) {
        MessageDialog discoDialog = new MessageDialog();
        discoDialog.message(message);
        discoDialog.positiveButton(R.string.COM_SID_OK);
        discoDialog.show(activity.getFragmentManager(), TAG_PIN_CODE_ERROR);
    }

    protected void showNodeJsNotStartedDialog() {
        MessageDialog discoDialog = new MessageDialog();
        discoDialog.message(R.string.MAPP_SID_TV_PREPARING_CONNECTION_TRY_AGAIN);
        discoDialog.positiveButton(R.string.COM_SID_OK);
        discoDialog.show(activity.getFragmentManager(), TAG_DIALOG_NODEJS_UNSTARTED);
    }

    /**
     * Shown from onItemClick when the TV's model code is in the unsupported list; the connection
     * is not started.
     */
    private void showUnsupportedDialog() {
        MessageDialog discoveryDialog = new MessageDialog();
        String message = ResourceUtils
                .getString(R.string.MAPP_SID_MIX_SELECTED_TV_NOT_SUPPORT);
        // The message is a format string filled with the resource given as second argument.
        discoveryDialog.messageFormat(message,R.string.COM_SAMSUNG_SMART_VIEW);
        discoveryDialog.positiveButton(R.string.COM_SID_OK);
        discoveryDialog.show(activity.getFragmentManager(), TAG_DIALOG_UNSUPPORTED);
    }

    /**
     * Leaves discovery for the multimedia home screen after a successful pairing, closing the
     * guide screen as well so back does not return to it.
     */
    protected void launchMultiMediaActivity() {
        logger.entering(CLASS_NAME, "launchMultiMediaActivity");
        if (kpiService != null) {
            kpiService.sendLog(KPI_EVENT.EVENT_ENTER_HOME.id,
                    KPI_EVENT.EVENT_ENTER_HOME.name, "");
        }

        // Terminate the guide activity
        Activity guideActivity = activity.getCompanionApplication().getGuideActivity();

        // The application may hold no guide screen, for example when discovery was opened to
        // change TV, so null is skipped.
        if (guideActivity != null) {
            guideActivity.finish();
        }

        // Launch the multimedia activity
        Intent multiMediaIntent = new Intent(activity, MultiMediaActivity.class);
        // The new screen is started before this one finishes.
        activity.startActivity(multiMediaIntent);

        // Finish the device discovery activity
        activity.finish();
        // The transition override must follow startActivity and finish so the fade animations
        // replace the default one for this change.
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Asks for agreement first; the report is only sent from sendErrorReportDialogListener when
     * the positive button is pressed.
     */
    private void showSendErrorReportDialog() {
        MessageDialog errorMessageDialog = new MessageDialog();
        errorMessageDialog.message(R.string.MAPP_SID_SEND_ERROR_MESSAGE);
        errorMessageDialog.positiveButton(R.string.MAPP_SID_I_AGREE);
        errorMessageDialog.negativeButton(R.string.COM_SID_CANCEL);
        errorMessageDialog.show(activity.getFragmentManager(), DIALOG_TAG_SEND_ERROR_REPORT);
    }

}
