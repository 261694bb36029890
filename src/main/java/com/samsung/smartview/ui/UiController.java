/*
 * Declares the controller that a CompanionActivity drives. The activity forwards its lifecycle
 * callbacks, activity results, configuration changes, state saving, back presses and action bar
 * creation to it. As a NetworkStateObserver, it is also told when the network goes up or down.
 */
package com.samsung.smartview.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.samsung.smartview.service.network.wifi.NetworkStateObserver;
import com.samsung.smartview.ui.components.actionbar.CompanionActionBar;

/**
 * Controller of a screen: {@link com.samsung.smartview.app.CompanionActivity} forwards its lifecycle here.
 */
public interface UiController extends NetworkStateObserver {

    boolean isNetworkAvailable();

    BaseUI getUI();

    void onRestart();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    /**
     * @return true when the back press is consumed
     */
    boolean onBackPressed();

    void onDestroy();

    void exit();

    void onCreateCompanionActionBar(CompanionActionBar actionBar);
}
