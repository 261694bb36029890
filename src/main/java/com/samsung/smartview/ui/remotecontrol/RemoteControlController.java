/*
 * Base for the remote-control controllers: subclasses supply touch and keyboard handling. This
 * class shows the 2016 remote coach dialog on init, tracks how long the screen is used and reports
 * it through KpiService, and routes back presses and clicks to the RemoteControlUI. onStart
 * records a start time, and onDestroy records the end time, computes the duration and sends one
 * EVENT_REMOTE_CONTROL log, so onDestroy relies on onStart and init having run.
 * launchDiscoveryActivity replaces the whole task with the device discovery screen.
 */
package com.samsung.smartview.ui.remotecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.kpi.KpiService;
import com.samsung.smartview.kpi.SmartViewConstants;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlPNames;
import com.samsung.smartview.ui.AbstractUiController;
import com.samsung.smartview.ui.animation.NavigationView;
import com.samsung.smartview.ui.dialog.CachedDialogListeners;
import com.samsung.smartview.ui.dialog.coachdialog.Remote2016TVCoach;
import com.samsung.smartview.ui.discovery.DeviceDiscoveryActivity;
import com.samsung.smartview.util.ActivityIntentAction;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartview.util.preferences.PreferencesParamNames;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

public abstract class RemoteControlController extends AbstractUiController<RemoteControlUI> implements RemoteControlPNames {

    protected final Logger logger = Logger.getLogger(RemoteControlController.class.getName());
    protected KpiService kpiService;
    protected String syncText = "";
    protected final TextView.OnEditorActionListener performDone = new OnEditorDoneKeyListener();
    protected static final String POWER_OFF_DIALOG = "POWER_OFF_DIALOG";

    protected String startTime;
    protected String endTime;
    protected CachedDialogListeners cachedDialogListeners;
    protected NavigationView mNavigationView;

    protected Remote2016TVCoach coachDialog;
    protected CompanionSharedPreferences sharedPreferences;

    protected RemoteControlController(CompanionActivity activity, RemoteControlUI ui) {
        super(activity, ui);
        // The KPI service is looked up through the activity by a custom service name; onStart and
        // onDestroy call it without a null check.
        kpiService = (KpiService) activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");
    }

    public abstract void onSingleTouch(View view);

    public abstract void onHoldTouch(View view);

    public abstract void onHoldTouchRelease(View view);

    public abstract void performDone(String text);

    public abstract void syncKeyboard();

    @Override
    public void init(Bundle savedInstanceState) {
        sharedPreferences = new CompanionSharedPreferences(activity);
        // The coach overlay appears until the DO_NOT_SHOW_16TV_REMOTE_COACH preference is true,
        // and a missing preference counts as false. The overlay is anchored to the
        // rc_remote_layout view.
        boolean doNotShowCoach = sharedPreferences.getBoolean(PreferencesParamNames.DO_NOT_SHOW_16TV_REMOTE_COACH, false);
        logger.info("doNotShowCoach " + doNotShowCoach);
        if (!doNotShowCoach) {
            coachDialog =  new Remote2016TVCoach(activity, this);
            coachDialog.show(activity.findViewById(R.id.rc_remote_layout));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startTime = kpiService.getCurrentDateTime();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.exiting(CLASS_NAME, "onDestroy");
        StringBuffer temp = new StringBuffer();
        endTime = kpiService.getCurrentDateTime();
        long duration = kpiService.getTotalTimeSpent(startTime, endTime);
        // The log body is semicolon-separated key=value pairs; "my=1" is followed directly by the
        // stored year, so a year of 5 gives "my=15;".
        temp.append("st=" + startTime + ";");
        temp.append("et=" + endTime + ";");
        temp.append("du=" + duration + ";");
        temp.append("my=1" + sharedPreferences.getDeviceYear() + ";");
        kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_REMOTE_CONTROL.id, SmartViewConstants.KPI_EVENT.EVENT_REMOTE_CONTROL.name, temp.toString());
    }

    private class OnEditorDoneKeyListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            logger.entering(CLASS_NAME, "OnEditorDoneKeyListener onEditorAction", event);
            // Returning false leaves the editor action unconsumed, so TextView's default handling
            // for it still runs.
            return false;
        }
    }

    public void onClick(View view) {
        ui.onClick(view);
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes the keypad, then the menu, with each press consuming the event; only
        // when both are hidden does the default back handling run.
        if (ui.isRcKeypadShown()) {
            ui.hideRcKeypad();
            return true;
        } else if (ui.isRcMenuDisplayed()) {
            ui.hideRcMenu();
            return true;
        }
        return super.onBackPressed();
    }

    protected void launchDiscoveryActivity(ActivityIntentAction intentAction) {
        logger.entering(CLASS_NAME, "launchDiscoveryActivity");
        Intent intent = intentAction.getIntentForAction(activity, DeviceDiscoveryActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task and starts discovery as its new root;
        // finish also ends this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        logger.exiting(CLASS_NAME, "launchDiscoveryActivity");
    }
}
