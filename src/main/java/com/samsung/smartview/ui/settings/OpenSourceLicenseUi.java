/*
 * Builds the license screen from the given layout and wires its back button so that a click
 * finishes the hosting activity.
 */
package com.samsung.smartview.ui.settings;

import android.os.Bundle;
import android.view.View;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartviewad.R;

public class OpenSourceLicenseUi extends BaseUI {

    OpenSourceLicenseUi(CompanionActivity activity, int layout, Bundle savedInstanceState) {
        super(activity, layout, savedInstanceState);
        // The click listener reads activity when a click arrives, so it is assigned before the
        // views are wired.
        this.activity = activity;
        initializeViews();
    }

    private final View.OnClickListener uiClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any id other than btn_back is ignored, so further buttons need their own case here.
            switch (v.getId()) {
                case R.id.btn_back:
                    activity.finish();
                    break;
            }
        }
    };

    private void initializeViews() {
        findViewById(R.id.btn_back).setOnClickListener(uiClickListener);
    }
}
