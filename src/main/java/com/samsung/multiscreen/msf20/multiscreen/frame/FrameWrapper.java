/*
 * Connects to an art app on a TV over a multiscreen Channel and turns app calls into JSON requests
 * and TV messages into callbacks or local broadcasts. Most public methods store a callback in
 * mIdResponseMap under a caller-chosen request id and then publish a JSON request, with a
 * "request" field naming the operation, under the ART_APP_REQUEST event. Each incoming message is
 * routed by its "event" field to a parser running on its own thread. The parser removes the
 * callback by the reply's "id" and invokes it; replies without an id become
 * "frame_tv_broadcast_event" intents sent through LocalBroadcastManager. Image uploads are
 * decoded, scaled or rotated, compressed and published as a binary payload, with the request
 * details held in shared fields meanwhile. Callers obtain the instance with getInstance, call
 * initFrameWrapper to set the connect listener, then call connect before any request, because
 * every send publishes on the channel that connect creates.
 */
package com.samsung.multiscreen.msf20.multiscreen.frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pv.util.ThreadUtils;
import com.samsung.multiscreen.Channel;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Message;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.requests.FrameCommandRunnable;
import com.samsung.multiscreen.msf20.multiscreen.frame.requests.FrameCommandTask;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameAPIVersionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameBaseResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSSOLoginResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingsResponseData;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionUserResponse;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.FrameProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.smartview.multimedia.model.Media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Single shared instance, reached only through getInstance because the constructor is private. It
 * holds the open channel, the pending callbacks and the per-upload state that the sending and
 * parsing methods share.
 */
public class FrameWrapper {

    /**
     * mImageType is compared only against IMAGE_FILE_FORMAT_JPEG when a bitmap is compressed: that
     * value selects JPEG and any other value, including PNG and JPG, gives PNG compression.
     */
    public static final String IMAGE_FILE_FORMAT_PNG = "PNG";
    public static final String IMAGE_FILE_FORMAT_JPEG = "JPEG";
    public static final String IMAGE_FILE_FORMAT_JPG = "JPG";
    /**
     * User-facing error texts. handleErrorResponse maps the TV's numeric error_code onto one of
     * these and passes it to the callback's onError. For example, "-8" becomes
     * SSO_LOGIN_REQUIRED_ERROR_MSG and "-12" becomes CHECKOUT_IN_PROGRESS_ERROR_MSG.
     */
    public static final String CHECKOUT_IN_PROGRESS_ERROR_MSG = "Checkout in progress";
    public static final String SSO_LOGIN_REQUIRED_ERROR_MSG = "SSO Login Required";
    public static final String FRAMERRR_INVALID_PARAMETER = "Invalid Parameter";
    public static final String FRAMERRR_NOT_SUPPORTED_API = "Not Supported API";
    public static final String FRAMEERR_NO_ERROR = "No Error";
    public static final String FRAMERRR_SYSTEM_FAILURE = "System Failure";
    public static final String FRAMERRR_NO_PERMISSION = "No permission";
    public static final String FRAMERRR_NO_MEMORY = "No Memory";
    public static final String FRAMERRR_FILE_NOT_FOUND = "File not found";
    public static final String FRAMERRR_DB_ERROR = "DB error";
    public static final String FRAMERRR_REQUEST_PARSE_FAIL = "Request Parse Fail";
    public static final String FRAMERRR_TEMPORARILY_UNAVAILABLE = "Temporarily Unavailable";
    public static final String FRAMERRR_INSUFFICIENT_SPACE = "Insufficient Space";
    public static final String PREVIEW_NOT_STARTED = "Preview Not Started";
    /**
     * Passed as the second onError argument when a guarded request's 30 second timer finishes with
     * no reply.
     */
    public static final String FRAMERRR_REQ_TIMEOUT_EVENT = "Request Timeout Error";

    /**
     * Every outgoing request is published under ART_APP_REQUEST. FRAME_CHANNEL_ID is parsed into
     * the Uri that names the channel, and D2D_MESSAGE_LISTENER_KEY is the only event this class
     * listens on. D2D_MESSAGE_REQUEST_KEY appears only as a log prefix.
     */
    static final String ART_APP_REQUEST = "art_app_request";
    static final String FRAME_CHANNEL_ID = "com.samsung.art-app";
    static final String D2D_MESSAGE_REQUEST_KEY = "d2d_service_message_request";
    static final String D2D_MESSAGE_LISTENER_KEY = "d2d_service_message";
    static final String REQUEST = "request";
    /**
     * Intent extra key that carries the event name in every local broadcast sent from here.
     */
    public static final String EVENT = "event";

    /**
     * Values written into a request's "request" field. Replies come back under different event
     * names, such as get_matte_list answered by matte_list, which the message listener's switch
     * dispatches.
     */
    public static final String CHANGE_MATTE_REQUEST = "change_matte";
    public static final String PURCHASE_CONTENT_REQUEST = "buy_content";
    public static final String ART_APP_CRASHED = "art_app_crashed";
    public static final String MATTE_LIST_REQUEST = "get_matte_list";
    public static final String GET_CURRENT_ARTWORK_REQUEST = "get_current_artwork";
    public static final String SET_ARTMODE_REQUEST = "set_artmode_status";
    public static final String GET_ARTMODE_REQUEST = "get_artmode_status";
    public static final String SET_BRIGHTNESS_REQUEST = "set_brightness";
    public static final String GET_BRIGHTNESS_REQUEST = "get_brightness";
    public static final String SET_COLOR_TEMP_REQUEST = "set_color_temperature";
    public static final String GET_COLOR_TEMP_REQUEST = "get_color_temperature";
    public static final String GET_MOTION_SENSOR_TIMER_REQUEST = "get_motion_timer";
    public static final String SET_MOTION_SENSOR_TIMER_REQUEST = "set_motion_timer";
    public static final String GET_MOTION_SENSITIVITY_REQUEST = "get_motion_sensitivity";
    public static final String SET_MOTION_SENSITIVITY_REQUEST = "set_motion_sensitivity";
    public static final String GET_BTSPEAKER_SETTING_REQUEST = "get_btspeaker_setting";
    public static final String SET_BTSPEAKER_SETTING_REQUEST = "set_btspeaker_setting";
    //backend
    public static final String API_VERSION_REQUEST = "get_api_version";
    public static final String GET_SUBSCRIPTION_lIST_REQUEST = "get_subscription_list";
    public static final String GET_SUBSCRIPTION_USER_DETAILS_REQUEST = "get_subscription_user_details";
    public static final String SUBSCRIBE_REQUEST = "subscribe";
    public static final String UNSUBSCRIBE_REQUEST = "unsubscribe";
    public static final String SET_BRIGHTNESS_SENSOR_SETTING_REQUEST = "set_brightness_sensor_setting";
    public static final String GET_BRIGHTNESS_SENSOR_SETTING_REQUEST = "get_brightness_sensor_setting";
    public static final String SHOW_IMAGE_REQUEST = "show_image";
    public static final String SSO_LOGIN_STATUS_REQUEST = "get_sso_login_status";
    public static final String CONTENT_LIST_REQUEST = "get_content_list";
    /**
     * JSON field names shared by requests and replies. sendGetContentMatteListRequest puts a
     * content id under CAT_ID, so these keys are not always tied to the kind of value they hold.
     */
    public static final String CAT_ID = "category_id";
    public static final String C_ID = "content_id";
    public static final String M_ID = "matte_id";
    public static final String CONTENTS_IDS = "content_ids";
    public static final String THUMBNAIL_REQUEST = "get_thumbnail";
    public static final String THUMBNAIL_LIST_REQUEST = "get_thumbnail_list";
    public static final String IMAGE_SEND_REQUEST = "send_image";
    public static final String IMAGE_SELECT_REQUEST = "select_image";
    public static final String IMAGE_PREVIEW_REQUEST = "preview_image";
    public static final String DELETE_LIST_REQUEST = "delete_image_list";
    public static final String IMAGE_DELETE_REQUEST = "delete_image";
    public static final String IMAGE_PREVIEW_REQUEST_COLLAGE = "preview_image_collage";
    public static final String STOP_PREVIEW_REQUEST = "stop_preview";
    public static final String PURCHASED_CONTENT_LIST_REQUEST = "get_purchased_content_list";
    public static final String IMAGE_SEND_REQUEST_COLLAGE = "send_image_collage";
    public static final String GET_CONTENT_MATTE_LIST = "get_content_matte_list";


    /**
     * Lazily created singleton. getExistingInstance returns it without creating it, so that method
     * yields null before the first getInstance call.
     */
    private static FrameWrapper mFrameWrapper;

    /**
     * Lets code check for an instance without side effects, unlike getInstance, which constructs
     * one on first use.
     */
    public static FrameWrapper getExistingInstance() {
        return mFrameWrapper;
    }

    /**
     * Replaced by connect and set to null by closeCurrentChannel and disconnect. Each send method
     * publishes on it directly, so requests need a prior connect.
     */
    private Channel channel;
    /**
     * Created once in the constructor around a FrameCommandRunnable. initFrameWrapper starts it
     * only when it is not alive, and disconnect interrupts it.
     */
    private Thread mRequestThread;

    /**
     * Upload state shared between the image entry points and sendBitmapToTV, which reads mReqId,
     * mReqName, mMatteId, mContentId and mImageType rather than taking them as arguments. It
     * describes one upload at a time, so each entry point sets all of it before handing a bitmap
     * over.
     */
    private String mReqId;
    private String mReqName;
    private String mMatteId;
    private String mContentId;
    private String mImageType = IMAGE_FILE_FORMAT_PNG;
    /**
     * Supplied by initFrameWrapper. connect hands it to the channel as the connect result and
     * calls its onError with null when no service is given, so initFrameWrapper must run first.
     */
    private Result<Client> connectListener;
    /**
     * Id of the one request guarded by a timeout, set by stopPreview. It is cleared when any
     * incoming message text contains it, or when the guard timer finishes; the timer reports a
     * timeout only while it still matches.
     */
    private String mLastSentUuid;

    /**
     * Static map from request id to running guard timer. Every access goes through a synchronized
     * block on the map itself, because timers are put on the UI thread and removed from parser
     * threads.
     */
    private static final Map<String, CountDownTimerFrameRequest> mRequestTimeoutTimersMap = new HashMap<>();

    /**
     * Thumbnail callbacks keyed by content id, not by request id, because parseThumbnailResponse
     * finds the callback by the reply's content_id. A second request for the same content before
     * the reply replaces the first callback.
     */
    private Map<String, EdenProvider.EdenIconResponse> thumbnailRequestMap =
            new HashMap<>();


    /**
     * Returns a fixed mode; nothing in this class changes it.
     */
    public FrameProvider.FrameTVState getFrameTVState() {
        return FrameProvider.FrameTVState.FRAME_MODE;
    }

    final static String TAG = FrameWrapper.class.getSimpleName();
    /**
     * Bounded capacity of the command queue. ArrayBlockingQueue makes put block and offer return
     * false once 50 tasks are waiting.
     */
    private int NUM_OF_FRAME_COMMANDS_QUEUE = 50;
    /**
     * Pending callbacks keyed by request id, holding several response types that each parser casts
     * back to its own type. It is wrapped as a synchronized map because entries are added on
     * caller threads and removed on parser, error and timer threads. Reusing an id before its
     * reply arrives overwrites the earlier callback.
     */
    private Map<String, Object> mIdResponseMap;
    private BlockingQueue<FrameCommandTask> mFrameCommandTaskQueue =
            new ArrayBlockingQueue<>(NUM_OF_FRAME_COMMANDS_QUEUE);

