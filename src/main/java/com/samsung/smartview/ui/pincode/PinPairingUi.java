/*
 * Pairing screen UI that adds one step to BaseUI: it makes the inherited progress bar visible as
 * soon as it is built.
 */
package com.samsung.smartview.ui.pincode;

import android.os.Bundle;
import android.view.View;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.BaseUI;

public class PinPairingUi extends BaseUI {

    protected PinPairingUi(CompanionActivity activity, int resId, Bundle savedState) {
        super(activity, resId, savedState);
        progressBarView.setVisibility(View.VISIBLE);
    }
}
