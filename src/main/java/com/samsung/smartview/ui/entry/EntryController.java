/*
 * Decides where the entry screen goes each time it starts: an expiry dialog after a fixed date, a
 * pairing screen for a remembered TV, or the guide screen after a delay. The constructor reads the
 * stored device details from shared preferences once. onStart checks the calendar first, then the
 * pairingPending flag, then whether year, id, IP and network are all available. Pairing screens
 * started for result report back through onActivityResult, which clears the flag and opens the
 * multimedia or guide screen. setCachedDialogListeners must run before init and onDestroy, which
 * add and remove the expiry dialog's button listener.
 */
package com.samsung.smartview.ui.entry;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.AbstractUiController;
import com.samsung.smartview.ui.dialog.CachedDialogListeners;
import com.samsung.smartview.ui.dialog.messagedialog.MessageDialog;
import com.samsung.smartview.ui.guide.GuideActivity;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.pincode.PairingActivityPhone;
import com.samsung.smartview.ui.pincode.PairingActivityTablet;
import com.samsung.smartview.ui.pincode.PinPairingActivityPhone;
import com.samsung.smartview.ui.pincode.PinPairingActivityTablet;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.util.Calendar;
import java.util.logging.Logger;

public class EntryController extends AbstractUiController<EntryUi> {

    private static final String CLASS_NAME = EntryController.class.getSimpleName();

    private final Logger logger = Logger.getLogger(EntryController.class.getName());

    /**
     * Request code that onActivityResult matches to recognise results from the pairing screens.
     */
    private static final int PAIRING_REQUEST_CODE = 100;

    /**
     * Milliseconds (2 seconds) before the guide opens when no stored device can be paired.
     */
    private static final long NEXT_ACTIVITY_START_DELAY = 2000L;

    /*
     * Handler
     */
    private CachedDialogListeners cachedDialogListeners;

    /**
     * Built with no looper argument, so it posts to the thread that created the controller; it
     * carries only the delayed guide launch.
     */
    private final Handler handler = new Handler();

    /*
     * Expired case handling
     */
    private static final int EXPIRED_DAY_OF_MONTH = 30;

    private static final int EXPIRED_YEAR = 2035;

    /**
     * Store page opened by the expiry dialog's positive button.
     */
    private static final String URL_LATEST_APK = "market://details?id=com.samsung.smartviewad";

    /**
     * The same tag shows the expiry dialog and keys its listener in the cached listeners.
     */
    private static final String EXPIRED_NOTICE_DIALOG = "EXPIRED_NOTICE_DIALOG";

    private final View.OnClickListener onExpiredDialogButtonClickListener = new OnExpiredDialogButtonClickListener();

    /**
     * One instance per controller, so the isVisible check in onStart stops a second show of the
     * same dialog.
     */
    private MessageDialog expiredDialog;

    /*
     * Device Info
     */
    private final CompanionSharedPreferences sharedPreferences;
    
    private String mDeviceId;

    private String mDeviceIp;

    private String mDeviceName;

    private String mDeviceModel;

    private String mDeviceYear;

    /**
     * True from launching a pairing screen until onActivityResult receives its result, so a
     * repeated onStart does not launch it again.
     */
    private boolean pairingPending;
    
    /* Constructor */
    EntryController(CompanionActivity activity, EntryUi ui) {

        super(activity, ui);

        sharedPreferences = new CompanionSharedPreferences(activity.getApplicationContext());

        // Read the stored device info
        mDeviceId = sharedPreferences.getDeviceUdn();
        // Any of these may be null when no device was stored; onStart checks id, IP and year, but
        // not name or model.
        mDeviceIp = sharedPreferences.getDeviceIp();
        mDeviceName = sharedPreferences.getDeviceName();
        mDeviceModel = sharedPreferences.getDeviceModel();
        mDeviceYear = sharedPreferences.getDeviceYear();

        expiredDialog = new MessageDialog(activity);
    }

    /**
     * Needs cachedDialogListeners set first, as EntryActivity does right after building the
     * controller.
     */
    @Override
    public void init(Bundle savedInstanceState) {

        // Add listeners to cached listeners
        cachedDialogListeners.putListener(EXPIRED_NOTICE_DIALOG, onExpiredDialogButtonClickListener);
    }

