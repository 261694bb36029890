/*
 * Forwards activity lifecycle, back-press, action-bar and activity-result callbacks from a
 * CompanionActivity to one BaseUI subtype, and tracks network state. The constructor builds a
 * NetworkStateHandler for this controller, and isNetworkAvailable reads from it until onDestroy
 * shuts it down and clears it. Every forwarding method first logs entry and then calls the
 * same-named UI hook only when the UI is not null. Subclasses supply init and may override
 * onNetworkToggle, which does nothing here.
 */
package com.samsung.smartview.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.app.SmartViewService;
import com.samsung.smartview.service.network.wifi.NetworkStateHandler;
import com.samsung.smartview.ui.components.actionbar.CompanionActionBar;

import java.util.logging.Logger;

/**
 * U is the concrete screen type, so getUI returns it without a cast in subclasses.
 */
public abstract class AbstractUiController<U extends BaseUI> implements UiController {

    protected static final String CLASS_NAME = AbstractUiController.class.getSimpleName();

    private final Logger logger = Logger.getLogger(AbstractUiController.class.getName());

    protected final CompanionActivity activity;

    protected final U ui;

    protected NetworkStateHandler networkStateHandler;

    /**
     * The handler is built from the application context rather than the activity, and this
     * controller is passed to it as its owner.
     */
    protected AbstractUiController(CompanionActivity activity, U ui) {
        this.activity = activity;
        this.ui = ui;
        networkStateHandler = new NetworkStateHandler(activity.getApplicationContext(), this);
    }

    @Override
    public void onNetworkToggle(boolean isNetworkAvailable) { }

    @Override
    public boolean isNetworkAvailable() {
        return networkStateHandler.isNetworkUp();
    }

    @Override
    public U getUI() {
        return ui;
    }

    @Override
    public void onRestart() {
        logger.entering(CLASS_NAME, "onRestart");
        if (ui != null) {
            ui.onRestart();
        }
    }

    @Override
    public void onStart() {
        logger.entering(CLASS_NAME, "onStart");
        if (ui != null) {
            ui.onStart();
        }
    }

    @Override
    public void onResume() {
        logger.entering(CLASS_NAME, "onResume");
        if (ui != null) {
            ui.onResume();
        }
    }

    @Override
    public void onPause() {
        logger.entering(CLASS_NAME, "onPause");
        if (ui != null) {
            ui.onPause();
        }
    }

    @Override
    public void onStop() {
        logger.entering(CLASS_NAME, "onStop");
        if (ui != null) {
            ui.onStop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.entering(CLASS_NAME, "onActivityResult");
        if (ui != null) {
            ui.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logger.entering(CLASS_NAME, "onConfigurationChanged");
        if (ui != null) {
            ui.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        logger.entering(CLASS_NAME, "onRestoreInstanceState");
        if (ui != null) {
            ui.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logger.entering(CLASS_NAME, "onSaveInstanceState");
        if (ui != null) {
            ui.onSaveInstanceState(outState);
        }
    }

    @Override
    public boolean onBackPressed() {
        logger.entering(CLASS_NAME, "onBackPressed");
        // Yields false when there is no UI, so the activity keeps its default back behaviour in
        // that case.
        return ui != null && ui.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The UI is destroyed before the network handler, and the handler is then nulled so
        // nothing can query it afterwards.
        logger.entering(CLASS_NAME, "onDestroy");
        if (ui != null) {
            ui.onDestroy();
        }
        networkStateHandler.shutdown();
        networkStateHandler = null;
    }

    @Override
    public void exit() {
        logger.entering(CLASS_NAME, "exit");
        if (activity != null) {
            ((CompanionApplication) activity.getApplication()).exitApplication();
            activity.stopService(new Intent(activity.getApplicationContext(), SmartViewService.class));
        }
    }

    @Override
    public void onCreateCompanionActionBar(CompanionActionBar actionBar) {
        logger.entering(CLASS_NAME, "onCreateCompanionActionBar");
        if (ui != null) {
            ui.onCreateCompanionActionBar(actionBar);
        }
    }

    /**
     * Subclasses receive the saved state here, which is null on a first launch.
     */
    public abstract void init(Bundle savedInstanceState);

}