    /**
     * Builds the command thread without starting it; initFrameWrapper starts it.
     */
    private FrameWrapper() {
        Runnable r = new FrameCommandRunnable();
        mRequestThread = new Thread(r);
        mIdResponseMap = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    /**
     * Creates the instance on first call with no locking, then returns the same object on each
     * later call.
     */
    public static FrameWrapper getInstance() {
        if (mFrameWrapper == null) {
            mFrameWrapper = new FrameWrapper();
        }
        return mFrameWrapper;
    }

    /**
     * Resets per-session state. Pending callbacks and timer references are dropped without any
     * callback being called, so requests from a previous session get no answer through this
     * instance. The isAlive check keeps start from being called on a thread that is already
     * running.
     */
    public void initFrameWrapper(Result<Client> listener) {
        connectListener = listener;
        mIdResponseMap.clear();
        mRequestTimeoutTimersMap.clear();
        if (!mRequestThread.isAlive()) {
            mRequestThread.start();
        }
    }

    /**
     * Gives producers and the command runnable the shared bounded queue of FrameCommandTask
     * objects.
     */
    public BlockingQueue<FrameCommandTask> getFrameCommandTaskQueue() {
        return mFrameCommandTaskQueue;
    }

    public void setLastSentUuid(String uuid) {
        mLastSentUuid = uuid;
    }

    public String getLastSentUuid() {
        return mLastSentUuid;
    }

    /**
     * A null service reports failure through the connect listener and leaves any current channel
     * untouched. Otherwise the old channel is closed before the new one is created, so its
     * listeners are detached first and it cannot trigger a reconnect.
     */
    public void connect(final Service service) {
        if (service == null) {
            connectListener.onError(null);
            return;
        }

        closeCurrentChannel();
        channel = service.createChannel(Uri.parse(FRAME_CHANNEL_ID));
        channel.setConnectionTimeout(0);
        channel.setOnClientDisconnectListener(new ChannelClientDisconnectListener());
        channel.setOnDisconnectListener(new ChannelDisconnectListener());
        channel.setOnReadyListener(new ChannelReadyListener());
        // The connect result goes to the listener from initFrameWrapper; the message listener is
        // added right after, so only d2d_service_message events reach messageListener.
        channel.connect(connectListener);

        channel.addOnMessageListener(D2D_MESSAGE_LISTENER_KEY, messageListener);

    }

    /**
     * Runs on the channel's callback thread. It parses the message once just to read "event"; each
     * handler then parses the text again, and most do so on a new thread, so replies can be
     * handled out of order.
     */
    private Channel.OnMessageListener messageListener = new Channel.OnMessageListener() {
        @Override
        public void onMessage(Message message) {
            Log.i(TAG, "d2d_service_message" + message.getData());
            if (message.getData().toString() != null) {

                String msgdata = message.getData().toString();
                // A substring test on the whole message text, so any message carrying the guarded
                // id clears it, whatever its event. With mLastSentUuid null, the guard timer
                // finishes without calling onError.
                if (null != mLastSentUuid) {
                    if (msgdata.contains(mLastSentUuid)) {
                        // Remove the request timeout wait from here
                        mLastSentUuid = null;
                    }
                }
                JSONParser parser = new JSONParser();
                try {
                    JSONObject obj = (JSONObject) parser.parse(msgdata);
                    // String.valueOf turns a missing event into "null", which matches no case and
                    // is ignored by the default branch.
                    String event = String.valueOf(obj.get("event"));

                    // Routes list events to parseListResponse, single-item events to
                    // parseResponse, settings to parseSettingResponse, and subscription, SSO and
                    // API version events to their own parsers. Error replies are handled
                    // synchronously on this thread, and unknown events are dropped.
                    switch (event) {
                        case "content_list":
                            parseListResponse(message, "content_list");
                            break;
                        case "thumbnail":
                            parseThumbnailResponse(message);
                            break;
                        case "image_added":
                            parseResponse(message, "image_added");
                            break;
                        case "current_artwork":
                            parseResponse(message, "current_artwork");
                            break;
                        case "content_matte_list":
                            parseListResponse(message, "content_matte_list");
                            break;
                        case "image_selected":
                            parseResponse(message, "image_selected");
                            break;
                        // buy_checkout_finished goes through parseResponse, while
                        // subscription_checkout_finished below goes through
                        // parseSubscriptionResponse, so they reach receivers with different
                        // extras.
                        case "buy_checkout_finished":
                            parseResponse(message, "buy_checkout_finished");
                            break;
                        case "subscription_checkout_finished":
                            parseSubscriptionResponse(message, "subscription_checkout_finished");
                            break;
                        case "image_deleted":
                            parseResponse(message, "image_deleted");
                            break;
                        case "image_list_deleted":
                            parseListResponse(message, "image_list_deleted");
                            break;
                        case "matte_changed":
                            parseResponse(message, "matte_changed");
                            break;
                        case "matte_list":
                            parseListResponse(message, "matte_list");
                            break;
                        case "image_previewed":
                            parseResponse(message, "image_previewed");
                            break;
                        case "image_showed":
                            parseResponse(message, "image_showed");
                            break;
                        case "preview_started":
                            parseResponse(message, "preview_started");
                            break;
                        case "preview_stopped":
                            parseResponse(message, "preview_stopped");
                            break;
                        case "purchased_content_list":
                            parseListResponse(message, "purchased_content_list");
                            break;
                        case "go_to_standby":
                            parseResponse(message, "go_to_standby");
                            break;
                        // SETTINGS
                        case "artmode_status":
                            parseSettingResponse(message, "artmode_status");
                            break;
                        case "art_mode_changed":
                            parseSettingResponse(message, "art_mode_changed");
                            break;
                        case "brightness":
                            parseSettingResponse(message, "brightness");
                            break;
                        case "brightness_changed":
                            parseSettingResponse(message, "brightness_changed");
                            break;
                        case "color_temperature_changed":
                            parseSettingResponse(message, "color_temperature_changed");
                            break;
                        case "color_temperature":
                            parseSettingResponse(message, "color_temperature");
                            break;
                        case "motion_timer_changed":
                            parseSettingResponse(message, "motion_timer_changed");
                            break;
                        case "motion_timer":
                            parseSettingResponse(message, "motion_timer");
                            break;
                        case "motion_sensitivity_changed":
                            parseSettingResponse(message, "motion_sensitivity_changed");
                            break;
                        case "motion_sensitivity":
                            parseSettingResponse(message, "motion_sensitivity");
                            break;
                        case "btspeaker_setting":
                            parseSettingResponse(message, "btspeaker_setting");
                            break;
                        case "btspeaker_setting_changed":
                            parseSettingResponse(message, "btspeaker_setting_changed");
                            break;

                        // Backend
                        case "subscription_user_details":
                            parseSubscriptionResponse(message, "subscription_user_details");
                            break;
                        case "subscription_list":
                            parseSubscriptionResponse(message, "subscription_list");
                            break;
                        case "subscribe_requested":
                            parseSubscriptionResponse(message, "subscribe_requested");
                            break;
                        case "unsubscribe_requested":
                            parseSubscriptionResponse(message, "unsubscribe_requested");
                            break;
                        case "subscription_changed":
                            parseSubscriptionResponse(message, "subscription_changed");
                            break;
                        case "recently_set_updated":
                            parseListResponse(message, "recently_set_updated");
                            break;
                        case "brightness_sensor_setting":
                            parseSettingResponse(message, "brightness_sensor_setting");
                            break;
                        case "brightness_sensor_setting_changed":
                            parseSettingResponse(message, "brightness_sensor_setting_changed");
                            break;


                        case "sso_login_status":
                            parseSSOLoginResponse(message, "sso_login_status");
                            break;
                        case "sso_login_status_changed":
                            parseSSOLoginResponse(message, "sso_login_status_changed");
                            break;
                        case "api_version":
                            parseAPIVersionResponse(message, "api_version");
                            break;
                        case "error":
                            // Unlike the other handlers, this runs inline on the listener thread,
                            // so the error callback fires before the next message is parsed.
                            handleErrorResponse(msgdata);
                            break;
                        default:
                            break;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "No message received");
            }

        }
    };

    /**
     * Registered by connect, but a client disconnect only logs. sendArtAppCrashedEvent is a
     * separate static helper that does not depend on this listener being called.
     */
    private static class ChannelClientDisconnectListener implements Channel.OnClientDisconnectListener {

        @Override
        public void onClientDisconnect(Client client) {
            Log.i(TAG, "onClientDisconnected. Not Sending ART_APP_CRASHED broadcast");
        }

        /**
         * Broadcasts the same "frame_tv_broadcast_event" action the parsers use, with
         * art_app_crashed as the event extra. LocalBroadcastManager delivers it only to receivers
         * registered inside this app.
         */
        public static void sendArtAppCrashedEvent() {
            Log.d(TAG, "sendArtAppCrashedEvent");

            Intent intent = new Intent("frame_tv_broadcast_event");
            intent.putExtra(FrameWrapper.EVENT, FrameWrapper.ART_APP_CRASHED);

            LocalBroadcastManager.getInstance(SmartViewApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
        }
    }

    private static class ChannelReadyListener implements Channel.OnReadyListener {

        @Override
        public void onReady() {
            Log.v(TAG, "onDisconnected");
        }
    }

    /**
     * When the channel drops, it calls connect on the client's channel again with no result
     * listener, so the outcome of that reconnect reaches no callback here.
     */
    private static class ChannelDisconnectListener implements Channel.OnDisconnectListener {

        @Override
        public void onDisconnect(Client client) {
            if (client != null) {
                if (client.getChannel() != null) {
                    Log.i(TAG, "onDisconnected, connect called again.");
                    client.getChannel().connect();
                }
            }
            Log.i(TAG, "onDisconnected");
        }
    }

    /**
     * The three listeners are cleared before disconnecting so that ChannelDisconnectListener does
     * not reconnect the channel being closed. A channel that exists but is not connected is left
     * in place until the next connect replaces it.
     */
    public void closeCurrentChannel() {

        if (channel != null && channel.isConnected()) {
            Log.i(TAG, "closeCurrentChannel");
            channel.setOnClientDisconnectListener(null);
            channel.setOnDisconnectListener(null);
            channel.setOnReadyListener(null);
            channel.disconnect();
            channel = null;
        }
    }

    /**
     * Unlike closeCurrentChannel, this clears only the disconnect listener and also interrupts
     * the command thread. Does nothing unless the channel is connected.
     */
    public void disconnect() {

        if (channel != null && channel.isConnected()) {
            Log.i(TAG, "disconnect");
            // Clearing the disconnect listener first keeps this deliberate disconnect from being
            // treated as a drop and reconnected.
            channel.setOnDisconnectListener(null);
            channel.disconnect();
            channel = null;
            interruptFrameCommandsThread();
        }
    }

    /**
     * Interrupts only a live thread. The catch covers exceptions that Thread.interrupt can throw,
     * such as SecurityException.
     */
    public void interruptFrameCommandsThread() {
        try {
            if (mRequestThread.isAlive()) {
                mRequestThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the state of the current channel object.
     */
    public boolean isConnected() {
        return (channel.isConnected());
    }

    /**
     * Like most entry points below, it stores the callback before publishing. The reply is parsed
     * on another thread and could otherwise arrive before its callback is registered. The show
     * flag is ignored here, since sendRequest writes it only for select_image.
     */
    public void getSSOLoginStatus(String id, FrameSSOLoginResponse frameDataResponse) {
        mIdResponseMap.put(id, frameDataResponse);
        sendRequest(id, null, null, false, SSO_LOGIN_STATUS_REQUEST);
    }

    public void getAPIVersion(String id, FrameAPIVersionResponse frameAPIVersionResponse) {
        mIdResponseMap.put(id, frameAPIVersionResponse);
        sendRequest(id, null, null, false, API_VERSION_REQUEST);
    }

    /**
     * The category is sent as category_id, and the content_list reply is delivered by
     * parseListResponse to this callback as FrameContentItem objects.
     */
    public void fetchFrameTVContentList(String id, String category, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(id, frameDataResponse);
        sendGetTVContentsList(id, category);
    }

    public void getCurrentArtWork(String id, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(id, frameDataResponse);
        sendRequest(id, null, GET_CURRENT_ARTWORK_REQUEST);
    }

    /**
     * The callback is stored before the request is published, and under the content id. The parser
     * looks it up by the reply's content_id.
     */
    public void fetchThumbnail(String id, String contentId, EdenProvider.EdenIconResponse edenIconResponse) {
        thumbnailRequestMap.put(contentId, edenIconResponse);
        sendRequest(id, contentId, THUMBNAIL_REQUEST);
    }

    /**
     * No callback is stored for this request. Each id is wrapped as an object, for example ids a
     * and b become [{"content_id":"a"},{"content_id":"b"}] under content_id_list.
     */
    public void fetchThumbnailList(String id, List<String> contentIdList) {
        sendListRequest(id, contentIdList, THUMBNAIL_LIST_REQUEST);
    }

    /**
     * The callback is stored before the image work starts, so sendBitmapToTV can report a
     * compression failure to it. Decoding and scaling run synchronously on the calling thread.
     */
    public void saveImageToTV(String reqId, String matteId, String contentId, Media mediaItem, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(reqId, frameDataResponse);
        mContentId = contentId;
        sendImageData(reqId, matteId, contentId, mediaItem, IMAGE_SEND_REQUEST);
    }

    /**
     * The show flag travels as a JSON boolean "show", which sendRequest adds only for
     * select_image.
     */
    public void selectImageToTV(String id, boolean show, String contentId, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(id, frameDataResponse);
        sendRequest(id, null, contentId, show, IMAGE_SELECT_REQUEST);
    }

    /**
     * mContentId is cleared so that a content id left from an earlier upload is not sent with the
     * preview.
     */
    public void previewImageOnTV(String reqId, String matteId, Media mediaItem, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(reqId, frameDataResponse);
        mContentId = null;
        sendImageData(reqId, matteId, null, mediaItem, IMAGE_PREVIEW_REQUEST);
    }

    /**
     * The matte prefix picks the compression: an id such as "shadowbox_polar" gives JPEG, while
     * one such as "panoramic_black" keeps PNG. The upload state is set here because sendBitmapToTV
     * reads it instead of taking arguments.
     */
    public void previewCollageOnTV(String reqId, String matteId, Bitmap collageBmp, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(reqId, frameDataResponse);
        mContentId = null;
        mImageType = IMAGE_FILE_FORMAT_PNG;
        if (matteId.startsWith("modern")
                || matteId.startsWith("shadowbox")
                || matteId.startsWith("none")) {
            mImageType = IMAGE_FILE_FORMAT_JPEG;
        }
        this.mReqId = reqId;
        this.mMatteId = matteId;
        mReqName = IMAGE_PREVIEW_REQUEST;

        sendBitmapToTV(reqId, collageBmp, false);
    }

    /**
     * The content id goes as content_id, and the image_deleted reply, carrying the same id, is
     * routed to this callback by parseResponse.
     */
    public void deleteImageFromTV(String reqId, String contentId, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(reqId, frameDataResponse);
        sendRequest(reqId, contentId, IMAGE_DELETE_REQUEST);
    }

    /**
     * Ids are sent as content_id_list. The image_list_deleted reply returns FrameContentItem
     * objects with only the content id set.
     */
    public void deleteImageListFromTV(String reqId, List<String> contentsIds, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(reqId, frameDataResponse);
        sendListRequest(reqId, contentsIds, DELETE_LIST_REQUEST);

    }

    /**
     * Publishes change_matte with both content_id and matte_id. The matte_changed reply reaches
     * this callback when it carries this request id.
     */
    public void changeMatteId(String reqId, String matteId, String contentId, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(reqId, frameDataResponse);

        sendChangeMatte(reqId, matteId, contentId);
    }

    /**
     * The content id is written under the category_id key by sendGetContentMatteListRequest. The
     * reply lists content and matte id pairs.
     */
    public void fetchContentMatteList(String reqId, String contentId, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(reqId, frameDataResponse);
        sendGetContentMatteListRequest(reqId, contentId, GET_CONTENT_MATTE_LIST);
    }


    /**
     * The show argument is irrelevant here because only select_image includes it in the request.
     */
    public void showImageOnTV(String reqId, String contentId, String matteId, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(reqId, frameDataResponse);
        sendRequest(reqId, contentId, matteId, true, SHOW_IMAGE_REQUEST);
    }

    /**
     * The only request guarded by a timeout. The id is recorded as the last sent uuid and a 30
     * second timer is scheduled before publishing. A reply carrying this id cancels the timer in
     * parseResponse; otherwise the callback gets a timeout error.
     */
    public void stopPreview(String reqId, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(reqId, frameDataResponse);
        setLastSentUuid(reqId);
        requestCommandResetTimerStart(reqId, STOP_PREVIEW_REQUEST);
        sendRequest(reqId, null, STOP_PREVIEW_REQUEST);
    }

    /**
     * Publishes buy_content with the content id; the outcome arrives through whatever event the TV
     * sends with this request id.
     */
    public void purchasedContent(String id, String contentId, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(id, frameDataResponse);
        sendRequest(id, contentId, PURCHASE_CONTENT_REQUEST);
    }

    /**
     * The matte_list reply gives FrameContentItem objects with only the matte id set.
     */
    public void getMatteList(String id, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(id, frameDataResponse);
        sendRequest(id, null, MATTE_LIST_REQUEST);
    }

    /**
     * Same flow as previewCollageOnTV but with send_image as the request, which also makes
     * sendBitmapToTV add file_type to the metadata.
     */
    public void saveCollageOnTV(String reqId, String matteId, Bitmap collageBmp, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(reqId, frameDataResponse);
        mContentId = null;
        mImageType = IMAGE_FILE_FORMAT_PNG;
        if (matteId.startsWith("modern")
                || matteId.startsWith("shadowbox")
                || matteId.startsWith("none")) {
            mImageType = IMAGE_FILE_FORMAT_JPEG;
        }
        this.mReqId = reqId;
        this.mMatteId = matteId;
        mReqName = IMAGE_SEND_REQUEST;
        sendBitmapToTV(reqId, collageBmp, false);
    }


    /**
     * The purchased_content_list reply gives FrameContentItem objects with only the content id
     * set.
     */
    public void getPurchasedContentList(String id, FrameDataResponse frameDataResponse) {
        mIdResponseMap.put(id, frameDataResponse);
        sendRequest(id, null, PURCHASED_CONTENT_LIST_REQUEST);
    }

    /**
     * Stores a FrameSubscriptionUserResponse. parseSubscriptionResponse tells the two subscription
     * callback types apart with instanceof before removing the entry.
     */
    public void fetchSubscriptionUserDetails(String id, FrameSubscriptionUserResponse responseCallback) {
        mIdResponseMap.put(id, responseCallback);
        sendSubscriptionRequest(id, null, GET_SUBSCRIPTION_USER_DETAILS_REQUEST);
    }

    public void fetchSubscriptionList(String id, FrameSubscriptionResponse responseCallback) {
        mIdResponseMap.put(id, responseCallback);
        sendSubscriptionRequest(id, null, GET_SUBSCRIPTION_lIST_REQUEST);
    }

    /**
     * The subscription id is sent under the key subscribe_id; an empty or null id is left out.
     */
    public void subscribe(String id, String subscriptionId, FrameSubscriptionResponse responseCallback) {
        mIdResponseMap.put(id, responseCallback);
        sendSubscriptionRequest(id, subscriptionId, SUBSCRIBE_REQUEST);
    }

    /**
     * Sends unsubscribe with no subscription id, so the TV decides which subscription it applies
     * to.
     */
    public void unsubscribe(String id, FrameSubscriptionResponse responseCallback) {
        mIdResponseMap.put(id, responseCallback);
        sendSubscriptionRequest(id, null, UNSUBSCRIBE_REQUEST);
    }

    //SETTINGS

    public void fetchArtModeStatus(String id, FrameSettingResponse frameSettingResponse) {
        // The get methods in this group send no value, while the set methods pass theirs as
        // "value". sendSettingRequest omits a null or empty value, so a set call with "" is sent
        // like a get.
        mIdResponseMap.put(id, frameSettingResponse);
        sendSettingRequest(id, null, GET_ARTMODE_REQUEST);
    }

    public void setArtModeStatus(String id, String artModeStatus, FrameSettingResponse frameSettingResponse) {
        mIdResponseMap.put(id, frameSettingResponse);
        sendSettingRequest(id, artModeStatus, SET_ARTMODE_REQUEST);
    }

    public void fetchBtSpeakerSetting(String id, FrameSettingResponse frameSettingResponse) {
        mIdResponseMap.put(id, frameSettingResponse);
        sendSettingRequest(id, null, GET_BTSPEAKER_SETTING_REQUEST);
    }

    public void setBtSpeakerSetting(String id, String btSpeakerSetting, FrameSettingResponse frameSettingResponse) {
        mIdResponseMap.put(id, frameSettingResponse);
        sendSettingRequest(id, btSpeakerSetting, SET_BTSPEAKER_SETTING_REQUEST);
    }

    public void fetchBrightness(String id, FrameSettingResponse frameSettingResponse) {
        mIdResponseMap.put(id, frameSettingResponse);
        sendSettingRequest(id, null, GET_BRIGHTNESS_REQUEST);
    }

    public void setBrightness(String id, String brightness, FrameSettingResponse frameSettingResponse) {
        mIdResponseMap.put(id, frameSettingResponse);
        sendSettingRequest(id, brightness, SET_BRIGHTNESS_REQUEST);
    }

    public void fetchBrightnessSensorSetting(String id, FrameSettingResponse frameSettingResponse) {
        mIdResponseMap.put(id, frameSettingResponse);
        sendSettingRequest(id, null, GET_BRIGHTNESS_SENSOR_SETTING_REQUEST);
    }

    public void setBrightnessSensorSetting(String id, String brightnessSensor, FrameSettingResponse frameSettingResponse) {
        mIdResponseMap.put(id, frameSettingResponse);
        sendSettingRequest(id, brightnessSensor, SET_BRIGHTNESS_SENSOR_SETTING_REQUEST);
    }

    public void fetchColorTemperature(String id, FrameSettingResponse frameSettingResponse) {
        mIdResponseMap.put(id, frameSettingResponse);
        sendSettingRequest(id, null, GET_COLOR_TEMP_REQUEST);
    }

    public void setColorTemperature(String id, String colorTemp, FrameSettingResponse frameSettingResponse) {
        mIdResponseMap.put(id, frameSettingResponse);
        sendSettingRequest(id, colorTemp, SET_COLOR_TEMP_REQUEST);
    }

    public void fetchMotionSensorTimer(String id, FrameSettingResponse frameSettingResponse) {
        mIdResponseMap.put(id, frameSettingResponse);
        sendSettingRequest(id, null, GET_MOTION_SENSOR_TIMER_REQUEST);
    }

    public void setMotionSensorTimer(String id, String motionSensor, FrameSettingResponse frameSettingResponse) {
        mIdResponseMap.put(id, frameSettingResponse);
        sendSettingRequest(id, motionSensor, SET_MOTION_SENSOR_TIMER_REQUEST);
    }

    public void fetchMotionSensitivity(String id, FrameSettingResponse frameSettingResponse) {
        Log.d(TAG, "fetchMotionSensitivity");
        mIdResponseMap.put(id, frameSettingResponse);
        sendSettingRequest(id, null, GET_MOTION_SENSITIVITY_REQUEST);
    }

    public void setMotionSensitivity(String id, String motionSensitivity, FrameSettingResponse frameSettingResponse) {
        Log.d(TAG, "setMotionSensitivity");
        mIdResponseMap.put(id, frameSettingResponse);
        sendSettingRequest(id, motionSensitivity, SET_MOTION_SENSITIVITY_REQUEST);
    }


    /**
     * Runs on a new thread for each message. Every list event except recently_set_updated follows
     * the same shape: the callback is removed by the reply id, a list field holding a JSON string
     * is parsed a second time, and one FrameContentItem is built per element. A missing field, an
     * empty string or an empty array each give the callback an empty list. Callbacks run on this
     * worker thread.
     */
    private void parseListResponse(final Message message, final String event) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String msgdata = message.getData().toString();

                FrameDataResponse baseResponse = null;

                List<FrameContentItem> frameContentItems = new ArrayList<>();

                try {


                    String content_list_string, id;

                    JSONParser parser = new JSONParser();
                    JSONObject obj = (JSONObject) parser.parse(msgdata);
                    // json-simple returns integer numbers as Long, which is why width and height
                    // are cast to Long here. A missing field gives a null that the constructor
                    // receives as is.
                    if (event.equalsIgnoreCase("content_list")) {
                        id = (String) obj.get("id");
                        baseResponse = (FrameDataResponse) mIdResponseMap.remove(id);
                        content_list_string = (String) obj.get("content_list");
                        if (content_list_string != null) {
                            if (!content_list_string.isEmpty()) {
                                // The list arrives double-encoded, for example
                                // "content_list":"[{\"content_id\":\"A1\",\"width\":3840}]", so
                                // the string value is parsed again into a JSONArray.
                                JSONArray cItemsArray = (JSONArray) parser.parse(content_list_string);
                                if (cItemsArray == null || cItemsArray.size() == 0) {
                                    if (baseResponse != null) {
                                        FrameDataResponse frameDataResponse = baseResponse;
                                        frameDataResponse.onResponse(id, "content_list", frameContentItems);
                                    }
                                    return;
                                }
                                for (int i = 0; i < cItemsArray.size(); i++) {
                                    JSONObject cItem = (JSONObject) (cItemsArray.get(i));

                                    FrameContentItem frameContentItem = new FrameContentItem((String) cItem.get(C_ID),
                                            (String) cItem.get(CAT_ID), (String) cItem.get(M_ID)
                                            , (Long) cItem.get("width"), (Long) cItem.get("height"));

                                    Log.v(TAG, frameContentItem.toString());
                                    frameContentItems.add(frameContentItem);
                                }
                                if (baseResponse != null) {
                                    FrameDataResponse frameDataResponse = baseResponse;
                                    frameDataResponse.onResponse(id, "content_list", frameContentItems);
                                }
                            } else {
                                if (baseResponse != null) {
                                    FrameDataResponse frameDataResponse = baseResponse;
                                    frameDataResponse.onResponse(id, "content_list", frameContentItems);
                                }
                                return;
                            }
                        } else {
                            if (baseResponse != null) {
                                FrameDataResponse frameDataResponse = baseResponse;
                                frameDataResponse.onResponse(id, "content_list", frameContentItems);
                            }
                            return;
                        }
                    } else if (event.equalsIgnoreCase("image_list_deleted")) {
                        id = (String) obj.get("id");
                        baseResponse = (FrameDataResponse) mIdResponseMap.remove(id);
                        content_list_string = (String) obj.get("content_id_list");
                        if (content_list_string != null) {
                            if (!content_list_string.isEmpty()) {
                                JSONArray cItemsArray = (JSONArray) parser.parse(content_list_string);
                                if (cItemsArray == null || cItemsArray.size() == 0) {
                                    if (baseResponse != null) {
                                        FrameDataResponse frameDataResponse = baseResponse;
                                        frameDataResponse.onResponse(id, "image_list_deleted", frameContentItems);
                                    }
                                    return;
                                }
                                for (int i = 0; i < cItemsArray.size(); i++) {
                                    JSONObject cItem = (JSONObject) (cItemsArray.get(i));

                                    FrameContentItem frameContentItem = new FrameContentItem();
                                    frameContentItem.setContentId((String) cItem.get(C_ID));
                                    Log.v(TAG, frameContentItem.toString());
                                    frameContentItems.add(frameContentItem);
                                }

                                if (baseResponse != null) {
                                    FrameDataResponse frameDataResponse = baseResponse;
                                    frameDataResponse.onResponse(id, "image_list_deleted", frameContentItems);
                                }
                            } else {
                                if (baseResponse != null) {
                                    FrameDataResponse frameDataResponse = baseResponse;
                                    frameDataResponse.onResponse(id, "image_list_deleted", frameContentItems);
                                }
                                return;
                            }
                        } else {
                            if (baseResponse != null) {
                                FrameDataResponse frameDataResponse = baseResponse;
                                frameDataResponse.onResponse(id, "image_list_deleted", frameContentItems);
                            }
                            return;
                        }
                    } else if (event.equalsIgnoreCase("matte_list")) {
                        id = (String) obj.get("id");
                        baseResponse = (FrameDataResponse) mIdResponseMap.remove(id);
                        content_list_string = (String) obj.get("matte_list");
                        if (content_list_string != null) {
                            if (!content_list_string.isEmpty()) {
                                JSONArray cItemsArray = (JSONArray) parser.parse(content_list_string);
                                if (cItemsArray == null || cItemsArray.size() == 0) {
                                    if (baseResponse != null) {
                                        FrameDataResponse frameDataResponse = baseResponse;
                                        frameDataResponse.onResponse(id, "matte_list", frameContentItems);
                                    }
                                    return;
                                }
                                for (int i = 0; i < cItemsArray.size(); i++) {
                                    JSONObject cItem = (JSONObject) (cItemsArray.get(i));

                                    FrameContentItem frameContentItem = new FrameContentItem();
                                    frameContentItem.setMatteID((String) cItem.get(M_ID));
                                    Log.v(TAG, frameContentItem.toString());
                                    frameContentItems.add(frameContentItem);
                                }
                                if (baseResponse != null) {
                                    FrameDataResponse frameDataResponse = baseResponse;
                                    frameDataResponse.onResponse(id, "matte_list", frameContentItems);
                                }
                            } else {
                                if (baseResponse != null) {
                                    FrameDataResponse frameDataResponse = baseResponse;
                                    frameDataResponse.onResponse(id, "matte_list", frameContentItems);
                                }
                                return;
                            }
                        } else {
                            if (baseResponse != null) {
                                FrameDataResponse frameDataResponse = baseResponse;
                                frameDataResponse.onResponse(id, "matte_list", frameContentItems);
                            }
                            return;
                        }
                    } else if (event.equalsIgnoreCase("purchased_content_list")) {
                        id = (String) obj.get("id");
                        baseResponse = (FrameDataResponse) mIdResponseMap.remove(id);
                        content_list_string = (String) obj.get("content_list");
                        if (content_list_string != null) {
                            if (!content_list_string.isEmpty()) {
                                JSONArray cItemsArray = (JSONArray) parser.parse(content_list_string);
                                if (cItemsArray == null || cItemsArray.size() == 0) {
                                    if (baseResponse != null) {
                                        FrameDataResponse frameDataResponse = baseResponse;
                                        frameDataResponse.onResponse(id, "purchased_content_list", frameContentItems);
                                    }
                                    return;
                                }
                                for (int i = 0; i < cItemsArray.size(); i++) {
                                    JSONObject cItem = (JSONObject) (cItemsArray.get(i));

                                    FrameContentItem frameContentItem = new FrameContentItem();
                                    frameContentItem.setContentId((String) cItem.get(C_ID));
                                    Log.v(TAG, frameContentItem.toString());
                                    frameContentItems.add(frameContentItem);
                                }
                                if (baseResponse != null) {
                                    FrameDataResponse frameDataResponse = baseResponse;
                                    frameDataResponse.onResponse(id, "purchased_content_list", frameContentItems);
                                }
                            } else {
                                if (baseResponse != null) {
                                    FrameDataResponse frameDataResponse = baseResponse;
                                    frameDataResponse.onResponse(id, "purchased_content_list", frameContentItems);
                                }
                                return;
                            }
                        } else {
                            if (baseResponse != null) {
                                FrameDataResponse frameDataResponse = baseResponse;
                                frameDataResponse.onResponse(id, "purchased_content_list", frameContentItems);
                            }
                            return;
                        }
                    } else if (event.equalsIgnoreCase("content_matte_list")) {
                        id = (String) obj.get("id");
                        baseResponse = (FrameDataResponse) mIdResponseMap.remove(id);
                        content_list_string = (String) obj.get("content_matte_list");
                        if (content_list_string != null) {
                            if (!content_list_string.isEmpty()) {
                                JSONArray cItemsArray = (JSONArray) parser.parse(content_list_string);
                                if (cItemsArray == null || cItemsArray.size() == 0) {
                                    if (baseResponse != null) {
                                        FrameDataResponse frameDataResponse = baseResponse;
                                        frameDataResponse.onResponse(id, "content_matte_list", frameContentItems);
                                    }
                                    return;
                                }
                                for (int i = 0; i < cItemsArray.size(); i++) {
                                    JSONObject cItem = (JSONObject) (cItemsArray.get(i));

                                    FrameContentItem frameContentItem = new FrameContentItem();
                                    frameContentItem.setContentId((String) cItem.get(C_ID));
                                    frameContentItem.setMatteID((String) cItem.get(M_ID));
                                    Log.v(TAG, frameContentItem.toString());
                                    frameContentItems.add(frameContentItem);
                                }
                                if (baseResponse != null) {
                                    FrameDataResponse frameDataResponse = baseResponse;
                                    frameDataResponse.onResponse(id, "content_matte_list", frameContentItems);
                                }
                            } else {
                                if (baseResponse != null) {
                                    FrameDataResponse frameDataResponse = baseResponse;
                                    frameDataResponse.onResponse(id, "content_matte_list", frameContentItems);
                                }
                                return;
                            }
                        } else {
                            if (baseResponse != null) {
                                FrameDataResponse frameDataResponse = baseResponse;
                                frameDataResponse.onResponse(id, "content_matte_list", frameContentItems);
                            }
                            return;
                        }
                    } else if (event.equalsIgnoreCase("recently_set_updated")) {
                        //no baseresponse for this event
                        id = (String) obj.get("id");
                        // Any callback stored under this id is removed but never invoked.
                        // Receivers of the broadcast get the ids instead.
                        baseResponse = (FrameDataResponse) mIdResponseMap.remove(id);
                        content_list_string = (String) obj.get("recently_set_list");
                        ArrayList<String> contentIds = new ArrayList<>();
                        // A missing list logs and sends nothing. An empty string skips parsing and
                        // broadcasts an empty id list, while an empty array logs and sends
                        // nothing.
                        if (null == content_list_string) {
                            Log.e(TAG, "FrameDataResponse.RECENTLY_SET_UPDATED contentListString is null data");
                            return;
                        } else if (!content_list_string.isEmpty()) {
                            JSONArray cItemsArray = (JSONArray) parser.parse(content_list_string);
                            if (cItemsArray == null || cItemsArray.size() == 0) {
                                Log.e(TAG, "FrameDataResponse.RECENTLY_SET_UPDATED wrong data");
                                return;
                            }

                            for (int i = 0; i < cItemsArray.size(); i++) {
                                JSONObject cItem = (JSONObject) (cItemsArray.get(i));
                                contentIds.add((String) cItem.get(C_ID));
                                Log.v(TAG, (String) cItem.get(C_ID));
                            }
                        }
                        // Broadcasts the event name with the content ids as a string ArrayList
                        // under CONTENTS_IDS.
                        Intent intent = new Intent("frame_tv_broadcast_event");
                        intent.putExtra(EVENT, event);
                        intent.putStringArrayListExtra(CONTENTS_IDS, contentIds);
                        LocalBroadcastManager.getInstance(SmartViewApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    if (baseResponse != null) {
                        baseResponse.onError("", "exception", e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * The reply's JSON names the content and its binary payload holds the image. The callback is
     * removed by content_id on a worker thread, then Glide decodes the payload on the UI thread,
     * so the callback's onResponse or onError runs on the UI thread.
     */
    private void parseThumbnailResponse(final Message message) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String msgdata = message.getData().toString();
                JSONParser parser = new JSONParser();
                try {
                    final JSONObject obj = (JSONObject) parser.parse(msgdata);

                    // Removing the entry means each thumbnail callback is answered at most once; a
                    // repeated reply for the same content finds nothing and only logs.
                    final EdenProvider.EdenIconResponse edenIconResponse = thumbnailRequestMap.remove(obj.get("content_id").toString());

                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(SmartViewApplication.getInstance().getApplicationContext())
                                    .load(message.getPayload())
                                    .asBitmap()
                                    .format(DecodeFormat.DEFAULT)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            if(edenIconResponse != null) {
                                                if(bitmap != null) {
                                                    Log.d(TAG, "Bitmap Width : " + bitmap.getWidth() + " Bitmap Height : " + bitmap.getHeight());
                                                    // The callback receives a bitmap produced at the
                                                    // same width and height, after which the bitmap
                                                    // Glide delivered is recycled.
                                                    Bitmap clone = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                                                    edenIconResponse.onResponse(clone);
                                                    bitmap.recycle();
                                                } else {
                                                    edenIconResponse.onError(new Error("Invalid Bitmap!!!"));
                                                }
                                            } else {
                                                Log.e(TAG, "parseThumbnailResponse failed to find response object");
                                            }
                                        }
                                    });
                        }
                    });
                } catch (ParseException e) {
                }
            }
        }).start();

    }

    /**
     * Handles events that describe a single item. With an "id" the stored callback gets a
     * one-element list and any guard timer for that id is cancelled. Without one, the fields are
     * broadcast as intent extras.
     */
    private void parseResponse(final Message message, final String event) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String msgdata = message.getData().toString();
                List<FrameContentItem> frameContentItems = new ArrayList<>();
                FrameDataResponse baseResponse = null;
                String id = null;
                try {
                    JSONParser parser = new JSONParser();
                    JSONObject obj = (JSONObject) parser.parse(msgdata);
                    if (obj.containsKey("id")) {
                        id = (String) obj.get("id");
                        baseResponse = (FrameDataResponse) mIdResponseMap.remove(id);
                        // Cancelling here is what stops a guarded request, such as stop_preview,
                        // from reporting a timeout once its reply has arrived.
                        requestCommandResetTimerCancel(id);
                    }
                    FrameContentItem frameContentItem = new FrameContentItem();
                    if (obj.containsKey(C_ID)) {
                        Log.v(TAG, event + ": content_id :" + obj.get(C_ID));
                        frameContentItem.setContentId((String) obj.get(C_ID));

                    }
                    if (obj.containsKey(M_ID)) {
                        Log.v(TAG, event + ": matte_id :" + obj.get(M_ID));
                        frameContentItem.setMatteID((String) obj.get(M_ID));
                    }
                    if (obj.containsKey(CAT_ID)) {
                        Log.v(TAG, event + ": category_id :" + obj.get(CAT_ID));
                        frameContentItem.setCategoryId((String) obj.get(CAT_ID));
                    }
                    // Here width and height arrive as strings, unlike the numbers in content_list,
                    // and Long.valueOf parses them: "2160" becomes 2160L.
                    if (obj.containsKey("width")) {
                        Log.v(TAG, event + ": width :" + obj.get("width"));
                        String sWidth = (String) obj.get("width");
                        frameContentItem.setWidth(Long.valueOf(sWidth));
                    }
                    if (obj.containsKey("height")) {
                        Log.v(TAG, event + ": height :" + obj.get("height"));
                        String sHeight = (String) obj.get("height");
                        frameContentItem.setHeight(Long.valueOf(sHeight));
                    }
                    String status = null;
                    if (obj.containsKey("status")) {
                        Log.v(TAG, event + ": status :" + obj.get("status"));
                        status = (String) obj.get("status");
                    }

                    boolean isShownBool = false;
                    // Only "yes", in any case, gives true. Any other value or a missing key leaves
                    // false, and the broadcast always carries is_shown.
                    if (obj.containsKey("is_shown")) {
                        Log.v(TAG, event + ": is_shown :" + obj.get("is_shown"));
                        String isShownString = (String) obj.get("is_shown");
                        if (isShownString.equalsIgnoreCase("yes")) {
                            isShownBool = true;
                        }
                    }
                    // No id means the TV sent the event on its own, such as image_added or
                    // go_to_standby from another source, so it is broadcast instead of answered.
                    if (id == null) {
                        Intent intent = new Intent("frame_tv_broadcast_event");
                        intent.putExtra(FrameWrapper.EVENT, event);
                        if (frameContentItem.getContentId() != null){
                            intent.putExtra("content_id", frameContentItem.getContentId());
                        }

                        if (frameContentItem.getMatteID() != null){
                            intent.putExtra("matte_id", frameContentItem.getMatteID());
                        }

                        if (frameContentItem.getCategoryId() != null){
                            intent.putExtra("category_id", frameContentItem.getCategoryId());
                        }

                        // A width or height of 0 is treated as absent and left out of the
                        // broadcast, because an unset item field reads as 0.
                        if (frameContentItem.getWidth() != 0){
                            intent.putExtra("width", frameContentItem.getWidth());
                        }

                        if (frameContentItem.getHeight() != 0){
                            intent.putExtra("height", frameContentItem.getHeight());
                        }
                        if (status != null) {
                            intent.putExtra("status", status);

                        }
                        intent.putExtra("is_shown", isShownBool);
                        Log.d(TAG, "parseResponse: Broadcasting message: " + event);
                        LocalBroadcastManager.getInstance(SmartViewApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
                    } else {
                        frameContentItems.add(frameContentItem);
                        if (baseResponse != null) {
                            FrameDataResponse frameDataResponse = baseResponse;
                            frameDataResponse.onResponse(id, event, frameContentItems);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    if (baseResponse != null) {
                        baseResponse.onError("", "exception", e.getMessage());
                    }
                }
            }
        }).start();
    }


