/*
 * Shows a welcome screen before party mode. Its start button stores false for the party-mode guide
 * preference, opens PartyModeActivity and finishes itself, so going back from party mode skips
 * this screen. Leaving with back instead marks the TV media listener subscribed and turns TV
 * volume control off first.
 */
package com.samsung.smartview.ui.partymode.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.multimedia.controller.queue.MultiMediaQueueTimer;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

public class PartyModeGuideActivity extends Activity {
	public static final String CLASS_NAME = PartyModeGuideActivity.class.getName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones are locked to portrait, and then initUi inflates the layout.
		if (CompatibilityUtils.isPhone()) {
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
		initUi();
	}

	private void initUi() {
		setContentView(R.layout.party_mode_welcome);
		// The listener is bound on each inflation because setContentView replaces the button.
		findViewById(R.id.start_party_btn).setOnClickListener(
                new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					   CompanionSharedPreferences prefs = new CompanionSharedPreferences(PartyModeGuideActivity.this.getApplicationContext());
					   prefs.putPartyModeGuide(false);
					   startPartyModeDataActivity();
					}
                });
	}
	
	protected void startPartyModeDataActivity() {
		Intent intent = new Intent(this, PartyModeActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
    public void onBackPressed() {
		logger.entering(CLASS_NAME, "onBackPressed");
		// Before leaving, the queue timer's TV media listener is marked subscribed and the queue's
		// TV volume flag is cleared.
		MultiMediaQueueTimer mTimer = (MultiMediaQueueTimer) getApplication().getSystemService("com.samsung.companion.MULTI_MEDIA_QUEUE_TIMER");
		mTimer.getTvMediaListener().setIsSubscribed(true);
		TwonkyService mTwonkyService = (TwonkyService) getApplication().getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
		mTwonkyService.getMultiMediaDataQueue().setTVVolumeControl(false);
        super.onBackPressed();
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflating resets the screen for the new configuration, and initUi reattaches the
        // start button listener.
        initUi();
    }
}
