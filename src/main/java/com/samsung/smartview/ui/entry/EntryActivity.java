/*
 * Builds the entry screen's UI and controller for the shared companion activity base and starts
 * the controller once both exist. instantiateUi either calls recreate when checkOrientation
 * reports an orientation reset and returns null, or builds an EntryUi on the entry layout.
 * instantiateController turns a null UI into a null controller; otherwise it builds the controller
 * and hands it the cached dialog listeners looked up as a system service. onCreate calls init only
 * when a controller exists, because init registers on those cached listeners.
 */
package com.samsung.smartview.ui.entry;

import android.os.Bundle;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.ui.dialog.CachedDialogListeners;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

public class EntryActivity extends CompanionActivity<EntryController> {

    private static final String CLASS_NAME = EntryActivity.class.getSimpleName();

    private final Logger logger = Logger.getLogger(EntryActivity.class.getName());

    /*
     * (non-Javadoc)
     * @see com.samsung.smartview.app.CompanionActivity#instantiateController()
     */
    @Override
    protected <U extends BaseUI> EntryController instantiateController(final Bundle savedInstanceState,
            final U ui) {

        EntryController entryController = null;
        if (ui == null) {

            /* Getting here if activity finished for orientation change */
            entryController = null;
        } else {

            /* Getting here in normal activity life cycle */
            CachedDialogListeners cached = (CachedDialogListeners) getSystemService("com.samsung.companion.COMPANION_CACHED_DIALOG_LISTENERS");

            // The cached listeners are set right after construction because init uses them with no
            // null check.
            entryController = new EntryController(this, (EntryUi) ui);
            entryController.setCachedDialogListeners(cached);
        }

        return entryController;
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.smartview.app.CompanionActivity#instantiateUi()
     */
    @Override
    protected EntryUi instantiateUi(Bundle savedInstanceState) {

        logger.entering(CLASS_NAME, "instantiateUi"); //$NON-NLS-1$

        EntryUi ui = null;
        if (checkOrientation()) {

            /* Recreate the activity if the orientation has to be reset */
            recreate();
        } else {

            /* Creating UI and listening UI in Controller */
            ui = new EntryUi(this, R.layout.entry_activity, savedInstanceState);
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

        // A null controller, as instantiateController returns when given no UI, is skipped so init
        // is never called on it.
        if (controller != null) {
            controller.init(savedInstanceState);
        }
    }

}
