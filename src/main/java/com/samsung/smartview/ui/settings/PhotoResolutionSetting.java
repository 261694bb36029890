/*
 * Screen for the photo resolution option. It builds a PhotoResolutionSettingUi, wraps it in a
 * PhotoResolutionSettingController, and initialises that controller after the base onCreate.
 */
package com.samsung.smartview.ui.settings;

import android.os.Bundle;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartviewad.R;

public class PhotoResolutionSetting extends CompanionActivity<PhotoResolutionSettingController> {

    @Override
    protected <U extends BaseUI> PhotoResolutionSettingController instantiateController(Bundle savedInstanceState, U ui) {
        return ui == null ? null : new PhotoResolutionSettingController(this, (PhotoResolutionSettingUi) ui);
    }

    @Override
    protected PhotoResolutionSettingUi instantiateUi(Bundle savedInstanceState) {
        // When checkOrientation() reports true, the activity is recreated and returns no UI, so no
        // controller is built on this pass.
        if (checkOrientation()) {
            recreate();
            return null;
        } else {
            return new PhotoResolutionSettingUi(this, R.layout.photo_resolution_setting_layout, savedInstanceState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instantiateController gives null for a null UI, which is why init is guarded here.
        if (controller != null) {
            controller.init(savedInstanceState);
        }
    }
}
