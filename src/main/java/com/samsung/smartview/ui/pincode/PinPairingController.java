/*
 * Connects the phone to a TV picked on an earlier screen, reading the device details and the
 * auto-connect flag from the launching intent in init. Devices whose year extra is "7" or "8" go
 * through MultiScreenController: serviceCallback receives the service lookup, then mCallBack
 * receives the remote-control result. Every other year goes through AppCoreManager, whose events
 * reach mAppCoreEventListener. On success either path saves the device in
 * CompanionSharedPreferences and finishes with RESULT_OK, while failures show a message dialog
 * only while isStarted is true. With auto-connect, a runnable finishes with RESULT_CANCELED after
 * five seconds unless it is removed first.
 */
package com.samsung.smartview.ui.pincode;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.smartview.app.AppCoreEventListener;
import com.samsung.smartview.app.AppCoreEventProvider;
import com.samsung.smartview.app.AppCoreManager;
import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.service.msf.MSF2016TVService;
import com.samsung.smartview.ui.AbstractUiController;
import com.samsung.smartview.ui.dialog.CachedDialogListeners;
import com.samsung.smartview.ui.dialog.messagedialog.MessageDialog;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconEventListener;

import java.util.logging.Logger;

public class PinPairingController extends AbstractUiController<PinPairingUi> {
	private static final String CLASS_NAME = PinPairingController.class.getSimpleName();
	private final Logger logger = Logger.getLogger(PinPairingController.class.getName());
	/**
	 * Set true in onStart and false in onSaveInstanceState and onDestroy, so error dialogs are
	 * never shown once state has been saved or the controller destroyed.
	 */
	private boolean isStarted;
    private String mDeviceName;
    private String mDeviceIp;
    private String mDeviceId;
    private String mDeviceModel;
    private String mDeviceYear;
    private AppCoreManager mAppCoreManager;
    private AppCoreEventProvider mAppCoreEventProvider;
    private static final String DIALOG_TAG_AUTH_FAILED_ERROR =
            "DIALOG_TAG_AUTH_FAILED_ERROR";
    private CachedDialogListeners cachedDialogListeners;
    /**
     * Runs the auto-connect timeout; the same runnable instance must be used to remove it.
     */
    private Handler mHandler = new Handler();
    private boolean mAutoConnect;
    /**
     * 5 * 1000 = 5000 ms before an unanswered auto-connect attempt is cancelled.
     */
    private static final int AUTO_PAIRING_TIME_OUT = 5 * 1000;
    /**
     * Created only on the year "7"/"8" path; it stays null on the app-core path.
     */
    private MSF2016TVService msf2016TVService;

    protected PinPairingController(CompanionActivity activity, PinPairingUi ui) {
        super(activity, ui);
    }

/**-----------------  Default Service Callbacks --------------------------**/
	private Result<Service> serviceCallback = new Result<Service>() {

           @Override
           public void onError(com.samsung.multiscreen.Error error) {
        	   logger.entering(CLASS_NAME,"onError");
               logger.warning("Error!! Service.getByURI" + error);
 			 showErrorDialog(activity.getResources().getString(
						R.string.MAPP_SID_TV_NOT_ACCEPT_CONNECTION_TRY_AGAIN));
           }

           @Override
           public void onSuccess(Service service) {
        	   logger.entering(CLASS_NAME,"onSuccess");
        	   // Passes mCallBack so the remote-control connection reports back there; a false
        	   // return is treated as a failure at once and shows the error dialog.
        	   boolean res = MultiScreenController.getInstance().initializeMSFRemoteControl(mCallBack);
        	   logger.fine(CLASS_NAME + "initializeMSFRemoteControl returned " + res);
        	   if(!res){
        		   logger.warning("Failed to connect");
					showErrorDialog(activity.getResources().getString(
							R.string.MAPP_SID_TV_NOT_ACCEPT_CONNECTION_TRY_AGAIN));
        	   }
        	   logger.exiting(CLASS_NAME, "onSuccess");
           }
       };

	   
	   
