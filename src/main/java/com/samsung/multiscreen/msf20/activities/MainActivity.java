/*
 * Runs the app's main screen. It does the Wi-Fi and permission checks that start TV discovery,
 * connects to a discovered or requested TV, and switches the layout between the splash screen,
 * device selection, the Eden or multimedia home content, the remote panel and the mini player.
 * Connection progress arrives through onConnectionEvent; for frame-capable TVs, initFrameTV opens
 * a frame channel whose connectListener fires a batch of fetch requests, and the frame response
 * listeners store the answers in FrameTVDataManager. checkIfTVIsEdenCompatible decides Eden
 * support, and showHomeScreen then waits for Eden data or falls back to the multimedia fragment.
 * Shared state includes dmrProvider, which onResume assigns, the flags isDisconnected and
 * isSavedInstance that gate resets and dialogs, and mFrameTVSettings, which every settings answer
 * updates.
 */
package com.samsung.multiscreen.msf20.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.adapters.DeviceDropDownAdapter;
import com.samsung.multiscreen.msf20.fragments.ClearableFragment;
import com.samsung.multiscreen.msf20.fragments.CoachDialog;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentWrapperFragment;
import com.samsung.multiscreen.msf20.fragments.Media.CoachShown;
import com.samsung.multiscreen.msf20.fragments.Media.MediaMultimediaFragment;
import com.samsung.multiscreen.msf20.fragments.MiniPlayerFragment;
import com.samsung.multiscreen.msf20.fragments.NotificationDialogFragment;
import com.samsung.multiscreen.msf20.fragments.PinDialog;
import com.samsung.multiscreen.msf20.fragments.RemoteFragment;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVSettings;
import com.samsung.multiscreen.msf20.frameTv.data.IFrameStoreSupport;
import com.samsung.multiscreen.msf20.frameTv.db.FrameToPhoneMapHelper;
import com.samsung.multiscreen.msf20.frameTv.db.SQLiteHelper;
import com.samsung.multiscreen.msf20.frameTv.ui.FrameTVAlert;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.kpi.SmartViewConstants;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionDevice;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionResponse;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.queue.DirectCallMessage;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.cache.DiskCacheManager;
import com.samsung.multiscreen.msf20.multiscreen.connection.ConnectionListener;
import com.samsung.multiscreen.msf20.multiscreen.connection.IConnectionManager;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.discovery.DiscoveryManager;
import com.samsung.multiscreen.msf20.multiscreen.discovery.IDiscoveryManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenTile;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscription;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscriptionUser;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameWrapper;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSSOLoginResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingsResponseData;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionUserResponse;
import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.KeyOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.RCKey;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RemoteControlEventHelper;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.services.GCMIntentService;
import com.samsung.multiscreen.msf20.services.NotificationsUtils;
import com.samsung.multiscreen.msf20.tasks.TwonkyStartTask;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.CustomSpinner;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.multimedia.TVResolutionOptions;
import com.samsung.smartview.util.CompanionUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
        ConnectionListener, EdenProvider.EdenContentListener, EdenProvider.EdenBillingUpdateResponse, View.OnClickListener,
        NotificationDialogFragment.NotificationDialogListener, CustomSpinner.OnSpinnerEventsListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Broadcast action for billing checkout results; billingCheckoutStatusReceiver is registered
     * for it in onCreate and unregistered in onDestroy.
     */
    private static final String ACTION_BILLING_CHECKOUT_RESULT = "com.samsung.action.billingcheckout.result";
    private static final String PACKAGE_NAME = "com.samsung.android.oneconnect";
    /**
     * Extra keys under which launchBillingActivity passes the two billing URLs to BillingActivity.
     */
    private static final String KEY_AUTH_URL = "auth_url";
    private static final String KEY_SUCCESS_URL = "success_url";
    /**
     * Intent extra key that onCreate and onNewIntent read for the IP address of a TV to connect
     * to; a non-empty value is kept in mIPAddressFromSConnect.
     */
    private static final String SAMSUNG_CONNECT_IP_ADDRESS = "ipAddress";

    /**
     * Milliseconds the connection progress dialog may stay up for a TV with model year 2017 before
     * connectionDialogWaitFor2017 replaces it with a failure popup.
     */
    private static final long CONNECTION_DIALOG_TIMEOUT = 30000;
    /**
     * Milliseconds that startDiscovery and doConnect wait before looking up a requested IP or
     * falling back to the device select screen, which gives discovery time to fill the
     * found-device list.
     */
    private static final long CONNECTION_INITIATION_TIMEOUT = 3000;
    /**
     * Together these bound showHomeScreen's wait for Eden data: up to 5 retries 1000 ms apart, so
     * about 5 seconds pass before the multimedia fragment is shown instead.
     */
    private static final int EDEN_DATA_RETRY_LIMIT = 5;
    private static final long EDEN_DATA_TIMEOUT = 1000;

    /**
     * Constant true, so every frame branch always runs: SQLiteHelper and FrameTVSettings creation
     * in onCreate and the frame command thread interruption in onDestroy.
     */
    private static final boolean IS_BUILD_FLAVOR_FRAME = true;

    /**
     * Sub-model codes that isUnsupportedTV rejects; they are compared with the part of the model
     * name after the leading characters, not with the full name.
     */
    private static final String[] UNSUPPORTED_MODEL_ARRAY = {"J4000", "J4001", "J4003", "J4100", "J4005", "J4010",
            "J4088", "J4101", "J4102", "J4110", "J4120", "J4170", "J4300", "J4303", "J4510", "J5103", "J5170",
            "J5200", "J5203", "J5205", "J5250", "J5273", "J5300", "J5303", "J5373", "J4505", "J5000", "J5003",
            "J5005", "J5020", "J5070", "J5088", "J5100", "J5200", "J5205", "J6203", "J520D", "J525D", "J620D",
            "JH4005", "JH4205", "JH5005", "S9", "S9C", "H4303", "H4000", "H4100", "H4003", "H4200", "H4203",
            "H4240", "H4250", "H4303", "H4303", "H4900", "H5000", "H5003", "H5100", "H5200", "H5201", "H5202",
            "H5203", "H5303", "H5373", "H6003", "H6203", "H6103", "H6201", "H6203", "UJ4300", "UJ4303", "UJ5200",
            "UJ5205", "UJ5270", "UJ5300", "UJ5303", "UJ5370", "UJ5373", "UJ6203", "UH4203", "UH4250", "UH4303",
            "UH4500", "UH5103", "UH5203", "UH5303", "UH5303", "UH6203", "UH6103", "UH6390", "TD390S", "E6400",
            "S6400", "ES6400", "D6003"};
    /**
     * List view of the array for contains lookups; Arrays.asList gives a fixed-size list backed by
     * the array.
     */
    private static final List<String> UNSUPPORTED_MODEL_LIST = Arrays.asList(UNSUPPORTED_MODEL_ARRAY);

    private NotificationReceiver notificationReceiver;
    private DMRProvider dmrProvider;

    /**
     * True until hideSplashScreen succeeds; showCoachScreen does not show the coach while it is
     * set.
     */
    private boolean isSplashScreenVisible = true;
    /**
     * Set by showHomeScreen when the TV has no Eden support, so only the multimedia fragment is
     * shown; onResume then skips the coach screen.
     */
    private boolean isOnlyMultimediaFragment = false;
    /**
     * Decided by checkIfTVIsEdenCompatible; showHomeScreen and onEdenDataUpdate branch on it.
     */
    private boolean isTVEdenEnabled = false;
    /**
     * Set by checkIfTVCountryIsUS from the device description; showHideHeaderIcons shows the
     * search icon only when it is true.
     */
    private boolean isCountryUS = false;
    /**
     * Set when showEdenGrid receives data and cleared at the start of each
     * checkIfTVIsEdenCompatible; showHomeScreen keeps retrying while it is false.
     */
    private boolean isEdenDataAvailable = false;
    /**
     * Reset in onCreate and then read from LAUNCH_MAIN_ACTIVITY_CONNECT_TV in the launch extras;
     * when true, doConnect auto-connects even when the auto-connect preference is off.
     */
    private boolean mConnectToPreviousTV;

    private DeviceScreenBroadcastReceiver mDeviceScreenBroadcastReceiver;
    private SQLiteHelper frameDBHelper;
    /**
     * Single settings object that each frameSettingResponse event updates in place and then hands
     * to FrameTVDataManager again.
     */
    private FrameTVSettings mFrameTVSettings;

    private View mainContent;

    /**
     * Shared by showConnectionFailurePopup and showConnectionLostPopup; each dismisses the dialog
     * already showing before it builds a new one, so only one is on screen at a time.
     */
    private AlertDialog failedPowerOnDialog;

    /**
     * An empty string means no IP was requested; findDeviceInDeviceManager also returns null for
     * an empty IP.
     */
    private String mIPAddressFromSConnect = "";
    /**
     * Holds the title text of the last connection failure or connection lost dialog.
     */
    private String connectionFailureDialogTitle = "";

    private View splashScreen;
    private CustomSpinner devicePicker;

    private View remoteFragmentLayout;
    private RelativeLayout remote;
    private RemoteFragment mRemoteFragment = null;
    private FloatingActionButton mFloatingActionButton;
    private FloatingActionButton mFloatingActionButtonAboveMiniRemote;
    private FloatingActionButton mFloatingActionButtonAboveMusicPlayer;
    /**
     * Selects which floating button showFloatingButtonPosition shows: 0 the normal one, 1 the one
     * above the mini remote, 2 the one above the music player.
     */
    public int mFloatingButtonPosition = 0;
    private View edenHomeLayout;
    private ImageView searchIcon;
    private ImageView notificationIcon;
    private ImageView mFrameTvIcon;
    private ImageView mFrameTvIconDivider;

    /**
     * Counts showHomeScreen's delayed retries; it is reset to 0 when Eden data arrives or when the
     * retry limit is reached.
     */
    private int currentEdenDataRetries = 0;
    private TextView splashMessage;
    private RelativeLayout headerView;
    private RelativeLayout mainHeaderClickable;
    private RelativeLayout miniPlayer;
    private ImageButton miniPlayerToggle;
    private LinearLayout miniPlayerUpArrowLL;
    private ImageButton miniPlayerPlayButton;
    private ImageButton miniPlayerPauseButton;
    private TextView400 miniPlayerContentName;
    private TextView400 miniPlayerMainText;
    private RelativeLayout mTvControl;
    private Resources resources;

    private DeviceDropDownAdapter listAdapter;
    /**
     * Spinner position of the connected TV, -1 until initDeviceDropDownList first runs;
     * setTVDisplayName ignores a selection equal to it.
     */
    private int deviceSelectedIndex = -1;

    /**
     * The most recent connection dialog registered through setProgressDialog;
     * dismissProgressDialog reaches only this one.
     */
    private ProgressDialog progressDialog;
    private KpiService mKpiService;

    /**
     * When true, returning from FrameTVActivity shows the Eden content view. launchFrameTv sets
     * it, and the connection lost dialog clears it while the frame UI is up.
     */
    protected boolean mShowEdenDataOnClose;

    /**
     * Result callback passed to DMRProvider.initFrameTV; it runs when the frame channel connect
     * finishes. On success it shows the frame icon and fires the frame fetch requests; on error it
     * hides the icon.
     */
    final Result<Client> connectListener = new Result<Client>() {
        @Override
        public void onSuccess(Client client) {
            // The fetches need the connected device's DMR provider; without a connected device
            // nothing is requested and the icon state is left unchanged.
            Device connectedDevice = deviceManager.getConnectedDevice();
            if (connectedDevice == null) {
                Log.e(TAG, "No valid connected device");
                return;
            }
            DMRProvider provider = connectedDevice.getProvider(DMRProvider.class);
            // Cached frame images from an earlier connection are dropped before the new content
            // lists arrive.
            FrameTVImageLoader.clearAllDiskCached();
            isFrameIconShown(true);
            if (provider != null) {
                // Each request gets a fresh random UUID as its id, and its answer comes back
                // asynchronously to the listener passed with it. Seven of the calls share
                // frameSettingResponse, which tells them apart by event name. If one call throws
                // UninitializedFrameTVException, the calls after it are skipped.
                try {
                    provider.fetchArtModeStatus(Utils.getRandomUUID(), frameSettingResponse);
                    provider.getSSOLoginStatus(Utils.getRandomUUID(), frameSSOLoginResponse);
                    provider.fetchSubscriptionUserDetails(Utils.getRandomUUID(), frameUserSubsResponse);
                    provider.fetchSubscriptionList(Utils.getRandomUUID(), frameSubsListResponse);
                    provider.fetchContentItemsList(Utils.getRandomUUID(), null, frameDataResponse);
                    provider.fetchMotionSensorTimer(Utils.getRandomUUID(), frameSettingResponse);
                    provider.fetchMotionSensitivity(Utils.getRandomUUID(), frameSettingResponse);
                    provider.fetchColorTemperature(Utils.getRandomUUID(), frameSettingResponse);
                    provider.fetchBrightness(Utils.getRandomUUID(), frameSettingResponse);
                    provider.fetchBtSpeakerSetting(Utils.getRandomUUID(), frameSettingResponse);
                    provider.fetchBrightnessSensorSetting(Utils.getRandomUUID(), frameSettingResponse);
                } catch (FrameWrapper.UninitializedFrameTVException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(com.samsung.multiscreen.Error error) {
            isFrameIconShown(false);
        }
    };

    /**
     * Receives the subscription user details. A response is stored only when all three arguments
     * are non-null, the event is subscription_user_details and the status is Ok in any letter
     * case; anything else is logged and dropped.
     */
    final FrameSubscriptionUserResponse frameUserSubsResponse = new FrameSubscriptionUserResponse() {
        @Override
        public void onResponse(String requestId, String event, FrameSubscriptionUser user, String status) {
            Log.d(TAG, "frameUserSubsResponse:  Event : " + event + " Status : " + status);
            if (event == null || user == null || status == null) {
                Log.e(TAG, "frameUserSubsResponse:onResponse - Invalid params");
                return;
            }
            if (!event.equalsIgnoreCase("subscription_user_details")) {
                Log.e(TAG, "frameUserSubsResponse:onResponse Unexpected Callback");
                return;
            }
            if (status.equalsIgnoreCase("Ok")) {
                Log.d(TAG, "frameUserSubsResponse : " + user.toString());
                FrameTVDataManager.getInstance().setFrameSubscriptionUser(user);
            } else {
                Log.e(TAG, "frameUserSubsResponse : Status Not okay");
            }
        }

        @Override
        public void onError(String requestId, String event, String message) {
            Log.e(TAG, "frameUserSubsResponse:onError - Event : " + event + " Msg " + message);
            if (event == null || message == null) {
                Log.e(TAG, "frameUserSubsResponse:onError: event or msg null");
                return;
            }
            // The error path expects the request event name get_subscription_user_details, which
            // differs from the response event name above. A message of SSO Login Required wipes
            // the subscription data in FrameTVDataManager; other errors change nothing.
            if (!event.equalsIgnoreCase("get_subscription_user_details")) {
                Log.e(TAG, "frameUserSubsResponse:onError: Unexpected event error");
                return;
            }
            if (message.equalsIgnoreCase("SSO Login Required")) {
                Log.d(TAG, "frameUserSubsResponse:onError: sso login error, resetting subscription data");
                FrameTVDataManager.getInstance().resetSubscriptionData();
            }
        }
    };

    /**
     * Receives the subscription list. Like frameUserSubsResponse, it checks for nulls, the event
     * name subscription_list and the status Ok before storing anything.
     */
    final FrameSubscriptionResponse frameSubsListResponse = new FrameSubscriptionResponse() {
        @Override
        public void onResponse(String requestId, String event, List<FrameSubscription> subscriptions,
                String status) {
            Log.d(TAG, "frameSubsListResponse:  Event : " + event + " Status : " + status);
            if (event == null || subscriptions == null || status == null) {
                Log.e(TAG, "frameSubsListResponse:onResponse - Invalid params");
                return;
            }
            if (!event.equalsIgnoreCase("subscription_list")) {
                Log.e(TAG, "frameSubsListResponse:onResponse Unexpected Callback");
                return;
            }
            if (!status.equalsIgnoreCase("Ok")) {
                Log.e(TAG, "frameSubsListResponse:onResponse status not ok");
                return;
            }
            // An empty list returns before the store call, so subscriptions stored earlier stay in
            // FrameTVDataManager.
            if (subscriptions.size() == 0) {
                Log.e(TAG, "frameSubsListResponse:onResponse Empty Susbscription list");
                return;
            }
            Log.d(TAG, "frameSubsListResponse: subscriptions : " + subscriptions.size());
            for (int i = 0; i < subscriptions.size(); i++) {
                Log.d(TAG, "frameSubsListResponse: Subscription : " + i + " - "
                        + subscriptions.get(i).toString());
            }
            FrameTVDataManager.getInstance().setFrameSubscriptions(subscriptions);
        }

        @Override
        public void onError(String requestId, String event, String message) {
            Log.e(TAG, "frameSubsListResponse:onError  event : " + event + " Msg : " + message);
            if (event == null || message == null) {
                Log.e(TAG, "frameSubsListResponse:onError: event or msg null");
                return;
            }
            // Only errors tagged get_subscription_list are handled, and only the SSO Login
            // Required message resets the subscription data.
            if (!event.equalsIgnoreCase("get_subscription_list")) {
                Log.e(TAG, "frameSubsListResponse:onError: Unexpected event error");
                return;
            }
            if (message.equalsIgnoreCase("SSO Login Required")) {
                Log.d(TAG, "frameSubsListResponse:onError: sso login error, clear subsription list data");
                FrameTVDataManager.getInstance().resetSubscriptionData();
            }
        }
    };

    /**
     * One listener serves three list kinds, told apart by event name: content_list, matte_list and
     * purchased_content_list. Any other event name is ignored.
     */
    final FrameDataResponse frameDataResponse = new FrameDataResponse() {
        @Override
        public void onResponse(String requestId, String event, List<FrameContentItem> frameContentItems) {
            Log.d(TAG, "FrameDataResponse request id : " + event + ", frameContentItems : " + frameContentItems);
            // A null or empty list returns at once, so an empty answer never clears a stored list;
            // only onError does that, and only for the content list.
            if (frameContentItems == null || frameContentItems.isEmpty()) {
                return;
            }
            if (event.equals("content_list")) {
                Log.d(TAG, "Mark which are not on TV anymore");
                // For content_list, the phone-side image map is first pruned of entries missing
                // from the TV's list. The list is then stored, and each item's image is evicted
                // from the memory cache so that it reloads.
                FrameToPhoneMapHelper mapHelper = FrameToPhoneMapHelper.getInstance();
                mapHelper.openFramToPhoneMapHelper();
                mapHelper.cleanupImageMap(frameContentItems);
                FrameTVDataManager.getInstance().setContentItemList(frameContentItems);
                for (FrameContentItem item : frameContentItems) {
                    MediaUtils.clearFrameTVImageFromMemoryCache(item);
                }
            } else if (event.equals("matte_list")) {
                FrameTVDataManager.getInstance().setMatteList(frameContentItems);
            } else if (event.equals("purchased_content_list")) {
                FrameTVDataManager.getInstance().setPurchasedItemList(frameContentItems);
            }
        }

        @Override
        public void onError(String requestId, String event, String message) {
            // Any error, whatever its event, sets the content list to null.
            FrameTVDataManager.getInstance().setContentItemList(null);
        }
    };

    /**
     * Records whether the user is signed in on the TV. Signed out clears the subscription data.
     * Signed in only checks that a device and a DMR provider exist and logs if they do not;
     * neither is called.
     */
    final FrameSSOLoginResponse frameSSOLoginResponse = new FrameSSOLoginResponse() {
        @Override
        public void onResponse(String requestId, boolean isLoggedIn) {
            Log.d(TAG, "FrameSSOLoginResponse - isLoggedIn : " + isLoggedIn);
            FrameTVDataManager.getInstance().setUserLoggedInOnTV(isLoggedIn);
            if (isLoggedIn) {
                Device connectedDevice = deviceManager.getConnectedDevice();
                if (connectedDevice == null) {
                    Log.e(TAG, "FrameSSOLoginResponse: device is null");
                    return;
                }
                if (connectedDevice.getProvider(DMRProvider.class) == null) {
                    Log.e(TAG, "FrameSSOLoginResponse: provider is null");
                }
            } else {
                Log.d(TAG, "frameSSOLoginResponse: resetting subscription data");
                FrameTVDataManager.getInstance().resetSubscriptionData();
            }
        }

        @Override
        public void onError(String requestId, String event, String message) {
            Log.d(TAG, "FrameSSOLoginResponse - response : " + event + " ErrorMsg : " + message);
        }
    };

    /**
     * Handles each single-setting answer from the fetches in connectListener by switching on the
     * event name, and numeric fields go through Integer.parseInt. After the switch, the shared
     * mFrameTVSettings is pushed to FrameTVDataManager, even for events the switch ignores.
     */
    final FrameSettingResponse frameSettingResponse = new FrameSettingResponse() {
        @Override
        public void onResponse(String requestId, String event, final FrameSettingsResponseData data) {
            Log.d(TAG, "FrameSettingResponse request id : " + event + ", data : " + data);
            switch (event) {
                // The art mode status decides the first screen after connecting and must touch
                // views, so it runs on the UI thread.
                case "artmode_status":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The preference starts out false, so the first connection always
                            // launches FrameTVActivity and sets the preference. After that, art
                            // mode off shows the Eden content view and any other value launches
                            // FrameTVActivity again. Example: with the preference set, a value of
                            // OFF matches off ignoring case, so the content view is shown.
                            if (SmartViewApplication.getInstance().getSharedPreferences()
                                    .getNotShowFrameTVViewLaunch()
                                    && data.getValue().equalsIgnoreCase("off")) {
                                showEdenContentView();
                            } else {
                                launchFrameTv();
                                SmartViewApplication.getInstance().getSharedPreferences()
                                        .setNotShowFrameTVViewLaunch(true);
                            }
                            // For frame TVs, Eden data is requested here with requestEdenContent
                            // true, instead of at ON_CHANNEL_CONNECTED.
                            checkIfTVIsEdenCompatible(deviceManager.getConnectedDevice(), true);
                        }
                    });
                    break;
                case "brightness":
                    Log.d(TAG, "FrameSettingResponse: BrightnessValue" + data.getValue());
                    mFrameTVSettings.setBrightnessValue(Integer.parseInt(data.getValue()));
                    mFrameTVSettings.setBrightnessMin(Integer.parseInt(data.getMin()));
                    mFrameTVSettings.setBrightnessMax(Integer.parseInt(data.getMax()));
                    break;
                case "color_temperature":
                    Log.d(TAG, "FrameSettingResponse: ColorTemperature" + data.getValue());
                    mFrameTVSettings.setColorTemperatureValue(Integer.parseInt(data.getValue()));
                    mFrameTVSettings.setColorTempMin(Integer.parseInt(data.getMin()));
                    mFrameTVSettings.setColorTempMax(Integer.parseInt(data.getMax()));
                    break;
                case "motion_timer":
                    Log.d(TAG, "FrameSettingResponse: MotionSensorTimer" + data.getValue());
                    // Only all-digit strings reach parseInt, so this call cannot throw a
                    // NumberFormatException; for example, 15 is stored as 15.
                    if (data.getValue().matches("\\d+")) {
                        mFrameTVSettings.setMotionSensorTimerValue(Integer.parseInt(data.getValue()));
                    } else {
                        // Non-numeric timer values fall back to 1000
                        mFrameTVSettings.setMotionSensorTimerValue(1000);
                    }
                    // The list of allowed timer values is stored as given, whichever branch ran
                    // above.
                    mFrameTVSettings.setValidMotionTimerValues(data.getValidValues());
                    break;
                case "btspeaker_setting":
                    Log.d(TAG, "FrameSettingResponse: BluetoothSpeakerStatus" + data.getValue());
                    // Stored as true only for on, in any letter case; any other value, for example
                    // off, gives false.
                    mFrameTVSettings.setBluetoothSpeakerStatus(data.getValue().equalsIgnoreCase("on"));
                    break;
                case "motion_sensitivity":
                    int sensitivity = Integer.parseInt(data.getValue());
                    int minSensitivity = Integer.parseInt(data.getMin());
                    int maxSensitivity = Integer.parseInt(data.getMax());
                    Log.d(TAG, "FrameSettingResponse: MOTION_SENSITIVITY_EVENT - val - " + sensitivity
                            + " Min : " + minSensitivity + " Max : " + maxSensitivity);
                    mFrameTVSettings.setMotionSensitivityValue(sensitivity);
                    mFrameTVSettings.setMinMotionSensitivityValue(minSensitivity);
                    mFrameTVSettings.setMaxMotionSensitivityValue(maxSensitivity);
                    break;
                case "brightness_sensor_setting":
                    Log.d(TAG, "FrameSettingResponse: BRIGHTNESS_SENSOR_SETTING_EVENT" + data.getValue());
                    String value = data.getValue();
                    // Unlike the other cases, this one guards against a null value and stores
                    // false for it.
                    if (value != null) {
                        mFrameTVSettings.setBrightnessSensorSetting(value.equalsIgnoreCase("on"));
                    } else {
                        Log.e(TAG, "FrameSettingResponse: Null BRIGHTNESS_SENSOR_SETTING_EVENT");
                        mFrameTVSettings.setBrightnessSensorSetting(false);
                    }
                    break;
                default:
                    break;
            }
            FrameTVDataManager.getInstance().setFrameTVSettings(mFrameTVSettings);
        }

        @Override
        public void onError(String requestId, String event, String message) {
            Log.d(TAG, "FrameSettingResponse Error" + event + ": " + message);
        }
    };

    /**
     * Passes a checkout result broadcast to EdenDataManager with its result and description
     * extras; either extra is null if the sender left it out.
     */
    private BroadcastReceiver billingCheckoutStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, ACTION_BILLING_CHECKOUT_RESULT);
            String result = intent.getStringExtra("result");
            String description = intent.getStringExtra("description");
            edenDataManager.sendBillingCheckoutResult(MainActivity.this, result, description);
        }
    };

    /**
     * Sets up the receivers, reads the launch extras and starts the Wi-Fi and permission checks
     * that lead to discovery. setContentView must come before checkConnectivityAndStartDiscovery,
     * because that call may run startDiscovery and initView synchronously when no permission is
     * missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate ENTRY");
        // This application-wide flag is paired with the reset in onDestroy.
        SmartViewApplication.getInstance().mIsMainActivityCreated = true;
        mConnectToPreviousTV = false;
        super.onCreate(savedInstanceState);
        mIsFrameUIShown = false;
        // Both receivers registered here are unregistered in onDestroy; the Bluetooth one stops
        // BLE work when the adapter turns off.
        mDeviceScreenBroadcastReceiver = new DeviceScreenBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mDeviceScreenBroadcastReceiver, intentFilter);
        registerReceiver(billingCheckoutStatusReceiver, new IntentFilter(ACTION_BILLING_CHECKOUT_RESULT));
        setContentView(R.layout.activity_main);
        Log.d(TAG, "App started");
        connectionManager = SmartViewApplication.getInstance()
                .getConnectionManager();
        resources = getResources();
        mKpiService = KpiService.getInstance();
        isOnlyMultimediaFragment = false;

        // The launch extras may carry a TV IP and the connect-to-previous flag. A missing or empty
        // IP leaves mIPAddressFromSConnect empty, which makes startDiscovery skip the delayed IP
        // lookup.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String receivedIPaddress = b
                    .getString(SAMSUNG_CONNECT_IP_ADDRESS);
            Log.d(TAG, "onCreate data received with intent. ipAddress "
                    + receivedIPaddress);
            if (receivedIPaddress != null && !receivedIPaddress.isEmpty()) {
                mIPAddressFromSConnect = receivedIPaddress;
            }

            Log.d(TAG, "onCreate data received with intent. ipAddress "
                    + receivedIPaddress + " mIPAddressFromSConnect "
                    + mIPAddressFromSConnect);
            mConnectToPreviousTV = b
                    .getBoolean(LAUNCH_MAIN_ACTIVITY_CONNECT_TV);
        }

        checkConnectivityAndStartDiscovery();
        // Created here but registered only between onResume and onPause.
        notificationReceiver = new NotificationReceiver(this);
        if (IS_BUILD_FLAVOR_FRAME) {
            Log.i(TAG, "Frame APK");
            frameDBHelper = new SQLiteHelper(this);
            mFrameTVSettings = new FrameTVSettings();
        }

        // The sunset dialog activity is started on top when the preference asks for it and Utils
        // reports it as not yet handled.
        CompanionSharedPreferences companionSharedPreferences
                = SmartViewApplication.getInstance().getSharedPreferences();
        Log.d(TAG, "values fron shared preference "
                + companionSharedPreferences.requiredSunSetDialog());
        if (companionSharedPreferences.requiredSunSetDialog() && !Utils
                .isSunSetHandled()) {
            Intent intent = new Intent(MainActivity.this, DialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
        Log.v(TAG, "onCreate EXIT");
    }

    /**
     * Handles a re-delivered intent, and ACTION_MAIN is ignored. An IP extra that differs from the
     * connected TV's IP disconnects and, if that TV was discovered, connects to it; with no
     * connection, the IP is connected to after 500 ms. An intent without an IP or without extras
     * disconnects any current TV and shows the device select screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v(TAG, "onNewIntent ENTRY " + intent.getAction());
        if (intent.getAction() != null && intent.getAction().
                equalsIgnoreCase(Intent.ACTION_MAIN)) {
            Log.d(TAG, "onNewIntent Action:Main ignore");
            return;
        }
        Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String receivedIPaddress = bundle.getString(SAMSUNG_CONNECT_IP_ADDRESS);
            if (receivedIPaddress != null && !receivedIPaddress.isEmpty()) {
                mIPAddressFromSConnect = receivedIPaddress;
                // The connected TV's IP comes from its DMR device service, and each link in that
                // chain is null-checked before use.
                if (connectedDevice != null && connectedDevice.getDeviceInfo(DMRProvider.class) != null
                        && connectedDevice.getDeviceInfo(DMRProvider.class).getDeviceService() != null) {
                    String ipAddressOfConnectedDevice = connectedDevice.getDeviceInfo(DMRProvider.class).
                            getDeviceService().getIPAddress();
                    if (mIPAddressFromSConnect.equalsIgnoreCase(ipAddressOfConnectedDevice)) {
                        Log.d(TAG, "onNewIntent connected with same device");
                    } else {
                        Log.d(TAG, "onNewIntent connected with different device");
                        // Only a TV already in the found list can be connected to; otherwise the
                        // app is just reset to device selection.
                        final Device device = findDeviceInDeviceManager(mIPAddressFromSConnect);
                        if (device != null) {
                            Log.d(TAG, "onNewIntent not a null device, reset application & initiating connection");
                            disconnectAndShowDeviceSelectScreen();
                            // The progress dialog is posted after a 40 ms sleep on another thread,
                            // while connect starts at once on this thread; the dialog therefore
                            // appears after the screen change made by
                            // disconnectAndShowDeviceSelectScreen.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(40);
                                    } catch (InterruptedException e2) {
                                        e2.printStackTrace();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgressDialog(device);
                                        }
                                    });
                                }
                            });
                            thread.start();
                            connectionManager.connect(device, MainActivity.this);
                        } else {
                            Log.d(TAG, "onNewIntent findDeviceInDeviceManager return null");
                            Log.d(TAG, "onNewIntent connected to a TV, reset application");
                            disconnectAndShowDeviceSelectScreen();
                        }
                    }
                } else {
                    Log.d(TAG, "onReceive not connected with any device");
                    final Device device = findDeviceInDeviceManager(mIPAddressFromSConnect);
                    if (device != null) {
                        Log.d(TAG, "onReceive not a null device, initiating connection");
                        // With no current connection, the connect call is delayed 500 ms and then
                        // runs on the UI thread; this path shows no progress dialog.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        connectionManager.connect(device, MainActivity.this);
                                    }
                                });
                            }
                        });
                        thread.start();
                    } else {
                        Log.d(TAG, "onReceive findDeviceInDeviceManager return null");
                    }
                }
            } else {
                Log.d(TAG, "onNewIntent IP not received, bring application in foreground");
                if (connectedDevice != null) {
                    Log.d(TAG, "onNewIntent connected to a TV, reset application.");
                    disconnectAndShowDeviceSelectScreen();
                } else {
                    Log.d(TAG, "onNewIntent not connected to a TV");
                }
            }
        } else {
            Log.d(TAG, "onNewIntent no parameter received, bring application in foreground");
            if (connectedDevice != null) {
                Log.d(TAG, "onNewIntent connected to a TV, reset application.");
                disconnectAndShowDeviceSelectScreen();
            } else {
                Log.d(TAG, "onNewIntent not connected to a TV");
            }
        }
        Log.v(TAG, "onNewIntent EXIT");
    }

    /**
     * Tears down the current session in a set order: locks and the foreground service, then media,
     * the DMR connection and the share service, then the UI fragments, and last the connected
     * device is cleared before the device list is shown. dmrProvider must already have been
     * assigned by onResume.
     */
    private void disconnectAndShowDeviceSelectScreen() {
        Log.v(TAG, "disconnectAndShowDeviceSelectScreen ENTRY");
        hideCoachScreen();
        TVStateListener.getInstance().releaseWifiLock();
        TVStateListener.getInstance().releasePowerLock();
        stopForegroundService();
        MultiMediaWrapper.getInstance().clearMediaMap();
        dmrProvider.disconnect();
        SmartViewShare.getInstance().stopSmartViewService();
        resetNowPlayingOnMiniPlayer();
        resetEdenGrid();
        resetMusicMiniPlayer();
        // isDisconnected makes the next onResume call showDeviceList.
        isDisconnected = true;
        DeviceManager.getInstance().setConnectedDevice(null);
        showDeviceSelectScreen(this);
        Log.v(TAG, "disconnectAndShowDeviceSelectScreen EXIT");
    }

    /**
     * With Wi-Fi off, only a popup is shown, and discovery starts later when wifiStateChanged sees
     * Connected. With Wi-Fi on, the Bluetooth state is passed as the location flag, so location
     * permission is asked for only while Bluetooth is on.
     */
    private void checkConnectivityAndStartDiscovery() {
        if (!Util.isWifiEnabled()) {
            showWifiBluetoothDisabledPopup();
        } else {
            checkPermissions(Util.isBluetoothEnabled());
        }
    }

    /**
     * Starts discovery and the views once permissions are settled. It can run from
     * checkPermissions, from onRequestPermissionsResult and again through onActivityResult.
     * isLocationEnabled goes to createProviderList and decides which providers discovery uses.
     */
    public void startDiscovery(final boolean isLocationEnabled) {
        Log.i(TAG, "isLocationEnabled : " + isLocationEnabled);
        // Indexing local photos needs storage permission; without it, discovery still starts and
        // the photos are skipped.
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Ext Storage permission granted. Load Photos");
            FrameTVContentsDataManager.generateLocalPhotosMap();
        } else {
            Log.e(TAG, "No permission to read Ext Storage. Skip loading photos");
        }
        ((SmartViewApplication) getApplication()).
                createProviderList(isLocationEnabled);
        discoveryManager = DiscoveryManager.getInstance(deviceManager,
                SmartViewApplication.getInstance().getProviderList());
        discoveryManager.setDiscoveryEventListener(this);
        discoveryManager.startDiscovery();

        ((SmartViewApplication) getApplication()).
                instantiateMultiMediaPlaylist(this);
        // initView must run before the ON_DISCOVERY_STARTED event below, which writes to
        // splashMessage.
        initView();

        MultiMediaPlaylist.getInstance(this).registerForDirectCalls(this);
        onConnectionEvent(null, IConnectionManager.ConnectionEvent.ON_DISCOVERY_STARTED);
        // A requested IP is looked up after CONNECTION_INITIATION_TIMEOUT, so discovery has had 3
        // seconds to find it. A null result falls into doConnect's auto-connect or device list
        // branch.
        if (!mIPAddressFromSConnect.isEmpty()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Device device = findDeviceInDeviceManager(mIPAddressFromSConnect);
                    doConnect(device);
                }
            }, CONNECTION_INITIATION_TIMEOUT);
        } else {
            doConnect(null);
        }
    }

    /**
     * Chooses how to connect. A given device is connected directly. Otherwise the code
     * auto-connects if the preference is on or the launch asked to reconnect. Otherwise, after 3
     * seconds, it reports the found-device count and shows the device select screen. Example KPI
     * payload with 4 found TVs: dt=4;t= followed by the current date-time.
     */
    private void doConnect(Device device) {
        Log.d(TAG, "doConnect " + mIPAddressFromSConnect);
        if (device != null) {
            Log.d(TAG, "doConnect not a null device, initiating connection");
            connectionManager.connect(device, MainActivity.this);
        } else if (SmartViewApplication.getInstance().
                getSharedPreferences().getAutoConnect() || mConnectToPreviousTV) {
            // Start Auto connect flow
            Log.d(TAG, "doConnect Start Auto connect flow");
            connectionManager.autoConnect(MainActivity.this);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (deviceManager != null) {
                        analyticsManager.sendDiscoveredTVEvent(deviceManager.
                                getFoundDevices().size());
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append("dt=" + deviceManager.
                                getFoundDevices().size() + ";");
                        stringBuffer.append("t=" + mKpiService
                                .getCurrentDateTime());
                        mKpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_DISCOVERED_TV.id,
                                SmartViewConstants.KPI_EVENT.EVENT_DISCOVERED_TV.name,
                                stringBuffer.toString());
                    }
                    Log.i(TAG, "calling showDeviceSelectScreen");
                    showDeviceSelectScreen(getActivity());
                }
            }, CONNECTION_INITIATION_TIMEOUT);
        }
    }

    /**
     * Returns the first found device with a DMR provider whose device service IP equals ipAddress,
     * ignoring case. It returns null when nothing matches, when the list is empty or when
     * ipAddress is empty.
     */
    private Device findDeviceInDeviceManager(String ipAddress) {
        List<Device> founddevices = deviceManager.getFoundDevices();
        if (founddevices.size() > 0 && !ipAddress.isEmpty()) {
            for (Device device : founddevices) {
                if (device.hasProvider(DMRProvider.class)) {
                    Log.d(TAG, "deviceName: " + device.getName());
                    String deviceIpAddress = device.getDeviceInfo(DMRProvider.class).
                            getDeviceService().getIPAddress();
                    if (ipAddress.equalsIgnoreCase(deviceIpAddress)) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only two request codes are handled here; any other result is left to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The settings request restarts this activity's own intent and runs the connectivity check again.
        if (requestCode == REQUEST_CODE_SETTINGS) {
            startActivity(this.getIntent());
            checkConnectivityAndStartDiscovery();
        } else if (requestCode == FrameTVActivity.ENABLE_EDEN_REQUEST) {
            // Result of the Frame TV screen; FRAME_CHANNEL_RECONNECT_REQUEST asks for a frame channel retry
            if (resultCode == FrameTVActivity.FRAME_CHANNEL_RECONNECT_REQUEST
                    && intent != null
                    && intent.getBooleanExtra("eden request key", false)) {
                Log.i(TAG, "Try to reconnect frame channel ");
                initFrameTV(DeviceManager.getInstance().getConnectedDevice());
            } else {
                // Any other result from FrameTVActivity means it closed. The Eden content view is
                // shown if launchFrameTv's flag still stands, and the frame UI is marked as
                // closed.
                Log.d(TAG, "onActivityResult Fground2Bground ENABLE_EDEN_REQUEST showEdenContentView mShowEdenDataOnClose "
                        + mShowEdenDataOnClose);
                if (mShowEdenDataOnClose) {
                    showEdenContentView();
                }
                mIsFrameUIShown = false;
                Log.d(TAG, "onActivityResult ENABLE_EDEN_REQUEST showEdenContentView mIsFrameUIShown "
                        + mIsFrameUIShown);
            }
        }
    }

    /**
     * Releases the receivers, locks, media server, discovery, listeners and frame command thread,
     * then ends the process with System.exit(0), so no in-memory state of this process outlives
     * the activity.
     */
    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy ENTRY");
        SmartViewApplication.getInstance().mIsMainActivityCreated = false;
        super.onDestroy();
        if (dmrProvider != null) {
            // A pending DMR check task is cancelled with interruption so that it does not run
            // after teardown.
            if (dmrProvider.mDMRCheckRunnable != null) {
                dmrProvider.mDMRCheckRunnable.cancel(true);
            }
        }
        unregisterReceiver(mDeviceScreenBroadcastReceiver);
        unregisterReceiver(billingCheckoutStatusReceiver);
        TVStateListener.getInstance().releaseWifiLock();
        TVStateListener.getInstance().releasePowerLock();
        stopForegroundService();
        MultiMediaPlaylist.getInstance(this).
                deRegisterForDirectCalls(this);
        RenderedMediaInfo.getInstance().reset();
        MultiMediaWrapper.getInstance().stopServer();
        if (discoveryManager != null) {
            discoveryManager.stopDiscovery();
        }
        clearListeners();
        cleanUp();

        if (IS_BUILD_FLAVOR_FRAME) {
            FrameWrapper frameWrapper = FrameWrapper.getExistingInstance();
            if (frameWrapper != null) {
                frameWrapper.interruptFrameCommandsThread();
            }
        }
        Log.v(TAG, "onDestroy EXIT");
        System.exit(0);
    }

    /**
     * Back first closes the remote panel if it is open. Otherwise, an Eden or both-coach state is
     * reset to none and the coach hidden before the default back handling leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (showingRemoteFragment) {
            showContent();
        } else {
            if (SmartViewApplication.getInstance().hasShownCoach()
                    == CoachShown.EDEN_COACH || SmartViewApplication.getInstance()
                    .hasShownCoach() == CoachShown.BOTH_COACH) {
                SmartViewApplication.getInstance().setHasShownCoach(
                        CoachShown.NO_COACH_SHOWN);
                hideCoachScreen();
            }
            super.onBackPressed();
        }
    }

    /**
     * Runs only while the app is in the foreground. It marks the session disconnected so that
     * onResume resets to the device list, and it shows a dialog unless state was saved or the
     * device list is already up.
     */
    @Override
    public void handleWifiConnectionLost() {
        Log.v(TAG, "Fground2Bground handleWifiConnectionLost ENTRY");
        if (((SmartViewApplication) getApplication()).mIsAppForeGround) {
            isDisconnected = true;
            if (!isSavedInstance) {
                if (!deviceSelectScreenShown) {
                    String title = ResourceUtils
                            .getString(R.string.MAPP_SID_CONNECTION_WITH_DEVICE_LOST);
                    final Device device = deviceManager.getConnectedDevice();
                    String message = "";

                    connectionFailureDialogTitle = title;

                    // The empty message fills the popup's title slot and the connection lost
                    // string fills its body, because showConnectionFailurePopup uses its second
                    // argument as the title.
                    showConnectionFailurePopup(device, message, title);
                }
            }
        } else {
            Log.v(TAG, "Fground2Bground handleWifiConnectionLost pop up not shown mIsScreenON is false");
        }
        Log.v(TAG, "Fground2Bground handleWifiConnectionLost EXIT");
    }

    @Override
    public void onDeviceDisconnect() {
        Log.v(TAG, "Fground2Bground onDeviceDisconnect ENTRY");
        // Returns early only when the disconnection popup flag is off and the app is in the
        // background; either condition alone lets processing go on.
        if (!(SmartViewApplication.getInstance().showDisconnectionPopUp
                == true) && !(((SmartViewApplication) getApplication()).mIsAppForeGround)) {
            Log.d(TAG, "Fground2Bground mIsAppForeGround false Don't process disconnection in onDeviceDisconnect return");
            return;
        }

        if (!deviceSelectScreenShown) {
            // The popup is built inside runOnUiThread, and it is skipped when the device select
            // screen is already up.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wasInBackground = false;
                    Log.i(TAG, "Fground2Bground onDeviceDisconnect mIsFrameUIShown "
                            + mIsFrameUIShown + " wasInBackground "
                            + wasInBackground);
                    String title = ResourceUtils
                            .getString(R.string.MAPP_SID_CONNECTION_WITH_DEVICE_LOST);
                    Device device = deviceManager.getConnectedDevice();
                    String message = "";

                    connectionFailureDialogTitle = title;

                    // As in handleWifiConnectionLost, the empty string becomes the title and the
                    // connection lost text the body.
                    showConnectionLostPopup(device, message, title);
                }
            });
        } else {
            Log.i(TAG, "Fground2Bground onDeviceDisconnect deviceSelectScreenShown "
                    + deviceSelectScreenShown);
        }
        Log.v(TAG, "Fground2Bground onDeviceDisconnect EXIT");
    }

    /**
     * A Connected status closes the alert if it is showing and reruns the permission check, which
     * starts discovery when checkConnectivityAndStartDiscovery could not. Every status is also
     * passed on to the device select fragment.
     */
    @Override
    public void wifiStateChanged(String status, String ssid) {
        Log.d(TAG, "Fground2Bground wifiStateChanged " + status);
        super.wifiStateChanged(status, ssid);
        if (status.equalsIgnoreCase("Connected")) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                checkPermissions(Util.isBluetoothEnabled());
            }
        }
        if (deviceSelectFragment != null) {
            deviceSelectFragment.onWifiStateChanged(status, ssid);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dialogs and coach removal check this flag so they do not touch fragments after state is
        // saved; onResume clears it.
        isSavedInstance = true;
    }

    /**
     * Assigns dmrProvider, which other methods use without a null check, so onResume must run
     * before them. It also registers the local notification receiver paired with onPause, and it
     * resets to the device list if the session was disconnected or the TV was powered off from
     * another activity.
     */
    @Override
    protected void onResume() {
        Log.v(TAG, "onResume ENTRY");
        super.onResume();
        dmrProvider = DMRProvider.getInstance();
        // The coach is shown for a frame TV with a connected device, unless only the multimedia
        // fragment is in use.
        if (dmrProvider.isConnectedToFrameTv()) {
            if (deviceManager.getConnectedDevice() != null && !isOnlyMultimediaFragment) {
                showCoachScreen();
            }
        }

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(notificationReceiver,
                        new IntentFilter("notification-event"));
        isSavedInstance = false;
        if ((isDisconnected)
                || (SmartViewApplication.getInstance().isPoweredOffFromDifferentActivity())) {
            Log.d(TAG, "Fground2Bground onResume isDisconnected: " + isDisconnected);
            Log.d(TAG, "Fground2Bground onResume isPoweredOffFromDifferentActivity: "
                    + SmartViewApplication.getInstance()
                    .isPoweredOffFromDifferentActivity());
            // The power-off flag is cleared before showDeviceList, so each power-off causes only
            // one reset.
            SmartViewApplication.getInstance()
                    .setPowerOffFromDifferentActivity(false);
            showDeviceList();
        }

        // A pending mini player update flag is consumed here, and the now-playing text is reset
        // once.
        if (TVStateListener.getInstance() != null) {
            if (TVStateListener.getInstance().isUpdateMiniPlayer()) {
                resetNowPlayingOnMiniPlayer();
                TVStateListener.getInstance().setUpdateMiniPlayer(false);
            }
        }
        Log.v(TAG, "onResume EXIT");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(notificationReceiver);
    }

    /**
     * An art_app_crashed event shows a timed alert here; every other event goes to the superclass
     * handler.
     */
    @Override
    protected void getFrameTVBroadcastMessage(String error, String msgId,
            String msg, Intent it) {
        Log.d(TAG, "getFrameTVBroadcastMessage: eventName - " + error);
        if (error
                .equalsIgnoreCase("art_app_crashed")) {
            new FrameTVAlert(this,
                    R.string.MAPP_SID_FRAMETV_TEMPORARILY_UNAVAILABLE, null)
                    .title(R.string.MAPP_SID_FRAMETV_ART_MODE)
                    .showPositiveButton(true).timeout(8000).show();
        } else {
            super.getFrameTVBroadcastMessage(error, msgId, msg, it);
        }
    }

    /**
     * Set Progress Dialog
     *
     * @param dialog
     *            - Progress Dialog
     */
    public void setProgressDialog(ProgressDialog dialog) {
        progressDialog = dialog;
    }

    /**
     * Called with fresh Eden data. It stops showHomeScreen's fallback by marking the data
     * available and zeroing the retry count, closes the connection dialog, and creates or
     * refreshes the Eden fragment. Placing the fragment is skipped when the activity is finishing.
     */
    public void showEdenGrid(EdenDataManager edenData) {
        isEdenDataAvailable = true;
        currentEdenDataRetries = 0;
        if (dmrProvider.isConnectedToFrameTv()) {
            showCoachScreen();
        }
        dismissProgressDialog();
        EdenContentWrapperFragment edenContentWrapperFragment = (EdenContentWrapperFragment) getSupportFragmentManager()
                .findFragmentByTag("edenContentFragment");
        if (!isFinishing()) {
            // A new fragment replaces whatever is in edenhome_layout, such as the multimedia
            // fragment. An existing one is detached and reattached so its view is rebuilt, and
            // then it is reset.
            if (edenContentWrapperFragment == null) {
                edenContentWrapperFragment = EdenContentWrapperFragment
                        .newInstance(edenData, dmrProvider);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.edenhome_layout,
                                edenContentWrapperFragment,
                                "edenContentFragment")
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .detach(edenContentWrapperFragment)
                        .attach(edenContentWrapperFragment)
                        .commitAllowingStateLoss();
                edenContentWrapperFragment.resetFragment();
            }
        }
    }

    /**
     * All six remote-opening views share one case. The three floating buttons are hidden while the
     * remote is open, and showContent restores them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_remote_control:
            case R.id.fab_remote_control_above_mini_remote:
            case R.id.fab_remote_control_above_music_player:
            case R.id.mini_player_show_up_button:
            case R.id.mini_player_show_up_button_ll:
            case R.id.mini_player_text_ll:
                showRemote(false);
                mFloatingActionButton.setVisibility(View.INVISIBLE);
                mFloatingActionButtonAboveMiniRemote
                        .setVisibility(View.INVISIBLE);
                mFloatingActionButtonAboveMusicPlayer
                        .setVisibility(View.INVISIBLE);
                break;
            case R.id.frametv_icon:
                launchFrameTv();
                break;
            // The pause and play buttons swap visibility even when no command can be sent, for
            // example when no TV is connected.
            case R.id.mini_player_pause:
                if (deviceManager.isConnected()
                        && deviceManager.getConnectedDevice().hasProvider
                        (RemoteProvider.class)) {
                    // TVs from 2016 onward get KEY_PLAY_BACK for both play and pause; older ones
                    // get KEY_PAUSE here or KEY_PLAY below. The key is sent as a single CLICK
                    // event.
                    RCKey key = RCKey.KEY_PAUSE;
                    TVINFO tvinfo = (TVINFO) deviceManager.getConnectedDevice()
                            .getDeviceInfo(DMRProvider.class).getDeviceService()
                            .getService();
                    if (Util.is2016orNewerTv(tvinfo)) {
                        key = RCKey.KEY_PLAY_BACK;
                    }
                    deviceManager.getConnectedDevice()
                            .getProvider(RemoteProvider.class)
                            .sendRemoteCommand(RemoteControlEventHelper
                                    .createSendRemoteKeyEvent(key.toString(),
                                    KeyOperation.CLICK, false));
                }
                findViewById(R.id.mini_player_play).setVisibility(
                        View.VISIBLE);
                findViewById(R.id.mini_player_pause).setVisibility(View.GONE);
                break;
            case R.id.mini_player_play:
                if (deviceManager.isConnected()
                        && deviceManager.getConnectedDevice().hasProvider
                        (RemoteProvider.class)) {
                    RCKey key = RCKey.KEY_PLAY;
                    TVINFO tvinfo = (TVINFO) deviceManager.getConnectedDevice()
                            .getDeviceInfo(DMRProvider.class).getDeviceService().getService();
                    if (Util.is2016orNewerTv(tvinfo)) {
                        key = RCKey.KEY_PLAY_BACK;
                    }

                    deviceManager.getConnectedDevice()
                            .getProvider(RemoteProvider.class)
                            .sendRemoteCommand(RemoteControlEventHelper
                                    .createSendRemoteKeyEvent(key.toString(),
                                    KeyOperation.CLICK, false));
                }
                findViewById(R.id.mini_player_play).setVisibility(View.GONE);
                findViewById(R.id.mini_player_pause)
                        .setVisibility(View.VISIBLE);
                break;
            case R.id.notification_icon:
                Intent notificationIntent = new Intent(this,
                        EdenNotificationActivity.class);
                startActivity(notificationIntent);
                break;
            case R.id.rc_search:
                showSearchView();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the TV for search info before opening SearchActivity. It expects a connected device
     * with a DMR provider; the search icon is made visible only by showHideHeaderIcons after
     * connecting.
     */
    private void showSearchView() {
        DMRProvider dmrProvider = deviceManager
                .getConnectedDevice().getProvider(DMRProvider.class);
        dmrProvider.requestSearchInfo();
        Intent searchIntent = new Intent(this,
                SearchActivity.class);
        startActivity(searchIntent);
    }

    /**
     * Launching content or an app moves the floating button back to its normal position 0.
     */
    @Override
    public void onContentLaunched(EdenTile content) {
        mFloatingButtonPosition = 0;
        showFloatingButtonPosition();
    }

    @Override
    public void onAppLaunched(String appName) {
        mFloatingButtonPosition = 0;
        showFloatingButtonPosition();
    }

    /**
     * Only WATCH_NOW acts: it builds an EdenTile from the notification's title, app id, app name
     * and URI, launches it on the connected TV and logs analytics. Every response then dismisses
     * and removes the dialog fragment tagged NotificationDialog.
     */
    @Override
    public void onNotificationDialogResponse(NotificationDialogFragment.Response response,
                                             GCMIntentService.EdenNotification notification) {
        switch (response) {
            case WATCH_NOW:
                if (deviceManager.isConnected()) {
                    EdenProvider provider = deviceManager
                            .getConnectedDevice().getProvider(
                                    EdenProvider.class);
                    if (provider != null) {

                        EdenTile edenContent = new EdenTile();
                        edenContent.setTitle(notification.contentTitle);
                        edenContent.setDeepLinkAppId(notification.appID);
                        edenContent.setAppName(notification.appMetaName);
                        edenContent.setActionPlayUrl(notification.appURI);

                        provider.launchEdenContent(edenContent, false);

                        analyticsManager.sendNotificationLaunchEvent(
                                notification.appID, notification.appMetaName,
                                notification.appURI, notification.contentTitle);

                        Log.d(EdenNotificationActivity.class.toString(),
                                "Launching related notification content on TV");
                    } else {
                        Log.e(getClass().toString(),
                                "No useful provider associated with device");
                    }
                } else {
                    Log.e(getClass().toString(),
                            "Device was not connected");
                }
                break;
            default:
                break;
        }
        NotificationDialogFragment dialogFragment = (NotificationDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("NotificationDialog");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            getSupportFragmentManager().beginTransaction()
                    .remove(dialogFragment).addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Central handler for connection manager events. Any exception thrown in the switch itself is
     * logged and dropped. Code passed to runOnUiThread is covered only when that call runs it
     * directly on the UI thread; a posted runnable runs later, outside this try.
     */
    @Override
    public void onConnectionEvent(final Device device,
                                  IConnectionManager.ConnectionEvent event) {
        Log.d(TAG, "onConnectionEvent : " + event);
        try {
            switch (event) {
                case ON_DISCOVERY_STARTED:
                    // Both the discovery start and the no-devices event reset the splash text to
                    // the searching message.
                    splashMessage.setText(Util.formatMessageWithDevice(
                            R.string.COM_SID_SEARCHING_KR_BLANK, null));
                    break;
                case ON_DEVICE_CONNECTING:
                    // The BLE wake state is reset when a connection begins and in the failure
                    // cases below.
                    BTProvider.getInstance().resetWow();
                    splashMessage.setText(Util.formatMessageWithDevice(
                            R.string.COM_TV_SID_MIX_CONNECTING_TO, device));
                    break;
                case ON_DEVICE_CONNECTED:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The frame icon stays hidden until connectListener reports a frame
                            // channel.
                            isFrameIconShown(false);
                            if (device != null
                                    && device.getDeviceInfo(DMRProvider.class) != null
                                    && device.getDeviceInfo(DMRProvider.class).getDeviceService() != null) {
                                // The model name and year are copied onto the device from its
                                // TVINFO, and the device becomes the connected one before any code
                                // below reads deviceManager.getConnectedDevice().
                                TVINFO tvinfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).
                                        getDeviceService().getService();
                                device.setModelName(tvinfo.m_szModelName);
                                device.setModelYear(String.valueOf(Util.getYear(tvinfo)));
                                device.checkIsTVGamePadCompatible();
                                device.checkIfVoiceIsSupported();
                                deviceManager.setConnectedDevice(device);
                                // Frame TVs keep the splash up: data for this TV is cleared, and
                                // once the art store check for its country answers, server data
                                // collection starts and initFrameTV opens the frame channel. Other
                                // TVs hide the splash right away.
                                if (dmrProvider.isConnectedToFrameTv()) {
                                    // Reset all Frame TV data for the newly connected TV
                                    FrameTVDataManager.getInstance().clearAllData(tvinfo);

                                    String country = deviceManager.getConnectedTvCountryCode();
                                    FrameTVDataManager.getInstance().checkArtStoreAvailability(country, new IFrameStoreSupport() {
                                        @Override
                                        public void onResponse() {
                                            FrameTVContentsDataManager.initSeverDataCollection();
                                            Log.i(TAG, "Connected with Frame TV");
                                            initFrameTV(deviceManager.getConnectedDevice());
                                        }
                                    });
                                } else {
                                    hideSplashScreen();
                                }
                                deviceManager.setSelectedDevice(null);
                                // Eden data is not requested here; that happens at
                                // ON_CHANNEL_CONNECTED for other TVs, or at the artmode_status
                                // answer for frame TVs.
                                checkIfTVIsEdenCompatible(device, false);
                                initDeviceDropDownList();
                                addRemoteFragment();
                                resetNowPlayingOnMiniPlayer();
                                // Non-frame TVs go straight to the content view, and their frame
                                // channel is disconnected.
                                if (!dmrProvider.isConnectedToFrameTv()) {
                                    Log.i(TAG, "This TV doesn't support FrameTV feature");
                                    showContentView();
                                    dmrProvider.disconnectFrameChannel();
                                }
                                hideDeviceSelectScreen();
                                setIRemoteToGetTVEvents();
                                ((SmartViewApplication) getApplication())
                                        .getMultiMediaWrapper().setTwonkyOption(tvinfo);
                                ((SmartViewApplication) getApplication())
                                        .getMultiMediaWrapper().setTVResolution(
                                        TVResolutionOptions.FHD_RESOLUTION);
                                // Example KPI payload for a model X from 2017:
                                // tm=X;my=2017;cr=success;t= followed by the current date-time.
                                StringBuffer stringBuffer = new StringBuffer();
                                stringBuffer.append(
                                        "tm=" + device.getModelName() + ";")
                                        .append("my=" + device.getModelYear() + ";")
                                        .append("cr=success;")
                                        .append("t=" + mKpiService.getCurrentDateTime());
                                mKpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_TV_CONNECTION.id,
                                        SmartViewConstants.KPI_EVENT.EVENT_TV_CONNECTION.name,
                                        stringBuffer.toString());
                                analyticsManager.sendConnectedTVEvent(
                                        device.getModelName(),
                                        device.getModelYear(),
                                        "success");
                                addMiniPlayerFragment();
                                ((SmartViewApplication) getApplication()).setConnectedTVInfo();
                                startForegroundService();
                            } else {
                                Log.i(TAG, "Connect success but device is null");
                            }
                        }
                    });
                    break;
                case ON_CHANNEL_CONNECTED:
                    // Frame TVs are skipped because the artmode_status answer already requests
                    // Eden data for them.
                    if (!dmrProvider.isConnectedToFrameTv()) {
                        checkIfTVIsEdenCompatible(deviceManager.getConnectedDevice(), true);
                    }
                    break;
                case ON_PAIRING_CANCELLED:
                    dismissProgressDialog();
                    showDeviceSelectScreen(this);
                    hideEdenGrid();
                    analyticsManager.sendConnectedTVEvent(
                            device.getModelName(), device.getModelYear(),
                            "cancelled");
                    break;
                case ON_CONNECT_FAIL:
                    BTProvider.getInstance().resetWow();
                    dismissProgressDialog();
                    // The failure dialog gets the connection failed string as its title, and the
                    // same-network header and text joined by a space as its body; the argument
                    // order fits showConnectionFailurePopup's title-then-body use.
                    String title = Util.formatStringMessage(
                            R.string.MAPP_SID_MIX_UN_CONNECT_TV_SAME_NETWORK_MOBILE_HEADER,
                            Util.getFriendlyTvName(device.getName()));
                    String message = Util.formatStringMessage(
                            R.string.COM_SID_CONNECTION_FAILED_UPPER,
                            Util.getFriendlyTvName(device.getName()));
                    connectionFailureDialogTitle = message;
                    message = title
                            + " "
                            + ResourceUtils
                            .getString(R.string.MAPP_SID_MIX_UN_CONNECT_TV_SAME_NETWORK_MOBILE_TEXT);
                    showConnectionFailurePopup(device, connectionFailureDialogTitle, message);
                    analyticsManager.sendConnectedTVEvent(
                            device.getModelName(), device.getModelYear(),
                            "fail");

                    break;
                case ON_NO_DEVICES_FOUND:
                    splashMessage.setText(Util.formatMessageWithDevice(
                            R.string.COM_SID_SEARCHING_KR_BLANK, null));
                    break;
                case ON_MANUAL_SELECTION_REQUIRED:
                    dismissProgressDialog();
                    if (deviceManager != null) {
                        analyticsManager.sendDiscoveredTVEvent(deviceManager.getFoundDevices()
                                .size());
                    }
                    showDeviceSelectScreen(this);
                    hideEdenGrid();
                    break;
                case ON_PAIRING_REQUIRED:
                    dismissProgressDialog();
                    showPinPairingScreen();
                    break;
                // An incorrect PIN only reports analytics; the PIN dialog is left as it is.
                case ON_PAIRING_INCORRECT_PIN:
                    analyticsManager.sendConnectedTVEvent(
                            device.getModelName(), device.getModelYear(),
                            "incorrectPIN");
                    break;
                case ON_PIN_PAIRING_AUTOCONNECT_NOT_SUCCESS:
                    // Posted to the UI thread, unlike most other cases here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showDeviceSelectScreen(getActivity());
                            hideEdenGrid();
                        }
                    });
                    break;
                case ON_PAIRING_OTHER_DEVICE:
                    dismissProgressDialog();
                    // When another device is already paired, the failure dialog gets the
                    // connection failed title and that explanation as its body.
                    title = Util
                            .formatStringMessage(
                                    R.string.COM_SID_CONNECTION_FAILED_UPPER,
                                    Util.getFriendlyTvName(device.getName()));
                    connectionFailureDialogTitle = title;
                    showConnectionFailurePopup(
                            device,
                            title,
                            getString(R.string.MAPP_SID_ANOTHER_DEVICE_CURRENTLY_PAIR_TV));
                    analyticsManager.sendConnectedTVEvent(
                            device.getModelName(), device.getModelYear(),
                            "anotherDevice");
                    break;
                case ON_CONNECT_FAIL_DENY:
                    BTProvider.getInstance().resetWow();
                    dismissProgressDialog();
                    // When the TV refuses the connection, the title is built as above and the body
                    // asks the user to try again.
                    title = Util
                            .formatStringMessage(
                                    R.string.COM_SID_CONNECTION_FAILED_UPPER,
                                    Util.getFriendlyTvName(device.getName()));
                    connectionFailureDialogTitle = title;
                    message = ResourceUtils
                            .getString(R.string.MAPP_SID_TV_NOT_ACCEPT_CONNECTION_TRY_AGAIN);
                    showConnectionFailurePopup(device, title, message);
                    analyticsManager.sendConnectedTVEvent(
                            device.getModelName(), device.getModelYear(),
                            "fail");
                    break;

                case ON_DEVICE_LIST_REFRESH:
                    // A refresh empties the device select fragment's list, if that fragment
                    // exists, so that discovery can fill it again.
                    if (deviceSelectFragment != null) {
                        deviceSelectFragment.clearDeviceList();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "onConnectionEvent: Exception - " + e.getMessage());
        }
    }

    private void initFrameTV(final Device device) {
        if (device == null) {
            Log.e(TAG,
                    "initFrameTV: connectedDevice is null");
            return;
        }
        if (!dmrProvider.isConnectedToFrameTv()) {
            Log.e(TAG,
                    "initFrameTV : Not Connected to FrameTv");
            return;
        }

        String host = device.getDeviceInfo(DMRProvider.class)
                .getDeviceService().getIPAddress();
        String url = "http://" + host + ":" + 8001 + "/api/v2/";
        Log.d(TAG, "final uri:" + url);

        Service.getByURI(Uri.parse(url), new Result<Service>() {
            @Override
            public void onSuccess(Service result) {
                Log.e(TAG, "Service connection Success");
                initConnectionWithService(device, result);
            }

            @Override
            public void onError(com.samsung.multiscreen.Error error) {
                Log.e(TAG, "Service connection Error: "
                        + error.toString());
            }
        });
    }

    /**
     * connectListener is set with initFrameTV before connectFrameTV is called, so the result
     * callback is in place when the channel connect completes.
     */
    private void initConnectionWithService(Device device, Service service) {
        Log.d(TAG, "initConnectionWithService ");
        DMRProvider dmrProvider = device
                .getProvider(DMRProvider.class);
        if (dmrProvider != null) {
            dmrProvider.initFrameTV(connectListener);
            dmrProvider.connectFrameTV(service);
        } else {
            Log.e(TAG, "FrameProivder is not available");
        }
    }

    /**
     * A discovery change refreshes the device select list and rebuilds the spinner; both view
     * updates run on the UI thread.
     */
    @Override
    public void onDiscoveryUpdate(IDiscoveryManager.DiscoveryEvent event, Device device) {
        updateDeviceSelectList();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                initDeviceDropDownList();
            }

        });
    }

    /**
     * Three TV update actions re-request Eden data, but only when the TV supports Eden; other
     * actions are ignored.
     */
    @Override
    public void onEdenDataUpdate(String intentAction) {
        switch (intentAction) {
            case "ed.edenApp.update":
            case "ed.installedApp.update":
            case "ed.launcher.update":
                if (isTVEdenEnabled) {
                    edenDataManager.requestEdenData(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opening the spinner starts a discovery refresh, BLE scanning and found-device validation on
     * a background thread. 10 ms later it rebuilds the list from the devices found so far.
     * onSpinnerClosed stops the scanning and validation.
     */
    @Override
    public void onSpinnerOpened() {
        Log.d(TAG, "BLEScan Device Selection Spinner is Opened");
        new Thread(new Runnable() {
            @Override
            public void run() {
                SmartViewShare.getInstance().refreshDiscovery();
                BTProvider.getInstance().startBLEScanning();
                discoveryManager.validateFoundDevices();
            }
        }).start();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDeviceDropDownList();
            }
        }, 10);
    }

    @Override
    public void onSpinnerClosed() {
        Log.d(TAG, "BLEScan Device Selection Spinner is Closed");
        discoveryManager.stopValidateDeviceSchedular();
        BTProvider.getInstance().stopBLEScanning();
    }

    /**
     * Looks up and wires every view this activity uses, so any method that touches these fields
     * needs it to have run first; startDiscovery runs it. The remote panel starts invisible behind
     * the Eden layout, and the frame icon starts hidden.
     */
    private void initView() {
        mainContent = findViewById(R.id.main_content_layout);
        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.fab_remote_control);
        mFloatingActionButtonAboveMiniRemote = (FloatingActionButton) findViewById(R.id.fab_remote_control_above_mini_remote);
        mFloatingActionButtonAboveMusicPlayer = (FloatingActionButton) findViewById(R.id.fab_remote_control_above_music_player);
        mFloatingActionButton.setOnClickListener(this);
        mFloatingActionButtonAboveMiniRemote.setOnClickListener(this);
        mFloatingActionButtonAboveMusicPlayer.setOnClickListener(this);
        splashScreen = findViewById(R.id.splash_screen);
        devicePicker = (CustomSpinner) findViewById(R.id.connected_device_spinner);
        // Versions newer than KitKat use a 10dp drop-down offset; KitKat and older use 2dp.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            devicePicker.setDropDownVerticalOffset(ResourceUtils.
                    getDimension(R.dimen.dimen_10dp_h));
        } else {
            devicePicker.setDropDownVerticalOffset(ResourceUtils.
                    getDimension(R.dimen.dimen_2dp_h));
        }
        devicePicker.setSpinnerEventsListener(this);
        remoteFragmentLayout = findViewById(R.id.remote_fragment);
        remote = (RelativeLayout) remoteFragmentLayout
                .findViewById(R.id.rc_remote_layout);
        edenHomeLayout = findViewById(R.id.edenhome_layout);
        searchIcon = (ImageView) findViewById(R.id.rc_search);
        searchIcon.setOnClickListener(this);
        notificationIcon = (ImageView) findViewById(R.id.notification_icon);
        notificationIcon.setOnClickListener(this);
        TextView splashText = (TextView) findViewById(R.id.splash_screen_smartview_text);
        splashText.setText(this.getResources().getString(R.string.app_name)
                .toUpperCase());
        splashMessage = (TextView) findViewById(R.id.splash_message);
        miniPlayer = (RelativeLayout) findViewById(R.id.mini_player);
        miniPlayerToggle = (ImageButton) findViewById(R.id.mini_player_show_up_button);
        miniPlayerToggle.setOnClickListener(this);
        miniPlayerPlayButton = (ImageButton) findViewById(R.id.mini_player_play);
        miniPlayerPlayButton.setOnClickListener(this);
        miniPlayerPauseButton = (ImageButton) findViewById(R.id.mini_player_pause);
        miniPlayerPauseButton.setOnClickListener(this);
        miniPlayerContentName = (TextView400) findViewById(R.id.mini_player_content_name);
        miniPlayerMainText = (TextView400) findViewById(R.id.mini_player_main_text);
        mTvControl = (RelativeLayout) findViewById(R.id.mini_player_text_ll);
        mTvControl.setOnClickListener(this);
        headerView = (RelativeLayout) findViewById(R.id.header_view);
        mainHeaderClickable = (RelativeLayout) findViewById(R.id.main_header_clickable);
        mainHeaderClickable.setOnClickListener(this);
        miniPlayerUpArrowLL = (LinearLayout) findViewById(R.id.mini_player_show_up_button_ll);
        miniPlayerUpArrowLL.setOnClickListener(this);
        remoteFragmentLayout.setVisibility(View.INVISIBLE);
        edenHomeLayout.setVisibility(View.VISIBLE);
        mainContent.bringToFront();
        mFrameTvIcon = (ImageView) findViewById(R.id.frametv_icon);
        mFrameTvIcon.setOnClickListener(this);
        mFrameTvIconDivider = (ImageView) findViewById(R.id.frametv_divider);
        isFrameIconShown(false);
    }

    /**
     * Shows a NotificationDialogFragment for each notification-event broadcast carrying a
     * notification extra, unless notifications are turned off. It is a static class that holds the
     * activity passed in, and it is registered only while the activity is resumed.
     */
    private static class NotificationReceiver extends BroadcastReceiver {
        MainActivity activity;

        public NotificationReceiver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (!NotificationsUtils.isNotificationEnabled()) {
                return;
            }

            GCMIntentService.EdenNotification notification = (GCMIntentService.EdenNotification) intent
                    .getSerializableExtra("notification");

            DialogFragment newFragment = new NotificationDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("notification", notification);
            newFragment.setArguments(arguments);
            // The tag NotificationDialog is how onNotificationDialogResponse finds the dialog to
            // dismiss it.
            activity.getSupportFragmentManager()
                    .beginTransaction().add(newFragment, "NotificationDialog")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Rebuilds the spinner from the found devices: position 0 is the select-TV prompt, then one
     * entry per device, and Settings last. Example with devices A and B, where B is connected: the
     * list is [prompt, A, B, Settings] and index 2 is selected. The connected index is found
     * before Settings is added, and selecting it here matches deviceSelectedIndex, so
     * setTVDisplayName ignores it.
     */
    private void initDeviceDropDownList() {
        final List<Object> dropDownList = new ArrayList<Object>();
        if (deviceManager != null) {
            dropDownList.add(ResourceUtils
                    .getString(R.string.MAPP_SID_SELECT_TV_CONNECT_TO));
            dropDownList.addAll(deviceManager.getFoundDevices());
        }

        int index = findWhichTVisConnected(dropDownList);
        dropDownList.add(ResourceUtils.getString(R.string.COM_SID_SETTINGS));
        listAdapter = new DeviceDropDownAdapter(this, dropDownList,
                deviceManager);
        devicePicker.setAdapter(listAdapter);
        deviceSelectedIndex = index;
        devicePicker.setSelection(index);
        devicePicker
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        setTVDisplayName(position, dropDownList);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Handles a spinner pick. The last entry opens SettingsActivity, while the prompt at 0 and the
     * current TV are ignored. An unsupported TV restores the connected TV's position and shows the
     * unsupported dialog, and a TV that is powering down is ignored. Example: with 4 entries,
     * position 3 opens settings.
     */
    private void setTVDisplayName(int position, List<Object> list) {
        Log.d(TAG, "setTVDisplayName position : " + position);
        if (position == (list.size() - 1)) {
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(intent);
        } else if (position != deviceSelectedIndex && position != 0) {
            final Device device = (Device) listAdapter.getItem(position);
            if (isUnsupportedTV(device)) {
                deviceSelectedIndex = findWhichTVisConnected(list);
                devicePicker.setSelection(deviceSelectedIndex);
                showUnsupportedDialog(device);
                return;
            }

            else if (device.getState() == Device.DeviceState.POWERING_DOWN) {
                return;
            }
            // This teardown matches disconnectAndShowDeviceSelectScreen, except that it shows the
            // progress dialog instead of the device list and then starts the new connection.
            if (device != deviceManager.getConnectedDevice()) {
                Log.d(TAG, "setTVDisplayName reset application.");
                SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                TVStateListener.getInstance().releaseWifiLock();
                TVStateListener.getInstance().releasePowerLock();
                stopForegroundService();
                MultiMediaWrapper.getInstance().clearMediaMap();
                dmrProvider.disconnect();
                SmartViewShare.getInstance().stopSmartViewService();
                showProgressDialog(device);
                resetNowPlayingOnMiniPlayer();
                resetEdenGrid();
                resetMusicMiniPlayer();
                connectionManager.connect(device, this);
            }
        }

    }

    /**
     * Hides the music mini player, puts the floating button back at position 0, stops the playlist
     * item if something is rendering, and resets the rendered media state.
     */
    private void resetMusicMiniPlayer() {
        findViewById(R.id.mini_player_music).setVisibility(View.GONE);
        mFloatingButtonPosition = 0;
        showFloatingButtonPosition();
        if (RenderedMediaInfo.getInstance().getNowRenderingMediaItem() != null) {
            MultiMediaPlaylist.getInstance(this).stopItem();
        }
        RenderedMediaInfo.getInstance()
                .reset();
    }

    /**
     * Returns the list index, from 1 onward, of the first Device whose name equals the connected
     * device's name, ignoring case. It returns 0, the prompt position, when nothing is connected
     * or no name matches; entries that are not Devices, such as the strings, are skipped.
     */
    private int findWhichTVisConnected(List<Object> list) {
        int index = 0;
        Device device = null;
        Device connectedDevice = deviceManager.getConnectedDevice();
        for (index = 1; index < list.size(); index++) {
            device = list.get(index) instanceof Device ? (Device) list.get(index) : null;
            if (device != null && connectedDevice != null
                    && device.getName().equalsIgnoreCase(connectedDevice.getName())) {
                return index;
            }
        }
        return 0;
    }

    /*
     * Helper method to show remote fragment
     */
    public void showRemote(boolean onCheckboxClicked) {
        // Slides the remote panel up over the content, and onCheckboxClicked also turns on the
        // remote fragment's rc_switch. Fullscreen and the hidden header are applied 50 ms before
        // the slide-up animation time ends, and only if the remote is still showing at that
        // moment.
        hideMiniRemote();
        showingRemoteFragment = true;
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        remoteFragmentLayout.setVisibility(View.VISIBLE);
        if (remote != null) {
            remote.setVisibility(View.VISIBLE);
        }
        remoteFragmentLayout.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setRemoteAnimationOn(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setRemoteAnimationOn(false);

            }
        });

        if (onCheckboxClicked) {
            if (mRemoteFragment != null) {
                Switch rcSwitch = (Switch) mRemoteFragment.getView()
                        .findViewById(R.id.rc_switch);
                rcSwitch.setChecked(true);
            }
        }

        remoteFragmentLayout.bringToFront();

        headerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showingRemoteFragment) {
                    getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    headerView.setVisibility(View.GONE);
                }
            }
        }, getResources().getInteger(R.integer.slide_up_animation_time) - 50);
    }

    /*
     * Helper method to hide remote fragment
     */
    private void hideRemote(boolean showingMainContent) {
        // Any held remote key is released first. With showingMainContent, the panel slides down
        // and becomes GONE when the animation ends; otherwise it is hidden at once.
        showingRemoteFragment = false;
        if (mRemoteFragment != null) {
            mRemoteFragment.sendReleaseIfNotSent();
        }

        final Animation anim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_down);
        if (showingMainContent) {
            remoteFragmentLayout.setAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setRemoteAnimationOn(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setRemoteAnimationOn(false);
                    remoteFragmentLayout.setVisibility(View.GONE);
                }
            });
        } else {
            remoteFragmentLayout.setVisibility(View.GONE);
        }
    }

    /*
     * Helper method to show remote toggle
     */
    public void showMiniRemote() {
        if (miniPlayer != null) {
            miniPlayer.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Helper method to hide remote toggle
     */
    public void hideMiniRemote() {
        if (miniPlayer != null) {
            miniPlayer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Acts only when the mini player is on screen. It plays the bump-up animations on the mini
     * player and the remote panel; when they end, it plays the bump-down ones and hides the remote
     * without animation.
     */
    public void bumpMiniRemote() {
        if (miniPlayer != null && miniPlayer.isShown()) {
            Animation bumpMiniUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bump_mini_slide_up);
            Animation bumpRemoteUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bump_remote_slide_up);
            bumpRemoteUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    miniPlayer.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.bump_mini_slide_down));
                    remoteFragmentLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.bump_remote_slide_down));
                    hideRemote(false);
                }
            });
            miniPlayer.startAnimation(bumpMiniUp);
            remoteFragmentLayout.startAnimation(bumpRemoteUp);
            remoteFragmentLayout.setVisibility(View.VISIBLE);
            if (remote != null) {
                remote.setVisibility(View.VISIBLE);
            }
            remoteFragmentLayout.bringToFront();
        }
    }

    /**
     * Values other than 0, 1 and 2 leave all three buttons as they are.
     */
    public void showFloatingButtonPosition() {
        switch (mFloatingButtonPosition) {
            // normal view
            case 0:
                mFloatingActionButton.setVisibility(View.VISIBLE);
                mFloatingActionButtonAboveMiniRemote
                        .setVisibility(View.INVISIBLE);
                mFloatingActionButtonAboveMusicPlayer
                        .setVisibility(View.INVISIBLE);
                break;
            // Give space for mini remote
            case 1:
                mFloatingActionButtonAboveMiniRemote
                        .setVisibility(View.VISIBLE);
                mFloatingActionButton.setVisibility(View.INVISIBLE);
                mFloatingActionButtonAboveMusicPlayer
                        .setVisibility(View.INVISIBLE);
                break;
            // Give space for music player
            case 2:
                mFloatingActionButtonAboveMusicPlayer
                        .setVisibility(View.VISIBLE);
                mFloatingActionButton.setVisibility(View.INVISIBLE);
                mFloatingActionButtonAboveMiniRemote
                        .setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Returns from the remote to the main content. The slide-down runs only if the remote was
     * showing; then fullscreen is cleared, the header and Eden layout are shown, and the floating
     * button is restored for the current position.
     */
    private void showContent() {
        if (showingRemoteFragment) {
            // Switch back to old Main Content view
            hideRemote(true);
        } else {
            hideRemote(false);
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        headerView.setVisibility(View.VISIBLE);

        edenHomeLayout.setVisibility(View.VISIBLE);
        showFloatingButtonPosition();
    }

    /**
     * Does nothing once the splash is gone. With Wi-Fi off, the splash stays with a turn-on
     * message and the flag stays true, so a later call can still hide it.
     */
    public void hideSplashScreen() {
        if (!isSplashScreenVisible) {
            return;
        }
        if (!Util.isWifiEnabled()) {
            splashMessage.setText(Util
                    .formatMessageWithDevice(
                            R.string.MAPP_SID_WIFI_BT_TURN_ON_DETECT_CONNECT_TV,
                            null));
        } else {
            splashScreen.setVisibility(View.GONE);
            mainContent.setVisibility(View.VISIBLE);
            isSplashScreenVisible = false;
        }
    }

    /**
     * Posted to the UI thread; it notifies the fragment only when both the fragment and its
     * adapter exist.
     */
    private void updateDeviceSelectList() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (deviceSelectFragment != null
                        && deviceSelectFragment.getDeviceListAdapter() != null) {
                    deviceSelectFragment.notifyChangeInFoundDevicesList();
                }
            }
        });
    }

    /**
     * Display an alert when connection fails
     *
     */
    private void showConnectionFailurePopup(final Device device,
            String message, String title) {
        // The second argument becomes the dialog title and the third its body. An existing dialog
        // is dismissed first, and after onSaveInstanceState nothing new is shown. OK returns to
        // the device select screen and clears the Eden grid, the remote and the coach.
        if (failedPowerOnDialog != null && failedPowerOnDialog.isShowing()) {
            failedPowerOnDialog.dismiss();
        }
        if (isSavedInstance) {
            return;
        }
        failedPowerOnDialog = new AlertDialog.Builder(this).setTitle(message)
                .setMessage(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDeviceSelectScreen(getActivity());
                        hideEdenGrid();
                        hideRemote(false);
                        hideCoachScreen();
                    }
                }).create();
        // The dialog is shown only if the activity is not finishing. The text views below are
        // looked up afterwards and may be null when it was not shown, which is why they are
        // null-checked.
        if (!isFinishing()) {
            failedPowerOnDialog.show();
        }

        TextView textView = (TextView) failedPowerOnDialog
                .findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTextSize(16);
            textView.setAlpha(0.54f);
        }
        // The title view has no public id, so it is looked up by the name alertTitle in the
        // android package.
        int titleId = getResources().getIdentifier("alertTitle", "id",
                "android");
        textView = (TextView) failedPowerOnDialog.findViewById(titleId);
        if (textView != null) {
            textView.setTextSize(20);
            textView.setAlpha(0.87f);
        }

        // The dialog cannot be cancelled by back or by an outside touch, so OK is the only way to
        // close it.
        failedPowerOnDialog.setCancelable(false);
        failedPowerOnDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Works like showConnectionFailurePopup, with the same title-then-body argument use, but it is
     * shown even after state was saved. OK also marks the session disconnected and, while the
     * frame UI is open, clears mShowEdenDataOnClose, so closing FrameTVActivity does not show Eden
     * content. The music player and the foreground service are stopped at once, not when OK is
     * pressed.
     */
    private void showConnectionLostPopup(final Device device,
                                            String message, String title) {
        Log.v(TAG, "Fground2Bground showConnectionLostPopup ENTRY");
        if (failedPowerOnDialog != null && failedPowerOnDialog.isShowing()) {
            Log.v(TAG, "Fground2Bground showConnectionFailurePopup Alert dialog is dismissed");
            failedPowerOnDialog.dismiss();
        }

        Log.v(TAG, "Fground2Bground showConnectionLostPopup  going to show pop up ");
        failedPowerOnDialog = new AlertDialog.Builder(this).setTitle(message)
                .setMessage(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.v(TAG, "Fground2Bground showConnectionLostPopup going back to device select screen.");
                        isDisconnected = true;
                        showDeviceSelectScreen(getActivity());
                        hideEdenGrid();
                        hideRemote(false);
                        hideCoachScreen();
                        if (mIsFrameUIShown) {
                            mShowEdenDataOnClose = false;
                        }
                    }
                }).create();
        if (!isFinishing()) {
            Log.v(TAG, "Fground2Bground showConnectionLostPopup pop up dialog is shown");
            failedPowerOnDialog.show();
        }
        Log.v(TAG, "Fground2Bground showConnectionLostPopup after pop up dialog is shown");

        TextView textView = (TextView) failedPowerOnDialog
                .findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTextSize(16);
            textView.setAlpha(0.54f);
        }
        int titleId = getResources().getIdentifier("alertTitle", "id",
                "android");
        textView = (TextView) failedPowerOnDialog.findViewById(titleId);
        if (textView != null) {
            textView.setTextSize(20);
            textView.setAlpha(0.87f);
        }

        failedPowerOnDialog.setCancelable(false);
        failedPowerOnDialog.setCanceledOnTouchOutside(false);
        Log.v(TAG, "Fground2Bground showConnectionLostPopup EXIT");

        resetMusicMiniPlayer();
        stopForegroundService();
    }

    /**
     * Builds a connection progress dialog for the device and registers it as progressDialog.
     * setContentView follows show, so the custom layout replaces the one ProgressDialog installs
     * when it is first shown. For a TV with model year 2017, a 30-second timeout is added.
     */
    public void showProgressDialog(final Device device) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.device_connection_progress_bar);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView mConnectingMsg = (TextView) progressDialog
                .findViewById(R.id.connecting_msg);
        mConnectingMsg.setText(Util.formatMessageWithDevice(
                R.string.COM_TV_SID_MIX_CONNECTING_TO, device));
        setProgressDialog(progressDialog);

        if (device != null
                && device.getDeviceInfo(DMRProvider.class) != null
                && device.getDeviceInfo(DMRProvider.class).getDeviceService() != null) {
            TVINFO tvinfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).
                    getDeviceService().getService();
            int year = Util.getYear(tvinfo);
            if (year == 2017) {
                connectionDialogWaitFor2017(device, progressDialog);
            }
        }
    }

    /**
     * After CONNECTION_DIALOG_TIMEOUT, if this dialog is still up, it is dismissed and the failure
     * popup is shown; if a connection event already dismissed it, nothing happens.
     */
    private void connectionDialogWaitFor2017(final Device device, final ProgressDialog progressDialog) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Connection pop-up dialog timeout");
                if (progressDialog.isShowing()) {
                    Log.d(TAG, "Connection pop-up dialog dismissed");
                    progressDialog.dismiss();
                    createAndShowConnectionFailurePopUp(device);
                }
            }
        }, CONNECTION_DIALOG_TIMEOUT);
    }

    /**
     * Composes the failure popup the same way as ON_CONNECT_FAIL: the connection failed string as
     * the title, and the header plus a space plus the text as the body.
     */
    private void createAndShowConnectionFailurePopUp(Device device) {
        String message;
        String title;
        title = Util.formatStringMessage(
                R.string.MAPP_SID_MIX_UN_CONNECT_TV_SAME_NETWORK_MOBILE_HEADER,
                Util.getFriendlyTvName(device.getName()));
        message = Util.formatStringMessage(R.string.COM_SID_CONNECTION_FAILED_UPPER,
                Util.getFriendlyTvName(device.getName()));
        connectionFailureDialogTitle = message;
        message = title
                + " "
                + ResourceUtils
                .getString(R.string.MAPP_SID_MIX_UN_CONNECT_TV_SAME_NETWORK_MOBILE_TEXT);
        showConnectionFailurePopup(device, connectionFailureDialogTitle, message);
    }

    /**
     * Uses the framework FragmentManager, not the support one. The PIN dialog is added only once,
     * tagged PinDialog, for the selected device, and it is registered as a connection controller
     * listener on that device's DMR provider so it receives pairing results.
     */
    private void showPinPairingScreen() {
        Log.d(TAG, "showPinPairingScreen: ");
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        PinDialog pinDialog = (PinDialog) getFragmentManager()
                .findFragmentByTag("PinDialog");
        if (pinDialog == null) {
            pinDialog = PinDialog.newInstance(deviceManager.getSelectedDevice());
            fragmentTransaction.add(pinDialog, "PinDialog")
                    .commitAllowingStateLoss();
            deviceManager.getSelectedDevice().getProvider(
                    DMRProvider.class)
                    .registerConnectionControllerListener(pinDialog);
        }
    }

    /**
     * Dismisses the PIN dialog if present, hides the keyboard, and unregisters the dialog from the
     * connected device's DMR provider, so a connected device must be set whenever the dialog
     * exists.
     */
    private void hidePinPairingScreen() {
        Log.d(TAG, "hidePinPairingScreen: Hiding Pin pairing screen onDevice Connected.");
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        PinDialog pinDialog = (PinDialog) getFragmentManager()
                .findFragmentByTag("PinDialog");
        if (pinDialog != null) {
            pinDialog.dismiss();
            fragmentTransaction.remove(pinDialog);
            fragmentTransaction.addToBackStack(null);
            // Hide soft keyboard
            hideSoftKeyboard(this);
            deviceManager.getConnectedDevice().getProvider(
                    DMRProvider.class)
                    .unRegisterConnectionControllerListener(pinDialog);
        }
    }

    /**
     * Hides soft keyboard
     *
     * @param activity
     */
    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing has focus, a new unattached View is used instead, and its window token is
        // null.
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the multimedia fragment in edenhome_layout: it is created with the tag
     * MultimediaFragment if absent, and otherwise shown. The connection dialog is closed first,
     * and nothing happens once the activity is destroyed.
     */
    private void showMultimediaFragment() {
        if (!isDestroyed()) {
            dismissProgressDialog();
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentByTag("MultimediaFragment");

            if (fragment == null) {
                fragment = new MediaMultimediaFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.edenhome_layout, fragment,
                                "MultimediaFragment").commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().show(fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * The fragment must implement ClearableFragment; it is cleared before it is removed.
     */
    private void hideMediaFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "MultimediaFragment");
        if (!isFinishing() && fragment != null) {
            ((ClearableFragment) fragment).clearFragment();
            getSupportFragmentManager().beginTransaction().remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Each connection puts a fresh RemoteFragment in place of any earlier one, and mRemoteFragment
     * tracks the latest.
     */
    private void addRemoteFragment() {
        if (!isDestroyed()) {
            mRemoteFragment = RemoteFragment.newInstance();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.remote_fragment, mRemoteFragment,
                            "RemoteFragment").commitAllowingStateLoss();
        }
    }

    private void addMiniPlayerFragment() {
        if (!isDestroyed()) {
            Fragment fragment = MiniPlayerFragment.newInstance();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mini_player_music, fragment,
                            "MiniPlayerFragment").commitAllowingStateLoss();
        }
    }

    /**
     * Clears isDisconnected first so the next onResume does not repeat the reset, then empties the
     * home content and shows the device list.
     */
    private void showDeviceList() {
        isDisconnected = false;
        resetEdenGrid();
        showDeviceSelectScreen(this);
        hideEdenGrid();
        hideCoachScreen();

    }

    /**
     * REQUEST_CODE_LOCATION_PERMISSION is answered in onRequestPermissionsResult. When nothing is missing, discovery
     * starts at once with location true.
     */
    private void checkPermissions(boolean isLocationEnabled) {
        String[] type = getPermissionTypes(isLocationEnabled);
        if (type != null) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    type, REQUEST_CODE_LOCATION_PERMISSION);
        } else {
            startDiscovery(true);
        }
    }

    /**
     * Only the location request code is handled. Discovery starts either way, with the location
     * flag set by whether coarse location is granted; the storage result does not matter here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION:
                Log.d(TAG, "REQUEST_CODE_LOCATION_PERMISSION : "
                        + isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION));
                if (isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    startDiscovery(true);
                } else {
                    startDiscovery(false);
                }
        }
    }

    /**
     * The order is: close the PIN dialog, hide the remote and the device list at once, and then
     * let showContent restore the header, the Eden layout and the floating button.
     */
    private void showContentView() {
        hidePinPairingScreen();
        hideRemote(false);
        hideDeviceSelectScreen();
        showContent();
    }

    /**
     * Decides Eden support from the cached device description, keyed by the TV's P2P MAC. It
     * clears isEdenDataAvailable, sets isCountryUS and stores a usable Wi-Fi MAC. Eden is enabled
     * only when the agreement field is true and the support JSON has EDEN_available true. For a
     * non-null device, it always ends with showHomeScreen and showHideHeaderIcons.
     */
    private void checkIfTVIsEdenCompatible(Device device, boolean requestEdenContent) {
        if (device == null) {
            return;
        }

        isEdenDataAvailable = false;
        TVINFO tvinfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).
                getDeviceService().getService();
        DeviceDescriptionResponse deviceDescription = DiskCacheManager
                .getInstance().getDeviceDescriptionResult(tvinfo.m_P2PMAC);
        if (deviceDescription == null) {
            Log.e(TAG, "No device description");
            isTVEdenEnabled = false;
            isCountryUS = false;
        } else {
            DeviceDescriptionDevice descriptionDevice = deviceDescription
                    .getDevice();
            if (descriptionDevice != null) {
                checkIfTVCountryIsUS(descriptionDevice.getCountryCode());
                String agreement = descriptionDevice.getSmartHubAgreement();
                String wifiMacAddress = descriptionDevice.getWiFiMac();
                Log.d(TAG, "wifiMacAddress from MSF " + wifiMacAddress);
                // Empty and all-zero MACs are not stored as the last connected Wi-Fi MAC.
                if (wifiMacAddress != null && !wifiMacAddress.isEmpty()
                        && !wifiMacAddress.equalsIgnoreCase("00:00:00:00:00:00")) {
                    ((SmartViewApplication) getApplication()).getSharedPreferences()
                            .setLastConnectedWifiMac(wifiMacAddress);
                }
                if (agreement != null && agreement.equalsIgnoreCase("true")) {
                    String supportTypeString = deviceDescription.getIsSupport();
                    try {
                        // A support string whose EDEN_available is true enables Eden; a missing
                        // key, malformed JSON or a null string throws into the catch, which
                        // disables it.
                        JSONObject jsonObject = new JSONObject(supportTypeString);
                        String edenAvailable = jsonObject.getString("EDEN_available");
                        if (edenAvailable.equalsIgnoreCase("true")) {
                            isTVEdenEnabled = true;
                            if (requestEdenContent) {
                                edenDataManager.requestEdenData(this);
                            }
                        } else {
                            isTVEdenEnabled = false;
                        }
                    } catch (Exception e) {
                        isTVEdenEnabled = false;
                        Log.d(TAG, "JSON Exception: " + e.getLocalizedMessage());
                    }
                } else {
                    isTVEdenEnabled = false;
                }
            }
        }
        showHomeScreen();
        showHideHeaderIcons();
    }

    /**
     * Skipped after state is saved. Otherwise, the coach dialog is dismissed and removed, and the
     * back stack is popped at once to drop the entry that showCoachScreen added; any exception is
     * logged.
     */
    public void hideCoachScreen() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            CoachDialog coachFragment = (CoachDialog) getSupportFragmentManager()
                    .findFragmentByTag("coach");

            if(!isSavedInstance) {
                if (coachFragment != null) {
                    coachFragment.dismiss();
                    fragmentTransaction.remove(coachFragment).commitAllowingStateLoss();

                    fragmentManager.popBackStackImmediate();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "hideCoachScreen: Exception occurred. " + e.getMessage());
        }
    }

    /**
     * Shows the Eden coach only once: the show-coach preference must be on, no Eden or both-coach
     * state may be recorded, and the splash must be gone. Any old coach is removed and the new one
     * is added with a back stack entry. EDEN_COACH is then recorded, so later calls skip it until
     * onBackPressed resets it.
     */
    public void showCoachScreen() {
        Log.d(TAG, SmartViewApplication.getInstance().getSharedPreferences()
                .getShowCoach()
                + " "
                + SmartViewApplication.getInstance().hasShownCoach());
        if (SmartViewApplication.getInstance().getSharedPreferences()
                .getShowCoach()
                && SmartViewApplication.getInstance().hasShownCoach() != CoachShown.BOTH_COACH
                && SmartViewApplication.getInstance().hasShownCoach() != CoachShown.EDEN_COACH && !isSplashScreenVisible) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            CoachDialog coachFragment = (CoachDialog) getSupportFragmentManager()
                    .findFragmentByTag("coach");
            if (coachFragment != null) {
                fragmentTransaction.remove(coachFragment);
            }
            fragmentTransaction.addToBackStack(null);
            coachFragment = CoachDialog.newInstance(CoachShown.EDEN_COACH);
            fragmentTransaction.add(coachFragment, "coach").commitAllowingStateLoss();
            SmartViewApplication.getInstance().setHasShownCoach(
                    CoachShown.EDEN_COACH);
        }
    }

    /**
     * The check ignores case, so both us and US set the flag.
     */
    private void checkIfTVCountryIsUS(String countryCode) {
        if (countryCode.equalsIgnoreCase("US")) {
            isCountryUS = true;
        } else {
            isCountryUS = false;
        }
    }

    /**
     * Needs a connected device. TVs from 2016 on always get the notification icon, and the search
     * icon needs a US TV whose model name does not start with HG or HN. Example: a US model
     * starting with HG hides search but shows notifications; TVs from before 2016 hide both.
     */
    private void showHideHeaderIcons() {
        TVINFO tvinfo = (TVINFO) deviceManager.getConnectedDevice()
                .getDeviceInfo(DMRProvider.class).getDeviceService()
                .getService();
        if (Util.is2016orNewerTv(tvinfo)) {
            if (isCountryUS
                    && !(deviceManager.getConnectedDevice().getModelName()
                            .startsWith("HG")
                        || deviceManager.getConnectedDevice().getModelName()
                            .startsWith("HN"))) {
                searchIcon.setVisibility(View.VISIBLE);
            } else {
                searchIcon.setVisibility(View.GONE);
            }
            notificationIcon.setVisibility(View.VISIBLE);
        } else {
            searchIcon.setVisibility(View.GONE);
            notificationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Waits for Eden data when the TV supports Eden: while data is missing and fewer than 5
     * retries have run, it reschedules itself 1000 ms later. Trace: the calls at retries 0 to 4
     * each post one more call; the call at 5 posts nothing, resets the count and shows the
     * multimedia fragment. Non-Eden TVs get the multimedia fragment at once, and each caller
     * starts its own chain.
     */
    private void showHomeScreen() {
        if (isTVEdenEnabled) {
            isOnlyMultimediaFragment = false;
            final Handler handler = new Handler();
            if (!isEdenDataAvailable
                    && currentEdenDataRetries < EDEN_DATA_RETRY_LIMIT) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        currentEdenDataRetries++;
                        showHomeScreen();
                    }
                }, EDEN_DATA_TIMEOUT);
            }
            if (currentEdenDataRetries == EDEN_DATA_RETRY_LIMIT
                    && !isEdenDataAvailable) {
                currentEdenDataRetries = 0;
                showMultimediaFragment();
            }

        } else {
            isOnlyMultimediaFragment = true;
            showMultimediaFragment();
        }
    }

    /**
     * Clears and removes the Eden fragment if it is present.
     */
    private void hideEdenGrid() {
        EdenContentWrapperFragment edenContentWrapperFragment = (EdenContentWrapperFragment) getSupportFragmentManager()
                .findFragmentByTag("edenContentFragment");
        if (edenContentWrapperFragment != null) {
            edenContentWrapperFragment.clearFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(edenContentWrapperFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void startTwonky(Device connectedDevice) {
        if (connectedDevice == null) {
            return;
        }
        new TwonkyStartTask(connectedDevice).execute();
    }

    /**
     * Listens for Bluetooth adapter state changes. Turning the adapter off stops device validation
     * and BLE scanning; on and all other states are only logged.
     */
    private class DeviceScreenBroadcastReceiver extends BroadcastReceiver {

        private final String TAG = DeviceScreenBroadcastReceiver.class
                .getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {

                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    Log.d(TAG, "BLEScan " + "BluetoothAdapter.STATE_OFF");
                    if (discoveryManager != null) {
                        discoveryManager.stopValidateDeviceSchedular();
                    }
                    BTProvider.getInstance().stopBLEScanning();
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    Log.d(TAG, "BLEScan " + "BluetoothAdapter.STATE_ON");
                } else {
                    Log.d(TAG, "BLEScan "
                            + "BluetoothAdapter state handling not required");
                }
            }
        }

    }

    /**
     * Detaches the provider listeners and removes both home fragments; it is used before a new
     * connection and on disconnect.
     */
    private void resetEdenGrid() {
        clearListeners();
        hideMediaFragment();
        hideEdenGrid();
    }

    /**
     * Hides the mini remote and resets its texts to an empty content name and the TV remote label.
     */
    private void resetNowPlayingOnMiniPlayer() {
        hideMiniRemote();
        miniPlayerContentName.setText("");
        miniPlayerMainText.setText(ResourceUtils
                .getString(R.string.COM_TV_REMOTE));

    }

    /**
     * Unregisters this activity from the connected device's DMR and Remote providers and drops the
     * remote TV listener; nothing happens without a connected device that has a DMR provider.
     */
    private void clearListeners() {
        if (deviceManager.getConnectedDevice() != null
                && deviceManager.getConnectedDevice().getProvider(DMRProvider.class) != null) {

            deviceManager.getConnectedDevice()
                    .getProvider(DMRProvider.class)
                    .unRegisterConnectionControllerListener(this);
            deviceManager.getConnectedDevice()
                    .getProvider(RemoteProvider.class)
                    .unRegisterConnectionControllerListener(this);
            deviceManager.getConnectedDevice()
                    .getProvider(DMRProvider.class)
                    .unRegisterRemoteTVListener();
        }

    }

    /**
     * Only the dialog last set through setProgressDialog is dismissed.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Dismisses the inherited alertDialog if one exists.
     */
    private void cleanUp() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Normalizes the text with NFKC, so full-width letters, for example, become their plain forms.
     * It then strips the characters in the listed ranges and the listed single code points, and
     * sends the rest to the TV when a TV with a DMR provider is connected.
     */
    private void performDone(String data) {

        String newData = Normalizer.normalize(data, Normalizer.Form.NFKC);

        Pattern emoji = Pattern
                .compile("[\uD83D\uDC00-\uD83D\uDE4F]|[\uD83C\uDF00-\uD83C\uDFFF]|[\uD83D\uDE80-\uD83D\uDEFF]|"
                        + "\\u2B07|\\u2B06|\\u2B05|\\u2934|\\u2935|\\u263A", Pattern.UNICODE_CASE
                        | Pattern.CASE_INSENSITIVE);

        Matcher emojiMatcher = emoji.matcher(newData);

        newData = emojiMatcher.replaceAll("");

        if (deviceManager.isConnected()
                && deviceManager.getConnectedDevice().hasProvider(DMRProvider.class)) {
            deviceManager.getConnectedDevice()
                    .getProvider(DMRProvider.class).sendData(newData);
        }
    }

    public EdenDataManager getEdenDataManager() {
        return edenDataManager;
    }

    /**
     * The two flags set after the launch mark the frame UI as open and ask for the Eden content
     * view when it closes.
     */
    private void launchFrameTv() {
        Log.d(TAG, "FrameTVActivity launchFrameTv ENTRY");
        Intent intent = new Intent(this, FrameTVActivity.class);
        // ENABLE_EDEN_REQUEST is handled in onActivityResult. Both flags are read there.
        startActivityForResult(intent, FrameTVActivity.ENABLE_EDEN_REQUEST);
        mIsFrameUIShown = true;
        mShowEdenDataOnClose = true;
    }

    /**
     * Only SHOW_TV_REMOTE acts: the music mini player is hidden and the remote toggle is shown.
     */
    @Override
    public void handleDirectCall(DirectCallMessage message) {
        Log.v(TAG, "handleDirectCall ENTRY " + message);
        switch (message) {
            case SHOW_TV_REMOTE:
                findViewById(R.id.mini_player_music).setVisibility(View.GONE);
                showMiniRemote();
                break;
            default:
                break;
        }
        Log.v(TAG, "handleDirectCall EXIT");
    }

    /**
     * A TV is unsupported if its model year equals the DEVICE_2018_TIZEN ordinal, or if its
     * sub-model is in the list, except S9 from either 2015 year. The sub-model starts at index 5
     * if the character at index 4 is a digit, and at index 4 otherwise. Example: AB12J5200 has J
     * at index 4, so the sub-model is J5200, which is listed, giving true. AB123S9 has 3 there, so
     * the sub-model is S9.
     */
    public boolean isUnsupportedTV(Device device) {
        boolean isUnsupportedTV = false;

        if (device.getProvider(DMRProvider.class) != null) {
            String sModelName = ((TVINFO)device.getDeviceInfo(DMRProvider.class).getDeviceService().getService()).m_szModelName;
            int iModelYear = ((TVINFO)device.getDeviceInfo(DMRProvider.class).getDeviceService().getService()).m_nModelYear;
            String sSubModelName = null;

            if (iModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2018_TIZEN.ordinal()) {
                return true;
            }
            if (sModelName.length() >= 6) {
                if (Character.isDigit(sModelName.charAt(4)) == true) {
                    sSubModelName = sModelName.substring(5);
                } else {
                    sSubModelName = sModelName.substring(4);
                }

                // S9 models from 2015 are supported
                if ((sSubModelName.equals("S9")) && (iModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_ORSAY.ordinal() || iModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal())) {
                    return false;
                }
                if (UNSUPPORTED_MODEL_LIST.contains(sSubModelName) == true) {
                    return true;
                }
            }
        }
        return isUnsupportedTV;
    }

    /**
     * OK opens the installed app through its launch intent, or its store page when the app is not
     * installed; Cancel only logs. The dialog cannot be cancelled any other way.
     */
    public void showUnsupportedDialog(Device device) {
        String title, message;
        boolean isSmartThingsInstalled;

        message = null;
        isSmartThingsInstalled = false;
        isSmartThingsInstalled = isAppInstalled("com.samsung.android.oneconnect");
        boolean isPlaystoreInstalled = Utils.isPlaystorePresent(getPackageManager());

        // Title and body depend on Play Store presence and on whether that package is installed.
        // Both take the friendly TV name through String.format.
        if (isPlaystoreInstalled) {
            title = getResources().getString(
                    (isSmartThingsInstalled == true) ? R.string.MAPP_SID_EDEN_CONNECT_WITH_SMARTTHIGNS
                            : R.string.COM_SID_CONNECTION_FAILED_UPPER);
            message = getResources().getString(
                    (isSmartThingsInstalled == true) ? R.string.MAPP_SID_EDEN_MIX_APP_NOT_SUPPORT_OPEN_MSG
                            : R.string.MAPP_SID_EDEN_MIX_APP_NOT_SUPPORT_DWON_MSG);

        } else {
            title = getResources().getString(
                    (isSmartThingsInstalled == true) ? R.string.MAPP_SID_EDEN_CONNECT_WITH_SMARTTHIGNS_CH
                            : R.string.COM_SID_CONNECTION_FAILED_UPPER);
            message = getResources().getString(
                    (isSmartThingsInstalled == true) ? R.string.MAPP_SID_EDEN_MIX_APP_NOT_SUPPORT_OPEN_MSG_CH
                            : R.string.MAPP_SID_EDEN_MIX_APP_NOT_SUPPORT_DWON_MSG);
        }
        message = String.format(message, Util.getFriendlyTvName(device.getName()));
        title = String.format(title, Util.getFriendlyTvName(device.getName()));
        final boolean appInstalled = isSmartThingsInstalled;

        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.COM_SID_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d(TAG, "AlertDialog : Cancel");
                    }
                }).setPositiveButton(R.string.COM_SID_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "AlertDialog : Ok");
                if (appInstalled) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage
                            ("com.samsung.android.oneconnect");
                    startActivity(intent);
                }
                else {
                    startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/details?id=com.samsung.android.oneconnect")));
                }
            }
        }).show();
    }

    /**
     * Returns the enabled flag of the installed package. A missing package makes
     * getApplicationInfo throw, which is caught, so the result is false.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean appInstalled = false;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(uri, 0);
            if (ai != null) {
                appInstalled = ai.enabled;
            }
        } catch (Exception e) {
            Log.d(TAG, "isAppInstalled : " + e.getMessage());
        }
        return appInstalled;
    }

    /**
     * Returns the permissions still missing, or null if none. Coarse location is included only
     * when isLocationEnabled is true; storage is always checked. Example: with location granted
     * and storage not, the result is a one-element array holding WRITE_EXTERNAL_STORAGE.
     */
    private String[] getPermissionTypes(boolean isLocationEnabled) {
        List<String> type = new ArrayList<>();
        if (!isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION) && isLocationEnabled) {
            type.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            type.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (type.isEmpty()) {
            return null;
        }
        String[] permissionType = new String[type.size()];
        for (int i = 0; i < type.size(); i++) {
            permissionType[i] = type.get(i);
        }
        return permissionType;
    }

    private boolean isPermissionGranted(String permission) {
        return (ActivityCompat
                .checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Hides the splash before switching to the content view, so the content becomes visible.
     */
    private void showEdenContentView() {
        hideSplashScreen();
        showContentView();
    }

    /**
     * Shows or removes the frame icon and its divider together; GONE also frees their layout
     * space.
     */
    private void isFrameIconShown(boolean isShow) {
        int visibility;
        if (isShow) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        mFrameTvIcon.setVisibility(visibility);
        mFrameTvIconDivider.setVisibility(visibility);
    }

    /**
     * Returns the mini player texts that resetNowPlayingOnMiniPlayer resets.
     */
    public String returnMiniPlayerMainText() {
        return miniPlayerMainText.getText().toString();
    }

    public String returnMiniPlayerAppName() {
        return miniPlayerContentName.getText().toString();
    }

    /** The TV asks for card registration (ed.billing.update): billing opens on its URLs. */
    @Override
    public void onResponse(String authUrl, String successUrl) {
        launchBillingActivity(authUrl, successUrl);
    }

    /**
     * Starts BillingActivity with both URLs under auth_url and success_url.
     */
    public void launchBillingActivity(String authUrl, String successUrl) {
        Intent intent = new Intent(this, BillingActivity.class);
        intent.putExtra(KEY_AUTH_URL, authUrl);
        intent.putExtra(KEY_SUCCESS_URL, successUrl);
        startActivity(intent);
    }
}
