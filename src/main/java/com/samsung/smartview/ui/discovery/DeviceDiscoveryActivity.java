/*
 * Hosts the TV discovery screen: it builds a DeviceDiscoveryUI, makes a DeviceDiscoveryController
 * its listener, and initialises that controller in onCreate. The CHANGE_TV_REQUEST intent extra
 * decides whether the SmartView background service is stopped on entry. The flag stays readable
 * through isChangeTv until resetChangeTV clears it. Each onStart checks the write-external-storage
 * permission and asks for it when missing. The result handler re-checks it and, when the system
 * says a rationale should be shown, offers a dialog whose Ok button asks again.
 */
package com.samsung.smartview.ui.discovery;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.app.SmartViewService;
import com.samsung.smartview.ui.BaseUI;

import java.util.logging.Logger;

public class DeviceDiscoveryActivity extends CompanionActivity<DeviceDiscoveryController> {

	private static final String CLASS_NAME = DeviceDiscoveryActivity.class.getSimpleName();
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
	 * with any other code are ignored there.
	 */
	private final static int PERMISSION_FOR_EXTERNAL_STORAGE = 1;
	private final Logger logger = Logger.getLogger(DeviceDiscoveryActivity.class.getName());
	/**
	 * Set from the launching intent in onCreate; it stays false when there is no intent or the
	 * extra is absent.
	 */
	private boolean isChangeTvRequest = false;

	@Override
	protected DeviceDiscoveryUI instantiateUi(Bundle savedInstanceState) {
		final DeviceDiscoveryUI ui;
        // When checkOrientation reports true, the activity is recreated and no UI is built; the
        // null result makes instantiateController skip the controller as well.
        if (checkOrientation()) {
            recreate();
            ui = null;
        } else {
            ui = new DeviceDiscoveryUI(this, savedInstanceState);
        }
		return ui;
	}

	@Override
	protected <U extends BaseUI> DeviceDiscoveryController instantiateController(Bundle savedInstanceState, U ui) {
		final DeviceDiscoveryController discoveryController;
		// A null UI means the recreate path in instantiateUi, so no controller is made.
		if (ui == null) {
			discoveryController = null;
		} else {
			final DeviceDiscoveryUI deviceDiscoveryUI = (DeviceDiscoveryUI) ui;
			discoveryController = new DeviceDiscoveryController(this, deviceDiscoveryUI);
			// Registering the controller as the UI's listener lets UI events reach it.
			deviceDiscoveryUI.setUiListener(discoveryController);
		}
		return discoveryController;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logger.entering(CLASS_NAME, "onCreate");

		if (getIntent() != null) {
			isChangeTvRequest = getIntent().getBooleanExtra("CHANGE_TV_REQUEST", false);
		}

		if (!isChangeTvRequest) {
			// Not a change-TV request, so the background service is stopped.
			logger.info("isChangeTvRequest " + isChangeTvRequest + " stop SmartView Service");
			stopService(new Intent(getApplicationContext(), SmartViewService.class));
		} else {
			logger.info("isChangeTvRequest " + isChangeTvRequest);
		}
		// The controller may be null, as on the recreate path, and init is then skipped.
		if (controller != null) {
			controller.init(savedInstanceState);
		}
	}

	public boolean isChangeTv() {
		return isChangeTvRequest;
	}

	public void resetChangeTV() {
		isChangeTvRequest = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		logger.entering(CLASS_NAME, "");
		// This is checked on every start rather than once in onCreate, so the request repeats
		// whenever the screen returns without the permission.
		if (!isPermissionGivenForStorage()) {
			/*
			 * Request the permission for storage if it is not granted yet
			 */
			getPermissionForStorage();
		}
		logger.exiting(CLASS_NAME, "");

	}

	private boolean isPermissionGivenForStorage() {
		logger.entering(CLASS_NAME, "");
		// Only PERMISSION_GRANTED counts as given; any other result from PermissionChecker is
		// treated as missing.
		final int isPermissionGiven = PermissionChecker.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		logger.info("Permission for external storage : " + (isPermissionGiven == PackageManager.PERMISSION_GRANTED));
		return isPermissionGiven == PackageManager.PERMISSION_GRANTED;
	}

	private void getPermissionForStorage() {
		logger.entering(CLASS_NAME, " getPermissionForStorage ");
		ActivityCompat.requestPermissions(DeviceDiscoveryActivity.this,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				PERMISSION_FOR_EXTERNAL_STORAGE);
		logger.exiting(CLASS_NAME, " getPermissionForStorage ");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		// The decision below uses this live permission state, not grantResults. grantResults only
		// has to be non-empty, and it is empty when the request was interrupted.
		final int isPermissionGiven = PermissionChecker.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		logger.entering(CLASS_NAME, "" + requestCode);

		logger.info("Requestcode : " + requestCode + " grantresult : "
				+ (grantResults.length > 0 ? String.valueOf(grantResults[0]) : "none") + " isPermissionGiven : "
				+ isPermissionGiven);

		logger.info("shouldShowPermissionRationale : "
				+ ActivityCompat.shouldShowRequestPermissionRationale(DeviceDiscoveryActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE));

		switch (requestCode) {
			case PERMISSION_FOR_EXTERNAL_STORAGE: {
				if (grantResults.length > 0
						) {
					if (isPermissionGiven == PackageManager.PERMISSION_GRANTED) {
						logger.info("Permission are granted for External Storage");
					} else {
						logger.info("Permission are not granted for External Storage");
						// The dialog is offered only when the system reports that a rationale
						// should be shown; otherwise a denial ends here with just a log line.
						if (ActivityCompat.shouldShowRequestPermissionRationale
								(DeviceDiscoveryActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							showDialogOK("External Storage permissions required for this app",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											switch (which) {
												// Ok requests the permission again, and that request
												// leads back into this handler.
												case DialogInterface.BUTTON_POSITIVE:
													getPermissionForStorage();
													break;
												// Cancel leaves the permission missing; the dialog
												// closes on either button.
												case DialogInterface.BUTTON_NEGATIVE:
													break;
											}
										}
									}, "Ok", "Cancel");
						}
					}
				}
			}
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by its which argument.
	 */
	private void showDialogOK(String message, DialogInterface.OnClickListener okListener, String positiveBtn, String
			negativeBtn) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(positiveBtn, okListener)
				.setNegativeButton(negativeBtn, okListener)
				.create()
				.show();
	}

	private void goToSettings() {
		Intent myAppSettings = new Intent();
		myAppSettings.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri myAppUri = Uri.fromParts("package", getPackageName(), null);
		myAppSettings.setData(myAppUri);
		startActivity(myAppSettings);
	}
}
