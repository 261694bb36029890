package com.samsung.smartview.ui.discovery;

import android.widget.ListAdapter;

import com.samsung.smartview.ui.UiController;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

/**
 * Controller of the TV discovery screen.
 */
public interface UiDiscoveryController extends UiController {

    /**
     * Switches the TV on or off through the phone's IR blaster.
     */
    void togglePowerTv();

    /**
     * Starts pairing with the chosen TV.
     */
    void connect(TVINFO device);

    ListAdapter getDeviceListAdapter();
}
