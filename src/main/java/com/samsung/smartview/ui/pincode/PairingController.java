/*
 * Drives one pairing attempt with a TV. init reads the device details from the launching intent,
 * points MultiScreenController at the device IP and starts the SecurePairingController, which
 * setPairingService must already have created. The activity-result, save/restore and back
 * callbacks are forwarded to that secure controller. When pairing ends, PairingListener turns the
 * close reason into an intent for DeviceDiscoveryActivity. On success it first stores the device
 * in shared preferences and requests the party-mode and extra-button checks. It then finishes this
 * activity.
 */
package com.samsung.smartview.ui.pincode;

import android.content.Intent;
import android.os.Bundle;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.service.pairing.PairingService;
import com.samsung.smartview.ui.AbstractUiController;
import com.samsung.smartview.ui.discovery.DeviceDiscoveryActivity;
import com.samsung.smartview.util.ActivityIntentAction;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

import org.apache.http.client.HttpClient;

public class PairingController extends AbstractUiController<PairingUi> {

	private static final String CLASS_NAME = PairingController.class.getSimpleName();
	private final Logger logger = Logger.getLogger(PairingController.class.getName());

	private String mDeviceName;
	private String mDeviceIp;
	private String mDeviceId;
	private String mDeviceModel;
	private String mDeviceYear;
	private boolean mAutoConnect;
	/**
	 * Null until setPairingService is called, and replaced on each call.
	 */
	private SecurePairingController pairingController;

	PairingController(CompanionActivity activity, PairingUi ui) {
		super(activity, ui);
	}

	@Override
	public void init(Bundle savedInstanceState) {
		// The name extra is read by a literal key rather than a PairingActivity constant. Any
		// missing string extra yields null, and auto-connect defaults to false.
		mDeviceName = activity.getIntent().getStringExtra("EXTRA_DEVICE_NAME");
		mDeviceModel = activity.getIntent().getStringExtra(PairingActivity.EXTRA_DEVICE_MODEL);
		mDeviceIp = activity.getIntent().getStringExtra(PairingActivity.EXTRA_DEVICE_IP);
		mDeviceId = activity.getIntent().getStringExtra(PairingActivity.EXTRA_DEVICE_ID);
		mDeviceYear = activity.getIntent().getStringExtra(PairingActivity.EXTRA_DEVICE_YEAR);
		mAutoConnect = activity.getIntent().getBooleanExtra(PairingActivity.EXTRA_AUTO_CONNECT, false);

		MultiScreenController.getInstance().setServiceUri(mDeviceIp, this.activity.getApplicationContext());

		// The outcome arrives later through PairingListener.onComplete.
		pairingController.startPairing(mDeviceId, mDeviceIp, mAutoConnect);
	}

