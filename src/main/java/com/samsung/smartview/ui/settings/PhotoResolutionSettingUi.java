/*
 * Settings screen with a single toggle for photo resolution. On construction it fetches the
 * TwonkyService through the activity and loads the saved state from CompanionSharedPreferences
 * into the toggle, then starts listening for changes. Each change is stored in preferences first
 * and then passed to the service's setRendererResolution, so the saved value and the renderer stay
 * in step.
 */
package com.samsung.smartview.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

public class PhotoResolutionSettingUi extends BaseUI {

    private static final Logger logger = Logger.getLogger(SettingsDrawer.class.getName());

    private ToggleButton resolutionToggleButton;
    private CompanionSharedPreferences companionSharedPreferences;
    TwonkyService twonkyService;

    PhotoResolutionSettingUi(CompanionActivity activity, int layout, Bundle savedInstanceState) {
        super(activity, layout, savedInstanceState);
        // Assigned before initializeViews, which looks up the service and the toggle through
        // activity.
        this.activity = activity;
        initializeViews();
    }

    private final View.OnClickListener uiClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back: {
                    activity.finish();
                    break;
                }
            }
        }
    };

    private void initializeViews() {

        // Looked up through the activity's getSystemService under a custom name and cast. The
        // toggle listener below calls it on every change.
        twonkyService = (TwonkyService)activity.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        companionSharedPreferences = new CompanionSharedPreferences(activity);
        findViewById(R.id.btn_back).setOnClickListener(uiClickListener);
        resolutionToggleButton = (ToggleButton) activity.findViewById(R.id.toggle_btn_resolution);
        boolean state = companionSharedPreferences.getPhotoResolutionOptionState();
        logger.info("photo resolution state : " + state);
        // The saved state is applied before the listener is attached, so this initial setChecked
        // neither rewrites the preference nor calls the service.
        resolutionToggleButton.setChecked(state);
        resolutionToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                logger.info("photo resolution changed state : " + isChecked);
                // The preference is written before the service call, so the user's choice is
                // already kept if that call throws.
                companionSharedPreferences.setPhotoResolutionOptionState(isChecked);
                twonkyService.setRendererResolution(isChecked);
            }
        });
    }
}
