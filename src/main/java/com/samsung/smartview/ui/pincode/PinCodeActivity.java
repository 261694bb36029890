/*
 * Hosts the PIN entry screen. On phones it removes the title bar and goes fullscreen before the UI
 * is built. If checkOrientation returns true, the activity is recreated and neither a UI nor a
 * controller is created. The null checks in onCreate and onWindowFocusChanged cover that case.
 * Otherwise a PinCodeUi is built with the input method manager, and window focus changes are
 * forwarded to the controller.
 */
package com.samsung.smartview.ui.pincode;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartviewad.R;

public class PinCodeActivity extends CompanionActivity<PinCodeController> {

	@Override
	protected PinCodeUi instantiateUi(Bundle savedInstanceState) {
		PinCodeUi ui;

		if (CompatibilityUtils.isPhone()) {
			// Window features must be requested before content is added, so this runs before the
			// PinCodeUi is constructed.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// When checkOrientation is true, the activity recreates itself and returns a null ui for
		// this pass.
		if (checkOrientation()) {
			recreate();
			ui = null;
		} else {
			ui = new PinCodeUi(this, R.layout.pin_activity, savedInstanceState);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			ui.setInputManager(imm);
		}

		return ui;
	}

	@Override
	protected <U extends BaseUI> PinCodeController instantiateController(Bundle savedInstanceState, U ui) {
		// A null ui means recreation is pending, so no controller is created.
		return ui == null ? null : new PinCodeController(this, (PinCodeUi) ui);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (controller != null) {
			controller.init(savedInstanceState);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (controller!=null){
			controller.onWindowFocusChanged(hasFocus);
		}
	}

}
