/*
 * Builds the guide screen's UI and controller in the same pattern as the entry screen and
 * registers itself with the application while alive. instantiateUi either recreates the activity
 * when checkOrientation asks for an orientation reset and returns null, or builds a GuideUi on the
 * guide layout. instantiateController maps a null UI to a null controller; otherwise it builds the
 * controller and passes it back to the UI as its listener. onCreate calls init only when a
 * controller exists, and onDestroy clears the application's reference after the base teardown.
 */
package com.samsung.smartview.ui.guide;

import android.os.Bundle;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

public class GuideActivity extends CompanionActivity<GuideController> {

    private static final String CLASS_NAME = GuideActivity.class.getSimpleName();

    private final Logger logger = Logger.getLogger(GuideActivity.class.getName());

    /*
     * (non-Javadoc)
     * @see com.samsung.smartview.app.CompanionActivity#instantiateController()
     */
    @Override
    protected <U extends BaseUI> GuideController instantiateController(final Bundle savedInstanceState,
            final U ui) {

        GuideController launcherController = null;
        if (ui == null) {

            /* Getting here if activity finished for orientation change */
            launcherController = null;
        } else {

            /* Getting here in normal activity life cycle */
            GuideUi launcherUi = (GuideUi) ui;
            launcherController = new GuideController(this, (GuideUi) ui);
            // The UI needs this back-reference to check the network when the connect button is
            // pressed.
            launcherUi.setUiListener(launcherController);
        }

        return launcherController;
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.smartview.app.CompanionActivity#instantiateUi()
     */
    @Override
    protected GuideUi instantiateUi(Bundle savedInstanceState) {

        logger.entering(CLASS_NAME, "instantiateUi"); //$NON-NLS-1$

        GuideUi ui = null;
        if (checkOrientation()) {

            /* Recreate the activity if the orientation has to be reset */
            recreate();
        } else {

            /* Creating UI and listening UI in Controller */
            ui = new GuideUi(this, R.layout.guide_activity, savedInstanceState);
        }

        return ui;
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.smartview.app.CompanionActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Skipped when instantiateController returned null for a missing UI.
        if (controller != null) {
            controller.init(savedInstanceState);
        }

        // The application keeps this instance until onDestroy sets it back to null.
        getCompanionApplication().setGuideActivity(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Runs after super.onDestroy, so the reference stays set during the base teardown.
        getCompanionApplication().setGuideActivity(null);
    }
}
