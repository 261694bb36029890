/*
 * Screen that shows the open-source license layout. It builds an OpenSourceLicenseUi, wraps it in
 * an OpenSourceLicenseController, and initialises that controller once the base onCreate has
 * finished.
 */
package com.samsung.smartview.ui.settings;

import android.os.Bundle;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartviewad.R;

public class OpenSourceLicenseActivity extends CompanionActivity<OpenSourceLicenseController> {

    @Override
    protected <U extends BaseUI> OpenSourceLicenseController instantiateController(Bundle savedInstanceState, U ui) {
        return ui == null ? null : new OpenSourceLicenseController(this, (OpenSourceLicenseUi) ui);
    }

    @Override
    protected OpenSourceLicenseUi instantiateUi(Bundle savedInstanceState) {
        // When checkOrientation() reports true, the activity is recreated and no UI is returned
        // for this pass.
        if (checkOrientation()) {
            recreate();
            return null;
        } else {
            return new OpenSourceLicenseUi(this, R.layout.open_src_license_layout, savedInstanceState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instantiateController yields null for a null UI, so init runs only on the pass where a
        // UI was built.
        if (controller != null) {
            controller.init(savedInstanceState);
        }
    }

}