  /**
   * Second stage of the MSF path; it dereferences msf2016TVService, so it is only reached on the
   * year "7"/"8" path.
   */
  Result<Client> mCallBack = new Result<Client>() {

       @Override
       public void onSuccess(Client client) {

       	logger.info(CLASS_NAME + " onSuccess ");

           msf2016TVService.onSuccess();
           
           /*
            * Store the connected service and device details.
            */
           CompanionApplication application=((CompanionApplication)activity.getApplication());
           // The service is handed to the application before the device details are saved and the
           // activity finishes, so it outlives this controller.
           application.setMSF2016TVService(msf2016TVService);
           CompanionSharedPreferences pref = new CompanionSharedPreferences(activity.getApplicationContext());
 		   pref.setEncryptionState(true);
		   pref.setDeviceUdn(mDeviceId);
		   pref.setDeviceIp(mDeviceIp);
		   pref.setDeviceName(mDeviceName);
		   pref.setDeviceModel(mDeviceModel);
		   pref.setDeviceYear(mDeviceYear);
           ((CompanionApplication)activity.getApplication()).checkExtraButtonRequest(activity.getApplicationContext());
           // When auto-connecting and the saved party-mode flag is true, the controller is told
           // directly; in every other case, including manual connection, party mode is requested
           // again through the application.
           if(mAutoConnect){
	           boolean isPartyMode = pref.getPartyModeSupport();
	           logger.info("mAutoConnect " +mAutoConnect +" partyModeSupport "+isPartyMode);
	           if(isPartyMode){
				//it's party mode compatible
	        	   MultiScreenController.getInstance().setPartyModeSupport(isPartyMode);
	           }else{
				((CompanionApplication)activity.getApplication()).checkPartyModeRequest(activity.getApplicationContext());
	           }
           }else{
        	   logger.info("mAutoConnect " +mAutoConnect);
        	   ((CompanionApplication)activity.getApplication()).checkPartyModeRequest(activity.getApplicationContext());
           }         
           // RESULT_OK tells the launching screen that pairing succeeded.
           activity.setResult(Activity.RESULT_OK);
           activity.finish();

       };

       @Override
       public void onError(com.samsung.multiscreen.Error error) {
       	
         	logger.warning(CLASS_NAME + " >> onError : " + error.getMessage());
         	if(MultiScreenController.getInstance().getRemoteControl() != null){
         		logger.warning("getRemoteControl != null");
         	}else{
         		logger.warning("initializeMSFRemoteControl failed!!! getRemoteControl returned null");
         	}
         	

            msf2016TVService.onError(error);
            // The service is reset before the dialog appears, so the user's next attempt starts
            // without it.
            MultiScreenController.getInstance().resetService();
   		     showErrorDialog(activity.getResources().getString(
						R.string.MAPP_SID_CONNECTION_FALIED_TRY_ALLOW_TV_SCREEN));
       }

   };


    @Override
    public void init(Bundle savedState) {
        // All extras may be null, but EXTRA_DEVICE_YEAR must be present because
        // mDeviceYear.equalsIgnoreCase throws a NullPointerException on null.
        mDeviceName = activity.getIntent().getStringExtra("EXTRA_DEVICE_NAME");
        mDeviceModel = activity.getIntent().getStringExtra("EXTRA_DEVICE_MODEL");
        mDeviceIp = activity.getIntent().getStringExtra("EXTRA_DEVICE_IP");
        mDeviceId = activity.getIntent().getStringExtra("EXTRA_DEVICE_ID");
        mDeviceYear = activity.getIntent().getStringExtra("EXTRA_DEVICE_YEAR");
        mAutoConnect = activity.getIntent().getBooleanExtra("EXTRA_AUTO_CONNECT", false);
       // 2016 TVs (DEVICE_2016_ORSAY "7", DEVICE_2016_TIZEN "8") connect through MSF, the others through the app core
       if(mDeviceYear.equalsIgnoreCase("8") || mDeviceYear.equalsIgnoreCase("7")){
		logger.entering(CLASS_NAME,
				"mDeviceYear > " + mDeviceYear );
		// The order matters: the URI and the callback are set before setService, so the lookup
		// result lands in serviceCallback.
		msf2016TVService = new MSF2016TVService();
		msf2016TVService.setAppCache(activity.getCompanionApplication()
				.getAppCache());
		MultiScreenController.getInstance().setServiceUri(mDeviceIp,
				activity.getApplicationContext());
		MultiScreenController.getInstance().setServiceCallback(
				serviceCallback);
		MultiScreenController.getInstance().setService();
   	}else{
           // The listener is subscribed before connectDevice so events raised by the connection
           // attempt are not missed.
           mAppCoreManager = (AppCoreManager)
                   activity.getApplication().getSystemService("com.samsung.companion.APP_CORE_MANAGER");
           mAppCoreEventProvider = mAppCoreManager.getAppCoreEventProvider();
           mAppCoreEventProvider.subscribeAppCoreEventListener(
                   mAppCoreEventListener);
           mAppCoreManager.connectDevice(mDeviceName,
                   mDeviceModel, mDeviceIp, mDeviceId);
       }
       // The timeout is removed on MSG_TV_CONNECT_SUCCESS and in onDestroy; the MSF success path
       // instead finishes the activity.
       if(mAutoConnect){
    	   mHandler.postDelayed(runnable, AUTO_PAIRING_TIME_OUT);
       }
       
       
       // The listener is stored under the same tag that showErrorDialog uses, so the error
       // dialog's buttons reach errorDialogClickListener.
       cachedDialogListeners = (CachedDialogListeners) activity
               .getSystemService("com.samsung.companion.COMPANION_CACHED_DIALOG_LISTENERS");
       cachedDialogListeners.putListener(DIALOG_TAG_AUTH_FAILED_ERROR,
               errorDialogClickListener);
   }

