/*
 * Shared base for the app's TV-control screens. It keeps a static list of live instances, newest
 * first, and listens for Frame TV local broadcasts. It tracks foreground and background by pairing
 * onPause with a 2000 ms timer and onResume with a check, disconnecting in the background and
 * reconnecting on return when the Wi-Fi SSID is unchanged. It forwards hardware volume keys and TV
 * keyboard events to the TV or to a text input screen, and shows the progress, image-set,
 * power-off and device-select dialogs. State is shared through static fields and
 * SmartViewApplication flags, so onResume must read wasInBackground before
 * stopActivityTransitionTimer clears it.
 */
package com.samsung.multiscreen.msf20.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.RemoteControl.InputType;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.fragments.DeviceSelectFragment;
import com.samsung.multiscreen.msf20.fragments.RemoteFragment;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResultHandler;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.db.FrameToPhoneMapHelper;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVDialogFragment;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.kpi.SmartViewConstants;
import com.samsung.multiscreen.msf20.multimedia.EdenForegroundService;
import com.samsung.multiscreen.msf20.multimedia.queue.DirectCallMessage;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.connection.BaseConnectionManager;
import com.samsung.multiscreen.msf20.multiscreen.connection.ConnectionListener;
import com.samsung.multiscreen.msf20.multiscreen.connection.IConnectionManager;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.discovery.DiscoveryEventListener;
import com.samsung.multiscreen.msf20.multiscreen.discovery.DiscoveryManager;
import com.samsung.multiscreen.msf20.multiscreen.discovery.IDiscoveryManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.CommandInfo;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.Event;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.KeyOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.RCKey;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RemoteControlEventHelper;
import com.samsung.multiscreen.msf20.receivers.WifiReceiver;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.FabFactory;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.remotecontrol.RemoteEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract base; subclasses customise it through the overridable hooks getFabInfo,
 * getOnClickListener, getFrameTVBroadcastMessage, handleFrameResult, onConnectionEvent,
 * onDiscoveryUpdate, wifiStateChanged and handleDirectCall, most of which are empty or return null
 * here.
 */
