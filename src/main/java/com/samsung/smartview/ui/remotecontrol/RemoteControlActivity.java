/*
 * Hosts the remote-control screen. It picks a theme and layout, builds a RemoteControlUI, and
 * chooses a controller implementation from the stored TV model year. Touches and clicks are then
 * forwarded to that controller. The model year is read from CompanionSharedPreferences as a string
 * holding an ordinal of CompanionUtils.DEVICE_MODEL_YEAR, and every forwarding method checks first
 * for a missing controller.
 */
package com.samsung.smartview.ui.remotecontrol;

import android.os.Bundle;
import android.view.View;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

@SuppressWarnings("rawtypes")
public class RemoteControlActivity extends CompanionActivity<RemoteControlController> {

    private static final String CLASS_NAME = RemoteControlActivity.class.getName();
    private boolean is2016Tv = false;
    private Logger logger = Logger.getLogger(CLASS_NAME);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.entering(CLASS_NAME, "");
        super.onCreate(savedInstanceState);
        if (controller != null) {
            controller.init(savedInstanceState);
        }
        logger.exiting(CLASS_NAME, "");
    }

    @Override
    protected void onStart() {
        logger.entering(CLASS_NAME, "onStart");
        super.onStart();
        logger.exiting(CLASS_NAME, "");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <U extends BaseUI> RemoteControlController instantiateController(Bundle savedInstanceState, U ui) {
        // instantiateUi returns null when it recreates the activity, and no controller is built
        // for a null UI, so every handler here tests controller for null.
        if (ui == null) {
            return null;
        } else {
            RemoteControlController controller;
            CompanionSharedPreferences sharedPreferences = new CompanionSharedPreferences(this);
            String devieYear = sharedPreferences.getDeviceYear();
            // A stored year that is not a decimal integer makes Integer.valueOf throw
            // NumberFormatException.
            int deviceValue = Integer.valueOf(devieYear);
            // Ordinals at or after DEVICE_2014 get RemoteControlControllerEmpMsf; earlier model
            // years get RemoteControlControllerAppCore.
            if (deviceValue >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2014.ordinal()) {
                controller = new RemoteControlControllerEmpMsf(this, (RemoteControlUI)ui);
            } else {
                controller = new RemoteControlControllerAppCore(this, (RemoteControlUI)ui);
            }
            return controller;
        }
    }

    @Override
    protected RemoteControlUI instantiateUi(Bundle savedInstanceState) {
        if (checkOrientation()) {
            // After recreate, this instance builds no UI and returns null.
            recreate();
            return null;
        } else {
            int layoutId = loadRemoteLayoutTheme();
            return new RemoteControlUI(this, layoutId, savedInstanceState);
        }
    }

    public int loadRemoteLayoutTheme() {
        // The theme is set before the layout is inflated, since Android applies a theme only to
        // views created after setTheme.
        if (CompatibilityUtils.isPhone()) {
            setTheme(R.style.Remote16ThemePhone);
        } else {
            setTheme(R.style.RemoteThemeTablet);
        }
        CompanionSharedPreferences companionPreferences = new CompanionSharedPreferences(this);
        String devieYear = companionPreferences.getDeviceYear();
        // Only the two 2016 ordinals set is2016Tv; the same layout id is returned for every model
        // year.
        if ((Integer.valueOf(devieYear) == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal()) ||
                (Integer.valueOf(devieYear) == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal())) {
            is2016Tv = true;
        } else {
            is2016Tv = false;
        }
        return R.layout.rc_layout_16;
    }


    @Override
    public void onSingleTouch(View view) {
        super.onSingleTouch(view);
        if (controller != null) {
            controller.onSingleTouch(view);
        }
    }

    @Override
    public void onHoldTouch(View view) {
        super.onHoldTouch(view);
        if (controller != null) {
            controller.onHoldTouch(view);
        }
    }

    @Override
    public void onHoldTouchRelease(View view) {
        super.onHoldTouchRelease(view);
        if (controller != null) {
            controller.onHoldTouchRelease(view);
        }
    }

    public void onClick(View view){
        if (controller != null) {
            controller.onClick(view);
        }
    }

    public boolean is2016Tv() {
        return is2016Tv;
    }

}
