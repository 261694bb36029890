/*
 * Builds the entry screen through BaseUI and, only on phones, locks the activity to portrait
 * orientation; tablets keep their orientation setting.
 */
package com.samsung.smartview.ui.entry;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.util.CompatibilityUtils;

public class EntryUi extends BaseUI {

    /* Constructor */
    EntryUi(CompanionActivity activity, int layoutId, Bundle savedInstanceState) {

        super(activity, layoutId, savedInstanceState);

        if (CompatibilityUtils.isPhone()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
