/*
 * Hosts the playlist screen. It supplies a PlayListUi built from the playlist layout and a
 * PlayListController bound to that UI, then initialises the controller with the saved state once
 * the base onCreate has run. Clicks on views that register this activity as their listener are
 * passed to the controller. While TV volume control is on, volume keys also go to the controller
 * instead of the default handling.
 */
package com.samsung.smartview.ui.playlist;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

public class PlayListActivity extends CompanionActivity<PlayListController> implements View.OnClickListener {

    private static final String CLASS_NAME = PlayListActivity.class.getSimpleName();
    private final Logger logger = Logger.getLogger(PlayListActivity.class.getName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        logger.entering(CLASS_NAME, "onCreate");
        super.onCreate(savedInstanceState);

        if (controller != null) {
            controller.init(savedInstanceState);
        }
    }

    @Override
    protected PlayListUi instantiateUi(Bundle savedInstanceState) {

        return new PlayListUi(this, R.layout.playlist_layout, savedInstanceState);
    }

    @Override
    protected <U extends BaseUI> PlayListController instantiateController(Bundle savedInstanceState, U ui) {

        // The cast relies on ui being the PlayListUi returned by instantiateUi.
        return new PlayListController(this, (PlayListUi)ui);
    }

    @Override
    public void onClick(View v) {

        if (controller != null) {
            controller.onClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Volume keys are forwarded to the TV when TV volume control is enabled
        if ((KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode)) {
            TwonkyService twonkyService = (TwonkyService)getSystemService("com.samsung.companion.MULTI_MEDIA_SERVICE");
            if (twonkyService.getMultiMediaDataQueue().getTVVolumeControl()) {
                if (controller != null) {
                    controller.controlVolumeKey(keyCode);
                }
                // Reported as handled even when there is no controller, so super.onKeyDown is
                // skipped for the volume key.
                handled = true;
            }
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

}
