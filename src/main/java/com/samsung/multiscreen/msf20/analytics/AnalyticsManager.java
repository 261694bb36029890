/*
 * Routes app analytics events to a tracker and to a KPI service. Most send methods pass only to
 * the tracker, while the artwork, select-more and click methods also forward to kpiService.
 * Content launches with full details and shouldLog set are also posted as a launch Event through a
 * Retrofit REST service that uses Gson conversion. One lazily created instance is shared, and init
 * builds the Retrofit client and restService that the posting step needs. The device's Android ID
 * is read once at construction and stamped on every posted event.
 */
package com.samsung.multiscreen.msf20.analytics;

import android.provider.Settings;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.api.RestService;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.models.Event;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";

    /**
     * Created on the first getInstance call and reused afterward.
     */
    private static AnalyticsManager INSTANCE;

    private final GoogleAnalyticsTracker googleAnalyticsTracker;
    private final KpiService kpiService;

    /**
     * Separators for joining the key=value pairs below; COLAN holds a semicolon.
     */
    public static final String FRAME_KEY_AMPERSAND_SEPARATOR = "&";
    public static final String FRAME_KEY_COMMA_SEPARATOR = ",";
    public static final String FRAME_KEY_COLAN_SEPARATOR = ";";

    /**
     * Each key ends in "=", so a value can be appended directly.
     */
    public static final String FRAME_KEY_ACTION_TITLE = "action_title=";
    public static final String FRAME_KEY_PIC_TITLE = "pic_title=";
    public static final String FRAME_KEY_PIC_INDEX = "pic_index=";
    public static final String FRAME_KEY_BRIGHT_SCALE = "bright_scale=";
    public static final String FRAME_KEY_COLOR_SCALE = "color_scale=";
    public static final String FRAME_KEY_SLEEP_SCALE = "sleep_scale=";
    public static final String FRAME_KEY_MOTION_SCALE = "motion_scale=";
    public static final String FRAME_KEY_CONTENT_ID = "content_id=";
    public static final String FRAME_KEY_PIC_CONTENT_ID = "pic_content_id=";
    public static final String FRAME_KEY_CURRENT_PAGE = "cp=";
    public static final String FRAME_KEY_LND_TITLE = "lnd_title=";
    public static final String FRAME_KEY_CAT_TITLE = "cat_title=";
    public static final String FRAME_KEY_CURR_TITLE = "curr_title=";
    public static final String FRAME_KEY_PURCHASED_CATEGORY_TITLE = "ct_title=";
    public static final String FRAME_KEY_MENU_TITLE = "menu_title=";
    public static final String FRAME_KEY_ALBUM_TITLE = "album_title=";

    /* Click event type STARTS here */
    public static final int FRAME_CLICK_TYPE_REMOTE_FAB = 1;
    /* Click event type ENDS here */

    /* Frame related click events STARTS here */
    public static final int FRAME_CLICK_SETTINGS_ICON = 2;
    public static final int FRAME_CLICK_EDEN_ICON = 3;
    public static final int FRAME_CLICK_ALBUM_SELECTOR = 31;
    public static final int FRAME_CLICK_SINGLE_PHOTO_OVERFLOW_MENU = 30;
    public static final int FRAME_CLICK_SINGLE_PHOTO_PREVIEW = 33;
    public static final int FRAME_CLICK_SINGLE_PHOTO_SET = 32;

    public static final int FRAME_CLICK_SETTINGS_BRIGHTNESS = 120;
    public static final int FRAME_CLICK_SETTINGS_COLOR = 121;
    public static final int FRAME_CLICK_SETTINGS_SLEEP_AFTER = 122;
    public static final int FRAME_CLICK_SETTINGS_MOTION_DETECTOR = 123;
    public static final int FRAME_CLICK_SETTINGS_SLEEP_MODE = 124;
    /* Frame related click events ENDS here */

    public static final int ARTWORK_SELECTED_TYPE_ART_STORE = 52;
    /**
     * Type codes that callers pass to sendArtworkSelected.
     */
    public static final int ARTWORK_SELECTED_TYPE_PRCHASED_ART = 53;
    public static final int ARTWORK_SELECTED_TYPE_SAMSUNG_COLLECTION = 51;

    public static final int SELECT_MORE_TYPE_SAMSUNG_COLLECTION_ARTISTS = 41;
    public static final int SELECT_MORE_TYPE_ART_STORE_ARTISTS = 42;
    public static final int SELECT_MORE_TYPE_MY_COLLECTION_PURCHASED = 43;
    public static final int SELECT_MORE_TYPE_PHOTOS_ON_THE_FRAME = 44;
    public static final int SELECT_MORE_TYPE_RECENTLY_SET = 45;

    /* Purchased related click events STARTS here */
    public static final int FRAME_CLICK_PURCHASED_ART_WORK = 60;
    public static final int FRAME_CLICK_PURCHASED_SET = 61;
    public static final int FRAME_CLICK_PURCHASED_PREVIEW = 62;
    public static final int FRAME_CLICK_PURCHASED_MATTE = 63;
    /* Purchased related click events ENDS here */

    /* Subscribe related click events STARTS here */
    public static final int FRAME_CLICK_SUBSCRIBE = 90;
    /* Subscribe related click events ENDS here */

    public static final String SP_OVERFLOW_MENU_ACTION_NAME_COLLAGE = "collage_menu";
    /**
     * Action names for the single-photo overflow menu.
     */
    public static final String SP_OVERFLOW_MENU_ACTION_NAME_DELETE = "delete_menu";
    public static final String SP_OVERFLOW_MENU_ACTION_NAME_SAVE_TO_TV = "save_to_tv_menu";
    public static final String SP_OVERFLOW_MENU_ACTION_NAME_MATTE = "matte_menu";
    public static final String SP_OVERFLOW_MENU_ACTION_NAME_INFO = "info_menu";

    /**
     * Default base URL, used only when the system property smartview.push.url is unset.
     */
    private static final String host = "https://push-service.example";
    RestService restService;
    Retrofit retrofit;

    /**
     * Stamped as the device id on each launch Event posted by logContentLaunchEvent.
     */
    private String androidID;

    private AnalyticsManager(GoogleAnalyticsTracker googleAnalyticsTracker, KpiService kpiService) {
        this.googleAnalyticsTracker = googleAnalyticsTracker;
        this.kpiService = kpiService;
        androidID = Settings.Secure.getString(SmartViewApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The first call builds the instance with a fresh tracker and the KPI singleton. Later calls
     * return that same object.
     */
    public static AnalyticsManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AnalyticsManager(new GoogleAnalyticsTracker(), KpiService.getInstance());
        }
        return INSTANCE;
    }

    /**
     * Initialises the tracker and builds the REST client. Calling init again rebuilds the client
     * and replaces restService.
     */
    public void init() {
        googleAnalyticsTracker.init();
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("smartview.push.url", host))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        restService = retrofit.create(RestService.class);
    }

    public void sendAppInFocusEvent() {
        // log to GA
        googleAnalyticsTracker.sendAppInFocusEvent();
    }

    public void sendAppLostFocusEvent() {
        // log to GA
        googleAnalyticsTracker.sendAppLostFocusEvent();
    }

    public void sendDiscoveredTVEvent(int tvCount) {
        // log to GA
        googleAnalyticsTracker.sendDiscoveredTVEvent(tvCount);
    }

    public void sendConnectedTVEvent(String tvName, String serviceIp, String location) {
        // log to GA
        googleAnalyticsTracker.sendConnectedTVEvent(tvName, serviceIp, location);
    }

    /**
     * Null or empty app ids are dropped without sending anything.
     */
    public void sendAppLaunchEvent(String appId) {
        // log to GA
        if (appId != null && !appId.isEmpty()) {
            googleAnalyticsTracker.sendAppLaunchEvent(appId);
        }
    }

    /**
     * Nothing is sent unless appName and contentId are both non-empty. The REST post also needs
     * non-empty appId and extraInfo and shouldLog set to true. Example: appId null, appName "X",
     * contentId "c1" sends the content launch and an app launch for "X" to the tracker, with no
     * REST post.
     */
    public void sendContentLaunchEvent(String appId, String appName, String extraInfo, String contentId, boolean shouldLog) {
        // log to GA
        if (appName != null && contentId != null && !appName.isEmpty() && !contentId.isEmpty()) {
            if (appId != null && extraInfo != null && !appId.isEmpty() && !appName.isEmpty() && !extraInfo.isEmpty() && !contentId.isEmpty() && shouldLog) {
                logContentLaunchEvent(appId, appName, extraInfo, contentId);
            }
            googleAnalyticsTracker.sendContentLaunchEvent(appName, contentId);
            // Passes appName as the app id, so the app launch is recorded under the app's name.
            sendAppLaunchEvent(appName);
        }
    }

    public void sendRemoteUsageEvent(String key) {
        // log to GA
        googleAnalyticsTracker.sendRemoteUsageEvent(key);
    }

    public void sendSearchTermEvent(String searchQuery) {
        // log to GA
        googleAnalyticsTracker.sendSearchTermEvent(searchQuery);
    }

    public void sendNotificationLaunchEvent(String notificationId, String notificationMessage, String appName, String contentId) {
        // log to GA
        googleAnalyticsTracker.sendNotificationLaunchEvent(notificationMessage, contentId);
    }

    public void sendCastingEvent(String appName) {
        // log to GA
        googleAnalyticsTracker.sendCastingEvent(appName);
    }

    public void sendAppInstallEvent(String storeId) {
        // log to GA
        googleAnalyticsTracker.sendAppInstallEvent(storeId);
    }

    /**
     * kpiService receives a null extraInfo for artwork selections.
     */
    public void sendArtworkSelected(int type, String artworkId, String artworkTitle, String categoryName) {
        googleAnalyticsTracker.sendArtworkSelected(type, artworkId, artworkTitle, categoryName);
        kpiService.sendClickEvent(type, artworkId, artworkTitle, categoryName, null);
    }

    /**
     * Only the code reaches kpiService; every other KPI field is null.
     */
    public void sendSelectMore(int artistId, String categoryName) {
        googleAnalyticsTracker.sendSelectMore(artistId, categoryName);
        kpiService.sendClickEvent(artistId, null, null, null, null);
    }

    /**
     * Delegates with a null extraInfo. key, value and menuTitle fill the id, title and
     * categoryName slots in that order.
     */
    public void sendClickEvent(int type, String key, String value, String menuTitle) {
        sendClickEvent(type, key, value, menuTitle, null);
    }

    /**
     * extraInfo goes only to kpiService; the tracker receives the first four values.
     */
    public void sendClickEvent(int type, String id, String title, String categoryName, String extraInfo) {
        googleAnalyticsTracker.sendClickEvent(type, id, title, categoryName);
        kpiService.sendClickEvent(type, id, title, categoryName, extraInfo);
    }

    /**
     * Maps serviceId to appId, callerId to appName, extraInfo to metaTag and contentId to
     * contentTitle. Any exception while building or queuing the call is swallowed, so posting
     * never throws to the caller.
     */
    private void logContentLaunchEvent(String serviceId, String callerId, String extraInfo, String contentId) {
        try {
            Event launchEvent = new Event("launch");
            launchEvent.setDeviceId(androidID);
            launchEvent.setAppId(serviceId);
            launchEvent.setAppName(callerId);
            launchEvent.setMetaTag(extraInfo);
            launchEvent.setContentTitle(contentId);

            // enqueue sends the request asynchronously. Both callbacks ignore the outcome, so
            // neither a response nor a failure has any effect.
            Call<Event> call = restService.logEvent(launchEvent);
            call.enqueue(new Callback<Event>() {
                @Override
                public void onFailure(Call<Event> call, Throwable t) {
                }

                @Override
                public void onResponse(Call<Event> call, Response<Event> response) {
                }
            });
        } catch (Exception e) {
            // logging failures are ignored
        }
    }

    public void sendAppPausedEvent() {
    }
}
