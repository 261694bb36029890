/*
 * Sends app usage events to Google Analytics through one Tracker. init() must run before any send
 * method, because sendEvent dereferences the tracker field that only init assigns; an earlier call
 * throws NullPointerException. Each public method maps its arguments to a fixed category, an
 * action and a label made of key=value pairs joined by "&", then passes them to sendEvent, which
 * appends a Timestamp pair. The Frame methods choose the action and the label from an integer code
 * defined in AnalyticsManager.
 */
package com.samsung.multiscreen.msf20.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;

public class GoogleAnalyticsTracker {
    private static final String TAG = "GoogleAnalyticsTracker";

    private static final String FRAME_TV = "FrameAndroid";
    private static final String EDEN = "Eden";
    private static final String APP = "App";
    private static final String NOTIFICATION = "Notification";
    private static final String SEARCH = "Search";
    private static final String REMOTE = "Remote";
    private static final String TV = "TV";
    private static final String APP_LOST_FOCUS = "APP_LOST_FOCUS";
    private static final String APP_IN_FOCUS = "APP_IN_FOCUS";
    private static final String TV_APP_LAUNCH = "TV_APP_LAUNCH";
    private static final String TV_CONTENT_LAUNCH = "TV_CONTENT_LAUNCH";
    private static final String DISCOVERED_TV = "DISCOVERED_TV";
    private static final String CONNECTED_TV = "CONNECTED_TV";
    private static final String REMOTE_USAGE = "REMOTE_USAGE";
    private static final String SEARCH_TERM = "SEARCH_TERM";
    private static final String APP_INSTALL = "APP_INSTALL";
    private static final String NOTIFICATION_LAUNCH = "NOTIFICATION_LAUNCH";
    private static final String CASTING = "CASTING";

    private static final String CLICK_ART_IN_SAMSUNG_COLLECTION = "CLICK_SC_ART";
    private static final String SAMSUNG_COLLECTION_ART = "SAMSUNG_COLLECTION_ART";
    private static final String CLICK_SEE_ALL_IN_RECENT_SET = "RECENTLY_SET_SEEALL";
    private static final String CLICK_SEE_ALL_IN_PHOTOS_ON_THE_FRAME = "PHOTOS_ON_FRAME_SEEALL";
    private static final String CLICK_SEE_ALL_IN_PURCHASED = "MC_PURCHASED_SEEALL";
    private static final String MY_PHOTOS_SELECT_ALBUM = "MYPHOTOS_SELECT_ALBUM";
    private static final String SINGLE_PHOTO_OVERFLOW_MENU = "SINGLE_PHOTO_OVERFLOW_MENU";
    private static final String ARTIST_SEE_ALL = "CLICK_SC_ARTIST_SEEALL";
    private static final String CLICK_ART_IN_ART_STORE = "CLICK_AS_ART";
    private static final String CLICK_ART_IN_MY_COLLECTION = "CLICK_MC_PURCHASED_ART";
    private static final String SINGLE_PHOTO_PREVIEW = "PREVIEW";
    private static final String SINGLE_PHOTO_MATTE = "MATTE";
    private static final String SINGLE_PHOTO_SET = "SET";
    private static final String CLICK_SUBSCRIBE = "CLICK_SUBSCRIBE";
    private static final String BACK_TO_EDEN_MOBILE = "CLICK_BACK_TO_EDEN";
    private static final String SOFT_REMOTE = "CLICK_SOFTREMOTE";
    private static final String SETTINGS = "CLICK_FRAME_SETTINGS";
    private static final String BRIGHTNESS = "BRIGHTNESS";
    private static final String COLOR = "COLOR_TEMPERATURE";
    private static final String SLEEP_AFTER = "SLEEP_AFTER";
    private static final String MOTION_SENSITIVITY = "MOTION_SENSITIVITY";


    /**
     * Both stay null until init() runs; calling init() again replaces them with a new tracker.
     */
    GoogleAnalytics analytics;
    Tracker tracker;
    /**
     * Read from the application singleton when the object is constructed, so that instance must
     * already exist when this tracker is created.
     */
    Context context = SmartViewApplication.getInstance();


    public GoogleAnalyticsTracker() { }

    /**
     * In the Google Analytics library, setLocalDispatchPeriod(90) queues hits locally and
     * dispatches them in batches every 90 seconds. The tracker id comes from a string resource
     * rather than from code.
     */
    public void init() {
        analytics = GoogleAnalytics.getInstance(context);
        analytics.setLocalDispatchPeriod(90);
        tracker = analytics.newTracker(context.getResources().getText(R.string.google_tracker_id).toString());
    }