    @Override
    public void onStart() {
        isStarted = true;
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        isStarted = false;
        super.onSaveInstanceState(savedState);
    }

    /**
     * When the controller is not started, the message is dropped silently rather than queued.
     */
    private void showErrorDialog(String dialogTitile) {
        if (isStarted) {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.message(dialogTitile);
            dialog.positiveButton(R.string.COM_SID_OK);
            dialog.show(activity.getFragmentManager(),
                    DIALOG_TAG_AUTH_FAILED_ERROR);
        }
    }

    private AppCoreEventListener mAppCoreEventListener = new AppCoreEventListener() {

        // Maps the raw event to an RCEventID. Failure events set errorTitle, which is shown after
        // the switch, while success finishes the activity directly.
        @Override
        public void onEvent(int event, Object data) {
            String errorTitle = null;
            TvRemoconEventListener.RCEventID message = TvRemoconEventListener.RCEventID.getMSG(event);
            switch (message) {
                case MSG_AUTH_FAIL:
                     errorTitle = activity.getResources().getString(
                		R.string.MAPP_SID_TV_NOT_ACCEPT_CONNECTION_TRY_AGAIN);
                    break;
                case MSG_AUTH_DENY:
                     errorTitle = activity.getResources().getString(
                	    R.string.COM_SID_AUTHENTICATION_FAILED);
                    break;
               // The app-core path leaves party mode and the extra button unsupported, both in
               // preferences and on the controller, before starting the interactive connection.
               case MSG_TV_CONNECT_SUCCESS:
                   mHandler.removeCallbacks(runnable);
                   CompanionSharedPreferences pref = new CompanionSharedPreferences(activity.getApplicationContext());
 				   pref.setEncryptionState(true);
 				   pref.setDeviceUdn(mDeviceId);
 				   pref.setDeviceIp(mDeviceIp);
 				   pref.setDeviceName(mDeviceName);
 				   pref.setDeviceModel(mDeviceModel);
				   pref.setDeviceYear(mDeviceYear);
				   pref.setPartyModeSupport(false);
                   MultiScreenController.getInstance().setPartyModeSupport(false);
                   MultiScreenController.getInstance().setExtraButtonSupport(false);
            	   logger.info("DeviceYear " +mDeviceYear+ " DeviceModel "+mDeviceModel);
                   mAppCoreManager.connectInteractiveDevice();
                   activity.setResult(Activity.RESULT_OK);
                   activity.finish();
                   break;
                case MSG_APP_EXIT:
                    // This is a literal string, not a string resource, so it is not localized.
                    errorTitle = "Exit from TV";
                    break;
                default:
                    break;
            }
            // errorTitle stays null for MSG_TV_CONNECT_SUCCESS and for unlisted events, so no
            // dialog appears for them.
            if (isStarted && errorTitle != null) {
                showErrorDialog(errorTitle);
            }
        }
    };

    /**
     * The auto-connect timeout: it resets the MSF service even on the app-core path and reports
     * RESULT_CANCELED to the caller.
     */
    private Runnable runnable= new Runnable() {
        @Override
        public void run() {
    	    MultiScreenController.getInstance().resetService();
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    };

    /**
     * The positive button simply finishes the activity; the negative button behaves like the back
     * key.
     */
    private final View.OnClickListener errorDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.common_message_dialog_btn_positive:
                    activity.finish();
                    break;

                case R.id.common_message_dialog_btn_negative:
                    activity.onBackPressed();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStarted = false;
        // The service callback is cleared so a lookup that finishes late cannot reach this
        // destroyed controller.
        MultiScreenController.getInstance().setServiceCallback(null);
        mHandler.removeCallbacks(runnable);
        // The provider is non-null only on the app-core path, so the unsubscribe happens only
        // there.
        if(mAppCoreEventProvider != null)
            mAppCoreEventProvider.unSubscribeAppCoreEventListener(
                    mAppCoreEventListener);
    }
}
