/*
 * Hosts the pairing screen. It builds a PairingUi from the pairing layout, then a
 * PairingController that is handed the pairing service and HTTP client looked up by name through
 * getSystemService. The controller is initialised only after the base onCreate has run. Back
 * presses go to the controller first.
 */
package com.samsung.smartview.ui.pincode;

import android.os.Bundle;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.service.pairing.PairingService;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartviewad.R;

import org.apache.http.client.HttpClient;

public class PairingActivity extends CompanionActivity<PairingController> {
	
	public static final String EXTRA_DEVICE_IP = "EXTRA_DEVICE_IP";
	public static final String EXTRA_DEVICE_ID = "EXTRA_DEVICE_ID";
	public static final String EXTRA_DEVICE_MODEL = "EXTRA_DEVICE_MODEL";
	public static final String EXTRA_DEVICE_YEAR = "EXTRA_DEVICE_YEAR";
	public static final String EXTRA_AUTO_CONNECT = "EXTRA_AUTO_CONNECT";

	@Override
	protected PairingUi instantiateUi(Bundle savedInstanceState) {
		return new PairingUi(this, R.layout.pairing_activity, savedInstanceState);
	}

	@Override
	protected <U extends BaseUI> PairingController instantiateController(Bundle savedInstanceState, U ui) {
		// The cast assumes the ui passed in is the PairingUi built by instantiateUi.
		PairingController controller = new PairingController(this, (PairingUi) ui);
		
		// setPairingService must run before controller.init, because init calls into the secure
		// pairing controller that setPairingService creates.
		PairingService pairingService = (PairingService) getSystemService("com.samsung.companion.PAIRING_SERVICE");
		HttpClient httpClient = (HttpClient) getSystemService("com.samsung.companion.COMPANION_HTTP_CLIENT");
		controller.setPairingService(pairingService, httpClient);
		
		return controller;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller.init(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// PairingController.onBackPressed always returns true, so the default back handling never
		// runs here. The pairing listener finishes the activity instead.
		if (!controller.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