    /**
     * The label is empty, so the label actually sent is only "&Timestamp=" followed by the time.
     */
    public void sendAppInFocusEvent() {
        sendEvent(APP, APP_IN_FOCUS, "");
    }

    public void sendAppLostFocusEvent() {
        sendEvent(APP, APP_LOST_FOCUS, "");
    }

    /**
     * Argument values are concatenated as given, with no escaping, and a null argument becomes the
     * text "null".
     */
    public void sendAppLaunchEvent(String appName) {
        sendEvent(EDEN, TV_APP_LAUNCH, "AppName=" + appName);
    }

    public void sendContentLaunchEvent(String appName, String title) {
        sendEvent(EDEN, TV_CONTENT_LAUNCH, "AppName=" + appName + "&Title=" + title);
    }

    /**
     * The count goes into the label as text, so 3 devices gives "NumTV=3".
     */
    public void sendDiscoveredTVEvent(int devices) {
        sendEvent(TV, DISCOVERED_TV, "NumTV=" + devices);
    }

    public void sendConnectedTVEvent(String model, String year, String result) {
        sendEvent(TV, CONNECTED_TV, "Model=" + model + "&Year=" + year + "&Result=" + result);
    }

    public void sendRemoteUsageEvent(String browse) {
        sendEvent(REMOTE, REMOTE_USAGE, "Btn=" + browse);
    }

    public void sendSearchTermEvent(String term) {
        sendEvent(SEARCH, SEARCH_TERM, "Term=" + term);
    }

    public void sendNotificationLaunchEvent(String appName, String title) {
        sendEvent(NOTIFICATION, NOTIFICATION_LAUNCH, "AppName=" + appName + "&Title=" + title);
    }

    /**
     * The argument is reported under the key MediaType.
     */
    public void sendCastingEvent(String title) {
        sendEvent(TV, CASTING, "MediaType=" + title);
    }

    public void sendAppInstallEvent(String campaignId) {
        sendEvent(APP, APP_INSTALL, "CampaignId=" + campaignId);
    }


    /**
     * Any pos matching no case still sends an event, using the default action CLICK_SC_ART and an
     * empty label. The Samsung collection case writes name under lnd_title, and the other two
     * cases write it under ct_title. For example, ART_STORE with name "Gallery", title "Sunrise"
     * and contentId "42" sends action CLICK_AS_ART with label
     * "ct_title=Gallery&pic_title=Sunrise&content_id=42" before the timestamp is added.
     */
    public void sendArtworkSelected(int pos, String name, String title, String contentId) {
        String event = CLICK_ART_IN_SAMSUNG_COLLECTION;
        String label = "";

        switch (pos) {
            case AnalyticsManager.ARTWORK_SELECTED_TYPE_SAMSUNG_COLLECTION:
                event = CLICK_ART_IN_SAMSUNG_COLLECTION;
                label = "lnd_title=" + name + "&pic_title=" + title + "&content_id=" + contentId;
                break;
            case AnalyticsManager.ARTWORK_SELECTED_TYPE_ART_STORE:
                event = CLICK_ART_IN_ART_STORE;
                label = "ct_title=" + name + "&pic_title=" + title + "&content_id=" + contentId;
                break;
            case AnalyticsManager.ARTWORK_SELECTED_TYPE_PRCHASED_ART:
                event = CLICK_ART_IN_MY_COLLECTION;
                label = "ct_title=" + name + "&pic_title=" + title + "&content_id=" + contentId;
                break;
        }
        sendEvent(FRAME_TV, event, label);
    }

    /**
     * Any pos other than the three listed codes keeps the default action ARTIST_SEE_ALL. Every
     * case sends an empty label.
     */
    public void sendSelectMore(int pos, String name) {
        String event = ARTIST_SEE_ALL;

        switch (pos) {
            case AnalyticsManager.SELECT_MORE_TYPE_MY_COLLECTION_PURCHASED:
                event = CLICK_SEE_ALL_IN_PURCHASED;
                break;
            case AnalyticsManager.SELECT_MORE_TYPE_RECENTLY_SET:
                event = CLICK_SEE_ALL_IN_RECENT_SET;
                break;
            case AnalyticsManager.SELECT_MORE_TYPE_PHOTOS_ON_THE_FRAME:
                event = CLICK_SEE_ALL_IN_PHOTOS_ON_THE_FRAME;
                break;
        }
        sendEvent(FRAME_TV, event, "");
    }

