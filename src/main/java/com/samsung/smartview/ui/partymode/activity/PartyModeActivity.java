/*
 * Hosts the party mode screen on the CompanionActivity controller and UI pattern: a PartyModeUi is
 * built from activity_partymode, a PartyModeController wraps it, and init, pause, click and
 * volume-key events are forwarded to that controller. While the activity is alive it registers
 * itself with the CompanionApplication, and onDestroy clears that registration.
 */
package com.samsung.smartview.ui.partymode.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.ui.partymode.controller.PartyModeController;
import com.samsung.smartview.ui.partymode.ui.PartyModeUi;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartviewad.R;

public class PartyModeActivity extends CompanionActivity<PartyModeController> implements View.OnClickListener{
	/**
	 * Kept so onDestroy can clear the registration made in onCreate.
	 */
	private CompanionApplication application;
    @Override
    protected <U extends BaseUI> PartyModeController instantiateController(Bundle savedInstanceState, U ui) {
        // With no UI there is no controller, so every later controller call in this class is
        // null-guarded.
        return ui == null ? null : new PartyModeController(this, (PartyModeUi) ui);
    }

    @Override
    protected PartyModeUi instantiateUi(Bundle savedInstanceState) {
        PartyModeUi view = null;
        // When checkOrientation reports true, the activity is recreated and this instance builds
        // no UI, which also leaves it without a controller.
        if (checkOrientation()) {
            recreate();
        } else {
            view = new PartyModeUi(this, R.layout.activity_partymode, savedInstanceState);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait before the controller is initialised.
        if (CompatibilityUtils.isPhone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        if (controller != null) {
            controller.init(savedInstanceState);
        }
        
        application = (CompanionApplication) getApplication();
        application.setPartyModeActivity(this);
    }
    
    @Override
    protected void onPause() {
    	// The controller pauses before the framework's own pause runs.
    	if (controller != null) {
            controller.onPause();
        }
    	super.onPause();
    }
    

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }

	@Override
	public void onClick(View view) {
		if (controller != null) {
			controller.onClick(view);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The application no longer points at this destroyed activity.
		application.setPartyModeActivity(null);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
    	// volume keys go to the TV while TV volume control is on
    	if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) 
    			&& ((TwonkyService) getSystemService("com.samsung.companion.MULTI_MEDIA_SERVICE"))
    					.getMultiMediaDataQueue().getTVVolumeControl()) {
    		if (controller != null) {
    			controller.controlVolumeKey(keyCode);
    		}
    		// Returning true consumes the key, so the device's own volume does not change, even
    		// when there is no controller.
    		result = true;
    	} else {
    		// Other keys, and volume keys while TV volume control is off, get the default
    		// handling.
    		result = super.onKeyDown(keyCode, event);
    	}
    	
    	return result;
    }
}
