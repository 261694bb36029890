/*
 * Hosts the PIN pairing screen. It builds a PinPairingUi on the pairing_activity layout and a
 * PinPairingController bound to that UI, then initializes the controller with the saved state.
 * Back presses go to the controller first. The public constants are intent extra keys for device
 * details.
 */
package com.samsung.smartview.ui.pincode;

import android.os.Bundle;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartviewad.R;

public class PinPairingActivity extends CompanionActivity<PinPairingController> {

    public static final String EXTRA_DEVICE_ID = "EXTRA_DEVICE_ID";
    public static final String EXTRA_DEVICE_NAME = "EXTRA_DEVICE_NAME";
    public static final String EXTRA_DEVICE_MODEL = "EXTRA_DEVICE_MODEL";
    public static final String EXTRA_DEVICE_IP = "EXTRA_DEVICE_IP";
    public static final String EXTRA_DEVICE_YEAR = "EXTRA_DEVICE_YEAR";
    public static final String EXTRA_AUTO_CONNECT = "EXTRA_AUTO_CONNECT";

    @Override
    protected <U extends BaseUI> PinPairingController instantiateController(Bundle savedInstanceState, U ui) {
        return new PinPairingController(this, (PinPairingUi) ui);
    }

    @Override
    protected PinPairingUi instantiateUi(Bundle savedInstanceState) {
        return new PinPairingUi(this, R.layout.pairing_activity, savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only after super.onCreate has returned.
        controller.init(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The controller gets first chance at the back press. Default handling runs only when it
        // returns false.
        if (!controller.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