public abstract class BaseActivity extends AppCompatActivity implements ConnectionListener, DiscoveryEventListener,
        FrameTVResultHandler.FrameTVResultListener {

    /**
     * In seconds; handleDisconnectionFromTV multiplies it by 1000, so a device stays POWERING_DOWN
     * for 32000 ms before it can be moved to STANDBY.
     */
    private static final long POWER_DOWN_TIMEOUT = 30 + 2;
    /**
     * Milliseconds between starting the discovery thread and adding the device select fragment in
     * showDeviceSelectScreen.
     */
    protected final int DELAY_AFTER_START_BLESCAN = 10;
    /**
     * Fragment tag for the image-set dialog added in showSetImageDialog.
     */
    protected final String DIALOG_BROAD_CAST_TAG = "broadcast_dialog";
    /**
     * Static and shared by every instance; keyboard events from the TV are forwarded to it only
     * when it is non-null.
     */
    protected static TextInputActivity.ITextInput textInput;
    /**
     * Milliseconds before a long-press volume PRESS is sent; a key up within this time removes the
     * pending send.
     */
    private static final int SEND_EVENT_DELAY = 250;
    /**
     * The SSID poll started from onResume repeats the MESSAGE_SSID_CHECK message at this interval
     * while no Wi-Fi name is available.
     */
    private static final int SSID_CHECK_DELAY = 1000;
    private static final int MESSAGE_SSID_CHECK = 110;
    /**
     * Milliseconds to wait after starting TextInputActivity before pushing keyboard data to
     * textInput.
     */
    private static final int DELAY_IN_SYNC_IME = 200;
    private static String TAG = BaseActivity.class.getSimpleName();
    /**
     * onResume sets the counter to 1 and each empty-SSID poll increments it before comparing, so
     * the counts 2 to 5 reschedule and the fifth empty poll (count 6) declares the device
     * disconnected, about five seconds after the first poll.
     */
    private static final int WIFI_CONNECTION_CHECK_MAX_LIMIT = 5;
    /**
     * Static: set to true by the transition timer task once the app has stayed in the background,
     * and cleared by stopActivityTransitionTimer.
     */
    public static boolean wasInBackground;
    /**
     * Index 0 is the most recently created live instance; getActivity returns that entry and
     * onDestroy removes the instance.
     */
    private static List<BaseActivity> mActivitiesList = new ArrayList<BaseActivity>();

    /**
     * Static across instances; an image_selected broadcast is re-sent to the TV only when its id
     * differs from this value. selectImageToTVWrapper resets it to "" so that the next broadcast,
     * even for the same id, passes the check.
     */
    protected static String mLastSetContentId = "";
    public ProgressDialog mProgressDialog;
    /**
     * When false, hideSetImageDialog also clears the full-screen window flag.
     */
    public boolean showingRemoteFragment;
    static final int REQUEST_CODE_SETTINGS = 100;
    static final int REQUEST_CODE_LOCATION_PERMISSION = 101;
    /**
     * False while a delayed long-press send is pending; a key up sets it back to true, and single
     * volume presses are sent only while it is true.
     */
    private boolean singleEventSend = true;
    public static String LAUNCH_MAIN_ACTIVITY_CONNECT_TV = "LAUNCH_MAIN_ACTIVITY_CONNECT_TV";
    protected AlertDialog alertDialog;
    protected BaseConnectionManager connectionManager;
    protected DeviceManager deviceManager;
    protected DiscoveryManager discoveryManager;

    /**
     * Set when this class starts TextInputActivity and cleared on HIDE_KEYBOARD, so repeated SHOW
     * or SYNC events do not start the activity again.
     */
    protected static AtomicBoolean mTextInputActivity = new AtomicBoolean(false);
    /**
     * Holds the last scheduled long-press send so that a key up can remove it from mHandler.
     */
    private Runnable mRunnable;
    private boolean remoteAnimationOn = false;
    protected boolean deviceSelectScreenShown = true;
    protected DeviceSelectFragment deviceSelectFragment;
    /**
     * Counts empty-SSID polls; see WIFI_CONNECTION_CHECK_MAX_LIMIT.
     */
    private int wifiConnectionCheckCount = 0;
    protected boolean isDisconnected;
    protected AnalyticsManager analyticsManager;
    protected EdenDataManager edenDataManager;
    protected boolean mIsFrameUIShown;
    protected BroadcastReceiver mFrameTVBroadcastReceiver;
    protected FrameTVDialogFragment mFrameTVBroadcastDialogFragment;
    /**
     * mIsForeground is true between onResume and onPause; image_selected broadcasts are re-sent to
     * the TV only by an instance for which it is true.
     */
    protected boolean isSavedInstance, mIsForeground;
    /**
     * Text shown in the spinner dialog; hideProgressDiaglog resets it to "", so a caller must set
     * it before every showProgressDiaglog.
     */
    protected String mProgressDialogContent = "";
    /**
     * Loaded from preferences in onResume and compared with the current Wi-Fi name there and in
     * the SSID poll.
     */
    private String lastConnectedSSID;
    /**
     * Single-threaded, so reconnection attempts run one at a time and off the UI thread.
     */
    private ExecutorService mConnectionService = Executors.newSingleThreadExecutor();
    /**
     * Future of the last submitted ConnectionTask; it is cancelled before each new submission and
     * in onDestroy.
     */
    public Future<?> mConnectionRunnable;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    /**
     * If no activity resumes within this many milliseconds after a pause, the app is treated as
     * being in the background and disconnects.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    /**
     * onResume and the transition timer task both synchronize on this lock, so setting the
     * foreground flag and the task's check-then-disconnect do not interleave.
     */
    private Object mSyncConnectionAndDisconnection = new Object();
    /**
     * True after a non-password SHOW_KEYBOARD; SYNC_KEYBOARD events are ignored while it is false.
     */
    private boolean syncTextEnabled = false;
    /**
     * Created in onCreate, so delayed keyboard sync posts run on the main thread.
     */
    private Handler mTextInputActivityHandler;
    public final String INPUT_TYPE = "InputType";
    /**
     * Non-null only while an image-set dialog waits for a click or its timeout;
     * handleImageSetDialogDismissAction sets it to null, which marks the dialog as handled.
     */
    private ImageSetDialogDismissHandler mImageSetDialogDismissHandler;

    // Hides the progress dialog if it is still shown after 30 seconds
    public CountDownTimer mProgressTimer = new CountDownTimer(30000, 910) {
        // The 910 ms interval only drives onTick, which does nothing; only onFinish matters.
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Any exception from hiding the dialog is caught so that the timer callback cannot
            // throw.
            try {
                hideProgressDiaglog();
                Log.d(TAG, "preview over on TV");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Managers come from the application singleton, so every activity shares the same device,
     * connection, discovery, analytics and Eden state.
     */
    public BaseActivity() {
        super();
        deviceManager = SmartViewApplication.getInstance().getDeviceManager();
        connectionManager = SmartViewApplication.getInstance().getConnectionManager();
        discoveryManager = SmartViewApplication.getInstance().getDiscoveryManager();
        analyticsManager = SmartViewApplication.getInstance().getAnalyticsManager();
        edenDataManager = SmartViewApplication.getInstance().getEdenDataManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * check main activity is alive or not, if not, then create the main activity as parent activity and display
         * start device connect popup
         **/
        if (!SmartViewApplication.getInstance().mIsMainActivityCreated) {
            Log.i(TAG, "mIsMainActivityCreated: " + SmartViewApplication.getInstance().mIsMainActivityCreated);
            Log.i(TAG, "finish current activity");
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            mainActivityIntent.putExtra(LAUNCH_MAIN_ACTIVITY_CONNECT_TV, true);
            startActivity(mainActivityIntent);

            finish();
        }

        // Added at the front of the list, which makes this instance the one returned by
        // getActivity.
        addActivity(this);
        SmartViewApplication.getInstance().getWifiReceiver();
        WifiReceiver.addActivity(this);
        /** set activity reference in broadcast receiver **/
        mFrameTVBroadcastReceiver = new FrameTVBroadcastReceiver(this);
        Log.i(TAG, "OnCreate: Registering BCRs this - " + this + ", mFrameTVBroadcastReceiver - " + mFrameTVBroadcastReceiver);
        // Each instance registers its own receiver, so every live BaseActivity receives each Frame
        // TV event; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mFrameTVBroadcastReceiver,
                new IntentFilter("frame_tv_broadcast_event"));

        if (this instanceof FrameTVResultHandler.FrameTVResultListener) {
            Log.i(TAG, "This activity is a FrameTVResultListener. Make sure BroadcastReceiver is setup.");
            // Registers the shared FrameTVResultHandler receiver on the application context; the
            // listener itself is subscribed in onResume.
            FrameTVResultHandler.registerReceiver(getApplicationContext());
        }

        // Created on the main thread in onCreate, so this Handler posts to the main looper.
        mTextInputActivityHandler = new Handler();
    }

    /**
     * Dispatches on the "event" extra, then passes every non-null event, including those handled
     * here, to getFrameTVBroadcastMessage so that subclasses see it too.
     */
    class FrameTVBroadcastReceiver extends BroadcastReceiver {
        private final BaseActivity mParent;

        FrameTVBroadcastReceiver(BaseActivity parent) {
            mParent = parent;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String eventName = intent.getStringExtra("event");
            final String value = intent.getStringExtra("status");
            final String contentId = intent.getStringExtra("content_id");
            final boolean isShown = intent.getBooleanExtra("is_shown", false);

            Log.d(TAG,
                    "mFrameTVBroadcastReceiver event name : " + eventName + ", contentId : " + contentId
                            + ", mLastSetContentId : " + mLastSetContentId + ", selected Item : "
                            + getFrameContentItem(contentId) + ", isShown : " + isShown);

            Log.d(TAG, "FrameTVBroadcastReceiver.onReceive: mParent - " + mParent);

            // A broadcast without an event name returns before the subclass hook is called.
            if (eventName == null) {
                Log.i(TAG, "Wrong Broadcast format");
                return;
            }

            switch (eventName) {
                case "art_mode_changed":
                    Log.i(TAG, "Value: " + value);

                    // Any status other than "on", ignoring case, switches art mode off.
                    if (value.equalsIgnoreCase("on")) {
                        FrameTVDataManager.setFrameArtMode(FrameTVDataManager.FRAME_MODE_ART_ON);
                    } else {
                        FrameTVDataManager.setFrameArtMode(FrameTVDataManager.FRAME_MODE_ART_OFF);
                    }
                    break;
                case "image_selected": {
                    // The latest image id is recorded for every receiver, but the TV request is
                    // sent only if the id differs from mLastSetContentId, is found in the local
                    // content lists, the activity is in the foreground and a portrait resolution
                    // is known. For example, a repeat broadcast for the same id finds
                    // mLastSetContentId equal to it and sends nothing.
                    FrameTVContentsDataManager.setLastestSetImageValue(contentId);
                    if (!mLastSetContentId.equals(contentId) && getFrameContentItem(contentId) != null
                            && mIsForeground && Utils.getPortraitDeviceResolution() != null) {
                        mLastSetContentId = contentId;
                        DMRProvider.getInstance().selectImageToTV(Utils.getRandomUUID(), contentId, true, null);
                    }
                    break;
                }
                case "subscription_changed":
                    // Only MainActivity handles subscription and SSO events, so these are
                    // processed once although every live instance receives them.
                    if (mParent instanceof MainActivity) {
                        final String isSubscribed = intent.getStringExtra("is_subscribed");

                        if (isSubscribed == null) {
                            Log.e(TAG,
                                    "mFrameTVBroadcastReceiver:onReceive : No is_Subcribed in subs_changed_event");
                        } else {
                            // Only "Yes", ignoring case, counts as subscribed; the subscription
                            // data is reset for either value.
                            final boolean isUserSubscribed = isSubscribed.equalsIgnoreCase("Yes") ? true
                                    : false;
                            Log.d(TAG,
                                    "mFrameTVBroadcastReceiver:onReceive : subs_changed_event : isSubscribed : "
                                            + isUserSubscribed);
                            // Reset Subscription data
                            Log.d(TAG,
                                    "mFrameTVBroadcastReceiver:subs_changed_event : resetting Subscription Data");
                            FrameTVDataManager.getInstance().resetSubscriptionData();
                        }
                    }
                    break;
                case "matte_changed":
                    Log.v(TAG, "mFrameTVBroadcastReceiver: handling Matte changed");
                    // Builds a one-item list that maps the content id to its new matte id and
                    // passes it to the contents data manager.
                    FrameContentItem item = new FrameContentItem();
                    item.setContentId(intent.getStringExtra("content_id"));
                    item.setMatteID(intent.getStringExtra("matte_id"));

                    List<FrameContentItem> list = new ArrayList<>();
                    list.add(item);
                    FrameTVContentsDataManager.setContentMatteMap(list);
                    break;
                case "sso_login_status_changed":
                    if (mParent instanceof MainActivity) {
                        Boolean isLoggedIn = intent.getBooleanExtra("is_logged_in", false);
                        Log.d(TAG,
                                "mFrameTVBroadcastReceiver:sso_login_status_event : sso_login_status_event, is_logged_in - "
                                        + isLoggedIn);

                        FrameTVDataManager.getInstance().setUserLoggedInOnTV(isLoggedIn);
                    }
                    break;
                case "go_to_standby":
                    // A TV standby event is handled like a confirmed power-off, but only while a
                    // device is connected.
                    if (deviceManager.getConnectedDevice() != null) {
                        handleDisconnectionFromTV(deviceManager.getConnectedDevice());
                    }
                    break;
                default:
            }

            getFrameTVBroadcastMessage(eventName, value, contentId, intent);
        }
    }

    /**
     * The base hook removes the phone-side mapping of a deleted image; an override that does not
     * call super skips this cleanup.
     */
    protected void getFrameTVBroadcastMessage(String eventName, String value, String contentId, Intent intent) {
        if (eventName.equalsIgnoreCase("image_deleted")) {
            String deletedContentId = intent.getStringExtra("content_id");
            if (deletedContentId != null)
                FrameToPhoneMapHelper.getInstance().removeDeletedImageMap(deletedContentId);
        }
    }

    /**
     * Returns at once when no dialog was created. The full-screen flag is cleared only when the
     * remote fragment is not showing.
     */
    protected void hideSetImageDialog() {
        if (mFrameTVBroadcastDialogFragment == null) {
            return;
        }

        Log.d(TAG, "hideSetImageDialog");

        if(!showingRemoteFragment) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mFrameTVBroadcastDialogFragment.dismiss();
    }

    /**
     * Does nothing while a dialog is visible; otherwise it removes any stale fragment, creates a
     * new one, commits with state loss allowed and starts an 8000 ms auto-dismiss. Any exception
     * is caught and logged, and no dialog is shown.
     */
    protected void showSetImageDialog(@NonNull FrameContentItem selectedContent) {
        try {
            Log.d(TAG, "showSetImageDialog - " + this.getClass().getSimpleName() + " , contentId : " + selectedContent.getContentId());

            if (mFrameTVBroadcastDialogFragment != null && mFrameTVBroadcastDialogFragment.isVisible()) {
                return;
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (mFrameTVBroadcastDialogFragment != null) {
                mFrameTVBroadcastDialogFragment.dismiss();
                fragmentTransaction.remove(mFrameTVBroadcastDialogFragment);
            }

            mFrameTVBroadcastDialogFragment = FrameTVDialogFragment.getInstance(
                    getString(R.string.MAPP_SID_FRAMETV_FRAME),
                    getString(R.string.MAPP_SID_FRAMETV_IMAGE_IS_SET_ON_THE_FRAME));

            mFrameTVBroadcastDialogFragment.setFrameContentItem(selectedContent);
            mFrameTVBroadcastDialogFragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the view-on-TV button asks the TV to show the image; every button click
                    // counts as a user action.
                    boolean showImage = v.getId() == R.id.frametv_dialog_view_on_tv ? true : false;
                    handleImageSetDialogDismissAction(true, showImage);
                }
            });
            fragmentTransaction.add(mFrameTVBroadcastDialogFragment, DIALOG_BROAD_CAST_TAG).commitAllowingStateLoss();

            // 8 * 1000 = 8000 ms. Replacing the field makes a timeout from an earlier handler see
            // a mismatch in onTimeout and only log.
            mImageSetDialogDismissHandler = new ImageSetDialogDismissHandler(8 * 1000);
            mImageSetDialogDismissHandler.start();

        } catch (Exception e) {
            Log.i(TAG, "Don't need to show this dialog");
        }
    }

    /**
     * Reached from a button click (true), from the 8000 ms timeout and from onPause (false). Only
     * a click cancels the pending timeout. If the timeout fires later, it finds the field null or
     * replaced and only logs. The content id is read from the fragment before the fragment is dismissed.
     */
    protected synchronized void handleImageSetDialogDismissAction(boolean viewOnTvOrViewOnFrame, boolean showImage) {
        Log.i(TAG, "handleImageSetDialogDismissAction: userAction - " + viewOnTvOrViewOnFrame + ", showImage - " + showImage);
        if (mImageSetDialogDismissHandler != null) {
            if (viewOnTvOrViewOnFrame) {
                mImageSetDialogDismissHandler.cancel();
            }
            // sendSelectImageToTV shows the spinner, sends the request and sets mLastSetContentId
            // to this id, so the image_selected echo for the same id is not sent again.
            mImageSetDialogDismissHandler.sendSelectImageToTV(Utils.getRandomUUID(), (mFrameTVBroadcastDialogFragment.getFrameContentItem()).getContentId(),
                    showImage, null);
            mFrameTVBroadcastDialogFragment.dismiss();
            hideProgressDiaglog();
            hideSetImageDialog();
            // Clearing the field makes the later onPause call or a pending timeout only log.
            mImageSetDialogDismissHandler = null;
        } else {
            Log.i(TAG, "Popup removed");
        }
    }

    /**
     * Searches three sources in order and returns the first match: the FrameTVDataManager list,
     * then every category of group 0, then every category of group 2. It returns null when nothing
     * matches. It also returns null as soon as either category array is null, so a null group 0
     * array means group 2 is never searched.
     */
    protected FrameContentItem getFrameContentItem(String id) {
        List<FrameContentItem> itemList;

        itemList = FrameTVDataManager.getInstance().getContentItemList();
        if (itemList != null && !itemList.isEmpty()) {
            for (FrameContentItem fc : itemList) {
                if (fc.getContentId().equals(id)) {
                    return fc;
                }
            }
        }

        // Samsung Gallery categories
        String[] deviceArray = FrameTVContentsDataManager.getCategories(0);
        if (deviceArray == null) {
            Log.i(TAG, "Samsung Gallery Category List is null");
            return null;
        }
        int count = deviceArray.length;
        for (int i = 0; i < count; i++) {
            itemList = FrameTVContentsDataManager.getContentItemList(0, deviceArray[i]);
            if (itemList != null) {
                for (FrameContentItem fc : itemList) {
                    if (fc.getContentId().equals(id)) {
                        return fc;
                    }
                }
            }
        }

        // Store categories
        String[] storeArray = FrameTVContentsDataManager.getCategories(2);
        if (storeArray == null) {
            Log.i(TAG, "Store categori list is null");
            return null;
        }
        count = storeArray.length;
        for (int i = 0; i < count; i++) {
            itemList = FrameTVContentsDataManager.getContentItemList(2, storeArray[i]);
            if (itemList != null) {
                for (FrameContentItem fc : itemList) {
                    if (fc.getContentId().equals(id)) {
                        return fc;
                    }
                }
            }
        }
        return null;
    }

    /**
     * No-op while the dialog is showing. The first call builds a spinner with a custom layout. The
     * text is applied after setContentView because setProgressDialogContent looks up views in that
     * layout. Back press still dismisses the dialog despite setCancelable(false), and it unblocks
     * TV content reloads. Because hideProgressDiaglog nulls the field, the next show builds a new
     * dialog; after a back-press dismiss the field remains, so the else branch reuses it.
     */
    public void showProgressDiaglog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                return;
            }
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this) {
                    @Override
                    public void onBackPressed() {
                        FrameTVContentsDataManager.setReloadTVContentsBlocked(false);
                        mProgressDialog.dismiss();
                    }
                };

                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                // The 30-second timer is started with every show and hides the dialog if nothing
                // else does.
                mProgressTimer.start();
                mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mProgressDialog.setContentView(R.layout.frametv_progress_dialog_spinner);
                setProgressDialogContent();
            } else {
                setProgressDialogContent();
                mProgressDialog.show();
                mProgressTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     /**
      * An empty text leaves the loading layout transparent; any non-empty text gives it a white
      * background.
      */
     private void setProgressDialogContent() {
         Log.e(TAG, "setProgressDialogContent : " + mProgressDialogContent);
         TextView600 textViewProgress = (TextView600) mProgressDialog.findViewById(R.id.frametv_loading_text);
         textViewProgress.setText(mProgressDialogContent);
         LinearLayout loadinglayout = (LinearLayout) mProgressDialog.findViewById(R.id.frametv_loading_layout);
         loadinglayout.setBackgroundColor(Color.TRANSPARENT);
         if(!mProgressDialogContent.equals("")) {
             loadinglayout.setBackgroundColor(Color.WHITE);
         }
         if(mProgressDialogContent.equals(getString(R.string.MAPP_SID_FRAMETV_DELETING_FROM_THE_FRAME)) || mProgressDialogContent.equals(getString(R.string.MAPP_SID_FRAMETV_SAVING_TO_THE_FRAME_DOT))){
             loadinglayout.setBackgroundColor(Color.WHITE);
             textViewProgress.setPadding(FrameTVConstants.INT_ZERO,FrameTVConstants.INT_ZERO,FrameTVConstants.INT_ZERO,FrameTVConstants.INT_ZERO);
         }else{
             textViewProgress.setPadding(FrameTVConstants.INT_ZERO,FrameTVConstants.INT_ZERO,FrameTVConstants.INT_ZERO,FrameTVConstants.INT_ZERO);
         }
    }

    /**
     * Cancels the timer before dismissing, then drops the dialog and its text so that the next
     * show starts fresh. It does nothing if the dialog is not showing, which includes a dialog
     * already dismissed by back press.
     */
    public synchronized void hideProgressDiaglog() {
        Log.d(TAG, "hideProgressDiaglog");
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressTimer.cancel();
            mProgressDialog.dismiss();
            mProgressDialog=null;
            mProgressDialogContent = "";
        }
    }

    public boolean isProgressDiaglogShown() {
        if (mProgressDialog == null) {
            return false;
        } else {
            return mProgressDialog.isShowing();
        }
    }

    /**
     * Clears mLastSetContentId so a later image_selected broadcast is not suppressed, then shows
     * the "setting image" spinner before the request is sent.
     */
    protected void selectImageToTVWrapper(String sessionId, String contentId, boolean showImage, FrameDataResponse resultCallback) {
        mLastSetContentId = "";
        mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_SETTING_IMAGE_ON_THE_FRAME_KR_ART);
        showProgressDiaglog();
        DMRProvider.getInstance().selectImageToTV(sessionId, contentId, showImage, resultCallback);
    }

    /**
     * Finishes only while the app is in the foreground; in the background the call is just logged.
     */
    public void handleWifiConnectionLost() {
        Log.d(TAG, "Fground2Bground handleWifiConnectionLost");
        if (((SmartViewApplication) getApplication()).mIsAppForeGround) {
            finish();
        }else {
            Log.d(TAG, "Fground2Bground Don't process handleWifiConnectionLost becoz mIsAppForeGround false");
        }
    }

    /**
     * Returns without finishing only when the disconnect popup flag is off and the app is in the
     * background; otherwise the activity finishes.
     */
    public void onDeviceDisconnect() {
        if (!SmartViewApplication.getInstance().showDisconnectionPopUp && !((SmartViewApplication) getApplication()).mIsAppForeGround) {
            Log.d(TAG, "Fground2Bground mIsAppForeGround is Off onDeviceDisconnect return ");
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters this activity from the live list, its dialog, its receiver, pending SSID
        // polls and any reconnection task before destruction, then leaves WifiReceiver after
        // super.onDestroy.
        Log.i(TAG, "onDestroy: this - " + this);
        removeActivity(this);
        hideProgressDiaglog();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mFrameTVBroadcastReceiver);
        mHandler.removeMessages(MESSAGE_SSID_CHECK);
        cancelConnectionTask();
        super.onDestroy();
        SmartViewApplication.getInstance().getWifiReceiver();
        WifiReceiver.removeActivity(this);
    }

    /**
     * Requires a connected device; when it has a DMRProvider, that provider's remote TV events are
     * routed to mRemoteTVEvents.
     */
    protected void setIRemoteToGetTVEvents() {
        if (deviceManager.getConnectedDevice().hasProvider(DMRProvider.class)) {
            deviceManager.getConnectedDevice().getProvider(DMRProvider.class)
                    .setRemoteTVListener(mRemoteTVEvents);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "BaseActivity OnResume()");
        // Written under the lock so that a pending transition timer task sees either the old or
        // the new value, not a half-finished disconnect decision.
        synchronized (mSyncConnectionAndDisconnection) {
            SmartViewApplication.getInstance().mIsAppForeGround = true;
        }
        // wasInBackground is true only if the transition timer fired, meaning the app stayed in
        // the background for at least 2000 ms. It must be read here, because
        // stopActivityTransitionTimer below clears it.
        if (wasInBackground) {
            Log.i(TAG, "BaseActivity OnResume() came from background and so connect again");
            /**
             * start the KPI sender timer when application goes into foreground
             */
            KpiService.getInstance().startLogSendTimer();
            // Reconnects only if the app actually disconnected in the background and no background
            // connection is already running.
            if (!DMRProvider.getInstance().mIsBackgroundConnectionInProgress && ((SmartViewApplication) getApplication())
                    .mDisconnected_AppBackGround) {
                Log.i(TAG, "foreground onResume disconnected in ap backgrnd , try reconnection");
                lastConnectedSSID = SmartViewApplication.getInstance().getSharedPreferences().getLastConnectedSSID();
                String currentSSID = Util.getWifiName();
                /**
                 * mDisconnected_AppBackGround is set in disconnectTaskInBG() once the app has stayed in the
                 * background for 2 seconds
                 */
                Log.i(TAG, "Fground2Bground prev SSID : " + lastConnectedSSID + " | current SSID : " + currentSSID);
                // Same SSID: any pending task is cancelled and ConnectionTask is resubmitted.
                // Different SSID: the device is reported disconnected. No SSID yet: the count is
                // set to 1 and mHandler polls every 1000 ms.
                if (currentSSID != null && !currentSSID.isEmpty()) {
                    if (lastConnectedSSID.equals(currentSSID)) {
                        cancelConnectionTask();
                        mConnectionRunnable = mConnectionService.submit(new ConnectionTask());
                    } else {
                        DMRProvider.getInstance().onDeviceDisconnected();
                    }
                } else {
                    Log.i(TAG, "Fground2Bground currentSSID == null || currentSSID.isEmpty()");
                    wifiConnectionCheckCount = 1;
                    mHandler.sendEmptyMessageDelayed(MESSAGE_SSID_CHECK, SSID_CHECK_DELAY);
                }
            }
        } else {
            Log.i(TAG, "onResume Fground2Bground wasInBackground " + wasInBackground);
        }

        /**
         * To make sure the transition timer is cancelled on return to activity
         */
        stopActivityTransitionTimer();

        SmartViewApplication.getInstance().activityResumed();

        // Set to true for handle FRAME results
        mIsForeground = true;

        // Subscribes this instance for Frame results only while it is in the foreground; onPause
        // unsubscribes it.
        setFrameTVResultListeners(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "BaseActivity OnPause()");

        // Settles any pending image-set dialog as a non-user action with showImage false; the call
        // only logs when no dialog is pending.
        handleImageSetDialogDismissAction(false, false);

        SmartViewApplication.getInstance().activityPaused();
        // Sends RELEASE for every key RemoteFragment still reports as held.
        clearHeldPresses();

        // Set to false to stop handle FRAME results
        mIsForeground = false;

        setFrameTVResultListeners(false);

        // Written without the lock; the transition timer started below reads it 2000 ms later and
        // disconnects only if no activity has resumed in between.
        SmartViewApplication.getInstance().mIsAppForeGround = false;
        if (deviceManager.getConnectedDevice() != null) {
            startActivityTransitionTimer();
        } else {
            Log.i(TAG, "onPause connectedDevice is null, do not startActivityTransitionTimer");
        }
    }

    /**
     * Runs on the transition Timer thread. It saves the current SSID for the reconnect check in
     * onResume, stops the SmartView service and disconnects. The mDisconnected_AppBackGround flag
     * makes this happen only once until showDeviceSelectScreen clears it.
     */
    void disconnectTaskInBG() {
        /**
         * stop the KPI sender timer when application goes into background, so that one can start FG timer on FG in case of disconnection
         */
        KpiService.getInstance().stopLogSendTimer();
        if (deviceManager.getConnectedDevice() != null) {
            Log.i(TAG, "BaseActivity OnPause() connecteddevice is not null");

            // Disconnect from device
            if (!SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                Log.i(TAG, "BaseActivity OnPause() disconnecting devcie");
                final String currentSSID = Util.getWifiName();
                SmartViewApplication.getInstance().getSharedPreferences().setLastConnectedSSID(currentSSID);
                Log.i(TAG, "storing in preferences SSID : " + currentSSID);
                SmartViewShare.getInstance().stopSmartViewService();
                DMRProvider.getInstance().disconnect();
                /**
                 * Indicate that the app is disconnected in BG
                 */
                SmartViewApplication.getInstance().mDisconnected_AppBackGround = true;
            }
            Log.i(TAG, "disconnectTaskInBG mDisconnected_AppBackGround : " + SmartViewApplication.getInstance()
                    .mDisconnected_AppBackGround);
        } else {
            Log.i(TAG, "BaseActivity OnPause() connecteddevice is  null");

        }
        Log.i(TAG, "disconnectTaskInBG mDisconnected_AppBackGround : " + SmartViewApplication.getInstance()
                .mDisconnected_AppBackGround);
    }

    /**
     * Runs the DMRProvider foreground reconnection on mConnectionService's thread.
     */
    class ConnectionTask implements Runnable {
        @Override
        public void run() {
            DMRProvider.getInstance().backgroundConnectionOnAppForeGrnd();
        }

    }

    /**
     * Each call creates a new Timer and overwrites both fields. The task captures its own Timer
     * locally, so it cancels the Timer it belongs to even if a later call has replaced the field.
     * For example, if A pauses and B resumes within 2000 ms, B sets mIsAppForeGround under the
     * lock and A's task then finds it true and does nothing.
     */
    public void startActivityTransitionTimer() {
        Log.i(TAG, "startActivityTransitionTimer ENTRY");
        this.mActivityTransitionTimer = new Timer();
        final Timer transitionTimer = this.mActivityTransitionTimer;
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                synchronized (mSyncConnectionAndDisconnection) {
                    if (!SmartViewApplication.getInstance().mIsAppForeGround) {
                        wasInBackground = true;
                        Log.i(TAG, "App set to BG and so disconnect");
                        disconnectTaskInBG();
                    }
                }
                transitionTimer.cancel();
            }
        };
        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
        Log.i(TAG, "startActivityTransitionTimer EXIT");
    }

    /**
     * Cancels only this instance's task and timer, then clears the static wasInBackground.
     */
    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        wasInBackground = false;
    }

    /**
     * Passes this instance on resume and nulls on pause.
     */
    private void setFrameTVResultListeners(boolean setListeners) {
        if (this instanceof FrameTVResultHandler.FrameTVResultListener) {
            Log.i(TAG, "setFrameTVResultListeners " + setListeners + " for " + this);
            if (setListeners) {
                FrameTVResultHandler.subscribeForResults(this, this);
            } else {
                FrameTVResultHandler.subscribeForResults(null, null);
            }
        }
    }

    /**
     * Nothing is sent when no device is connected or the device has no RemoteProvider.
     */
    private void clearHeldPresses() {
        KeyOperation operation = KeyOperation.RELEASE;

        for (Integer heldPress : RemoteFragment.getHeldPresses()) {
            if (deviceManager.getConnectedDevice() != null) {
                if (deviceManager.getConnectedDevice().getProvider(RemoteProvider.class) != null) {
                    RemoteProvider remoteProvider = deviceManager.getConnectedDevice()
                            .getProvider(RemoteProvider.class);
                    Event event = RemoteControlEventHelper.createSendRemoteKeyEvent(heldPress.intValue(), operation, false);

                    remoteProvider.sendRemoteCommand(event);
                }
            }
        }
    }

    /**
     * Volume keys are consumed, so they control the TV instead of the phone. Short press: DOWN
     * sends PRESS and UP sends RELEASE. Long press: the repeat event flagged as a long press
     * schedules a PRESS after 250 ms and blocks later repeats; UP removes the pending send,
     * re-enables single sends and sends RELEASE.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        final int action = event.getAction();

        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (action == KeyEvent.ACTION_DOWN && event.isLongPress()) {
                sendLongPressEventWithDelay(event, RCKey.KEY_VOLUP.toString());
            }
            if (action == KeyEvent.ACTION_UP) {
                mHandler.removeCallbacks(mRunnable);
                singleEventSend = true;
            }
            if (!event.isLongPress() && singleEventSend) {
                sendRemoteKeyEvent(event, RCKey.KEY_VOLUP.toString());
            }
            return true;

        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (action == KeyEvent.ACTION_DOWN && event.isLongPress()) {
                sendLongPressEventWithDelay(event, RCKey.KEY_VOLDOWN.toString());
            }
            if (action == KeyEvent.ACTION_UP) {
                mHandler.removeCallbacks(mRunnable);
                singleEventSend = true;
            }
            if (!event.isLongPress() && singleEventSend) {
                sendRemoteKeyEvent(event, RCKey.KEY_VOLDOWN.toString());
            }
            return true;
        default:
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * The Frame-specific text is used only when a Frame TV is connected and the device's model
     * year parses to 2017 or later. On OK, the key for the given id is sent when possible, with
     * analytics and KPI logs on PRESS, and handleDisconnectionFromTV runs whether or not anything
     * was sent. Text styling is applied after show(); the null checks cover views that are not
     * found.
     */
    public void showPowerOffPopup(final Device device, final KeyOperation keyOperation, final int id) {
        String powerOffDialogMessage;
        if (DMRProvider.getInstance().isConnectedToFrameTv() &&
                (Integer.parseInt(device.getModelYear()) >= 2017))
            powerOffDialogMessage = ResourceUtils.getString(R.string.MAPP_SID_FRAMETV_TURN_OFF_THE_FRAME);
        else
            powerOffDialogMessage = ResourceUtils.getString(R.string.MAPP_SID_TURN_OFF_TV_DEVICE_DISCONNECTED);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(powerOffDialogMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        RCKey key = CommandInfo.getKeyById(id);
                        if (deviceManager.isConnected()
                                && deviceManager.getConnectedDevice().hasProvider(RemoteProvider.class)) {
                            Event event = RemoteControlEventHelper
                                    .createSendRemoteKeyEvent(key.toString(), keyOperation, false);
                            deviceManager.getConnectedDevice().getProvider(RemoteProvider.class)
                                    .sendRemoteCommand(event);
                            Log.d(TAG, "Attempting to send " + event.toString());
                            if (keyOperation == KeyOperation.PRESS) {
                                analyticsManager.sendRemoteUsageEvent(key.toString());
                                KpiService instance = KpiService.getInstance();
                                // KPI properties take the form "btn=<key>;t=<current time>".
                                StringBuffer props = new StringBuffer()
                                        .append("btn=" + key.toString() + ";")
                                        .append(
                                                "t=" + instance.getCurrentDateTime());
                                instance.sendLog(SmartViewConstants.KPI_EVENT.EVENT_REMOTE_USAGE.id,
                                        SmartViewConstants.KPI_EVENT.EVENT_REMOTE_USAGE.name, props.toString());
                            }
                        }
                        dialog.dismiss();
                        handleDisconnectionFromTV(device);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        if (!isFinishing()) {
            alertDialog.show();
        }

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTextSize(16.0F);
            textView.setAlpha(0.54F);
        }

        // The dialog title view id is looked up by name in the android package at runtime.
        int textViewId = getResources().getIdentifier("alertTitle", "id", "android");
        TextView titleView = (TextView) alertDialog.findViewById(textViewId);
        if (titleView != null) {
            titleView.setTextSize(20.0F);
            titleView.setAlpha(0.87F);
        }

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Marks the device POWERING_DOWN and, after 32000 ms, moves it to STANDBY if its state is
     * unchanged, then reports it as found so lists refresh. The connected device is cleared at
     * once. Every registered non-main activity gets handleWifiConnectionLost, which finishes it
     * only in the foreground, and the device select screen is then shown.
     */
    private void handleDisconnectionFromTV(final Device device) {
        device.setState(Device.DeviceState.POWERING_DOWN);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (device.getState() == Device.DeviceState.POWERING_DOWN) {
                    Log.i(TAG, "poweroff handler WoWConnect setState to STANDBY name " + device.getName());
                    device.setState(Device.DeviceState.STANDBY);
                }
                onDiscoveryUpdate(IDiscoveryManager.DiscoveryEvent.ON_DEVICE_FOUND, device);
            }
        }, POWER_DOWN_TIMEOUT * 1000);

        SmartViewApplication.getInstance().getWifiReceiver();
        List<BaseActivity> mActivitiesInWifiReceiver = WifiReceiver.getList();
        deviceManager.setConnectedDevice(null);
        // When the top activity is not MainActivity, the application records that the power-off
        // came from another activity.
        if (!(BaseActivity.getActivity() instanceof MainActivity)) {
                Log.d(TAG, "showPowerOffPopup:onOk:setPowerOffFromDifferentActivity(true)");
                SmartViewApplication.getInstance().setPowerOffFromDifferentActivity(true);
        }
        for (BaseActivity activity : mActivitiesInWifiReceiver) {
            if (! (activity instanceof MainActivity)) {
                activity.handleWifiConnectionLost();
            }
        }
        showDeviceSelectScreen(BaseActivity.getActivity());
    }

    /**
     * Resets the background-disconnect flag and the device list, then runs BLE scanning, discovery
     * refresh and device validation on a new thread. It reuses the fragment found by tag or
     * creates one. The add is posted 10 ms later, after pending transactions execute, and happens
     * only if the activity is alive and the fragment is not already added, which prevents a double
     * add.
     */
    public void showDeviceSelectScreen(Activity activity) {
        Log.d(TAG, "showDeviceSelectScreen");
        isDisconnected = false;

        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;

        deviceManager.clearDeviceList();

        Thread dicoveryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BTProvider.getInstance().startBLEScanning();
                SmartViewShare.getInstance().refreshDiscovery();
                discoveryManager.validateFoundDevices();
            }

        });
        dicoveryThread.start();

        final android.app.FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        deviceSelectFragment = (DeviceSelectFragment) this.getFragmentManager().
                findFragmentByTag("deviceSelectFragment");

        if (deviceSelectFragment == null) {
            deviceSelectFragment = DeviceSelectFragment.newInstance();
            deviceSelectFragment.setConnectionListener(this);
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity.this.getFragmentManager().executePendingTransactions();
                if (!BaseActivity.this.isDestroyed() && deviceSelectFragment != null && !deviceSelectFragment.isAdded()) {
                    deviceSelectScreenShown = true;
                    ft.add(deviceSelectFragment, "deviceSelectFragment")
                            .commitAllowingStateLoss();
                }
            }
        }, DELAY_AFTER_START_BLESCAN);
    }

    /**
     * Dismisses the fragment found by tag, then stops device validation and BLE scanning and drops
     * the BLE devices found so far.
     */
    protected void hideDeviceSelectScreen() {
        Log.d(TAG, "hideDeviceSelectScreen");

        deviceSelectFragment = (DeviceSelectFragment) this.getFragmentManager().
                findFragmentByTag("deviceSelectFragment");
        if (deviceSelectFragment != null) {
            deviceSelectFragment.dismissAllowingStateLoss();
            deviceSelectFragment = null;
        }

        deviceSelectScreenShown = false;
        discoveryManager.stopValidateDeviceSchedular();
        BTProvider.getInstance().stopBLEScanning();
        BTProvider.getInstance().removeBLEDevices();
    }

    /**
     * The Settings button opens the system settings with REQUEST_CODE_SETTINGS, so the result
     * returns to onActivityResult; the dialog cannot be cancelled once shown.
     */
    void showWifiBluetoothDisabledPopup() {
        alertDialog = new AlertDialog.Builder(this).setMessage(R.string.MAPP_SID_WIFI_OFF_TURN_ON_WIRELESS_NETWORK)
                .setPositiveButton(R.string.COM_SID_SETTINGS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivityForResult(new Intent().setAction("android.settings.SETTINGS"),
                                REQUEST_CODE_SETTINGS);
                    }
                }).show();

        alertDialog.setCancelable(false);
    }

    /**
     * Empty default; subclasses override it to react to connection changes.
     */
    @Override
    public void onConnectionEvent(Device device, IConnectionManager.ConnectionEvent event) {

    }

    /**
     * Both branches do nothing here; handleDisconnectionFromTV calls this with ON_DEVICE_FOUND so
     * that overrides can refresh their device lists.
     */
    @Override
    public void onDiscoveryUpdate(IDiscoveryManager.DiscoveryEvent event, Device device) {
        switch (event) {
        case ON_DEVICE_FOUND:

            break;
        default:
            break;
        }
    }

    /**
     * Clears singleEventSend first, so further repeat events of the same press are not sent as
     * single presses.
     */
    private void sendLongPressEventWithDelay(final KeyEvent event, final String code) {
        singleEventSend = false;
        mRunnable = new Runnable() {
            @Override
            public void run() {
                sendRemoteKeyEvent(event, code);
            }
        };
        mHandler.postDelayed(mRunnable, SEND_EVENT_DELAY);
    }

    /**
     * DOWN maps to PRESS and UP to RELEASE, and other actions are ignored. Nothing is sent without
     * a connected device that has a RemoteProvider.
     */
    private void sendRemoteKeyEvent(KeyEvent event, String code) {
        if (deviceManager.isConnected() && deviceManager.getConnectedDevice().hasProvider(RemoteProvider.class)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.d(TAG, "PRESS : " + code);
                deviceManager.getConnectedDevice().getProvider(RemoteProvider.class)
                        .sendRemoteCommand(
                                RemoteControlEventHelper.createSendRemoteKeyEvent(code, KeyOperation.PRESS, false));
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                Log.d(TAG, "RELEASE : " + code);
                deviceManager.getConnectedDevice().getProvider(RemoteProvider.class)
                        .sendRemoteCommand(
                                RemoteControlEventHelper.createSendRemoteKeyEvent(code, KeyOperation.RELEASE, false));
            }
        }
    }

    public boolean isRemoteAnimationOn() {
        return remoteAnimationOn;
    }

    public void setRemoteAnimationOn(boolean on) {
        remoteAnimationOn = on;
    }

    /**
     * Null by default; generateFabs passes whatever the subclass returns to FabFactory.
     */
    protected List<FabFactory.FabInfo> getFabInfo() {
        return null;
    }

    protected View.OnClickListener getOnClickListener() {
        return null;
    }

    protected void generateFabs() {
        FabFactory.createFloatingActionButtons(getFabInfo(), getOnClickListener(), this);
    }

    /**
     * Replaces all padding of the FAB container, setting the bottom to margin and the other sides
     * to 0; it does nothing in layouts without fab_lists_layout.
     */
    public void setFabBottomMargin(int margin) {
        Log.d(TAG, "setFabBottomMargin - margin : " + margin);
        int paddingTop = 0, paddingRight = 0, paddingLeft = 0, paddingBottom = 0;
        final View fabView = findViewById(R.id.fab_lists_layout);
        if (fabView == null) {
            Log.d(TAG, "fabView is null");
            return;
        }
        fabView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + margin);
        fabView.invalidate();
    }

    @Override
    public void handleFrameResult(Context context, FrameTVResult result, Intent intent) {
        Log.i(TAG, "handleFrameResult: result - " + result);

        // The base handler marks every result with UI action 0.
        result.setUIAction(0);
    }

    /**
     * Returns the newest live instance; with an empty list, get(0) throws and the catch returns
     * null.
     */
    public static Activity getActivity() {
        try {
            Log.d(TAG, "getActivity: size(mActivitiesList) - "  + mActivitiesList.size());
            return mActivitiesList.get(0);
        } catch (Exception e) {
            Log.e(TAG, "getActivity: Exception - " + e.getMessage());
            return null;
        }
    }

    public void wifiStateChanged(String state, String ssid) {
    }

    private static void addActivity(BaseActivity baseActivity){
        Log.d(TAG, "addActivity: " + baseActivity );
        // Insertion at index 0 keeps the newest instance first.
        mActivitiesList.add(0, baseActivity);
        Log.d(TAG, "addActivity: size(mActivitiesList) - " + mActivitiesList.size());
    }

    private static void removeActivity(BaseActivity baseActivity){
        Log.d(TAG, "removeActivity: " + baseActivity);
        // Clears Glide's shared memory cache each time an instance is destroyed, not just this
        // activity's images.
        Glide.get(baseActivity).clearMemory();
        mActivitiesList.remove(baseActivity);
        Log.d(TAG, "removeActivity: size(mActivitiesList) - " + mActivitiesList.size());
    }

    private void cancelConnectionTask() {
        Log.i(TAG, "cancelConnectionTask ENTRY");
        if (this.mConnectionRunnable != null) {
            Log.i(TAG, "cancelConnectionTask mConnectionRunnable!=null");
            // cancel(true) also interrupts the executor thread if the task is already running.
            this.mConnectionRunnable.cancel(true);
            this.mConnectionRunnable = null;
        }
        Log.i(TAG, "cancelConnectionTask EXIT");
    }

    /**
     * Empty hook for subclasses that handle direct-call messages.
     */
    public void handleDirectCall(DirectCallMessage data) {
        Log.v(TAG, "handleDirectCall ENTRY");
        Log.d(TAG, "No implementation");
        Log.v(TAG, "handleDirectCall EXIT");

    }

    /**
     * Starts the foreground service if it is not running
     **/
    public void startForegroundService() {
        Log.d(TAG, "startForegroundService ENTRY");

        // EdenForegroundService is started only when it is not found among the running services.
        if (!isForegroundServiceRunning((EdenForegroundService.class))) {
            Log.d(TAG, "ForegroundService is not running so start it");
            startService(new Intent(this, EdenForegroundService.class));

        }

    }

    /**
     * Stops the foreground service if it is running
     **/
    public void stopForegroundService() {
        Log.d(TAG, "stopForegroundService ENTRY");
        if (isForegroundServiceRunning(EdenForegroundService.class)) {
            Log.d(TAG, "ForegroundService is running so stop it");
            stopService(new Intent(this, EdenForegroundService.class));
        }
    }

    /**
     * Checks whether service is running or not
     **/
    private boolean isForegroundServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name; on recent Android versions getRunningServices
        // returns only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callback a DMRProvider uses to report TV keyboard events together with the TV's input type.
     */
    public interface IRemoteTVEvents {
        void onEventOccurred(RemoteEvents events, Object data, RemoteControl.InputType inputType);
    }

    /**
     * SHOW_KEYBOARD either reuses an existing text input or starts TextInputActivity with
     * "password" or "default", then enables syncing only for non-password input. SYNC_KEYBOARD
     * runs on the top activity's UI thread and starts TextInputActivity if needed; otherwise it
     * pushes the data now or retries once after 200 ms while textInput is null. HIDE_KEYBOARD
     * hides the keypad and clears the flag only when textInput exists.
     */
    private IRemoteTVEvents mRemoteTVEvents = new IRemoteTVEvents() {
        @Override
        public void onEventOccurred(final RemoteEvents events, final Object data, final InputType inputType) {
            Log.v(TAG, "onEventOccurred ENTRY " + events);
            switch (events) {
            case SHOW_KEYBOARD:
                SmartViewApplication.getInstance();
                // When the app is not visible, or the text screen was already started, the
                // existing textInput is updated instead of starting another activity.
                if (!SmartViewApplication.isActivityVisible() || mTextInputActivity.get()) {
                    Log.d(TAG, "SHOW_KEYBOARD Show keyboard already done or Application is in background");
                    if (textInput != null) {
                        textInput.showInputKeyPad(inputType);
                        textInput.textInputSync(null, inputType);
                    }
                } else {
                    Log.d(TAG, "SHOW_KEYBOARD");
                    Intent intent = new Intent(getApplicationContext(), TextInputActivity.class);
                    if (inputType == InputType.Password) {
                        intent.putExtra(INPUT_TYPE, "password");
                    } else {
                        intent.putExtra(INPUT_TYPE, "default");
                    }
                    startActivity(intent);
                    Log.d(TAG, "SHOW_KEYBOARD start activity");
                    mTextInputActivity.set(true);
                }
                if (inputType == InputType.Password) {
                    Log.d(TAG, " SHOW_KEYBOARD " + InputType.Password);
                    syncTextEnabled = false;

                } else {
                    Log.d(TAG, "  SHOW_KEYBOARD " + InputType.Default);
                    syncTextEnabled = true;
                }
                break;
            case SYNC_KEYBOARD:
                if (syncTextEnabled) {
                    BaseActivity.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SmartViewApplication.getInstance();
                            if (SmartViewApplication.isActivityVisible() && !mTextInputActivity.get()) {
                                Log.d(TAG, "SYNC_KEYBOARD");
                                Intent intent = new Intent(getApplicationContext(), TextInputActivity.class);
                                startActivity(intent);
                                Log.d(TAG, "SYNC_KEYBOARD start activity ");
                                mTextInputActivity.set(true);
                                // The new activity is not ready at once, so the data is pushed
                                // after 200 ms, and only if textInput is set by then.
                                mTextInputActivityHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (textInput != null) {
                                            Log.d(TAG, "SYNC_KEYBOARD ");
                                            textInput.showInputKeyPad(inputType);
                                            textInput.textInputSync(data, inputType);
                                        }
                                    }
                                }, DELAY_IN_SYNC_IME);
                            } else {
                                Log.d(TAG, "SYNC_KEYBOARD activity started ");
                                if (textInput != null) {
                                    textInput.showInputKeyPad(inputType);
                                    textInput.textInputSync(data, inputType);
                                } else {
                                    Log.d(TAG, "SYNC_KEYBOARD activity started but wait for Text view to show ");
                                    mTextInputActivityHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (textInput != null) {
                                                textInput.showInputKeyPad(inputType);
                                                textInput.textInputSync(data, inputType);
                                            }
                                        }
                                    }, DELAY_IN_SYNC_IME);
                                }
                            }
                        }
                    });
                }
                break;
            case HIDE_KEYBOARD: {
                BaseActivity.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (textInput != null) {
                            textInput.hideRcKeypad();
                            mTextInputActivity.set(false);
                        }
                    }
                });
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Created during field initialisation on the main thread; it runs the SSID poll that onResume
     * starts when no Wi-Fi name is available yet.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_SSID_CHECK:
                String currentSSID = Util.getWifiName();
                Log.i(TAG, "prev SSID : " + lastConnectedSSID + " | current SSID : " + currentSSID);
                if (currentSSID != null && !currentSSID.isEmpty()) {
                    // lastConnectedSSID was loaded in onResume before the first poll was
                    // scheduled.
                    if (lastConnectedSSID.equals(currentSSID)) {
                        cancelConnectionTask();
                        mConnectionRunnable = mConnectionService.submit(new ConnectionTask());
                    } else {
                        DMRProvider.getInstance().onDeviceDisconnected();
                    }
                } else {
                    wifiConnectionCheckCount++;
                    if (wifiConnectionCheckCount > WIFI_CONNECTION_CHECK_MAX_LIMIT) {
                        DMRProvider.getInstance().onDeviceDisconnected();
                    } else {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_SSID_CHECK, SSID_CHECK_DELAY);
                    }
                }

                break;

            default:
                break;
            }
        }
    };

    /**
     * On success, the top activity is finished and MainActivity is started; on error, the device
     * is reported disconnected.
     */
    public final Result<Client> frameConnectListener = new Result<Client>() {
        @Override
        public void onSuccess(Client result) {
            Log.i(TAG, "frameConnectListener :" + "reconnectFrameTV : connection success");
            getActivity().finish();
            Intent intent = new Intent(BaseActivity.this.getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }

        @Override
        public void onError(com.samsung.multiscreen.Error error) {
            Log.i(TAG, "frameConnectListener :" + "reconnectFrameTV : connection error" + error.getMessage());
            DMRProvider.getInstance().onDeviceDisconnected();
        }
    };

    /**
     * Posts a single delayed runnable on the thread that created it; onTimeout acts only if this
     * handler is still the one stored in mImageSetDialogDismissHandler.
     */
    private class ImageSetDialogDismissHandler extends Handler {
        private Runnable mRunnable;
        private long mDelay;

        public ImageSetDialogDismissHandler(long delay) {
            mDelay = delay;
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "ImageSetDialogDismissHandler:run");
                    onTimeout();
                }
            };
        }

        public void onTimeout() {
            Log.i(TAG, "onTimeout:");
            if (mImageSetDialogDismissHandler != this) {
                Log.i(TAG, "Popup removed");
                return;
            }
            // Timeout counts as a non-user action and settles the dialog with showImage false.
            handleImageSetDialogDismissAction(false, false);
        }

        public void start() {
            this.postDelayed(mRunnable, mDelay);
            Log.i(TAG, "start delay - " + mDelay);
        }

        /**
         * Removes the pending timeout; after cancel() the handler is only used for
         * sendSelectImageToTV.
         */
        public void cancel() {
            this.removeCallbacks(mRunnable);
            mRunnable = null;
            Log.i(TAG, "cancel");
        }

        /**
         * selectImageToTVWrapper clears mLastSetContentId and sends the request; setting it
         * afterwards to the dialog's content id keeps the TV's image_selected echo from being sent
         * back again.
         */
        private void sendSelectImageToTV(String sessionId, String contentId, boolean showImage, FrameDataResponse resultCallback) {
            selectImageToTVWrapper(sessionId, contentId, showImage, resultCallback);
            mLastSetContentId = (mFrameTVBroadcastDialogFragment.getFrameContentItem()).getContentId();
        }

    }
}
