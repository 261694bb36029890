/*
 * Shows the user's Frame TV art store membership and lets them start a free trial, renew or
 * cancel, while the checkout itself is finished on the TV. onCreate binds the views and then picks
 * one of three start paths from the "Subscription_Launch_Type" extra. showSubscriptionDetails
 * builds the title, description, button and feature lines from static helpers, and each helper
 * reads the FrameTVDataManager singleton again rather than keeping its own copy. A button press
 * sends a subscribe or unsubscribe command with a fresh random request id, and the shared callback
 * then swaps in a checkout screen and opens the remote 2 seconds later. Two local broadcast
 * receivers, registered in onCreate and removed in onDestroy, redraw the details when the TV
 * reports a finished checkout or asks for a UI update.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.subscription;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscription;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscriptionUser;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionResponse;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * FrameSubscriptionActivity deals with showing membership details.
 */
public class FrameSubscriptionActivity extends FrameTVBaseActivity implements View.OnClickListener {

    private static final String              SUBSCRIPTION_DURATION_HOURLY = "1H";
    private static final String              SUBSCRIPTION_DURATION_MONTHLY = "1M";
    private static final String              SUBSCRIPTION_DURATION_YEARLY = "1Y";

    private static final String              TAG                  = "SubscriptionActivity";
    /**
     * Assigned in onCreate and used by the instance methods; the static helpers below fetch the
     * singleton themselves, so they also work outside an activity instance.
     */
    private FrameTVDataManager               mDataMgr             = null;
    /**
     * Message types passed to showCheckoutonTV, each choosing which "complete the process on the
     * Frame" text appears on the checkout screen.
     */
    private static final int SHOW_CHECKOUT_MSG_SUBSCRIBE = 100;
    private static final int SHOW_CHECKOUT_MSG_UNSUBSCRIBE = 101;
    private static final int SHOW_CHECKOUT_MSG_LOGIN = 102;

    private static final int DAYS_IN_A_MONTH = 30;

   @Override
   protected void getFrameTVBroadcastMessage(String event, String message, String payLoad, Intent intent) {
       if (event.equalsIgnoreCase("sso_login_status_changed")) {
           // getBooleanExtra returns the primitive default false when the extra is absent, so a
           // login event without is_logged_in is handled as a logout.
           Boolean ssoLoginStatus = intent.getBooleanExtra("is_logged_in", false);

           if (ssoLoginStatus == null) {
               Log.e(TAG, "getFrameTVBroadcastMessage:sso_login_status_event : No is_logged_in sso_login_status_event");
               return;
           }

           Log.d(TAG, "getFrameTVBroadcastMessage:sso_login_status_event : sso_login_status_event, is_logged_in - " + ssoLoginStatus);

           if (!ssoLoginStatus) {
               Log.d(TAG, "getFrameTVBroadcastMessage : SSO Logged Off : Finishing Subscription Activity");
               finish();
               return;
           }
       } else {
           super.getFrameTVBroadcastMessage(event, message, payLoad, intent);
       }
   }