    /**
     * Art mode events update FrameTVDataManager whether or not the reply has an id. Replies
     * without an id are broadcast with their status. Replies with an id also gather min, max and
     * valid_values for the callback.
     */
    private void parseSettingResponse(final Message message, final String event) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String msgdata = message.getData().toString();
                String id = null;
                FrameSettingResponse baseResponse = null;
                String status = "";
                try {
                    JSONParser parser = new JSONParser();
                    JSONObject obj = (JSONObject) parser.parse(msgdata);
                    String eventName = (String) obj.get("event");
                    // Tests the event name from the JSON rather than the dispatch argument;
                    // artmode_status reads "value" and art_mode_changed reads "status".
                    if (eventName.contains("artmode_status")) {
                        String art_mode_changed_value = (String) obj.get("value");
                        FrameTVDataManager.setArtModeStatus(art_mode_changed_value);
                        Log.d(TAG, "art_mode_status_value " + art_mode_changed_value);
                    } else if (eventName.contains("art_mode_changed")) {
                        String art_mode_changed_status = (String) obj.get("status");
                        FrameTVDataManager.setArtModeStatus(art_mode_changed_status);
                        Log.d(TAG, "art_mode_status_value " + art_mode_changed_status);
                    }
                    if (obj.containsKey("id")) {
                        id = (String) obj.get("id");
                        baseResponse = (FrameSettingResponse) mIdResponseMap.remove(id);
                    }

                    FrameSettingsResponseData settingResponseData = new FrameSettingsResponseData();

                    if (obj.containsKey("value")) {
                        status = (String) obj.get("value");
                        settingResponseData.setValue(status);
                    }

                    // When both keys are present, "status" overwrites "value", so the callback and
                    // the broadcast see the status.
                    if (obj.containsKey("status")) {
                        status = (String) obj.get("status");
                        settingResponseData.setValue(status);
                    }
                    if (id == null) {
                        Intent intent = new Intent("frame_tv_broadcast_event");
                        intent.putExtra("event", eventName);
                        // An empty status means neither key was present, and the broadcast then
                        // carries only the event name.
                        if (status.length() > 0) {
                            intent.putExtra("status", status);
                            Log.i(TAG, "Adding Extra status " + status);
                        }
                        Log.d(TAG, "Broadcasting message: " + eventName);
                        LocalBroadcastManager.getInstance(SmartViewApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
                        return;
                    } else {
                        if (obj.containsKey("min")) {
                            String min = (String) obj.get("min");
                            settingResponseData.setMin(min);
                        }
                        if (obj.containsKey("max")) {
                            String max = (String) obj.get("max");
                            settingResponseData.setMax(max);
                        }

                        if (obj.containsKey("valid_values")) {
                            Log.d(TAG, "valid: " + obj.get("valid_values"));
                            String validvaluesString = (String) obj.get("valid_values");
                            // valid_values is also a JSON string that is parsed again. An empty
                            // array returns early with the callback receiving min, max and value
                            // but no valid values.
                            JSONArray vlaidvalArray = (JSONArray) parser.parse(validvaluesString);
                            if (vlaidvalArray == null || vlaidvalArray.size() == 0) {
                                if (baseResponse != null) {
                                    FrameSettingResponse frameSettingResponse = baseResponse;
                                    frameSettingResponse.onResponse(id, eventName, settingResponseData);
                                }
                                return;
                            }
                            List<Integer> validList = new ArrayList<Integer>();
                            for (int i = 0; i < vlaidvalArray.size(); i++) {
                                String validvalues = (String) vlaidvalArray.get(i);
                                // Only all-digit strings become numbers; anything else, including
                                // a negative such as "-5", is stored as 100. For example
                                // ["10","20","auto"] becomes [10, 20, 100].
                                if (validvalues.matches("\\d+")) {
                                    validList.add(Integer.valueOf(validvalues));
                                } else {
                                    validList.add(100);
                                }

                            }
                            settingResponseData.setValidValues(validList);
                        }

                        if (baseResponse != null) {
                            FrameSettingResponse frameSettingResponse = baseResponse;
                            frameSettingResponse.onResponse(id, eventName, settingResponseData);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    if (baseResponse != null) {
                        baseResponse.onError("", "exception", e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Only answers a stored callback. A reply without an id, or whose id has no entry, is dropped
     * without any broadcast, and a missing "version" reaches the callback as null.
     */
    private void parseAPIVersionResponse(final Message message, final String event) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String msgdata = message.getData().toString();
                String id = null;
                FrameAPIVersionResponse frameAPIVersionResponse = null;
                try {
                    JSONParser parser = new JSONParser();
                    JSONObject obj = (JSONObject) parser.parse(msgdata);
                    String eventName = (String) obj.get("event");

                    if (obj.containsKey("id")) {
                        id = (String) obj.get("id");
                        frameAPIVersionResponse = (FrameAPIVersionResponse) mIdResponseMap.remove(id);
                    }

                    String apiVersion = (String) obj.get("version");
                    if (frameAPIVersionResponse != null) {
                        frameAPIVersionResponse.onResponse(id, apiVersion);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                    if (frameAPIVersionResponse != null) {
                        frameAPIVersionResponse.onError("", "exception", e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * The login flag is true only for "yes", in any case. Without an id the result is broadcast as
     * a boolean is_logged_in; otherwise it goes to the stored callback.
     */
    private void parseSSOLoginResponse(final Message message, final String event) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String msgdata = message.getData().toString();
                String id = null;
                FrameSSOLoginResponse baseResponse = null;
                try {

                    JSONParser parser = new JSONParser();
                    JSONObject obj = (JSONObject) parser.parse(msgdata);
                    String eventName = (String) obj.get("event");

                    if (obj.containsKey("id")) {

                        id = (String) obj.get("id");
                        baseResponse = (FrameSSOLoginResponse) mIdResponseMap.remove(id);
                    }

                    boolean isLoggedIn = ((String) obj.get("is_logged_in")).equalsIgnoreCase("yes");
                    if (id == null) {

                        Intent intent = new Intent("frame_tv_broadcast_event");
                        intent.putExtra("event", eventName);
                        intent.putExtra("is_logged_in", isLoggedIn);

                        Log.d(TAG, "Broadcasting message: " + eventName);
                        LocalBroadcastManager.getInstance(SmartViewApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
                        return;
                    }
                    if (baseResponse != null) {
                        baseResponse.onResponse(id, isLoggedIn);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    if (baseResponse != null) {
                        baseResponse.onError("", "exception", e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * One parser serves two callback types stored under the same id map, chosen by instanceof
     * before removal. Replies without an id are broadcast. Replies with an id read a nested "rsp"
     * JSON string whose own status overrides the outer one.
     */
    private void parseSubscriptionResponse(final Message message, final String event) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String msgdata = message.getData().toString();
                String id = null;
                FrameSubscriptionResponse baseResponse = null;
                FrameSubscriptionUserResponse frameSubscriptionUserResponse = null;
                try {
                    JSONParser parser = new JSONParser();
                    JSONObject obj = (JSONObject) parser.parse(msgdata);
                    String eventName = (String) obj.get("event");

                    if (obj.containsKey("id")) {
                        id = (String) obj.get("id");
                        if (mIdResponseMap.get(id) instanceof FrameSubscriptionUserResponse) {
                            frameSubscriptionUserResponse = (FrameSubscriptionUserResponse) mIdResponseMap.remove(id);
                        } else if (mIdResponseMap.get(id) instanceof FrameSubscriptionResponse) {
                            baseResponse = (FrameSubscriptionResponse) mIdResponseMap.remove(id);
                        }

                    }
                    String subscriptionId = "";
                    if (obj.containsKey("subscription_id")) {
                        subscriptionId = (String) obj.get("subscription_id");
                    }
                    String status = "";
                    if (obj.containsKey("status")) {
                        status = (String) obj.get("status");
                    }
                    if (id == null) {

                        Intent intent = new Intent("frame_tv_broadcast_event");
                        intent.putExtra("event", eventName);
                        // Empty strings stand for absent fields, so subscription_id and status are
                        // added only when the reply carried them. is_subscribed is passed through
                        // as a string.
                        if (subscriptionId != null && subscriptionId.length() > 0) {
                            intent.putExtra("subscription_id", subscriptionId);
                        }
                        if (status != null && status.length() > 0) {
                            intent.putExtra("status", status);
                        }
                        if (obj.containsKey("is_subscribed")) {
                            String isSubscribed = (String) obj.get("is_subscribed");
                            intent.putExtra("is_subscribed", isSubscribed);
                        }

                        Log.d(TAG, "Broadcasting message: " + eventName);
                        LocalBroadcastManager.getInstance(SmartViewApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
                        return;
                    }

                    List<FrameSubscription> frameSubscriptionList = new ArrayList<>();
                    if (obj.containsKey("rsp")) {
                        String rspJson = (String) obj.get("rsp");
                        JSONObject rspObj = (JSONObject) parser.parse(rspJson);
                        if (rspObj.containsKey("status")) {
                            status = (String) rspObj.get("status");
                        }
                        // Branches on the dispatch name, not the JSON event field. The
                        // user-details case returns here, so it never reaches the list callback
                        // below.
                        if (event.equalsIgnoreCase("subscription_user_details")) {
                            FrameSubscriptionUser frameSubscriptionUser = getSubscriptionUserFromJSON(rspObj);
                            if (frameSubscriptionUserResponse != null) {
                                frameSubscriptionUserResponse.onResponse(id, event, frameSubscriptionUser, status);
                            }
                            return;
                        } else if (event.equalsIgnoreCase("subscription_list")) {
                            int count = ((Long) rspObj.get("count")).intValue();
                            String result = (String) rspObj.get("update_dt");
                            // Unlike the list events elsewhere, this array is already a JSON array
                            // inside rsp, so it is not parsed again.
                            JSONArray subscriptionArray = (JSONArray) rspObj.get("subscription");
                            // A missing or empty subscription array gives the callback null rather
                            // than an empty list.
                            if (subscriptionArray == null || subscriptionArray.size() == 0) {

                                if (baseResponse != null) {
                                    baseResponse.onResponse(id, event, null, status);
                                }
                                return;
                            }

                            for (int i = 0; i < subscriptionArray.size(); i++) {
                                JSONObject subsItem = (JSONObject) (subscriptionArray.get(i));
                                frameSubscriptionList.add(getSubscriptionFromJSON(subsItem));
                            }
                        }
                    }
                    // Reached by subscribe_requested, unsubscribe_requested, subscription_changed
                    // and the other id-bearing events, which deliver an empty list with the
                    // status. It is also reached by a subscription_list that has items.
                    if (baseResponse != null) {
                        baseResponse.onResponse(id, event, frameSubscriptionList, status);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    if (baseResponse != null) {
                        baseResponse.onError("", "exception", e.getMessage());
                    }
                }
            }
        }).start();
    }


    /**
     * Copies each known field; a missing one is logged and left unset rather than failing the
     * whole list.
     */
    private FrameSubscription getSubscriptionFromJSON(JSONObject subsItem) {

        FrameSubscription frameSubscription = new FrameSubscription();
        String _id = (String) subsItem.get("id");
        if (_id != null) {
            frameSubscription.setId(_id);
        } else {
            Log.e(TAG, "getSubscriptionFromJSON: missing id");
        }

        String title = (String) subsItem.get("title");
        if (title != null) {
            frameSubscription.setTitle(title);
        } else {
            Log.e(TAG, "getSubscriptionFromJSON: missing title");
        }

        String currency = (String) subsItem.get("currency");
        if (currency != null) {
            frameSubscription.setCurrency(currency);
        } else {
            Log.e(TAG, "getSubscriptionFromJSON: missing currency");
        }

        String price = (String) subsItem.get("price");
        if (price != null) {
            frameSubscription.setPrice(price);
        } else {
            Log.e(TAG, "getSubscriptionFromJSON: missing price");
        }

        String duration = (String) subsItem.get("duration");
        if (duration != null) {
            frameSubscription.setDuration(duration);
        } else {
            Log.e(TAG, "getSubscriptionFromJSON: missing duration");
        }

        // index is a JSON number, so json-simple gives a Long that is stored as its decimal
        // string, for example 3 becomes "3".
        Long index = (Long) subsItem.get("index");
        if (index != null) {

            frameSubscription.setIndex(String.valueOf(index.longValue()));
        } else {
            Log.e(TAG, "getSubscriptionFromJSON: missing index");
        }

        String freeTrailDuration = (String) subsItem.get("free_trial_duration");
        if (freeTrailDuration != null) {
            frameSubscription.setFreeTrialDuration(freeTrailDuration);
        } else {
            Log.e(TAG, "getSubscriptionFromJSON: missing free_trial_duration");
        }

        String updateDt = (String) subsItem.get("update_dt");
        if (updateDt != null) {
            frameSubscription.setUpdate_dt(updateDt);
        } else {
            Log.e(TAG, "getSubscriptionFromJSON: missing update_dt");
        }
        String displayCurrency = (String) subsItem.get("display_currency");
        if (displayCurrency != null) {
            frameSubscription.setDisplay_currency(displayCurrency);
        } else {
            Log.e(TAG, "getSubscriptionFromJSON: missing display_currency");
        }
        String displayPrice = (String) subsItem.get("display_price");
        if (displayPrice != null) {
            frameSubscription.setDisplay_price(displayPrice);
        } else {
            Log.e(TAG, "getSubscriptionFromJSON: missing display_price");
        }
        return frameSubscription;
    }

    /**
     * Reads the user's subscription from rsp. The "yes"/"no" flags isSubscribed,
     * free_trial_available and cancel_status are true only for "yes" in any case and default to
     * false when missing. Other fields are copied as strings and logged when absent.
     */
    private FrameSubscriptionUser getSubscriptionUserFromJSON(JSONObject rspObj) {

        FrameSubscriptionUser frameSubscriptionUser = new FrameSubscriptionUser();
        String isSubscribed = (String) rspObj.get("isSubscribed");
        if (isSubscribed != null) {
            if (isSubscribed.equalsIgnoreCase("yes")) {
                frameSubscriptionUser.setSubscribed(true);
            } else {
                frameSubscriptionUser.setSubscribed(false);
            }
        } else {
            Log.e(TAG, "getSubscriptionUserFromJSON: missing isSubscribed");
            frameSubscriptionUser.setSubscribed(false);
        }

        String isFreeTrialAvailable = (String) rspObj.get("free_trial_available");
        if (isFreeTrialAvailable != null) {
            if (isFreeTrialAvailable.equalsIgnoreCase("yes")) {
                frameSubscriptionUser.setFreeTrialAvailable(true);
            } else {
                frameSubscriptionUser.setFreeTrialAvailable(false);
            }
        } else {
            Log.e(TAG, "getSubscriptionUserFromJSON: missing free_trial_available");
            frameSubscriptionUser.setFreeTrialAvailable(false);
        }

        String id = (String) rspObj.get("id");
        if (id != null) {
            frameSubscriptionUser.setId(id);
        } else {
            Log.e(TAG, "getSubscriptionUserFromJSON: missing id");
        }

        String title = (String) rspObj.get("title");
        if (title != null) {
            frameSubscriptionUser.setTitle(title);
        } else {
            Log.e(TAG, "getSubscriptionUserFromJSON: missing title");
        }

        String currency = (String) rspObj.get("currency");
        if (currency != null) {
            frameSubscriptionUser.setCurrency(currency);
        } else {
            Log.e(TAG, "getSubscriptionUserFromJSON: missing currency");
        }

        String price = (String) rspObj.get("price");
        if (price != null) {
            frameSubscriptionUser.setPrice(price);
        } else {
            Log.e(TAG, "getSubscriptionUserFromJSON: missing price");
        }

        String duration = (String) rspObj.get("duration");
        if (duration != null) {
            frameSubscriptionUser.setDuration(duration);
        } else {
            Log.e(TAG, "getSubscriptionUserFromJSON: missing duration");
        }

        String renewal_date = (String) rspObj.get("renewal_date");
        if (renewal_date != null) {
            frameSubscriptionUser.setRenewalDate(renewal_date);
        } else {
            Log.e(TAG, "getSubscriptionUserFromJSON: missing renewal_date");
        }

        String description = (String) rspObj.get("description");
        if (description != null) {
            frameSubscriptionUser.setDescription(description);
        } else {
            Log.e(TAG, "getSubscriptionUserFromJSON: missing description");
        }
        String displayCurrency = (String) rspObj.get("display_currency");
        if (displayCurrency != null) {
            frameSubscriptionUser.setDisplay_currency(displayCurrency);
        } else {
            Log.e(TAG, "getSubscriptionUserFromJSON: missing display_currency");
        }
        String displayPrice = (String) rspObj.get("display_price");
        if (displayPrice != null) {
            frameSubscriptionUser.setDisplay_price(displayPrice);
        } else {
            Log.e(TAG, "getSubscriptionUserFromJSON: missing display_price");
        }
        String status = (String) rspObj.get("status");
        if (status != null) {
            frameSubscriptionUser.setStatus(status);
        } else {
            Log.e(TAG, "getSubscriptionUserFromJSON: missing status");
        }
        String cancelStatus = (String) rspObj.get("cancel_status");
        if (cancelStatus != null) {
            if (cancelStatus.equalsIgnoreCase("yes")) {
                frameSubscriptionUser.setCancelled(true);
            } else {
                frameSubscriptionUser.setCancelled(false);
            }
        } else {
            Log.e(TAG, "getSubscriptionUserFromJSON: missing cancel_status");
            frameSubscriptionUser.setCancelled(false);
        }
        return frameSubscriptionUser;
    }


    /**
     * The error reply gives the failed request's id and error_code, plus request_data, a JSON
     * string holding the original request whose "request" field names the failed operation. The
     * matching callback is removed, its guard timer is cancelled, and onError receives the id,
     * that operation name and the mapped message.
     */
    private void handleErrorResponse(String msgdata) {
        String errorCode = "";
        JSONParser parser;
        JSONObject obj;
        FrameBaseResponse baseResponse = null;
        String eventName = "";
        String id = "";
        try {
            parser = new JSONParser();
            obj = (JSONObject) parser.parse(msgdata);

            id = (String) obj.get("id");

            JSONObject requestObj = (JSONObject) parser.parse((String) obj.get("request_data"));

            eventName = (String) requestObj.get("request");

            String sid = (String) requestObj.get("id");

            if (mIdResponseMap.containsKey(id)) {
                baseResponse = (FrameBaseResponse) mIdResponseMap.remove(id);
                requestCommandResetTimerCancel(id);
            }

            errorCode = (String) obj.get("error_code");
        } catch (ParseException e) {
            e.printStackTrace();
            if (baseResponse != null) {
                baseResponse.onError("", "exception", e.getMessage());
            }
        }
        String error = FRAMEERR_NO_ERROR;
        // String.valueOf turns a missing error_code into "null", and any code outside "0" to "-13"
        // matches no case, so the message stays FRAMEERR_NO_ERROR. For example "-4" becomes
        // FRAMERRR_FILE_NOT_FOUND.
        switch (String.valueOf(errorCode)) {
            case "0":
                error = FRAMEERR_NO_ERROR;
                break;
            case "-1":
                error = FRAMERRR_SYSTEM_FAILURE;
                break;
            case "-2":
                error = FRAMERRR_NO_PERMISSION;
                break;
            case "-3":
                error = FRAMERRR_NO_MEMORY;
                break;
            case "-4":
                error = FRAMERRR_FILE_NOT_FOUND;
                break;
            case "-5":
                error = FRAMERRR_DB_ERROR;
                break;
            case "-6":
                error = FRAMERRR_REQUEST_PARSE_FAIL;
                break;
            case "-7":
                error = FRAMERRR_INVALID_PARAMETER;
                break;
            case "-8":
                error = SSO_LOGIN_REQUIRED_ERROR_MSG;
                break;
            case "-9":
                error = FRAMERRR_NOT_SUPPORTED_API;
                break;
            case "-10":
                error = FRAMERRR_TEMPORARILY_UNAVAILABLE;
                break;
            case "-11":
                error = FRAMERRR_INSUFFICIENT_SPACE;
                break;
            case "-12":
                error = CHECKOUT_IN_PROGRESS_ERROR_MSG;
                break;
            case "-13":
                error = PREVIEW_NOT_STARTED;
                break;
        }
        Log.e(TAG, "Response Error :" + error);
        if (baseResponse != null) {
            baseResponse.onError(id, eventName, error);
        } else {
            Log.e(TAG, "Not able to find appropriate client for invoking callback!!");
        }
    }


    /**
     * Builds {"id", "request":"get_content_list", "category_id"}; a null category is still put
     * into the object.
     */
    private void sendGetTVContentsList(String id, String catId) {
        Log.d(TAG, "sendGetTVContentsList");

        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put(REQUEST, CONTENT_LIST_REQUEST);
        obj.put(CAT_ID, catId);
        String requestMessage = obj.toJSONString();
        Log.i(TAG, D2D_MESSAGE_REQUEST_KEY + requestMessage);
        channel.publish(ART_APP_REQUEST, requestMessage);


    }

    /**
     * Decodes the whole file on the calling thread, scales it to the target size from Utils and
     * hands it to sendBitmapToTV. Images whose rotated real size is at least 3840 by 2160 are
     * pinned to that size. PNG sources are scaled directly, while other types go through the
     * EXIF-aware createScaledBitmap. A zero target dimension sends the decoded bitmap unscaled.
     */
    private void sendImageData(String reqId, String matteId, String contentId, Media mediaItem, String reqName) {
        Log.v(TAG, "sendImageData");
        mImageType = Utils.getMIMEType(mediaItem.getPath());
        mReqId = reqId;
        mMatteId = matteId;
        mReqName = reqName;
        if (null != contentId)
            mContentId = contentId;
        SmartViewApplication.getInstance().getApplicationContext();

        Utils.ImageDimension imageDimension = Utils.getTargetImageDimen(mediaItem.getPath());
        Utils.ImageDimension imageDimension_real_with_rotation = Utils.getTargetImageRealDimenWithRotation(mediaItem.getPath());
        // images of at least 3840 x 2160 are sent at exactly that size
        boolean is8KImage = false;
        if (imageDimension_real_with_rotation.mHeight >= 2160
                && imageDimension_real_with_rotation.mWidth >= 3840) {
            is8KImage = true;
        }
        if (is8KImage) {
            imageDimension.mWidth = 3840;
            imageDimension.mHeight = 2160;
        }

        final int mLargeWidth = imageDimension.mWidth;
        final int mLargeHeight = imageDimension.mHeight;

        Log.d(TAG, "sendImageData size w : " + mLargeWidth + " , h : " + mLargeHeight);
        // decodeFile fills outMimeType in these options, which picks the scaling path below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap mBitmapLarge = BitmapFactory.decodeFile(mediaItem.getPath(), options);
        Bitmap scaledBitmap = null;
        if (mLargeWidth != 0 && mLargeHeight != 0) {
            if (options.outMimeType.equalsIgnoreCase("image/png")) {
                scaledBitmap = Bitmap.createScaledBitmap(mBitmapLarge, mLargeWidth, mLargeHeight, false);
            } else {
                scaledBitmap = createScaledBitmap(mBitmapLarge, mLargeWidth, mLargeHeight, mediaItem.getPath());
            }
            // sameAs compares dimensions, config and pixels. The source is recycled only when the
            // result differs, which keeps it alive in case scaling returned the source itself.
            if (!mBitmapLarge.sameAs(scaledBitmap)) {
                mBitmapLarge.recycle();
            }
        }
        Log.d(TAG, "onBitmapLoaded");

        if (scaledBitmap != null)
            sendBitmapToTV(reqId, scaledBitmap, false);
        else
            sendBitmapToTV(reqId, mBitmapLarge, false);

    }

    /**
     * Reads the EXIF orientation of the file. If reading fails, rotate stays 1, the normal
     * orientation, and the bitmap is only scaled. Only 90, 180 and 270 degree rotations rotate;
     * mirrored orientations fall through to 0 and are just scaled.
     */
    private Bitmap createScaledBitmap(Bitmap bitmap, int width, int height, String imagePath) {
        int rotate = 1;
        try {
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            String exception_msg = e.getMessage();
        }
        Log.d(TAG, "Orientation : " + rotate);

        float rotationAngle = 0;
        switch (rotate) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationAngle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationAngle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationAngle = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                rotationAngle = 0;
                break;
        }
        Log.d(TAG, "Degrees : " + rotationAngle);
        if (rotationAngle == 0) {
            return Bitmap.createScaledBitmap(bitmap,
                    width,
                    height,
                    false);
        }
        // The scale factors are taken against the unrotated source and the rotation is applied
        // afterwards. A 4000 by 3000 source with target 1920 by 1080 is scaled by 0.48 and 0.36 to
        // 1920 by 1080, then rotated 90 degrees into 1080 by 1920.
        Matrix matrix = new Matrix();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scaleWidth = ((float) width) / w;
        float scaleHeight = ((float) height) / h;
        matrix.setScale(scaleWidth, scaleHeight);
        matrix.postRotate(rotationAngle);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);

    }

    /**
     * Sends content_id and matte_id even when null, unlike sendRequest, which omits null or empty
     * ids.
     */
    private void sendChangeMatte(String id, String matteId, String contentId) {
        Log.v(TAG, "sendChangeMatte");
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put(REQUEST, CHANGE_MATTE_REQUEST);
        obj.put(C_ID, contentId);
        obj.put(M_ID, matteId);
        String requestMessage = obj.toJSONString();
        Log.i(TAG, D2D_MESSAGE_REQUEST_KEY + requestMessage);
        channel.publish(ART_APP_REQUEST, requestMessage);

    }

    /**
     * Short form that sends no matte id; its show value of true matters only for select_image.
     */
    private void sendRequest(String id, String contentId, String reqName) {
        Log.v(TAG, reqName);
        sendRequest(id, null, contentId, true, reqName);
    }

    /**
     * The content id is sent under CAT_ID, so this request carries category_id, not content_id.
     */
    private void sendGetContentMatteListRequest(String id, String contentId, String reqName) {
        Log.v(TAG, reqName);
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put(REQUEST, reqName);
        obj.put(CAT_ID, contentId);
        String requestMessage = obj.toJSONString();
        Log.i(TAG, D2D_MESSAGE_REQUEST_KEY + requestMessage);
        channel.publish(ART_APP_REQUEST, requestMessage);
    }


    /**
     * Null or empty ids are left out. For example, id "r1" with content "c9" and no matte gives
     * {"id":"r1","request":...,"content_id":"c9"}; "show" is added only for select_image.
     */
    private void sendRequest(String id, String matteId, String contentId, boolean show, String reqName) {
        Log.v(TAG, reqName);
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put(REQUEST, reqName);
        if (contentId != null && contentId.length() > 0) {
            obj.put(C_ID, contentId);
        }
        if (matteId != null && matteId.length() > 0) {
            obj.put(M_ID, matteId);
        }
        if (reqName.equalsIgnoreCase(IMAGE_SELECT_REQUEST)) {
            obj.put("show", show);
        }
        String requestMessage = obj.toJSONString();
        Log.i(TAG, D2D_MESSAGE_REQUEST_KEY + requestMessage);
        channel.publish(ART_APP_REQUEST, requestMessage);
    }

    /**
     * The value is sent only when non-empty, so a get request and a set request with an empty
     * value produce the same message.
     */
    private void sendSettingRequest(String id, String value, String reqName) {
        Log.v(TAG, reqName);

        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put(REQUEST, reqName);
        if (value != null && value.length() > 0) {
            obj.put("value", value);
        }

        String requestMessage = obj.toJSONString();
        Log.i(TAG, D2D_MESSAGE_REQUEST_KEY + requestMessage);
        channel.publish(ART_APP_REQUEST, requestMessage);

    }

    /**
     * The subscription id travels as subscribe_id, though replies report subscription_id.
     */
    private void sendSubscriptionRequest(String id, String subscriptionId, String reqName) {
        Log.v(TAG, reqName);
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put(REQUEST, reqName);
        if (subscriptionId != null && subscriptionId.length() > 0) {
            obj.put("subscribe_id", subscriptionId);
        }

        String requestMessage = obj.toJSONString();
        Log.i(TAG, D2D_MESSAGE_REQUEST_KEY + requestMessage);
        channel.publish(ART_APP_REQUEST, requestMessage);
    }


    /**
     * Requests carry the list as a real JSON array of objects, while the TV's list replies carry
     * theirs as a string that parseListResponse parses again.
     */
    private void sendListRequest(String id, List<String> contentIdList, String reqName) {
        Log.v(TAG, reqName);
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put(REQUEST, reqName);
        JSONObject cItem;
        JSONArray cItemsArray = new JSONArray();
        for (String cId : contentIdList) {
            cItem = new JSONObject();
            cItem.put(C_ID, cId);
            cItemsArray.add(cItem);
        }
        obj.put("content_id_list", cItemsArray);
        String requestMessage = obj.toJSONString();
        Log.d(TAG, D2D_MESSAGE_REQUEST_KEY + requestMessage);
        channel.publish(ART_APP_REQUEST, requestMessage);
    }


    /**
     * The callback is read with get, not removed, so the TV's later reply can still find it. A
     * compression failure or exception reaches it through onError. The metadata comes from the
     * shared upload fields: a null matte is replaced by "shadowbox_antique", content_id is added
     * only when set, and file_type only for send_image. The compressed bytes go as the binary
     * payload.
     */
    private void sendBitmapToTV(String reqId, final Bitmap mBitmapLarge, boolean is8KImage) {

        FrameBaseResponse baseResponse = null;
        baseResponse = (FrameBaseResponse) mIdResponseMap.get(reqId);
        ByteArrayOutputStream stream = null;

        try {
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
            if (mImageType != null) {
                if (mImageType.equals(IMAGE_FILE_FORMAT_JPEG)) {
                    compressFormat = Bitmap.CompressFormat.JPEG;
                }
            }

            Log.i(TAG, "sendBitmapToTV : " + mBitmapLarge.getWidth() + " X " + mBitmapLarge.getHeight());

            if (is8KImage) {
                if (mBitmapLarge.getHeight() < 2160 || mBitmapLarge.getWidth() < 3840) {
                    Log.d(TAG, "Artwork Image is too small for TV: min is 3840 X 2160");
                    throw new Exception("Artwork Image is too small for TV: min is 3840 X 2160");
                }
            }

            stream = new ByteArrayOutputStream();
            // Quality 100 affects only JPEG, since PNG is lossless. If compress returns false,
            // nothing is published and no callback is told.
            if (mBitmapLarge.compress(compressFormat, 100, stream)) {
                byte[] imgData = stream.toByteArray();

                Log.i(TAG, "size of Image in K bytes: " + (imgData.length / 1024));
                Log.i(TAG, "height: " + mBitmapLarge.getHeight());
                Log.i(TAG, "width: " + mBitmapLarge.getWidth());

                JSONObject obj = new JSONObject();
                obj.put("id", mReqId);
                obj.put(REQUEST, mReqName);
                if (mMatteId == null) {
                    obj.put(M_ID, "shadowbox_antique");
                } else {
                    obj.put(M_ID, mMatteId);
                }
                if (mContentId != null) {
                    obj.put(C_ID, mContentId);
                }
                if (mReqName.equalsIgnoreCase(IMAGE_SEND_REQUEST)) {
                    obj.put("file_type", mImageType);
                }
                String requestMessage = obj.toJSONString();
                Log.i(TAG, D2D_MESSAGE_REQUEST_KEY + requestMessage);
                channel.publish(ART_APP_REQUEST, requestMessage, imgData);


            }

        } catch (Exception e) {
            Log.d(TAG, "sendBitmapToTV: " + e.getMessage());
            if (baseResponse != null) {
                baseResponse.onError("", "exception", e.getMessage());
            } else {
                Log.e(TAG, "Failed to find a correct client pass error");
            }

        } finally {
            // The bitmap is recycled once the stream was created, whether or not publishing
            // succeeded, so callers must not use it after this method.
            if (stream != null) {
                try {
                    stream.close();
                    mBitmapLarge.recycle();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    // request timeout timers related

    public void requestCommandResetTimerStart(final String reqId, final String waitingReqType) {
        // CountDownTimer delivers its callbacks through a Handler bound to the creating thread's
        // Looper, so it is built on the UI thread. 30000 ms with 1000 ms ticks gives a 30 second
        // guard, and the tick handler does nothing. The timer is registered under the request id
        // after it starts.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CountDownTimerFrameRequest guardTimer = new CountDownTimerFrameRequest(30000, 1000);
                Log.d(TAG, "requestCommandResetTimerStart: reqId - " + reqId + ", reqType - " + waitingReqType + ", guardTimer - " + guardTimer);
                guardTimer.setRequestDetails(reqId, waitingReqType);
                guardTimer.start();
                putTimerReference(reqId, guardTimer);
            }
        });
    }

    /**
     * An inner, non-static class because onFinish reaches mIdResponseMap and the last sent uuid of
     * the enclosing instance.
     */
    private class CountDownTimerFrameRequest extends CountDownTimer {
        private String mWaitingReqId;
        private String mWaitingReqType = "";

        public CountDownTimerFrameRequest(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * Always removes the pending callback and the timer entry. onError fires only while the
         * last sent uuid still equals this request's id, meaning no message containing that id
         * arrived. Its arguments are the request type, the timeout marker and a text. The uuid is
         * cleared afterwards either way.
         */
        @Override
        public void onFinish() {
            //get client to err the request and reset the mutex

            Log.d(TAG, "RequestCommand Mutex reset");
            FrameBaseResponse baseResponse = null;
            baseResponse = (FrameBaseResponse) mIdResponseMap.remove(mWaitingReqId);
            removeTimerReference(mWaitingReqId);
            if (baseResponse != null) {
                String lastSentUuid = getLastSentUuid();
                if (lastSentUuid != null && lastSentUuid.equalsIgnoreCase(mWaitingReqId)) {
                    Log.e(TAG, "Call onError callback on " + baseResponse);
                    baseResponse.onError(mWaitingReqType, FrameWrapper.FRAMERRR_REQ_TIMEOUT_EVENT, "Response not received from TV");
                }
            }
            setLastSentUuid(null);

        }

        /**
         * Called before start so that onFinish knows which id and request type to report.
         */
        public void setRequestDetails(String reqId, String reqType) {
            mWaitingReqId = reqId;
            mWaitingReqType = reqType;
        }
    }

    /**
     * The lookup is done under the map's lock, but cancel runs outside it. An id with no running
     * timer is simply ignored, which is the case for every reply that was not guarded.
     */
    private void requestCommandResetTimerCancel(String reqId) {
        CountDownTimerFrameRequest requestCommandResetTimer;
        synchronized (mRequestTimeoutTimersMap) {
            requestCommandResetTimer = mRequestTimeoutTimersMap.get(reqId);
        }
        if (requestCommandResetTimer != null) {
            Log.d(TAG, "requestCommandResetTimerCancel: reqId - " + reqId + ", timer - " + requestCommandResetTimer);
            requestCommandResetTimer.cancel();
            removeTimerReference(reqId);
        }
    }

    /**
     * Static because the timer map is static; a second timer for the same id replaces the earlier
     * reference.
     */
    private static void putTimerReference(String reqId, CountDownTimerFrameRequest timer) {
        Log.d(TAG, "putTimerReference: reqId - " + reqId + ", timer - " + timer);
        synchronized (mRequestTimeoutTimersMap) {
            mRequestTimeoutTimersMap.put(reqId, timer);
        }
    }

    private static void removeTimerReference(String reqId) {
        synchronized (mRequestTimeoutTimersMap) {
            mRequestTimeoutTimersMap.remove(reqId);
        }

    }



    /**
     * Checked exception that carries only a message.
     */
    public static class UninitializedFrameTVException extends Exception {

        public UninitializedFrameTVException(String message) {
            super(message);
        }
    }

}
