/*
 * Drives the guide screen's connect button and its Wi-Fi and terms dialogs. The constructor looks
 * up the KPI service and the cached dialog listeners as system services, attaches the click
 * handler to the connect button and registers one listener per dialog tag. A tap on connect logs a
 * KPI event when the service exists, then opens device discovery if the controller reports a
 * network, otherwise shows the Wi-Fi dialog. Dialog buttons reach the listeners below through the
 * shared tags, which must match those used in show. The controller is set later through
 * setUiListener.
 */
package com.samsung.smartview.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.kpi.KpiService;
import com.samsung.smartview.kpi.SmartViewConstants;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.ui.dialog.CachedDialogListeners;
import com.samsung.smartview.ui.dialog.messagedialog.MessageDialog;
import com.samsung.smartview.ui.discovery.DeviceDiscoveryActivity;
import com.samsung.smartview.util.WifiUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

public class GuideUi extends BaseUI {

    /* Handler */
    private final static String DIALOG_TAG_NO_WIFI = "DIALOG_TAG_NO_WIFI";

    /**
     * Also written by the terms dialog's positive button to record agreement.
     */
    protected CompanionSharedPreferences sharedPreferences;

    private CachedDialogListeners cachedDialogListeners;

    /**
     * Null until GuideActivity calls setUiListener, which happens after this constructor returns.
     */
    private GuideController uiController;

    /* Agreed or disagree */
    private final static String DIALOG_TnC = "DIALOG_TnC";

    /*
     * Kpi Service
     */
    private KpiService kpiService;

    /**
     * Forwards to the overridable onClick method, so subclasses can handle more views.
     */
    protected View.OnClickListener baseOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            GuideUi.this.onClick(v);
        }
    };

    /* Constructor */
    GuideUi(CompanionActivity activity, int layoutId, Bundle savedInstanceState) {

        super(activity, layoutId, savedInstanceState);

        this.activity = activity;

        // The KPI service is optional; when absent, kpiService stays null and logging is skipped.
        if (activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE") != null) {
            kpiService = (KpiService) activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");
        }

        // Setup button listeners
        View view = activity.findViewById(R.id.btn_connect);
        view.setOnClickListener(baseOnClickListener);

        sharedPreferences = new CompanionSharedPreferences(activity.getApplicationContext());

        cachedDialogListeners = (CachedDialogListeners) activity.getSystemService("com.samsung.companion.COMPANION_CACHED_DIALOG_LISTENERS");

        // Add listeners for cached listeners
        cachedDialogListeners.putListener(DIALOG_TAG_NO_WIFI, showWifiEnableClickListener);
        cachedDialogListeners.putListener(DIALOG_TnC, tncClickListener);
    }

    protected void onClick(View view) {

        switch (view.getId()) {

            /*
             * Touched on connect button
             */
            case R.id.btn_connect:
                // The event is logged on every tap, before the network check.
                if (kpiService != null) {
                    kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_RCONNECT_NAME.id,
                            SmartViewConstants.KPI_EVENT.EVENT_RCONNECT_NAME.name, "");
                }

                // A missing controller counts as no network and shows the Wi-Fi dialog.
                if (uiController != null && uiController.isNetworkAvailable()) {
                    launchDeviceDiscoveryActivity();
                } else {
                    showWifiEnableDialog();
                }
                break;

            default:
                break;
        }
    }

    private void launchDeviceDiscoveryActivity() {

        /* Launches device discovery activity */
        activity.startActivity(new Intent(activity, DeviceDiscoveryActivity.class));
        // The guide stays on the back stack; only the transition animation is changed.
        activity.overridePendingTransition(R.anim.activity_guide_to_discovery_in, R.anim.activity_guide_to_discovery_out);
    }

    public void setUiListener(GuideController controller) {

        this.uiController = controller;
    }

    /*
     * Show dialog if WIFI is not available
     */
    public void showWifiEnableDialog() {

        // A new dialog is built on each call, with only a positive button.
        MessageDialog dialogSetupWifi = new MessageDialog();
        dialogSetupWifi.message(R.string.MAPP_SID_APP_REQUIRES_ACTIVE_WIFI_CONNTECTION_NOW_KR_WIFI);
        dialogSetupWifi.positiveButton(R.string.COM_SID_OK);
        dialogSetupWifi.show(activity.getFragmentManager(), DIALOG_TAG_NO_WIFI);
    }

    private final View.OnClickListener showWifiEnableClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.common_message_dialog_btn_positive:
                    // Opens the system Wi-Fi settings; the user then returns and taps connect
                    // again.
                    WifiUtils.startAndroidWifiSettings(activity);
                    break;

                case R.id.common_message_dialog_btn_negative:
                    // Routes through the activity's back handling, which exits through
                    // GuideController.
                    activity.onBackPressed();
                    break;

                default:
                    break;
            }
        }
    };

    /*
     * Handles the T&C dialog buttons
     */
    private final View.OnClickListener tncClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.common_message_dialog_btn_positive:
                    // Recording agreement in preferences is the only effect; the dialog is not
                    // closed here.
                    sharedPreferences.putTnCDialog(true);
                    break;

                case R.id.common_message_dialog_btn_negative:
                    activity.onBackPressed();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Inflates the terms layout instead of the default message view and passes it to
     * setOnBackPressed.
     */
    private MessageDialog tncDialog = new MessageDialog(activity) {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.tnc_layout, container, false);
            setOnBackPressed(view);

            return view;
        }
    };

    public void showTnCDialog() {

        tncDialog.positiveButton(R.string.MAPP_SID_I_AGREE);
        tncDialog.negativeButton(R.string.COM_SID_CANCEL);
        // Shown under DIALOG_TnC so the cached tncClickListener handles its buttons.
        tncDialog.show(activity.getFragmentManager(), DIALOG_TnC);
    }
}
