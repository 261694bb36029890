/*
 * Controller for the license screen. It keeps no state of its own, its init does nothing, and its
 * click handler closes the activity on the back button.
 */
package com.samsung.smartview.ui.settings;

import android.os.Bundle;
import android.view.View;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.AbstractUiController;
import com.samsung.smartviewad.R;

public class OpenSourceLicenseController extends AbstractUiController<OpenSourceLicenseUi> {

    OpenSourceLicenseController(CompanionActivity activity, OpenSourceLicenseUi ui) {
        super(activity, ui);
    }

    @Override
    public void init(Bundle savedInstanceState) {

    }


    /**
     * Only btn_back is handled. Clicks on any other view id fall through and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_back:
                activity.finish();
                break;
        }
    }
}
