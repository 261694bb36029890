package com.samsung.smartview.ui.pincode;

import android.os.Bundle;
import android.view.View;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.BaseUI;

/**
 * Screen shown while pairing with a 2014/2015 TV runs: the progress indicator only.
 */
public class PairingUi extends BaseUI {

    protected PairingUi(CompanionActivity activity, int resId, Bundle savedState) {
        super(activity, resId, savedState);
        progressBarView.setVisibility(View.VISIBLE);
    }
}