	@Override
	public void onNetworkToggle(boolean available) {
		if (!available) {
			// Only loss of network is handled: it sends the user to the discovery screen with the
			// NETWORK_TOGGLE action. Regaining the network does nothing.
			Intent intent = ActivityIntentAction.NETWORK_TOGGLE.getIntentForAction(activity, getActivityClass());
			activity.startActivity(intent);
			activity.finish();
		}
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.entering(CLASS_NAME, "onActivityResult");
		pairingController.onActivityResult(requestCode, resultCode, data);
	}	

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		logger.entering(CLASS_NAME, "onRestoreInstanceState");
		pairingController.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		logger.entering(CLASS_NAME, "onSaveInstanceState");
		pairingController.onSaveInstanceState(outState);
	}

	@Override
	public boolean onBackPressed() {
		// Pairing is cancelled only when the base class did not consume the back press. Returning
		// true in both cases keeps the activity's own back handling from running.
		if (!super.onBackPressed()) {
			pairingController.cancel();
		}
		return true;
	}

	public void setPairingService(PairingService pairingService, HttpClient httpClient) {
		// PairingListener is an inner class, so onComplete reads the device fields set by init,
		// not copies taken here.
		pairingController = new SecurePairingController(activity, new PairingListener(), pairingService, httpClient);
	}

	private Class<?> getActivityClass() {
		return DeviceDiscoveryActivity.class;
	}

	private class PairingListener implements SecurePairingControllerListener {

		private final String CLASS_NAME = PairingListener.class.getSimpleName();

		@Override
		public void onComplete(PairingCloseReason reason) {
			logger.entering(CLASS_NAME, "onComplete " + reason);

			Intent intent;
			// SUCCESS returns early after scheduling its own start and finish. Every other case
			// breaks to the shared start, finish and fade code below. Label order does not matter,
			// so default covers only reasons with no case of their own.
			switch (reason) {
			case SUCCESS:

				CompanionSharedPreferences sp = new CompanionSharedPreferences(activity.getApplicationContext());
				// The encryption flag and the device's UDN, IP, name, model and year are saved
				// together for the device just paired.
				sp.setEncryptionState(true);
				sp.setDeviceUdn(mDeviceId);
				sp.setDeviceIp(mDeviceIp);
				sp.setDeviceName(mDeviceName);
				sp.setDeviceModel(mDeviceModel);
				sp.setDeviceYear(mDeviceYear);
				
				logger.info("DeviceYear " + mDeviceYear + " DeviceModel " + mDeviceModel);
				
				intent = ActivityIntentAction.PAIRING_SUCCESS.getIntentForAction(activity, getActivityClass());
				
				// With auto-connect, the extra-button check always runs. Party mode is
				// re-requested only when the stored flag is false; a stored true is pushed
				// straight to MultiScreenController. Without auto-connect, both checks are
				// requested.
				if(mAutoConnect) {
					boolean partyModeSupport = sp.getPartyModeSupport();
					logger.info("mAutoConnect " + mAutoConnect + " partyModeSupport " + partyModeSupport);
					//Check extra button support
					((CompanionApplication)activity.getApplication()).checkExtraButtonRequest(activity.getApplicationContext());
					//A quick start. Check partyMode support locally
					if(partyModeSupport) {
						//already supported, set it in controller
						MultiScreenController.getInstance().setPartyModeSupport(partyModeSupport);
					} else {
						//if not supported try again 
						((CompanionApplication)activity.getApplication()).checkPartyModeRequest(activity.getApplicationContext());
					}
				} else {
					logger.info("mAutoConnect " + mAutoConnect);
					//A regular launch. Check both things from TV first
					((CompanionApplication)activity.getApplication()).checkPartyModeRequest(activity.getApplicationContext());
					((CompanionApplication)activity.getApplication()).checkExtraButtonRequest(activity.getApplicationContext());
				}
				// intent is assigned in several branches, so the anonymous Runnable needs this
				// final copy to capture it.
				final Intent intents = intent;
				// Start and finish are posted to the UI thread, so this path also works if
				// onComplete is called off it. Unlike the failure path, no fade transition is
				// applied.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						activity.startActivity(intents);
						activity.finish();
						
					}
				});
				return;
			default:
				// Unlisted reasons share the PAIRING_UNKNOWN_ERROR action with its explicit case.
				intent = ActivityIntentAction.PAIRING_UNKNOWN_ERROR.getIntentForAction(activity, getActivityClass());
				break;

			case PAIRING_MAX_TRY_COUNT:
				intent = ActivityIntentAction.PAIRING_MAX_TRY_COUNT.getIntentForAction(activity, getActivityClass());
				break;

			case PAIRING_UNKNOWN_ERROR:
				intent = ActivityIntentAction.PAIRING_UNKNOWN_ERROR.getIntentForAction(activity, getActivityClass());
				break;

			case PAIRING_TIMEOUT:
				intent = ActivityIntentAction.PAIRING_TIMEOUT.getIntentForAction(activity, getActivityClass());
				break;

			case PAIRING_RUNNING_ERROR:
				intent = ActivityIntentAction.PAIRING_RUNNING_ERROR.getIntentForAction(activity, getActivityClass());
				break;

			case UNAVAILABLE:
				intent = ActivityIntentAction.PAIRING_UNAVAILABLE.getIntentForAction(activity, getActivityClass());
				break;
			case SERVER_NOTSTARTED:
				intent = ActivityIntentAction.SERVERNOTSTARTED.getIntentForAction(activity, getActivityClass());
				break;

			case CANCELED:
				// Cancelling returns to discovery with a plain intent that carries no action.
				intent = new Intent(activity, getActivityClass());
				break;
			}

			activity.startActivity(intent);
			activity.finish();
			// The fade animation replaces the default transition for every non-success exit.
			activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		}
	}

}