    /**
     * Unlike the other Frame methods, an unknown actionTitle sends nothing, because event stays
     * empty and the check at the end skips the send. Several codes can share one action, and the
     * meaning of title and cp depends on the code.
     */
    public void sendClickEvent(int actionTitle, String title, String cp, String contentId) {
        String label = "";
        String event = "";

        switch (actionTitle) {
            // In this case the cp argument is the one written under the content_id key.
            case AnalyticsManager.FRAME_CLICK_PURCHASED_ART_WORK:
                event = CLICK_ART_IN_MY_COLLECTION;
                label = "pic_title=" + title + "&content_id=" + cp;
                break;
            case AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_OVERFLOW_MENU:
                event = SINGLE_PHOTO_OVERFLOW_MENU;
                label = "action_title=" + title + "&cp=" + cp;
                break;
            case AnalyticsManager.FRAME_CLICK_ALBUM_SELECTOR:
                event = MY_PHOTOS_SELECT_ALBUM;
                label = "menu_title=" + title;
                break;
            case AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_PREVIEW:
            // Both the single-photo and purchased preview codes produce the same PREVIEW action
            // and the same label.
            case AnalyticsManager.FRAME_CLICK_PURCHASED_PREVIEW:
                label = "pic_title=" + title + "&cp=" + cp;
                // A null contentId leaves the pair out instead of writing "null". title and cp are
                // not checked, so a null in either becomes the text "null".
                if(contentId != null) {
                    label =label + "&content_id=" + contentId;
                }
                event = SINGLE_PHOTO_PREVIEW;
                break;
            case AnalyticsManager.FRAME_CLICK_PURCHASED_MATTE:
                label = "pic_title=" + title + "&cp=" + cp;
                if(contentId != null) {
                    label = label + "&content_id=" + contentId;
                }
                event = SINGLE_PHOTO_MATTE;
                break;
            case AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_SET:
            case AnalyticsManager.FRAME_CLICK_PURCHASED_SET:
                label = "pic_title=" + title + "&cp=" + cp;
                if(contentId != null) {
                    label = label + "&content_id=" + contentId;
                }
                event = SINGLE_PHOTO_SET;
                break;
            // Subscribe is sent with an empty label, so only the timestamp is appended.
            case AnalyticsManager.FRAME_CLICK_SUBSCRIBE:
                event = CLICK_SUBSCRIBE;
                break;
            case AnalyticsManager.FRAME_CLICK_EDEN_ICON:
                label = "cp="+ title;
                event = BACK_TO_EDEN_MOBILE;
                break;
            case AnalyticsManager.FRAME_CLICK_TYPE_REMOTE_FAB:
                label = "cp="+ title;
                event = SOFT_REMOTE;
                break;
            case AnalyticsManager.FRAME_CLICK_SETTINGS_ICON:
                label = "color_scale="+ title;
                event = SETTINGS;
                break;
            case AnalyticsManager.FRAME_CLICK_SETTINGS_BRIGHTNESS:
                label = "bright_scale="+ title;
                event = BRIGHTNESS;
                break;
            case AnalyticsManager.FRAME_CLICK_SETTINGS_COLOR:
                label = "color_scale="+ title;
                event = COLOR;
                break;
            case AnalyticsManager.FRAME_CLICK_SETTINGS_SLEEP_AFTER:
                label = "sleep_scale="+ title;
                event = SLEEP_AFTER;
                break;
            case AnalyticsManager.FRAME_CLICK_SETTINGS_MOTION_DETECTOR:
                label = "motion_scale="+ title;
                event = MOTION_SENSITIVITY;
                break;
        }
        // An empty action means no case matched, so no hit is sent.
        if(!event.isEmpty()) {
            sendEvent(FRAME_TV, event, label);
        }
    }


    /**
     * The label gets "&Timestamp=" plus the current epoch milliseconds, so "Term=tv" becomes
     * "Term=tv&Timestamp=" followed by that number. An empty label therefore starts with "&". The
     * built hit goes to the tracker, which queues it for the next dispatch.
     */
    private void sendEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label + "&Timestamp=" + String.valueOf(System.currentTimeMillis()))
                .build());
    }
}
