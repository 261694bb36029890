/*
 * Holds the guide screen's controller; it needs no setup, and its only behaviour is handling back
 * presses by exiting through the base class and finishing with a fade.
 */
package com.samsung.smartview.ui.guide;

import android.os.Bundle;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.AbstractUiController;
import com.samsung.smartviewad.R;

public class GuideController extends AbstractUiController<GuideUi> {

    GuideController(CompanionActivity activity, GuideUi ui) {

        super(activity, ui);
    }

    /**
     * Empty, because the guide has no state to restore.
     */
    @Override
    public void init(Bundle savedInstanceState) {

    }

    /*
     * Exit ui
     */
    private Runnable runnable = new Runnable() {

        public void run() {

            exit();
            activity.finish();
            activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        }
    };

    @Override
    public boolean onBackPressed() {

        // Queues or runs the exit on the UI thread and reports the back press as handled by
        // returning true.
        activity.runOnUiThread(runnable);

        return true;
    }
}
