/*
 * Limits the PIN screen to two minutes. On timeout it hides the keyboard, sets result 1 and
 * finishes the activity. The start time is saved in instance state and restored in init, so the
 * deadline survives recreation. onDestroy removes the pending timeout. The controller also runs
 * the UI animation on the first onStart, finishes on network loss and forwards window focus
 * changes.
 */
package com.samsung.smartview.ui.pincode;

import android.os.Bundle;
import android.os.Handler;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.AbstractUiController;

import java.util.logging.Logger;

public class PinCodeController extends AbstractUiController<PinCodeUi> {

	private final Logger logger = Logger.getLogger(PinCodeController.class.getName());

	private static final String LOG_TAG = PinCodeController.class.getSimpleName();
	private static final String START_TIME_KEY = LOG_TAG + ".START_TIME_KEY";
	/**
	 * 2 * 60 * 1000 = 120000 ms.
	 */
	private static final int TIMEOUT = 2 * 60 * 1000;

	/**
	 * The handler is bound to the looper of the thread that constructs the controller, so the
	 * timeout runs on that thread.
	 */
	private final Handler timeoutHandler = new Handler();

	/**
	 * Zero means no timer has started yet, and startTimeoutAction begins a fresh two-minute
	 * window.
	 */
	private long startTime;

	public PinCodeController(CompanionActivity activity, PinCodeUi ui) {
		super(activity, ui);
	}

	@Override
	public void init(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A saved value of zero also leads to a fresh start.
			startTime = savedInstanceState.getLong(START_TIME_KEY);
		}

		startTimeoutAction();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The flag flips to false after the first run, so later onStart calls skip the animation.
		// A new controller starts with it true again.
		if (animationrequired) {
			ui.startAnimation();
			animationrequired = !animationrequired;
		}
	}

	private void startTimeoutAction() {
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
			timeoutHandler.postDelayed(timeoutAction, TIMEOUT);
		} else {
			// Restored example: 45000 ms elapsed is posted with a 75000 ms delay, while 130000 ms
			// elapsed is at least 120000, so it is posted to run at once.
			long expiredMillis = System.currentTimeMillis() - startTime;

			if (expiredMillis >= TIMEOUT) {
				timeoutHandler.post(timeoutAction);
			} else {
				timeoutHandler.postDelayed(timeoutAction, TIMEOUT - expiredMillis);
			}
		}
	}

	boolean animationrequired = true;

	private final Runnable timeoutAction = new Runnable() {

		@Override
		public void run() {
			logger.fine("timeout is reached");
			if (ui != null) {
				ui.hideKeyboard();
			}
			// result code 1 reports the timeout to the caller
			activity.setResult(1);
			activity.finish();
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong(START_TIME_KEY, startTime);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onNetworkToggle(boolean available) {
		if (!available) {
			activity.finish();
		}
	}

	@Override
	public void onDestroy() {
		logger.entering(LOG_TAG, "onDestroy");
		// Removing the callback keeps a pending timeout from calling setResult and finish after
		// destruction.
		timeoutHandler.removeCallbacks(timeoutAction);
		super.onDestroy();
	}
	
	public void onWindowFocusChanged(boolean hasFocus){
		if (ui != null) {
			ui.onWindowFocusChanged(hasFocus);
		}
	}

}
