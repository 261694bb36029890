/*
 * Hosts the expanded party mode mini player on the CompanionActivity pattern: a PartyModePlayerUI
 * built from partymode_expanded_mini_player is wrapped by a PartyModePlayerController, which is
 * initialised in onCreate. If checkOrientation reports true, the activity recreates instead of
 * building a UI and is left with no controller.
 */
package com.samsung.smartview.ui.partymode.activity;

import android.os.Bundle;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.ui.partymode.controller.PartyModePlayerController;
import com.samsung.smartview.ui.partymode.ui.PartyModePlayerUI;
import com.samsung.smartviewad.R;

public class PartyModePlayer extends CompanionActivity<PartyModePlayerController> {

    @Override
    protected <U extends BaseUI> PartyModePlayerController instantiateController(Bundle savedInstanceState, U ui) {
        // No UI yields no controller, hence the null check in onCreate.
        return ui == null ? null : new PartyModePlayerController(this, (PartyModePlayerUI) ui);
    }

    @Override
    protected PartyModePlayerUI instantiateUi(Bundle savedInstanceState) {
        PartyModePlayerUI view = null;
        if (checkOrientation()) {
            recreate();
        } else {
            view = new PartyModePlayerUI(this, R.layout.partymode_expanded_mini_player, savedInstanceState);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (controller != null) {
            controller.init(savedInstanceState);
        }
    }
}