   /**
    * Registered for the "update_subscription_ui" action and reacts only to the
    * "update_subscription_ui_event" event. The status extra is only logged: the screen is redrawn
    * from the data manager whatever its value.
    */
   private BroadcastReceiver mUpdateUIBroadcastReceiver = new BroadcastReceiver() {

          @Override
          public void onReceive(Context context, Intent intent) {
              String event = intent.getStringExtra("event");
              if (event == null) {
                  Log.i(TAG, "mUpdateUIBroadcastReceiver:onReceive - event null");
                  return;
              }

              if (!event.equalsIgnoreCase("update_subscription_ui_event")) {
                  Log.e(TAG, "mUpdateUIBroadcastReceiver:onReceive - Not a  update_ui broadcast. igonre");
                  return;
              }

              boolean status = intent.getBooleanExtra("status", false);

              Log.d(TAG, "SubsActivityBroadcastReceiver: update_ui_event - Status : " + status);
              // View changes are posted with runOnUiThread so that showSubscriptionDetails touches
              // the views on the UI thread.
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  showSubscriptionDetails();
                }
               });
          }
    };

    /**
     * Registered for the shared "frame_tv_broadcast_event" action, which carries other events too,
     * so the event extra must equal "subscription_checkout_finished" before anything happens.
     */
    private BroadcastReceiver mSubsFinishedBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getStringExtra("event");
            if (event == null) {
                Log.i(TAG, "mSubsFinishedBroadcastReceiver:onReceive - event null");
                return;
            }

            if (!event.equalsIgnoreCase("subscription_checkout_finished")) {
                Log.e(TAG, "mSubsFinishedBroadcastReceiver:onReceive - Not a  subs_finished / update_ui broadcast. igonre");
                return;
            }

            final String subscriptionId = intent.getStringExtra("subscription_id");
            final String status = intent.getStringExtra("status");
            boolean success;

            Log.d(TAG, "SubsActivityBroadcastReceiver: subs_finished_event  - Subscription_Id : " + subscriptionId + " Status : " + status );

            // A missing status ends handling without a redraw. Any non-null status, including
            // values other than success, Fail or Cancel, falls through to the redraw below.
            if (status == null) {
                success = false;
                Log.i(TAG, "mSubsFinishedBroadcastReceiver:onReceive - Subs/Unsubs event -  Missing parameters");
                return;
            }

            if (status.equalsIgnoreCase("success")) {
                success = true;
            } else if (status.equalsIgnoreCase("Fail")) {
                success = false;
            } else if (status.equalsIgnoreCase("Cancel")) {
                success = false;
            }

            // The redraw reads the current state from the data manager rather than using the
            // status text, so the screen shows whatever membership data is stored at that moment.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSubscriptionDetails();
                }
           });

        }
    };

    /**
     * Both are created lazily by showRemoteAfterDelay and then reused, so
     * cancelShowRemoteAfterDelay can remove exactly the runnable that was posted.
     */
    Handler mHandler = null;
    Runnable mRunnable = null;

    private RelativeLayout mSubsFeaturesLayout = null;
    private RelativeLayout mSubsDetailsLayout = null;
    /**
     * Only one of this layout and mSubsDetailsLayout is visible at a time: showSubscriptionDetails
     * shows the details and showCheckoutonTV shows the checkout message.
     */
    private LinearLayout mCheckoutLayout = null;

    private TextView mSubsTitle = null;
    private TextView mSubsDesc = null;
    private Button mSubsButton = null;
    private final int FAB_BOTTOM_OFFSET                      = ResourceUtils
            .getDimension(R.dimen.dimen_40dp_h);

    /**
     * Chooses the action by comparing the button's current label with localized strings, so it
     * depends on showSubscriptionDetails having set one of these labels. For example, a label
     * equal to the renew text sends a subscribe command. The greyed "unsubscribed" label matches
     * none of them. If resource lookups fail, all three strings are empty, and an empty label then
     * matches the first branch.
     */
    private View.OnClickListener mSubsButtonListener = new View.OnClickListener() {

       public void onClick(View v) {
           String subscribeBtnText = ((Button) v).getText().toString();
           String startFreeTrial = getStringFromId(R.string.COM_TV_SID_FRAMETV_START_YOUR_FREE_TRIAL_UPPER);
           String cancelMembership = getStringFromId(R.string.COM_TV_SID_FRAMETV_CACEL_MY_MEMBRSHIP);
           String renewMembership = getStringFromId(R.string.MAPP_SID_FRAMETV_RENEW_MY_MEMBERSHIP);

           if (subscribeBtnText.equalsIgnoreCase(startFreeTrial) ||
                   subscribeBtnText.equalsIgnoreCase(renewMembership)) {
               sendSubscriptionCommandToTV(true);
           } else if (subscribeBtnText.equalsIgnoreCase(cancelMembership)) {
               showUnsubscribeAlertDialog();
           }
       }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.fab_remote:
            cancelShowRemoteAfterDelay();
            setFabVisibility(false);
            showRemote(getClass().getSimpleName());
            break;
        default:
            break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setFabVisibility(true);
        if (mDataMgr.isSubscriptionDataAvailable() && isSubscribed()) {
            String renewalDate = getSubscriptionRenewalDate();
            if (renewalDate == null || renewalDate.isEmpty()) {
                Log.d(TAG, "Renewal date is null. Refresh");
                refreshSubscriptionData();
            }
        }
    }

    /**
     * Returns without touching the views until subscription data is available. Any open or pending
     * remote is cleared first, so that coming back from the checkout screen does not pop the
     * remote over the details.
     */
    public void showSubscriptionDetails() {
        if (!mDataMgr.isSubscriptionDataAvailable()) {
            return;
        }
        Log.d(TAG, "showSubscriptionDetails");

        if (showingRemoteFragment) {
            hideRemote(false);
        }
        cancelShowRemoteAfterDelay();

        mCheckoutLayout.setVisibility(View.GONE);
        mSubsDetailsLayout.setVisibility(View.VISIBLE);

        mSubsTitle.setText(getSubscriptionTitle());

        mSubsDesc.setText(getSubscriptionDescription());

        mSubsButton.setVisibility(View.VISIBLE);

        // There are three states, checked in this order. Subscribed shows cancel, or a disabled
        // "unsubscribed" label once the membership is cancelled. A free trial on offer shows start
        // trial together with the description. Anything else shows renew.
        if (isSubscribed()) {
           if (isCancelled()) {
               mSubsButton.setText(getStringFromId(R.string.COM_TV_SID_PAYMENT_UNSBSSCRIBED));
               mSubsButton.setEnabled(false);
               // A subscription that is already cancelled gets a disabled button at 25% opacity,
               // so it cannot be pressed again.
               mSubsButton.setAlpha(0.25f);
           } else {
               mSubsButton.setText(getStringFromId(R.string.COM_TV_SID_FRAMETV_CACEL_MY_MEMBRSHIP));
               mSubsButton.setEnabled(true);
               mSubsButton.setAlpha(1f);
           }
           mSubsDesc.setVisibility(View.INVISIBLE);
           // The title is centered in its parent whenever the description is hidden, and the rule
           // is removed when the description is visible. This keeps the title from sitting above
           // an empty gap.
           addOrRemoveProperty(mSubsTitle, RelativeLayout.CENTER_IN_PARENT, true);

        } else if (isFreeTrialAvailable()) {
            mSubsButton.setText(getStringFromId(R.string.COM_TV_SID_FRAMETV_START_YOUR_FREE_TRIAL_UPPER));
            mSubsDesc.setVisibility(View.VISIBLE);
            addOrRemoveProperty(mSubsTitle, RelativeLayout.CENTER_IN_PARENT, false);
        } else {
            mSubsButton.setText(getStringFromId(R.string.MAPP_SID_FRAMETV_RENEW_MY_MEMBERSHIP));
            mSubsDesc.setVisibility(View.INVISIBLE);
            addOrRemoveProperty(mSubsTitle, RelativeLayout.CENTER_IN_PARENT, true);
        }
        // The feature lines are filled last, using the same state checks as the button.
        setSubscriptionFeatures();
    }



    /**
     * Replaces the details and button with the checkout layout. An unknown message type leaves the
     * message view's earlier text in place.
     */
    public void showCheckoutonTV(int checkoutMsg) {

       mSubsDetailsLayout.setVisibility(View.GONE);
       mSubsButton.setVisibility(View.GONE);

       mCheckoutLayout.setVisibility(View.VISIBLE);

       TextView checkoutMsgTextView = (TextView)findViewById(R.id.subs_checkout_message);

       if (checkoutMsg == SHOW_CHECKOUT_MSG_SUBSCRIBE) {
           checkoutMsgTextView.setText(getStringFromId(R.string.MAPP_SID_FRAMETV_COMPLETE_THE_MEMBERSHIP_PROCESS_ON_THE_FRAME));
       } else if (checkoutMsg == SHOW_CHECKOUT_MSG_UNSUBSCRIBE) {
           checkoutMsgTextView.setText(getStringFromId(R.string.MAPP_SID_FRAMETV_COMPLETE_THE_CANCELLATION_PROCESS_ON_THE_FRAME));
       } else if (checkoutMsg == SHOW_CHECKOUT_MSG_LOGIN) {
           checkoutMsgTextView.setText(getStringFromId(R.string.MAPP_SID_FRAMETV_COMPLETE_THE_LOGIN_PROCESS_ON_THE_FRAME));
       }

       // The delayed remote is cancelled by showSubscriptionDetails or by a tap on the remote
       // button if either happens within these 2000 ms.
       showRemoteAfterDelay(2000); // Show Remote after 2 sec delay.
    }

    /**
     * The runnable opens the remote only when the remote container exists and is not already on
     * screen. A second call before the first post runs queues the same runnable twice, and the
     * isShown check keeps that from opening the remote twice. new Handler() binds to the calling
     * thread's Looper, and the callers here run on the UI thread.
     */
    private void showRemoteAfterDelay(int delay) {
       if (mRunnable == null) {
           mRunnable = new Runnable() {
               @Override
               public void run() {
                   if (mRemoteFragmentLayout != null ) {
                       if (!mRemoteFragmentLayout.isShown()) {
                           setFabVisibility(false);
                           showRemote(null);
                       }
                   }
               }
           };
       }

       if (mHandler == null) {
           mHandler = new Handler();
       }

       mHandler.postDelayed(mRunnable, delay);
    }
    /**
     * Removes every pending post of mRunnable. It does nothing if no delay was ever scheduled.
     */
    private void cancelShowRemoteAfterDelay() {
       if (mHandler != null && mRunnable != null) {
           mHandler.removeCallbacks(mRunnable);
       }
    }

    /**
     * Shows an OK-only alert telling the user that a checkout is already running on the TV.
     */
    private void showCheckoutInProgressAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog;
        builder.setMessage(getStringFromId(R.string.MAPP_SID_FRAMETV_CHECKOUT_IS_IN_PROGRESS_AGAIN_LATER));
        builder.setPositiveButton(getStringFromId(R.string.COM_SID_OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        // The message view is looked up and centered only after show(), when the dialog has built
        // its views.
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }

    /**
     * Asks for confirmation before cancelling: Continue sends the unsubscribe command, and Cancel
     * only dismisses the dialog.
     */
    private void showUnsubscribeAlertDialog() {
        String subscriptionTitle = getStringFromId(R.string.MAPP_SID_FRAMETV_CANCELLATION);
        String subsDesc = getStringFromId(R.string.MAPP_SID_FRAMETV_CANCEL_YOUR_MEMBERSHIP);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(subscriptionTitle);
        builder.setMessage(subsDesc);
        String okText = getStringFromId(R.string.COM_MIS_BUTTON_CONTINUE_P);
        String cancelText = getStringFromId(R.string.COM_SID_CANCEL);

        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendSubscriptionCommandToTV(false);
            }
        });

        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are bound before the launch type is read, because each of the three start
        // paths writes to them at once.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frametv_subscription_activity_layout);
        // Sets the remote container fields that the delayed-remote runnable checks before calling
        // showRemote.
        mRemoteFragmentLayout = findViewById(R.id.remote_fragment);
        mRemote = (RelativeLayout) mRemoteFragmentLayout.findViewById(R.id.rc_remote_layout);
        mDataMgr = FrameTVDataManager.getInstance();
        mFABRemote.setVisibility(View.VISIBLE);

        findViewById(R.id.subs_activity_hdr_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.subs_activity_back_to_eden)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendResultToFrameTVActivity(true);
                    }
                });

        mCheckoutLayout = (LinearLayout) findViewById(R.id.frametv_subscripton_checkout_layout);

        mSubsTitle = (TextView) findViewById(R.id.subs_title);
        mSubsDesc = (TextView) findViewById(R.id.subs_description);

        mSubsButton = (Button) findViewById(R.id.btn_subscribe);
        mSubsButton.setOnClickListener(mSubsButtonListener);

        mSubsDetailsLayout = (RelativeLayout) findViewById(R.id.store_membership_layout);
        mSubsFeaturesLayout = (RelativeLayout) findViewById(R.id.subs_features_list);


        // The value 10 shows the details, 20 starts a subscribe checkout straight away, and 30
        // starts the SSO login flow. Any other value, including the default -1, leaves the details
        // empty until a broadcast triggers a redraw.
        int subsLaunchType = getIntent().getIntExtra("Subscription_Launch_Type", -1);

        if (subsLaunchType == 10) {
            Log.d(TAG, "onCreate:Launch Type : SUBSCRIPTION_DETAILS");
            showSubscriptionDetails();
        } else if (subsLaunchType == 20) {
            Log.d(TAG, "onCreate:Launch Type : SUBSCRIPTION_CHECKOUT");
            sendSubscriptionCommandToTV(true);
        } else if (subsLaunchType == 30) {
            Log.d(TAG, "onCreate.Launc Type : SUBSCRIPTION_SSO_LOGIN");
            showCheckoutonTV(SHOW_CHECKOUT_MSG_LOGIN);
            // The login path shows the login message and then sends an unsubscribe command with a
            // random request id. Unlike sendSubscriptionCommandToTV, it sends this without
            // checking the subscription state first.
            sendDummyUnsubscribeCmdToTV();
        }

        // Both receivers are registered on the application context through LocalBroadcastManager,
        // and onDestroy must unregister the same instances to keep them from outliving the
        // activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mSubsFinishedBroadcastReceiver,
                    new IntentFilter("frame_tv_broadcast_event"));

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mUpdateUIBroadcastReceiver,
                new IntentFilter("update_subscription_ui"));


    }

    @Override
    protected void onDestroy() {


        // Unregisters both receivers before super.onDestroy, so no broadcast can reach this
        // activity's views once it is being torn down.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mUpdateUIBroadcastReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSubsFinishedBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void resetFields() {

    }


    /**
     * Returns result code 100 with the "eden request key" flag and this class's simple name as
     * "OriginActivity", then finishes so the caller receives the result. The only caller, the
     * back-to-eden view, passes true.
     */
    private void sendResultToFrameTVActivity(boolean fromFrameTV) {
        Log.d("FrameSubscriptionActivity", "sendResultToFrameTVActivity : 100");
        Intent returnIntent = new Intent();
        returnIntent.putExtra("eden request key", fromFrameTV);
        returnIntent.putExtra("OriginActivity" , this.getClass().getSimpleName());
        setResult(100, returnIntent);
        finish();
    }

    /**
     * Missing data reads as not subscribed: a null manager or a null user record returns false.
     * isFreeTrialAvailable and isCancelled below follow the same pattern.
     */
    public static boolean isSubscribed() {
        FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();
        if (dataMgr == null) {
            Log.e(TAG, "isSubscribed - data manager null");
            return false;
        }

       FrameSubscriptionUser userSubs = dataMgr.getFrameSubscriptionUser();

       if (userSubs == null) {
          Log.e(TAG, "isSubscribed : userSubsDetails null");
          return false;
       }

       return userSubs.isSubscribed();
    }

    public static boolean isFreeTrialAvailable() {
        FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();
        if (dataMgr == null) {
            Log.e(TAG, "isFreeTrialAvailable - data manager null");
            return false;
        }


       FrameSubscriptionUser userSubs = dataMgr.getFrameSubscriptionUser();

       if (userSubs == null) {
          Log.e(TAG, "isFreeTrialAvailable : userSubsDetails null");
          return false;
       }

       return userSubs.isFreeTrialAvailable();
    }

    public static boolean isCancelled() {
        FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();
        if (dataMgr == null) {
            Log.e(TAG, "isCancelled - data manager null");
            return false;
        }

       FrameSubscriptionUser userSubs = dataMgr.getFrameSubscriptionUser();

       if (userSubs == null) {
          Log.e(TAG, "isCancelled : userSubsDetails null");
          return false;
       }

       return userSubs.isCancelled();
    }


    /**
     * Resolves the text through the static getActivity() and returns "" when any exception is
     * thrown. Callers can therefore receive empty labels, and String.format then fills an empty
     * pattern.
     */
    private static String getStringFromId(int id) {
       try {
           return getActivity().getApplicationContext().getResources().getString(id);
       } catch (Exception e) {
          return "";
       }
    }

    /**
     * Uses the same priority as showSubscriptionDetails: being subscribed wins over an available
     * free trial, and renew is the fallback.
     */
    public static String getSubscriptionTitle() {
       String title = "";

       if (isSubscribed()) {
           title = getStringFromId(R.string.COM_TV_SID_FRAMETV_ART_STORE_MEMBERSHIP);
       } else if (isFreeTrialAvailable()) {
           title = getStringFromId(R.string.MAPP_SID_FRAMETV_BUILD_YOUR_PERSONAL_ART_COLLECTION);
       } else {
          title =  getStringFromId(R.string.COM_TV_SID_FRAMETV_ENJOY_MORE_ARTWORKS_RENEW);
       }

       return title;
    }

    /**
     * Returns true only when the user is subscribed and the user record's id equals, ignoring
     * case, the id of the first plan whose free trial duration is not "0". For example, a user id
     * "A" and a trial plan id "a" count as being under the free trial. Every missing lookup
     * returns false.
     */
    public static boolean isUnderFreeTrial() {
        boolean freeTrial = false;

        if (isSubscribed()) {
            FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();
            if (dataMgr == null) {
                Log.e(TAG, "isUnderFreeTrial - data manager null");
                return false;
            }

            FrameSubscriptionUser userSubs = dataMgr.getFrameSubscriptionUser();

            if (userSubs == null) {
                Log.e(TAG, "isUnderFreeTrial : userSubsDetails null");
                return false;
            }

            FrameSubscription trialSubs = getFreeTrialSubscriptionEntry();

            if (trialSubs == null) {
                Log.e(TAG, "isUnderFreeTrial : free_trial_subscription entry null");
                return false;
            }

            String freeTrialId = trialSubs.getId();
            String membershipId = userSubs.getId();

            if (membershipId.equalsIgnoreCase(freeTrialId)) {
                freeTrial = true;
            }
        }

        return freeTrial;
    }

    /**
     * Produces non-empty text only in the state of not subscribed with a free trial available,
     * which is the one state where showSubscriptionDetails makes the description visible.
     */
    public static String getSubscriptionDescription() {
        String desc = "";

        if (!isSubscribed() && isFreeTrialAvailable()) {
            desc = getStringFromId(R.string.MAPP_SID_FRAMETV_GET_ONGOING_ACCESS_TO_HUNDREDS_OF_ART_PIECES_WITH_THE_ART_STORE_MEMBERSHIP);
        }

        return desc;
    }


    /**
     * When subscribed, the price comes from the user record. Otherwise it comes from the trial
     * plan if one is offered, or else from the regular plan. Currency and price are joined with no
     * separator, so "$" and "4.99" give "$4.99". Any failed lookup returns "".
     */
    public static String getSubscriptionPrice() {
        String price = "";
        FrameSubscription subs = null;
        if (isSubscribed()) {
            FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();

            if (dataMgr == null) {
                Log.e(TAG, "getSubscriptionPrice - data manager null");
                return "";
            }

            FrameSubscriptionUser userSubscription =  dataMgr.getFrameSubscriptionUser();

            if (userSubscription == null) {
                Log.e(TAG, "getSubscriptionPrice : userSubscription is null");
                return "";
            }

            price = userSubscription.getDisplay_currency() + userSubscription.getDisplay_price();
            return price;
        } else {
            if (isFreeTrialAvailable()) {
                subs = getFreeTrialSubscriptionEntry();
            } else {
                // Show price for no membership
                subs = getRegularSubscriptionEntry();
            }
        }

        if (subs == null) {
            Log.e(TAG, "getSubscriptionPrice : subs null");
            return "";
        }

        price = subs.getDisplay_currency() + subs.getDisplay_price();
        return price;
    }

    /**
     * Reads the trial duration from the same entry that getFreeTrialSubscriptionEntry selects, and
     * it is formatted into the free-trial feature line.
     */
    public static String getFreeTrialDuration() {
        FrameSubscription trialEntry = getFreeTrialSubscriptionEntry();

        return trialEntry.getFreeTrialDuration();
    }

    /**
     * Picks the first plan in list order whose free trial duration is anything other than "0".
     * When several plans qualify, the list order decides. An empty list, a null list or a null
     * manager gives null.
     */
    private static FrameSubscription getFreeTrialSubscriptionEntry() {
        FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();

        if (dataMgr == null) {
            Log.e(TAG, "getFreeTrialSubscriptionEntry - data manager null");
            return null;
        }

        List<FrameSubscription> subsList = dataMgr.getFrameSubscriptions();
        if (subsList == null) {
            Log.e(TAG, "getFreeTrialSubscriptionEntry : subs_list is null");
            return null;
        }

        for (FrameSubscription sub : subsList) {
            String freeTrialDuration = sub.getFreeTrialDuration();
            if (!(freeTrialDuration.equalsIgnoreCase("0"))) {
                return sub;
            }
        }
        Log.e(TAG, "getFreeTrialSubscriptionEntry - not found");
        return null;
    }

    /**
     * The counterpart of the trial lookup: picks the first plan whose free trial duration is
     * exactly "0", or returns null when there is none.
     */
    private static FrameSubscription getRegularSubscriptionEntry() {
        FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();

        if (dataMgr == null) {
            Log.e(TAG, "getRegularSubscriptionEntry - data manager null");
            return null;
        }

        List<FrameSubscription> subsList = dataMgr.getFrameSubscriptions();
        if (subsList == null) {
            Log.e(TAG, "getRegularSubscriptionEntry : subs_list is null");
            return null;
        }

        for (FrameSubscription sub : subsList) {
            if (sub.getFreeTrialDuration().equalsIgnoreCase("0")) {
                return sub;
            }
        }
        Log.e(TAG, "getRegularSubscriptionEntry :  not found");
        return null;
    }

    /**
     * Returns "" when the user is not subscribed, when the date is missing and when it fails to
     * parse, so callers cannot tell these cases apart.
     */
    public static String getSubscriptionRenewalDate() {
        String renewalDate = "";

        if (isSubscribed()) {
            FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();

            if (dataMgr == null) {
                Log.e(TAG, "getSubscriptionRenewalDate - data manager null");
                return "";
            }

            FrameSubscriptionUser userSubscription =  dataMgr.getFrameSubscriptionUser();

            if (userSubscription == null) {
                Log.e(TAG, "getSubscriptionRenewalDate - userSubscription is null");
                return "";
            }

            renewalDate = userSubscription.getRenewalDate();

            if (renewalDate == null || renewalDate.isEmpty()) {
                Log.e(TAG, "getSubscriptionRenewalDate : renewal_date null");
                return "";
            }

            try {
                // Cuts the value at the first dot, so a value shaped like yyyy-MM-dd hh:mm:ss.SSS
                // keeps only its part up to the seconds. A value with no dot is kept whole, and a
                // value made only of dots throws, which the catch turns into "".
                StringTokenizer tokenizer = new StringTokenizer(renewalDate, ".");
                renewalDate = tokenizer.nextToken();
                Log.e(TAG, "Trimmed Renewal Date : " + renewalDate);
                DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                Date date = inputFormat.parse(renewalDate);
                // The input is parsed with a fixed US-locale pattern but printed in the device's
                // default locale and default date style.
                return DateFormat.getDateInstance().format(date);
            } catch (Exception e) {
                Log.e(TAG, "getSubscriptionRenewalDate : Invalid renewal Date - " + renewalDate);
                return "";
            }
        }
        return renewalDate;
    }

    /**
     * Sends an unsubscribe command with a fresh request id whatever the subscription state is, and
     * its response is handled by the same callback as real commands.
     */
    private void sendDummyUnsubscribeCmdToTV() {
       String reqId = Utils.getRandomUUID();

       unsubscribe(reqId, subsUnsubsCommandCallback);
    }


    /**
     * Subscribing is refused when the user is already subscribed. It uses the trial plan when one
     * is offered, otherwise the regular plan, and requires that plan to have a non-empty id.
     * Unsubscribing is refused when the user is not subscribed. This method changes no views; the
     * UI changes in subsUnsubsCommandCallback.
     */
    private void sendSubscriptionCommandToTV(boolean subscribe) {
       if (subscribe) {
          if (isSubscribed()) {
              Log.e(TAG, "sendSubscriptionCommandToTV : Already subscribed");
              return;
          }

          FrameSubscription subscriptionEntry = null;

          if (isFreeTrialAvailable()) {
              subscriptionEntry = getFreeTrialSubscriptionEntry();
          } else {
              subscriptionEntry = getRegularSubscriptionEntry();
          }

          if (subscriptionEntry == null) {
              Log.e(TAG, "sendSubscriptionCommandToTV : subscripiton null");
              return;
          }

          String subscriptionId = subscriptionEntry.getId();

          if (subscriptionId == null || subscriptionId.isEmpty()) {
              Log.e(TAG, "sendSubscriptionCommandToTV : subscription_id null");
              return;
          }

          // Each command gets its own random request id, and all commands share one response
          // callback.
          String reqId = Utils.getRandomUUID();

          Log.d(TAG,  "sendSubscriptionCommandToTV : sending subscribe command");
          subscribe (reqId, subscriptionId, subsUnsubsCommandCallback);

       } else {
          if (!isSubscribed()) {
              Log.e(TAG, "sendSubscriptionCommandToTV : Already unsubscribed");
              return;
          }

          String reqId = Utils.getRandomUUID();

          Log.d(TAG,  "sendSubscriptionCommandToTV : sending unsubscribe command");

          unsubscribe(reqId, subsUnsubsCommandCallback);
       }
    }

    /**
     * Hides any progress dialog before looking at the event, so even a null or unexpected event
     * clears it. A "subscribe_requested" or "unsubscribe_requested" event switches to the matching
     * checkout message. checkoutMsgType is final so the posted Runnable can capture it.
     */
    FrameSubscriptionResponse subsUnsubsCommandCallback = new FrameSubscriptionResponse() {

       @Override
       public void onResponse(String req, String event, List<FrameSubscription> entriesList, String message) {
           Log.d(TAG, "subsUnsubsCommandCallback:onResponse Event : " + event + " Status : " + message);
           final int checkoutMsgType;

           if (isProgressDiaglogShown()) {
               hideProgressDiaglog();
           }

           if (event == null) {
              Log.e(TAG, "subsUnsubsCommandCallback:onResponse Event null");
              return;
           }

           if (event.equalsIgnoreCase("subscribe_requested")) {
               checkoutMsgType = SHOW_CHECKOUT_MSG_SUBSCRIBE;
           } else if (event.equalsIgnoreCase("unsubscribe_requested")) {
               checkoutMsgType = SHOW_CHECKOUT_MSG_UNSUBSCRIBE;
           } else {
              Log.e(TAG, "subsUnsubsCommandCallback:onResponse - Unexpected response");
              return;
           }

              runOnUiThread(new Runnable() {
              @Override
              public void run() {
                      showCheckoutonTV(checkoutMsgType);
               }
              });
       }

       @Override
       public void onError(String req, String event, String message) {
          Log.d(TAG, "subsUnsubsCommandCallback:onError Event : " + event + " Message : " + message);

          if (isProgressDiaglogShown()) {
              hideProgressDiaglog();
          }
          if (event == null) {
             Log.e(TAG, "subsUnsubsCommandCallback:onError - Invalid parameters");
             return;
          }

          boolean isSubscribeEvent = event.equalsIgnoreCase("subscribe");
          boolean isUnsubscribeEvent = event.equalsIgnoreCase("unsubscribe");
          boolean isSubscribeRequestEvent = event.equalsIgnoreCase("subscribe_requested");
          boolean isUnsubscribeRequestEvent = event.equalsIgnoreCase("unsubscribe_requested");

          if (!(isSubscribeEvent ||  isUnsubscribeEvent || isSubscribeRequestEvent || isUnsubscribeRequestEvent)) {
             Log.e(TAG, "subsUnsubsCommandCallback:onError - Unexpected response");
             return;
          }

          boolean showCheckoutInProgress = false;
          boolean showLoginToFrame = false;

          if ((isSubscribeEvent || isUnsubscribeEvent) && message != null) {
               showCheckoutInProgress = message.equalsIgnoreCase("Checkout in progress");
               showLoginToFrame = message.equalsIgnoreCase("SSO Login Required");

               if (showCheckoutInProgress) {
                   showCheckoutInProgressAlertDialog();
               }
          }

          // A required SSO login keeps the current screen unchanged
          if (!showLoginToFrame) {
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     showSubscriptionDetails();
                  }
              });
          }
       }
    };

    public void setSubscriptionFeatures() {


       TextView subFeature1 = (TextView) mSubsFeaturesLayout.findViewById(R.id.subs_feature_1_text);
       TextView subFeature2 = (TextView) mSubsFeaturesLayout.findViewById(R.id.subs_feature_2_text);
       TextView subFeature3 = (TextView) mSubsFeaturesLayout.findViewById(R.id.subs_feature_3_text);

       String cost = getSubscriptionPrice();

       if (isSubscribed()) {
           String renewalDate = getSubscriptionRenewalDate();

           if (renewalDate == null || renewalDate.isEmpty()) {
               subFeature1.setText(getStringFromId(R.string.MAPP_SID_FRAMETV_PROCESSING_YOUR_MEMBERSHIP));
           } else {
               subFeature1.setText(String.format(getStringFromId(R.string.MAPP_SID_FRAMETV_MIX_MEMBERSHIP_WILL_RENEW_ON), renewalDate));
           }
           subFeature1.setTypeface(subFeature1.getTypeface(), Typeface.BOLD);

           subFeature2.setText(getStringFromId(R.string.MAPP_SID_FRAMETV_ACCESS_TO_HUNDRED_OF_ART_PIECES));

           subFeature3.setText(String.format(getStringFromId(R.string.COM_TV_SID_FRAMETV_MIX_JST_MONTH), cost));
       } else {
           if (isFreeTrialAvailable()) {
               subFeature1.setText(getStringFromId(R.string.COM_TV_SID_FRAMETV_CREATE_COLLECTION_PERSONAL_STYLE));
               subFeature2.setText(getStringFromId(R.string.MAPP_SID_FRAMETV_CHANGE_THE_ARTWORK_DISPLAYED_ON_THE_FRAME_WHENEVER));
               subFeature3.setText(String.format(getString(R.string.MAPP_SID_FRAMETV_GET_MIX_DAYS_FREE_WITH_NO_COMMITMENT_PAY_JUST_MONTH_THEREAFTER), getFreeTrialDuration(), cost));
           } else {
               subFeature1.setText(String.format(getStringFromId(R.string.COM_TV_SID_FRAMETV_MIX_MEMBERSHIP_MONTH_AFTER), cost));
               subFeature2.setText(getStringFromId(R.string.COM_TV_SID_FRAMETV_GET_ONGOING_ACCESS_HUMBRES_ART_KR_MOBILE));
               subFeature3.setText(getStringFromId(R.string.MAPP_SID_FRAMETV_BUILD_YOUR_PERSONAL_ART_COLLECTION));
           }
           subFeature1.setTypeface(subFeature1.getTypeface(), Typeface.NORMAL);
       }
    }

    /**
     * The view's layout params are cast to RelativeLayout.LayoutParams, so the view must be a
     * child of a RelativeLayout. Setting the params back on the view triggers a new layout with
     * the changed rule. removeRule needs API level 17 or later.
     */
    private void addOrRemoveProperty(View v, int rule, boolean add) {
       RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
       if(add) {
           params.addRule(rule);
       }else {
           params.removeRule(rule);
       }
        v.setLayoutParams(params);
    }


   @Override
   protected View.OnClickListener provideOnClickListener() {
       return this;
   }
}