    @Override
    public void onStart() {

        super.onStart();

        logger.entering(CLASS_NAME, "onStart");

        // Calendar.MONTH is zero-based but is only compared with Calendar.JUNE; June 29, 2035 is
        // not expired (day 29 < 30), while June 30 or July 1, 2035 is.
        Calendar c = Calendar.getInstance();
        // Check if it is expired
        if (c.get(Calendar.YEAR) > EXPIRED_YEAR || c.get(Calendar.YEAR) == EXPIRED_YEAR
                && (c.get(Calendar.MONTH) == Calendar.JUNE && c.get(Calendar.DAY_OF_MONTH) >= EXPIRED_DAY_OF_MONTH
                        || c.get(Calendar.MONTH) > Calendar.JUNE)) {
            // onStart can run again while the dialog is up; showing it again would add a second
            // copy.
            if (!expiredDialog.isVisible()) {
                expiredDialog.message(R.string.TEMP_THE_LATEST_VERSION);
                expiredDialog.positiveButton(R.string.MAPP_SID_GO_TO_APP_STORE);
                expiredDialog.negativeButton(R.string.COM_SID_EXIT);
                // Not cancelable, so the user has to pick the store or exit.
                expiredDialog.setCancelable(false);
                expiredDialog.show(activity.getFragmentManager(), EXPIRED_NOTICE_DIALOG);
            }
            // While expired, neither pairing nor the guide launch runs.
            return;
        }

        // A pairing screen started for result is still open, so wait for its result.
        if (pairingPending) {
            return;
        }

        // If device year is available, then move to the next screen
        if (mDeviceYear != null && mDeviceId != null && mDeviceIp != null && this.isNetworkAvailable()) {

            // Set before launching so a restart before the result arrives does not open a second
            // pairing screen.
            pairingPending = true;
            launchPairingActivity();
        } else {

            // Any missing value or no network leads to the guide after 2 seconds; onDestroy
            // cancels it if the activity is destroyed first.
            launchGuideActivity(NEXT_ACTIVITY_START_DELAY);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.smartview.ui.AbstractUiController#onStop()
     */
    @Override
    public void onStop() {

        logger.entering(CLASS_NAME, "onStop");

        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Recreate correct content view to fit orientation changes
        activity.setContentView(R.layout.entry_activity);
    }

    @Override
    public void onDestroy() {

        // cachedDialogListeners must have been set, since it is used here with no null check.
        logger.entering(CLASS_NAME, "onDestroy");

        // Remove listeners to cached listeners
        cachedDialogListeners.removeListener(EXPIRED_NOTICE_DIALOG);

        // Remove the pending guide launch
        handler.removeCallbacks(launchGuideRunnable);

        super.onDestroy();
    }

    private void launchGuideActivity(long delay) {

        // Launch the guide after the given delay
        handler.postDelayed(launchGuideRunnable, delay);
    }

    /**
     * One shared instance, so removeCallbacks in onDestroy removes exactly what postDelayed
     * queued.
     */
    private final Runnable launchGuideRunnable = new Runnable() {

        public void run() {
            launchGuideActivity();
        }
    };

    public void setCachedDialogListeners(CachedDialogListeners cachedDialogListeners) {

        logger.entering(CLASS_NAME, "setCachedDialogListeners");

        this.cachedDialogListeners = cachedDialogListeners;
    }

    /*
     * Launches the pairing or PIN pairing activity for the stored device,
     * depending on its model year.
     */
    private void launchPairingActivity() {

        // Stored before any of the three branches below opens a pairing screen.
        sharedPreferences.putDontShowInstallationDialogOnThisSession(true);
        Intent intent = null;

        // The stored year is parsed with Integer.valueOf, which throws NumberFormatException on a
        // non-numeric value, and compared with enum ordinals. The 2016 test comes first so those
        // years take the PIN path even if their ordinals are at or above DEVICE_2014.
        if ((Integer.valueOf(mDeviceYear).intValue() == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal())
                || (Integer.valueOf(mDeviceYear).intValue() == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal())) {
            // Phone or tablet variant of the same screen, chosen by CompatibilityUtils.isPhone.
            intent = new Intent(activity,
                    CompatibilityUtils.isPhone() ? PinPairingActivityPhone.class : PinPairingActivityTablet.class);

            intent.putExtra("EXTRA_DEVICE_NAME", mDeviceName);
            intent.putExtra("EXTRA_DEVICE_MODEL", mDeviceModel);
            intent.putExtra("EXTRA_DEVICE_IP", mDeviceIp);
            intent.putExtra("EXTRA_DEVICE_ID", mDeviceId);
            intent.putExtra("EXTRA_DEVICE_YEAR", mDeviceYear);
            intent.putExtra("EXTRA_AUTO_CONNECT", true);

            // Its result returns through onActivityResult under PAIRING_REQUEST_CODE.
            activity.startActivityForResult(intent, PAIRING_REQUEST_CODE);

        } else if (Integer.valueOf(mDeviceYear).intValue() >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2014.ordinal()) {

            intent = new Intent(activity,
                    CompatibilityUtils.isPhone() ? PairingActivityPhone.class : PairingActivityTablet.class);

            intent.putExtra("EXTRA_DEVICE_MODEL", mDeviceModel);
            intent.putExtra("EXTRA_DEVICE_ID", mDeviceId);
            intent.putExtra("EXTRA_DEVICE_IP", mDeviceIp);
            intent.putExtra("EXTRA_DEVICE_YEAR", mDeviceYear);
            intent.putExtra("EXTRA_AUTO_CONNECT", true);

            // No result is expected on this path; the entry screen finishes at once and no device
            // name is passed.
            activity.startActivity(intent);
            activity.finish();

        } else {

            // Years ranking below DEVICE_2014 also use PIN pairing and wait for a result.
            intent = new Intent(activity,
                    CompatibilityUtils.isPhone() ? PinPairingActivityPhone.class : PinPairingActivityTablet.class);
            intent.putExtra("EXTRA_DEVICE_NAME", mDeviceName);
            intent.putExtra("EXTRA_DEVICE_MODEL", mDeviceModel);
            intent.putExtra("EXTRA_DEVICE_IP", mDeviceIp);
            intent.putExtra("EXTRA_DEVICE_ID", mDeviceId);
            intent.putExtra("EXTRA_DEVICE_YEAR", mDeviceYear);
            intent.putExtra("EXTRA_AUTO_CONNECT", true);
            activity.startActivityForResult(intent, PAIRING_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        
        // Only pairing results are acted on; other request codes are left to the base class.
        if (requestCode == PAIRING_REQUEST_CODE) {
            pairingPending = false;
            // RESULT_OK opens the multimedia screen; any other code, including a cancel, opens the
            // guide with no delay.
            if (resultCode == Activity.RESULT_OK) {
                launchMultiMediaActivity();
            } else {
                launchGuideActivity();
            }
        }
    }

    /**
     * The immediate variant; the delayed overload runs this same method through
     * launchGuideRunnable.
     */
    private void launchGuideActivity() {

        logger.entering(CLASS_NAME, "launchGuideActivity"); //$NON-NLS-1$

        activity.startActivity(new Intent(activity, GuideActivity.class));
        activity.finish();
        // overridePendingTransition has to follow startActivity or finish to set that transition's
        // animation.
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    protected void launchMultiMediaActivity() {

        logger.entering(CLASS_NAME, "launchMultiMediaActivity"); //$NON-NLS-1$

        Intent intent = new Intent(activity, MultiMediaActivity.class);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /*
     * Exit ui
     */
    private Runnable runnable = new Runnable() {

        public void run() {

            exit();
            activity.finish();
        }
    };

    @Override
    public boolean onBackPressed() {

        // runOnUiThread runs the runnable immediately when already on the UI thread, otherwise it
        // is queued; true is returned either way.
        activity.runOnUiThread(runnable);

        return true;
    }

    private class OnExpiredDialogButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Only the positive button opens the store; both buttons then exit the application and
            // finish this activity.
            if (v.getId() == R.id.common_message_dialog_btn_positive) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_LATEST_APK)));
            }

            // Finish the application
            activity.getCompanionApplication().exitApplication();
            activity.finish();
        }
    };
}
