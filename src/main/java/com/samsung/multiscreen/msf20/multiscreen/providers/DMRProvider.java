/*
 * Connects the app to a TV found by the SmartViewShare discovery stack and acts as that TV's
 * remote-control, Eden launcher and Frame provider. Discovery runs on a looper thread started by
 * startSearch, and createDevice turns each found TV into a Device. connect hands the TV to a
 * ConnectionController, and every result comes back through the synchronized
 * handleConnectionResponse. A successful connection saves the TV's details in shared preferences
 * and builds a RemoteControlWrapper in connectionSetup; for some models that also opens a channel
 * whose messages onMessageListener sends on to the Eden listeners. When the app returns to the
 * foreground, backgroundConnectionOnAppForeGrnd reconnects to the saved TV under a 40-second
 * timer, and the timer, the retry counters and mBackgroundConnectionTimeout decide whether late
 * results are used or dropped.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.samsung.multiscreen.Channel;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Message;
import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.kpi.SmartViewConstants;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionDevice;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionResponse;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.cache.DiskCacheManager;
import com.samsung.multiscreen.msf20.multiscreen.connection.ConnectionListener;
import com.samsung.multiscreen.msf20.multiscreen.connection.IConnectionManager;
import com.samsung.multiscreen.msf20.multiscreen.connection.PinParingListener;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceInfo;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.discovery.DiscoveryProviderListener;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenInstalledApps;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenLauncherApps;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenResponse;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenTile;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameWrapper;
import com.samsung.multiscreen.msf20.multiscreen.frame.requests.FrameCommandTask;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameAPIVersionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSSOLoginResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionUserResponse;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.Event;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.KeyOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.RCKey;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RemoteControlEventHelper;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RemoteControlPNames;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.VoiceDataProvider;
import com.samsung.multiscreen.msf20.multiscreen.search.SearchInfo;
import com.samsung.multiscreen.msf20.multiscreen.search.SearchResponse;
import com.samsung.multiscreen.msf20.multiscreen.services.DMRService;
import com.samsung.multiscreen.msf20.multiscreen.services.DeviceService;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.receivers.WifiReceiver;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.util.JSONUtil;
import com.samsung.smartview.DeviceDiscoveryEvents;
import com.samsung.smartview.IDeviceDiscoveryCallbacks;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.connection.ConnectionController;
import com.samsung.smartview.connection.ConnectionEvents;
import com.samsung.smartview.connection.IConnectionResponse;
import com.samsung.smartview.multimedia.TVResolutionOptions;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.remotecontrol.IRemoteChannelListener;
import com.samsung.smartview.remotecontrol.IRemoteEventListener;
import com.samsung.smartview.remotecontrol.RemoteControlWrapper;
import com.samsung.smartview.remotecontrol.RemoteEvents;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.ui.remotecontrol.Microphone;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.CompatibilityUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * One shared instance is reached through getInstance and the static dmrProvider field. The
 * constructor also stores itself there, and DMRDiscoveryListener, CheckDMRonTV and
 * backgroundConnectionDone all reach the provider through that field or getInstance. The object is
 * the TVINFO-typed Provider and also serves the remote, Eden and Frame interfaces. One object
 * therefore holds the connection controller, the remote channel client and the Frame wrapper, and
 * all three groups of methods share that state.
 */
public class DMRProvider extends Provider<TVINFO> implements RemoteProvider, EdenProvider, FrameProvider,
        RemoteControlPNames {

    /**
     * Time in milliseconds that a foreground reconnect may take.
     * mBackgroundConnectionTimeoutRunnable fires 40000 ms, that is 40 seconds, after
     * backgroundConnectionOnAppForeGrnd first schedules it, unless connect or resetRetryVariables
     * cancels it first.
     */
    private static final int BACKGROUND_CONNECTION_TIMEOUT = 40000;
    private final static String TAG = DMRProvider.class.getSimpleName();
    /**
     * Upper bound that retryConnection checks against mRetryConnectionCount. The count is raised
     * before each attempt and the check is less-than-or-equal, so a reconnect started by
     * backgroundConnectionOnAppForeGrnd gets at most three attempts: counts 1 and 2 pass the check
     * and start another try, count 3 fails it and resets the retry state.
     */
    public final int MAXIMUM_CONNECTION_COUNT = 2;
    /**
     * Milliseconds that checkArtMode sleeps after sending the power key, so a launch that follows
     * is published only after that pause.
     */
    private final int WAIT_FOR_ART_MODE_DISABLE = 400;
    /**
     * Future of the latest CheckDMRonTV task that backgroundConnectionDone submitted; each new
     * submission overwrites it.
     */
    public Future<?> mDMRCheckRunnable;
    /**
     * Set true when a foreground reconnect attempt starts, and set false only in
     * resetRetryVariables.
     */
    public boolean mIsBackgroundConnectionInProgress = false;
    /**
     * Gate for voice. VOICE_RECORDING starts the VoiceDataProvider, and mVoiceListener forwards
     * PCM to the TV, only while this is true. Nothing in this class sets it.
     */
    public boolean voiceClicked = false;
    /**
     * True while a foreground reconnect may still be retried. It is cleared by
     * resetRetryVariables, and by onDeviceDisconnected whenever that method also clears the
     * connected device.
     */
    public boolean mRetryRequired = false;
    /**
     * Attempts made in the current foreground reconnect. It is raised once per pass of
     * backgroundConnectionOnAppForeGrnd and set back to 0 in resetRetryVariables.
     */
    public int mRetryConnectionCount = 0;
    private static DMRProvider dmrProvider;
    /**
     * Created only in startSearch. connect, disconnect and backgroundConnectionOnAppForeGrnd use
     * it without a null check, so discovery must have been started before any of them runs.
     */
    private ConnectionController connectionController;
    private SmartViewShare smartViewShare;
    /**
     * The single listener handed to SmartViewShare in startSearch; it relays device-added and
     * device-deleted discovery events to the provider listener.
     */
    private DMRDiscoveryListener dmrDiscoveryListener = new DMRDiscoveryListener();
    /**
     * Guards startSearch and stopSearch so that repeated calls neither initialise nor deinitialise
     * SmartViewShare twice.
     */
    private boolean isSearching = false;
    /**
     * Only the most recent listener of each Eden request kind is kept, here and in the next two
     * fields. A newer request replaces the older listener, and a reply arriving on the channel
     * goes to whichever listener is stored when it arrives.
     */
    private EdenDataResponse installedAppsResponseListener;
    private EdenDataResponse edenAppsResponseListener;
    private EdenBillingUpdateResponse billingUpdateResponseListener;
    /**
     * Pending icon requests keyed by icon path. processIcon removes an entry once it answers it,
     * and a second request for the same path replaces the first listener.
     */
    private Map<String, EdenIconResponse> iconResponseMap = new HashMap<>();
    private EdenContentListener edenContentListener;
    /**
     * Channel client of the remote control, set in channelListener.onConnect. Every Eden publish
     * checks that it is non-null and that its channel is connected, so requests made before that
     * point are not sent.
     */
    private Client client;
    /**
     * A single worker thread, so CheckDMRonTV tasks run one at a time in the order they were
     * submitted.
     */
    private ExecutorService mDMRExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Replaced by a new wrapper on every connectionSetup call; the remote, mouse, data and voice
     * methods act on the latest one.
     */
    private RemoteControlWrapper mRemoteControlWrapper;
    private VoiceDataProvider voiceDataProvider;
    /**
     * Auto-connect choice made by the last connect call, exposed through isTVPrevioulyConnected.
     */
    private boolean mIsTVPreviouslyConnected = false;
    /**
     * Maps remote-control events to app actions. Keyboard events go to the registered activity
     * listener, if there is one. Voice recording starts capture only when voiceClicked is set,
     * while voice processing always stops capture. DISCONNECT runs the shared disconnect path.
     * VOICE_HIDE and VOICE_INACTIVE are only logged, and any other event is ignored.
     */
    private final IRemoteEventListener mRemoteEventListener = new IRemoteEventListener() {
        @Override
        public void onRemoteEvent(RemoteEvents remoteEvent, Object value, RemoteControl.InputType type) {
            Log.v(TAG, "mRemoteEventListener onRemoteEvent ENTRY remoteEvent " + remoteEvent + " InputType " + type);
            switch (remoteEvent) {
                case SHOW_KEYBOARD:
                case SYNC_KEYBOARD:
                case HIDE_KEYBOARD:
                    if (mRemoteTVEventListener != null) {
                        mRemoteTVEventListener.onEventOccurred(remoteEvent, value, type);
                    }
                    break;
                case VOICE_HIDE:
                    Log.i(TAG, "VOICE_HIDE voiceClicked " + voiceClicked);
                    break;
                case VOICE_RECORDING:
                    Log.i(TAG, "VOICE_RECORDING voiceClicked " + voiceClicked);
                    if (voiceClicked) {
                        // voiceDataProvider exists only after connectionSetup has built it for a
                        // device that carries DMR info.
                        voiceDataProvider.start();
                    }
                    break;
                case VOICE_PROCESSING:
                    Log.i(TAG, "VOICE_PROCESSING voiceClicked " + voiceClicked);
                    voiceDataProvider.stop();
                    break;
                case VOICE_INACTIVE:
                    Log.i(TAG, "VOICE_INACTIVE");
                    break;
                case DISCONNECT:
                    onDeviceDisconnected();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Taken from the application in the constructor and used by both launch methods to report
     * analytics.
     */
    AnalyticsManager analyticsManager;
    /*
     * set when the background reconnection timed out; late connection results are then ignored
     */
    private boolean mBackgroundConnectionTimeout;
    /**
     * Pending timeout task. Null means no timer is running, and only then may
     * backgroundConnectionOnAppForeGrnd schedule a new one.
     */
    private ScheduledFuture<?> mBackgroundConnectionScheduledFuture;
    /**
     * The timeout has its own single thread, so it runs apart from the connection callbacks and
     * meets them only through the lock on this provider.
     */
    private final ScheduledExecutorService mBackgroundConnectionTimeoutScheduler = Executors
            .newSingleThreadScheduledExecutor();
    /**
     * Runs when the reconnect has taken too long. It marks the timeout so that
     * handleConnectionResponse drops later results, clears the app's background flag, asks for the
     * disconnection popup and calls onDeviceDisconnected. It holds the provider's monitor, the
     * same one handleConnectionResponse is synchronized on, so it never interleaves with a
     * connection result.
     */
    private Runnable mBackgroundConnectionTimeoutRunnable = new Runnable() {
        public void run() {
            synchronized (DMRProvider.this) {
                // A timer cancelled while waiting for the lock does nothing.
                if (Thread.interrupted()) {
                    return;
                }
                mBackgroundConnectionTimeout = true;
                Log.i(TAG, "Fground2Bground mBackgroundConnectionTimeoutRunnable mBackgroundConnectionTimeout "
                        + mBackgroundConnectionTimeout);
                // Raising showDisconnectionPopUp before the call below makes onDeviceDisconnected
                // clear the connected device even when the app is not in the foreground.
                SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                SmartViewApplication.getInstance().showDisconnectionPopUp = true;
                onDeviceDisconnected();
            }
        }
    };
    /**
     * Activity that receives keyboard events; setRemoteTVListener sets it and
     * unRegisterRemoteTVListener clears it.
     */
    private BaseActivity.IRemoteTVEvents mRemoteTVEventListener;
    /**
     * Attached in connectionSetup only for SIXTEEN and SEVENTEEN models. Eden channel traffic
     * becomes possible only once its onConnect has run.
     */
    IRemoteChannelListener channelListener = new IRemoteChannelListener() {

        @Override
        public void onError(com.samsung.multiscreen.Error error) {
            Log.d(TAG, "IRemoteChannelListener:  onError");
            // A channel error ends any voice capture that is running.
            voiceDataProvider.stop();
        }

        @Override
        public void onClientDisconnect(Client client) {
            Log.d(TAG, "IRemoteChannelListener: onClientDisconnect");
        }

        @Override
        public void onClientConnect(Client client) {
            Log.d(TAG, "IRemoteChannelListener: onClientConnect");
        }

        @Override
        public void onDisconnect(Client client) {
            Log.d(TAG, "IRemoteChannelListener: onDisconnect");
            // Losing the channel is treated like any other disconnect.
            onDeviceDisconnected();
        }

        @Override
        public void onConnect(Client client) {
            Log.d(TAG, "Fground2Bground IRemoteChannelListener: onConnect ENTRY");
            // The client is stored first because every Eden request method checks this field
            // before it publishes.
            DMRProvider.this.client = client;
            // Only these six events are subscribed on the channel. onMessageListener dispatches
            // what arrives.
            client.getChannel().addOnMessageListener("ed.edenApp.get", onMessageListener);
            client.getChannel().addOnMessageListener("ed.apps.icon", onMessageListener);
            client.getChannel().addOnMessageListener("ed.installedApp.get", onMessageListener);
            client.getChannel().addOnMessageListener("ed.edenTV.update", onMessageListener);
            client.getChannel().addOnMessageListener("ed.searchInfo.get", onMessageListener);
            client.getChannel().addOnMessageListener("ed.billing.update", onMessageListener);

            // This event is broadcast with a null device, so listeners must handle the event
            // without one.
            broadcastEvent(null, IConnectionManager.ConnectionEvent.ON_CHANNEL_CONNECTED);
            Log.d(TAG, "Fground2Bground IRemoteChannelListener: onConnect EXIT");
        }

        @Override
        public void onReady() {
            Log.e(TAG, "onReady");
        }
    };
    /**
     * Turns the event name into a number, then the number into a handler. A name not listed leaves
     * the key at -1, which matches no case. ed.apps.launch gets key 5, whose case does nothing, so
     * it is ignored just as unknown events are.
     */
    Channel.OnMessageListener onMessageListener = new Channel.OnMessageListener() {
        @Override
        public void onMessage(Message message) {
            String event = message.getEvent();
            int key = -1;
            switch (event) {
                case "ed.edenApp.get":
                    key = 0;
                    break;
                case "ed.installedApp.get":
                    key = 1;
                    break;
                case "ed.apps.icon":
                    key = 2;
                    break;
                case "ed.edenTV.update":
                    key = 3;
                    break;
                case "ed.searchInfo.get":
                    key = 4;
                    break;
                case "ed.apps.launch":
                    key = 5;
                    break;
                case "ed.billing.update":
                    key = 6;
                    break;
            }
            switch (key) {
                case 0:
                    processEdenLauncherApps(message);
                    break;
                case 1:
                    processInstalledApps(message);
                    break;
                case 2:
                    processIcon(message);
                    break;
                case 3:
                    processDataUpdate(message);
                    break;
                case 4:
                    processSearchInfo(message);
                    break;
                case 5:
                    break;
                // Billing updates parse the data into a map and log the two URLs. If the map is
                // null, both stay null. Both go to billingUpdateResponseListener, when one is set.
                case 6:
                    Log.d(TAG, "ed.billing.update");
                    Log.d(TAG, "" + message.getData());
                    if (null != message.getData() && message.getData() != "") {
                        Map<String, Object> map = JSONUtil.toJSONObjectMap(message.getData());
                        String authURL = null;
                        String successURL = null;
                        if (null != map) {
                            authURL = (String) map.get("authURL");
                            successURL = (String) map.get("successURL");
                        }
                        Log.d(TAG, "authURL : " + authURL);
                        Log.d(TAG, "successUrl : " + successURL);
                        if (billingUpdateResponseListener != null) {
                            billingUpdateResponseListener.onResponse(authURL, successURL);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Receives PCM from the microphone and forwards it through the current RemoteControlWrapper
     * only while voiceClicked is true; otherwise the audio is discarded.
     */
    private IVoiceListener mVoiceListener = new IVoiceListener() {
        @Override
        public void sendVoice(byte[] pcm) {
            Log.i(TAG, "sendvoice voiceClicked " + voiceClicked);
            if (voiceClicked) {
                mRemoteControlWrapper.sendVoice(pcm);
            }
        }
    };
    /**
     * Listeners that both broadcastEvent overloads notify; registration skips duplicates.
     */
    private List<ConnectionListener> connectionListeners;
    /**
     * Set by initFrameTV. Until then most Frame methods do nothing, while connectFrameTV and
     * getTVState need it to be non-null.
     */
    private FrameWrapper frameWrapper;

    /**
     * Private, so instances come from getInstance. Storing this in dmrProvider makes the newly
     * built instance the shared one.
     */
    private DMRProvider() {
        super();
        dmrProvider = this;
        connectionListeners = new ArrayList<ConnectionListener>();
        analyticsManager = SmartViewApplication.getInstance().getAnalyticsManager();
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static DMRProvider getInstance() {
        if (dmrProvider == null) {
            dmrProvider = new DMRProvider();
        }

        return dmrProvider;
    }

    /**
     * The listener is replaced even when a search is already running, so the newest caller
     * receives later device events. SmartViewShare is initialised on a new thread that prepares
     * its own Looper and then blocks in Looper.loop, which gives the discovery stack a message
     * loop apart from the caller's thread. isSearching is set as soon as the thread starts, not
     * when initialisation finishes. A fresh ConnectionController is made each time a search
     * actually starts.
     */
    @Override
    public void startSearch(DiscoveryProviderListener listener) {
        this.discoveryProviderListener = listener;
        Log.d(TAG, "DMR startDiscovery");
        if (isSearching) {
            return;
        }
        smartViewShare = SmartViewShare.getInstance();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Has to run before anything on this thread creates a handler that needs a Looper.
                Looper.prepare();
                Log.d(TAG, "startSearch call initializeSmartViewShare in background thread");
                smartViewShare.initializeSmartViewShare(SmartViewApplication.getInstance(), "Samsung Mobile",
                        dmrDiscoveryListener, true);

                SmartViewApplication.getInstance().instantiateMultiMediaWrapper();
                SmartViewApplication.getInstance().getMultiMediaPlaylist().init();
                // From here on this thread stays in its message loop, serving the discovery and
                // multimedia work started above.
                Looper.loop();
            }
        }).start();
        isSearching = true;
        Log.d(TAG, "Thread name: " + Thread.currentThread().getName());

        connectionController = new ConnectionController();
    }

    /**
     * Does nothing unless a search is running. The flag is cleared before SmartViewShare is
     * deinitialised.
     */
    @Override
    public void stopSearch(DiscoveryProviderListener listener) {
        if (!isSearching) {
            return;
        }
        isSearching = false;
        SmartViewShare.getInstance().deInitializeSmartViewShare();
    }

    /**
     * Wraps the TVINFO in a DMRService keyed by its P2P MAC. It also starts an asynchronous fetch
     * of the device description, so the Frame support checks find no cached data until that fetch
     * has succeeded.
     */
    @Override
    public Device createDevice(TVINFO service) {
        DMRService dmrService = new DMRService(service);
        DeviceInfo info = new DeviceInfo(dmrService, getP2PMacFromDevice(service));

        Device device = new Device(this, info);
        fetchDeviceDescription(service);
        return device;
    }

    /**
     * Resolves the TV's service at an https address on port 8002, then asks it for its device
     * info. On success it copies the service's support string, id, name, version, uri and type
     * into a DeviceDescriptionResponse and caches it under the TV's P2P MAC; supportsFrameTV and
     * isConnectedToFrame read that cache. An error at either step is only logged and leaves no
     * cached entry.
     */
    private void fetchDeviceDescription(TVINFO service) {
        String uri = "https://" + service.m_szIP + ":8002/api/v2/";
        Service.getByURI(Uri.parse(uri), new Result<Service>() {

            @Override
            public void onSuccess(final Service myService) {
                myService.getDeviceInfo(new Result<com.samsung.multiscreen.Device>() {

                    @Override
                    public void onSuccess(com.samsung.multiscreen.Device device) {

                        DeviceDescriptionResponse deviceResponse = new DeviceDescriptionResponse();
                        DeviceDescriptionDevice deviceDescrptn = new DeviceDescriptionDevice(device);

                        deviceResponse.setSupport(myService.getIsSupport().toString());
                        deviceResponse.setDevice(deviceDescrptn);
                        deviceResponse.setId(myService.getId().toString());
                        deviceResponse.setName(myService.getName().toString());
                        deviceResponse.setVersion(myService.getVersion().toString());
                        deviceResponse.setUri(myService.getUri().toString());
                        deviceResponse.setType(myService.getType().toString());

                        DiskCacheManager.getInstance().addDeviceDescription(service.m_P2PMAC, deviceResponse);

                    }

                    @Override
                    public void onError(com.samsung.multiscreen.Error error) {
                        Log.d(TAG, "fetchDeviceDescription 1 onError " + error);
                    }
                });

            }

            @Override
            public void onError(com.samsung.multiscreen.Error error) {
                Log.d(TAG, "fetchDeviceDescription 2 onError " + error);
            }
        });
    }

    @Override
    public String getP2PMacFromDevice(TVINFO service) {
        return service.m_P2PMAC;
    }

    @Override
    public String getIPAddressFromDevice(TVINFO service) {
        return service.m_szIP;
    }

    /**
     * Reconnects to the last connected TV when the app comes back to the foreground, guarded by a timeout.
     */
    public void backgroundConnectionOnAppForeGrnd() {
        Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd ENTRY");
        // tryingConnection ends true only when connectToTV has been called. Every other path falls
        // through to the disconnect at the end, with the popup flag raised.
        boolean tryingConnection = false;
        Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();
        /*
         * set timeout value
         */
        if (null == mBackgroundConnectionScheduledFuture) {
            // The timer is scheduled only when none is pending. Retries that come back here
            // through retryConnection therefore share the first attempt's 40-second window instead
            // of extending it.
            mBackgroundConnectionTimeout = false;
            mBackgroundConnectionScheduledFuture = mBackgroundConnectionTimeoutScheduler.schedule(
                    mBackgroundConnectionTimeoutRunnable, BACKGROUND_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        }
        if (connectedDevice != null) {
            // Three cases follow. DMR info with a service reconnects using the live TVINFO. DMR
            // info without a service leads to a disconnect. No DMR info at all reconnects using
            // the TV details saved in preferences.
            DeviceInfo deviceInfo = connectedDevice.getDeviceInfo(DMRProvider.class);
            if (deviceInfo != null) {
                tryingConnection = false;
                DeviceService deviceService = deviceInfo.getDeviceService();
                if (deviceService == null) {
                    tryingConnection = false;
                    Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd deviceService == null");
                } else {
                    Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd tryingConnection " + tryingConnection);
                    TVINFO tvInfo = (TVINFO) deviceService.getService();

                    // Model years 2014 and 2015 reconnect by auto-connect with the last saved
                    // pairing info. Other years connect with whatever settings the controller
                    // already holds.
                    int year = Util.getYear(tvInfo);
                    if ((year == 2015) || (year == 2014)) {
                        Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd year == 2015 || year == 2014");
                        connectionController.setAutoConnect(true);
                        PairingInfo lastPairingInfo = SmartViewApplication.getInstance().getSharedPreferences()
                                .getLastPairingInfo();
                        connectionController.setPairingInfo(lastPairingInfo);
                    }

                    tryingConnection = true;
                    Log.i(TAG, "Fground2Bground before connectToTV");
                    // The attempt is marked as retryable and counted before connecting, so that
                    // when a failure reaches handleConnectionResponse, retryConnection can decide
                    // whether to try again.
                    mRetryRequired = true;
                    mRetryConnectionCount++;
                    mIsBackgroundConnectionInProgress = true;
                    // Newer TVs get the token that saveKey stored under their P2P MAC.
                    if (Util.is2017orNewerTv(tvInfo)) {
                        connectionController.setToken(getKey(tvInfo.m_P2PMAC));
                    }
                    connectionController.connectToTV();
                    // If the cached description says this TV supports Frame, the Frame channel is
                    // reconnected as well, alongside the remote connection.
                    if (isConnectedToFrame(tvInfo.m_P2PMAC)) {
                        reconnectFrameTV(deviceInfo);
                    }
                }
            } else {
                Log.i(TAG,
                        "Fground2Bground backgroundConnectionOnAppForeGrnd deviceInfo == null connect again with deviceYear saved");
                CompanionSharedPreferences sharedPreferences = SmartViewApplication.getInstance()
                        .getSharedPreferences();
                String deviceYear = sharedPreferences.getDeviceYear();
                Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd string deviceYear " + deviceYear);
                // The saved year goes through parseInt, so a non-numeric value throws
                // NumberFormatException out of this method.
                int year = Integer.parseInt(deviceYear);
                // On this path the saved year is compared with the ordinals of
                // CompanionUtils.DEVICE_MODEL_YEAR values. The value compared is the one
                // saveConnectedTVInfo stored from m_nModelYear.
                if ((year == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal())
                        || (year == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_ORSAY.ordinal())
                        || (year == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2014.ordinal())) {
                    Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd year == 2015 || year == 2014");
                    connectionController.setAutoConnect(true);
                    PairingInfo lastPairingInfo = sharedPreferences.getLastPairingInfo();
                    connectionController.setPairingInfo(lastPairingInfo);
                }

                tryingConnection = true;
                mRetryRequired = true;
                mRetryConnectionCount++;
                mIsBackgroundConnectionInProgress = true;
                Log.i(TAG, "Fground2Bground before connectToTV");
                connectionController.connectToTV();
                // The Frame URI is built from the saved IP on port 8001, the same form that
                // reconnectFrameTV(DeviceInfo) builds from a live device.
                if (isConnectedToFrame(sharedPreferences.getLastConnectedP2PMAC())) {
                    reconnectFrameTV("http://" + sharedPreferences.getDeviceIp() + ":8001/api/v2/");
                }
                Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd connectToTV called");
            }
        } else {
            tryingConnection = false;
            Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd connectedDevice == null");
        }
        if (!tryingConnection) {
            Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd calling onDeviceDisconnected tryingConnection "
                    + tryingConnection);
            // Raising the popup flag makes onDeviceDisconnected clear the connected device even
            // when the app is not in the foreground.
            SmartViewApplication.getInstance().showDisconnectionPopUp = true;
            onDeviceDisconnected();
        }
        Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd EXIT");
    }

    /**
     * Chooses between auto-connect and fresh pairing from what preferences remember, then starts
     * the connection. A TV whose m_szMAC equals the last paired udn reuses the last pairing info.
     * Otherwise a TV outside the FOURTEENFIFTEEN model group auto-connects if it matches the last
     * connected udn. A FOURTEENFIFTEEN TV without a paired match gets a fresh connection. Every
     * result arrives later in handleConnectionResponse together with this device.
     */
    @Override
    public void connect(final Device device) {
        TVINFO tvInfo;
        // Devices without DMR info are ignored, and no result callback follows.
        if (device.hasProvider(DMRProvider.class)) {
            tvInfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
        } else {
            return;
        }
        CompanionSharedPreferences sharedPreferences = SmartViewApplication.getInstance().getSharedPreferences();
        // Pending Frame commands from an earlier connection are dropped before the new connection
        // starts.
        if (frameWrapper != null && frameWrapper.getFrameCommandTaskQueue() != null) {
            frameWrapper.getFrameCommandTaskQueue().clear();
        }
        PairingInfo pairingInfo = null;
        boolean connectionType = false;
        if (isPreviouslyPairedTV(tvInfo)) {
            pairingInfo = sharedPreferences.getLastPairingInfo();
            connectionType = true;
            Log.i(TAG, "Auto-connecting to 14 and 15 tv");
        } else if (!Util.getModel(tvInfo).equals(Util.TV_MODEL.FOURTEENFIFTEEN)) {
            if (isPreviouslyConnectedTV(tvInfo)) {
                connectionType = true;
                Log.i(TAG, "Auto-connecting to 11-13 or 16 TV");
            } else {
                Log.i(TAG, "Fresh connection to 11-13 or 16 TV");
            }
        } else {
            Log.i(TAG, "Fresh connection to 14 or 15 TV");
        }
        mIsTVPreviouslyConnected = connectionType;

        // The callback passed here is the only route for connection results; it hands each
        // response array unchanged to handleConnectionResponse.
        boolean success = connectionController.initialize(tvInfo, connectionType, pairingInfo,
                new IConnectionResponse() {

                    @Override
                    public void onComplete(Object... response) {
                        handleConnectionResponse(device, response);
                    }
                });

        /*
         * reset background reconnection variables
         */
        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
        // cancel(true) interrupts a timeout task that is already running, and its
        // Thread.interrupted check then makes it return. Clearing the flag and the future means
        // results of this user-started connection are not ignored, and a later foreground
        // reconnect can schedule a new timer.
        if (mBackgroundConnectionScheduledFuture != null) {
            mBackgroundConnectionScheduledFuture.cancel(true);
        }
        mBackgroundConnectionScheduledFuture = null;
        mBackgroundConnectionTimeout = false;

        if (success) {
            // The saved token for newer TVs and a connection timeout of 0 are applied only after a
            // successful initialize and before connectToTV.
            if (Util.is2017orNewerTv(tvInfo)) {
                connectionController.setToken(getKey(tvInfo.m_P2PMAC));
            }
            connectionController.setConnectionTimeout(0);
            connectionController.connectToTV();
        } else {
            Log.w(TAG, "connectionController initialize failed");
        }
    }

    @Override
    public void connectRemote(Device device) {
        connect(device);
    }

    /**
     * Uses connectionController directly, which exists only after startSearch has run.
     */
    public void disconnect() {
        connectionController.disconnect();
    }

    /**
     * Shared disconnect path, used by remote events, channel loss, the timeout task, failed
     * reconnects and CheckDMRonTV. When the popup flag is set or the app is in the foreground, the
     * connected device is cleared, later connection results are marked to be ignored and retrying
     * stops. In the background the device is kept for a later reconnect. Each activity in
     * WifiReceiver's list is told about the disconnect in both cases.
     */
    public void onDeviceDisconnected() {
        Log.i(TAG, "Fground2Bground onDeviceDisconnected ENTRY");

        Log.i(TAG, "Fground2Bground showDisconnectionPopUp "
                + SmartViewApplication.getInstance().showDisconnectionPopUp);
        Log.i(TAG, "Fground2Bground mIsAppForeGround " + SmartViewApplication.getInstance().mIsAppForeGround);
        if (SmartViewApplication.getInstance().showDisconnectionPopUp
                || SmartViewApplication.getInstance().mIsAppForeGround) {
            DeviceManager.getInstance().setConnectedDevice(null);
            mBackgroundConnectionTimeout = true;
            mRetryRequired = false;
        } else {
            Log.d(TAG, "BackForeground setConnectedDevice not set to null mIsScreenON false");
        }
        SmartViewApplication.getInstance().getWifiReceiver();
        for (BaseActivity activity : WifiReceiver.getList()) {
            activity.onDeviceDisconnect();

        }

        Log.i(TAG, "Fground2Bground onDeviceDisconnected EXIT");
    }

    /**
     * Re-serialises the message data map to JSON, reads it with Gson into a SearchResponse and
     * stores its search info in the application. The data must be a Map, and a null parse result
     * stores nothing.
     */
    private void processSearchInfo(Message message) {
        Log.d(TAG, JSONUtil.toJSONString((Map) message.getData()));
        String jsonWallPaperResponse = JSONUtil.toJSONString((Map) message.getData());

        SearchResponse searchResponse = new Gson().fromJson(jsonWallPaperResponse, SearchResponse.class);
        if (searchResponse != null) {
            SearchInfo searchinfo = searchResponse.getSearchinfo();
            searchResponse.setSearchinfo(searchinfo);

            SmartViewApplication.getInstance().setSearchInfo(searchinfo);
        }

    }

    /**
     * Answers edenAppsResponseListener with the apps only when the parsed list has more than two
     * entries. For example, a reply with exactly two apps, or with no apps field, gets onError
     * with Bad response. Missing data produces no callback at all.
     */
    private void processEdenLauncherApps(Message message) {

        if (message != null) {
            if (message.getData() != null && message.getData().toString().length() > 0) {
                String jsonEdenApps = JSONUtil.toJSONString((Map) message.getData());
                EdenLauncherApps edenApps = new Gson().fromJson(jsonEdenApps, EdenLauncherApps.class);
                EdenResponse edenResponse = new EdenResponse();
                edenResponse.setData(edenApps);
                edenResponse.setEvent(message.getEvent());
                if ((edenApps != null && edenApps.getApps() != null && edenApps.getApps().size() > 2)) {
                    if (edenAppsResponseListener != null) {
                        edenAppsResponseListener.onResponse(edenResponse);
                    }
                } else {
                    if (edenAppsResponseListener != null) {
                        edenAppsResponseListener.onError(new Error("Bad response"));
                    }
                }
            }

        }
    }

    /**
     * Any exception while converting or parsing is caught and reported to the listener as onError.
     * Missing data produces no callback. On success the listener gets the parsed apps wrapped
     * together with the event name.
     */
    private void processInstalledApps(Message message) {

        try {
            if (message != null && message.getData() != null && (message.getData() != "")) {
                String jsonEdenApps = JSONUtil.toJSONString((Map) message.getData());
                EdenInstalledApps installedApps = new Gson().fromJson(jsonEdenApps, EdenInstalledApps.class);
                EdenResponse edenResponse = new EdenResponse();
                edenResponse.setData(installedApps);
                edenResponse.setEvent(message.getEvent());
                if (installedAppsResponseListener != null) {
                    installedAppsResponseListener.onResponse(edenResponse);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in processInstalledApps");
            if (installedAppsResponseListener != null) {
                installedAppsResponseListener.onError(new Error("Bad response"));
            }
        }
    }

    /**
     * Answers the icon request waiting under the reply's iconPath. A decodable image is sent as a
     * bitmap, an image that fails to decode gives onError, and a reply without an image gets the
     * bundled placeholder drawable. The entry is removed whenever a listener is answered.
     * Exceptions are only logged and leave the entry waiting.
     */
    private void processIcon(Message message) {
        if (message != null) {
            if (message.getData() != null) {
                try {
                    Map<String, Object> map = JSONUtil.toJSONObjectMap(message.getData());
                    String imageBase64 = null;
                    String iconPath = null;
                    if (null != map) {
                        imageBase64 = (String) map.get("imageBase64");
                        iconPath = (String) map.get("iconPath");
                    }
                    // A reply for a path nobody asked for is still decoded but is answered to no
                    // one.
                    EdenIconResponse iconResponse = iconResponseMap.get(iconPath);
                    if (imageBase64 != null) {
                        Bitmap bitmap = DiskCacheManager.convertBase64StringToBitmap(imageBase64);
                        if (bitmap != null) {
                            if (iconResponse != null) {
                                iconResponse.onResponse(bitmap);
                                iconResponseMap.remove(iconPath);
                            }
                        } else {
                            if (iconResponse != null) {
                                iconResponse.onError(new Error("Failed to get bitmap from Eden"));
                                iconResponseMap.remove(iconPath);
                            }
                        }
                    } else {
                        if (iconResponse != null) {
                            if (imageBase64 != null) {
                                iconResponse.onError(new Error("Failed to get bitmap from Eden"));
                            } else {
                                Log.d(TAG, "Placeholder placed");
                                iconResponse.onResponse(BitmapFactory.decodeResource(ResourceUtils.getResources(),
                                        R.drawable.photo_list_placeholder));
                            }
                            iconResponseMap.remove(iconPath);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "Failed to processIcon");
                }
            }
        }
    }

    /**
     * Forwards only the update_type string. The data must be a Map, and nothing is sent when no
     * content listener is set or the key is absent.
     */
    private void processDataUpdate(Message message) {
        if (edenContentListener != null) {
            if ((((Map) message.getData()).get("update_type") != null)) {
                String updateType = (String) ((Map) message.getData()).get("update_type");
                edenContentListener.onEdenDataUpdate(updateType);
            }
        }
    }

    @Override
    public void setEdenContentListener(EdenProvider.EdenContentListener listener) {
        this.edenContentListener = listener;
    }

    /**
     * The listener is stored before the connection check. Even when nothing is published it
     * becomes the target of any later ed.edenApp.get reply; requestInstalledApps below works the
     * same way.
     */
    @Override
    public void requestEdenApps(final EdenDataResponse listener) {
        this.edenAppsResponseListener = listener;
        if (client != null && client.getChannel().isConnected()) {
            client.getChannel().publish("ed.edenApp.get", new HashMap(), "host");

        }
    }

    @Override
    public void requestInstalledApps(final EdenDataResponse listener) {
        this.installedAppsResponseListener = listener;
        if (client != null && client.getChannel().isConnected()) {
            client.getChannel().publish("ed.installedApp.get", new HashMap(), "host");
        }
    }

    /**
     * Only stores the listener; the TV pushes billing updates as ed.billing.update messages, which
     * onMessageListener hands to it.
     */
    @Override
    public void requestBillingCheckoutUpdate(EdenBillingUpdateResponse listener) {
        this.billingUpdateResponseListener = listener;
    }

    /**
     * Builds an object with Result and ResultDetails, the details holding Action, Description and
     * sometimes ErrorCode, and publishes it on ed.billing.result to the host. ErrorCode is added
     * only for the two result codes tested below. A JSONException leaves a partly filled object,
     * which is still published.
     */
    @Override
    public void sendBillingCheckoutResult(String ResultCode, String Description) {
        if (client != null && client.getChannel().isConnected()) {
            JSONObject paramData = new JSONObject();
            try {
                JSONObject details = new JSONObject();
                details.put("Action", "CreditCardRegistration");
                if (ResultCode.equals("10002") || ResultCode.equals("10003")) {
                    details.put("ErrorCode", ResultCode);
                }
                details.put("Description", Description);
                paramData.put("Result", ResultCode);
                paramData.put("ResultDetails", details);
            } catch (JSONException e) {
            }
            Log.d(TAG, "paramData : " + paramData);
            client.getChannel().publish("ed.billing.result", paramData, "host");
        }
    }

    /**
     * The listener is registered before the connection check. A request made while offline
     * therefore keeps its entry in the map until a reply for that path arrives.
     */
    @Override
    public void requestIcon(final String iconPath, final EdenIconResponse listener) {
        iconResponseMap.put(iconPath, listener);
        if (client != null && client.getChannel().isConnected()) {
            JSONObject paramData = new JSONObject();
            try {
                paramData.put("iconPath", iconPath);
            } catch (JSONException e) {
            }
            client.getChannel().publish("ed.apps.icon", paramData, "host");
        }
    }

    @Override
    public void requestSearchInfo() {
        if (client != null && client.getChannel().isConnected()) {
            client.getChannel().publish("ed.searchInfo.get", new HashMap(), "host");
        }
    }

    /**
     * Passes the user's PIN to the controller; the outcome comes back to handleConnectionResponse
     * as a pairing event.
     */
    @Override
    public void sendPinCode(String pin) {
        if (connectionController != null)
            connectionController.setPinCode(pin);
    }

    /**
     * Asks the controller to stop a connection in progress; the controller reports the result as a
     * connection event.
     */
    public void cancelPinPairing() {
        if (connectionController != null) {
            connectionController.cancelConnectionProcess();
        }
    }

    /**
     * Reads the key id and operation from the event bundle. The operation is matched ignoring
     * case, and anything other than Press or Release is sent as Click: press becomes Press, and
     * Hold becomes Click. Nothing is sent before connectionSetup has built a wrapper.
     */
    @Override
    public void sendRemoteCommand(Event event) {
        int keyCode = event.getBundle().getInt(KEY_ID_ENTITY);
        String keyOperation = event.getBundle().getString(KEY_OPERATION_ENTITY);
        RemoteControl.KeyOperation opr = RemoteControl.KeyOperation.Click;
        if (keyOperation.equalsIgnoreCase("Press")) {
            opr = RemoteControl.KeyOperation.Press;
        } else if (keyOperation.equalsIgnoreCase("Release")) {
            opr = RemoteControl.KeyOperation.Release;
        } else if (keyOperation.equalsIgnoreCase("Click")) {
            opr = RemoteControl.KeyOperation.Click;
        }

        if (mRemoteControlWrapper != null) {
            Log.d(TAG, "sendRemoteCommand Event: " + event.toString() + event.getBundle().toString());
            mRemoteControlWrapper.sendRemoteCommand(keyCode, opr.toString());
        }
    }

    /**
     * Returns false whenever no wrapper exists yet.
     */
    public boolean isSyncSupported(String text) {
        boolean value = false;
        if (mRemoteControlWrapper != null) {
            value = mRemoteControlWrapper.isSyncSupported(text);
        }
        Log.d(TAG, "isSyncSupported " + value);
        return value;
    }

    /**
     * Unlike sendRemoteCommand, this method and the next forward without a null check, so
     * connectionSetup must have run before they are called.
     */
    @Override
    public void sendMouseMove(int x, int y) {
        Log.d(TAG, "sendMouseMove " + x + " " + y);
        mRemoteControlWrapper.sendMouseMove(x, y);
    }

    @Override
    public void sendMouseClick(RemoteControl.ClickType type) {
        Log.d(TAG, "sendMouseClick " + type);
        mRemoteControlWrapper.sendMouseClick(type);
    }

    /**
     * Returns false when the wrapper has no RemoteControl yet; mRemoteControlWrapper itself must
     * already exist. isVoiceSupported below follows the same rule.
     */
    @Override
    public boolean isTouchEnabled() {
        Log.d(TAG, "isTouchEnabled");
        boolean touchEnabled = false;
        RemoteControl remoteControl = mRemoteControlWrapper.getRemoteControl();
        if (remoteControl != null) {
            Log.d(TAG, "Touch Enabled");
            touchEnabled = remoteControl.isTouchEnabled();
        } else {
            Log.d(TAG, "Touch Disabled");
        }

        return touchEnabled;
    }

    @Override
    public boolean isVoiceSupported() {
        Log.d(TAG, "isVoiceSupported");
        boolean isVoiceSupported = false;
        RemoteControl remoteControl = mRemoteControlWrapper.getRemoteControl();
        if (remoteControl != null) {
            Log.d(TAG, "Voice Supported");
            isVoiceSupported = remoteControl.isVoiceSupported();
        } else {
            Log.d(TAG, "Voice Not Supported");
        }

        return isVoiceSupported;
    }

    /**
     * Forwards text to the TV through the current wrapper, which connectionSetup must already have
     * built.
     */
    @Override
    public void sendData(String data) {
        mRemoteControlWrapper.sendData(data);
    }

    /**
     * Builds a fresh RemoteControlWrapper wired to mRemoteEventListener. Only if that succeeds and
     * the device carries a TVINFO does it attach the channel listener for the newest model groups
     * and create the voice provider. The result is whether the wrapper initialised, and callers
     * only log a failure.
     */
    private boolean connectionSetup(Device device) {
        boolean isinitialize = false;
        mRemoteControlWrapper = new RemoteControlWrapper();
        isinitialize = mRemoteControlWrapper.initialize(mRemoteEventListener);
        if (!isinitialize) {
            Log.i(TAG, "RemoteControlWrapper initialize failed");
        } else {
            if (device != null && device.getDeviceInfo(DMRProvider.class) != null
                    && device.getDeviceInfo(DMRProvider.class).getDeviceService() != null
                    && device.getDeviceInfo(DMRProvider.class).getDeviceService().getService() != null) {
                TVINFO tvinfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
                // Only these two model groups get the channel listener, so Eden messages and
                // ON_CHANNEL_CONNECTED come only from them.
                if (Util.getModel(tvinfo) == Util.TV_MODEL.SIXTEEN || Util.getModel(tvinfo) == Util.TV_MODEL.SEVENTEEN) {
                    mRemoteControlWrapper.setRemoteChannelListener(channelListener);
                }
                // Created only on this branch. When initialisation fails or the device lacks a
                // service, voiceDataProvider stays null or keeps the one from an earlier device.
                voiceDataProvider = new VoiceDataProvider(mVoiceListener);
            }
        }
        return isinitialize;
    }

    /**
     * Returns true when another attempt has started. Otherwise it resets all retry state,
     * including cancelling the timer, and the callers then set the background flag false and run
     * the disconnect path.
     */
    private boolean retryConnection() {
        boolean retried = false;
        if (mRetryRequired && mRetryConnectionCount <= MAXIMUM_CONNECTION_COUNT) {
            retried = true;
            backgroundConnectionOnAppForeGrnd();
        } else {
            resetRetryVariables();
        }
        return retried;
    }

    /**
     * Cancels and forgets the timeout timer, zeroes the attempt count, clears the retry and
     * in-progress flags and lowers the popup flag. mBackgroundConnectionTimeout is left as it is.
     */
    private void resetRetryVariables() {

        if (mBackgroundConnectionScheduledFuture != null) {
            boolean returnValue = mBackgroundConnectionScheduledFuture.cancel(true);
            mBackgroundConnectionScheduledFuture = null;
            Log.i(TAG, "Fground2Bground resetRetryVariables mBackgroundConnectionScheduledFuture.cancel return "
                    + returnValue);
        }

        mRetryConnectionCount = 0;
        mRetryRequired = false;
        mIsBackgroundConnectionInProgress = false;
        SmartViewApplication.getInstance().showDisconnectionPopUp = false;
    }

    /**
     * Finishes a reconnect made while mDisconnected_AppBackGround is set, without broadcasting
     * ON_DEVICE_CONNECTED. If the device has lost its DMR info or service, both are rebuilt from
     * preferences through createDeviceTvInfo, so the TVINFO used afterwards comes from storage. It
     * then points the multimedia wrapper at the TV, starts a DMR presence check, restores the
     * model details, marks the device connected, saves it and rebuilds the remote control.
     */
    private void backgroundConnectionDone(Device device, Object response) {
        Log.i(TAG, "Fground2Bground backgroundConnectionDone ENTRY");
        TVINFO tvInfo = null;
        if (device.getDeviceInfo(DMRProvider.class) == null) {
            Log.i(TAG, "Fground2Bground getDeviceInfo tvinfo is null");
            tvInfo = createDeviceTvInfo();
            DMRService dmrService = new DMRService(tvInfo);
            DeviceInfo info = new DeviceInfo(dmrService, tvInfo.m_P2PMAC);
            device.setDeviceInfo(dmrProvider, info);
        }
        if (device.getDeviceInfo(DMRProvider.class).getDeviceService() == null) {
            Log.i(TAG, "Fground2Bground building tvinfo");
            tvInfo = createDeviceTvInfo();
            DMRService dmrService = new DMRService(tvInfo);
            device.getDeviceInfo(DMRProvider.class).setDeviceService(dmrService);
        }
        tvInfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
        MultiMediaWrapper mmWrapper = MultiMediaWrapper.getInstance();

        mmWrapper.setTwonkyOption(tvInfo);
        mmWrapper.setTVResolution(TVResolutionOptions.FHD_RESOLUTION);

        // Runs on the single-thread executor. If the TV's DMR is not found within about ten
        // seconds, the check disconnects.
        mDMRCheckRunnable = mDMRExecutorService.submit(new CheckDMRonTV(tvInfo));

        device.setModelName(tvInfo.m_szModelName);
        device.setModelYear(String.valueOf(Util.getYear(tvInfo)));
        device.checkIsTVGamePadCompatible();
        device.checkIfVoiceIsSupported();

        // The device is marked connected before connectionSetup, so a failed setup still leaves it
        // connected.
        DeviceManager.getInstance().setConnectedDevice(device);
        if (Util.getYear(tvInfo) == 2014 || Util.getYear(tvInfo) == 2015) {
            // For 2014 and 2015 models, response is the PairingInfo carried by
            // PIN_PAINRING_SUCCESS and is saved. Other years save without pairing info.
            saveConnectedTVInfo(device, (PairingInfo) response);
        } else {
            saveConnectedTVInfo(device, null);
        }
        if (!connectionSetup(device)) {
            Log.i(TAG, "Fground2Bground backgroundConnectionDone connectionSetup failed");
        }

        Log.i(TAG, "Fground2Bground backgroundConnectionDone EXIT");
    }

    /**
     * Builds a TVINFO from the saved name, model, IP, P2P MAC and year. A non-numeric saved year
     * makes parseInt throw NumberFormatException.
     */
    private TVINFO createDeviceTvInfo() {
        TVINFO tvinfo;
        CompanionSharedPreferences sharedPreferences = SmartViewApplication.getInstance().getSharedPreferences();
        tvinfo = new TVINFO();
        tvinfo.m_szName = sharedPreferences.getDeviceName();
        tvinfo.m_szModelName = sharedPreferences.getDeviceModel();
        tvinfo.m_szIP = sharedPreferences.getDeviceIp();
        tvinfo.m_P2PMAC = sharedPreferences.getLastConnectedP2PMAC();
        tvinfo.m_nModelYear = Integer.parseInt(sharedPreferences.getDeviceYear());
        Log.i(TAG, "Fground2Bground tvinfo.m_szModelName " + tvinfo.m_szModelName);
        Log.i(TAG, "Fground2Bground tvinfo.m_nModelYear " + tvinfo.m_nModelYear);
        return tvinfo;
    }

    /**
     * Synchronized with the timeout task. response[0] is the ConnectionEvents value. response[1]
     * is a PairingInfo for PIN_PAINRING_SUCCESS and an Integer count for
     * INCORRECT_PIN_SHOW_PIN_CODE_SCREEN. Most events follow one order: drop the result if the
     * timeout flag is set; then, if a background reconnect is running, retry or give up and
     * disconnect, or on success call backgroundConnectionDone; otherwise broadcast a foreground
     * event.
     */
    private synchronized void handleConnectionResponse(Device device, Object... response) {
        ConnectionEvents resp = (com.samsung.smartview.connection.ConnectionEvents) response[0];
        Log.i(TAG, "handleConnectionResponse resp " + resp.name());
        switch (resp) {
            case PIN_PAINRING_SUCCESS:
                // mBackgroundConnectionTimeout is set by the timeout task and by
                // onDeviceDisconnected when that clears the device. It is cleared in connect and
                // when a new timer starts, and while it is set late results are dropped.
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground PIN_PAINRING_SUCCESS mBackgroundConnectionTimeout: "
                            + mBackgroundConnectionTimeout + " ignore connection success");
                    break;
                }
                if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                    resetRetryVariables();
                    Log.i(TAG, "Fground2Bground PIN_PAINRING_SUCCESS return set mDisconnected_ScreenOff to false");
                    backgroundConnectionDone(device, response[1]);
                    break;
                }
                // Foreground pairing: listeners hear of the pairing success first, then the
                // pairing info is saved and the remote control built before ON_DEVICE_CONNECTED is
                // sent.
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_SUCCESS);
                Log.d(TAG, "handleConnectionResponse:: PIN_PAIRING_SUCCESS");
                saveConnectedTVInfo(device, (PairingInfo) response[1]);
                if (!connectionSetup(device)) {
                    Log.w(TAG, "connectionSetup failed");
                }
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_DEVICE_CONNECTED);
                break;

            case PIN_PAIRING_TIMEOUT:
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground PIN_PAIRING_TIMEOUT return");
                    break;
                }
                if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    if (!retryConnection()) {
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }
                    break;
                }
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_TIMEOUT);
                break;
            // Max-try and try-again events are broadcast directly, even during a background
            // reconnect or after a timeout.
            case PIN_PAIRING_MAX_TRY_COUNT:
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_FAIL_MAX_TRY);
                break;
            case PIN_PAIRING_RUNNING_ERROR:
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground PIN_PAIRING_RUNNING_ERROR return");
                    break;
                }
                if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    if (!retryConnection()) {
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }
                    break;
                }
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_OTHER_DEVICE);
                break;
            // Cancellation has no timeout check. A cancel that arrives after a timeout still leads
            // to a retry or a broadcast, depending on the background flag.
            case PIN_PAIRING_CANCELED:
                if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    if (!retryConnection()) {
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }
                    break;
                }
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_CANCELLED);
                break;
            case PIN_PAIRING_UNKNOWN_ERROR:
            case PIN_PAIRING_UNAVAILABLE:
            case PIN_PAIRING_SERVER_NOTSTARTED:
            case PIN_PAIRING_UNKNOWN:
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground PIN_PAIRING_UNKNOWN return");
                    break;
                }
                if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    if (!retryConnection()) {
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }
                    break;
                }
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_INCORRECT_PIN);
                break;
            case PIN_PAIRING_TRY_AGAIN:
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_INCORRECT_PIN);
                break;
            // A failed auto-connect in the foreground also forgets the saved pairing info. The
            // next connect to a TV that matches the last paired udn then passes null pairing info.
            case APPCORE_MSG_AUTH_AUTOCONNECT_TIMEOUT:
            case PIN_PAIRING_AUTOCONNECT_NOT_SUCCESS:
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground PIN_PAIRING_AUTOCONNECT_NOT_SUCCESS return");
                    break;
                }
                if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    if (!retryConnection()) {
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }
                    break;
                }
                clearLastPairInfo();// clear saved pairing info
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PIN_PAIRING_AUTOCONNECT_NOT_SUCCESS);
                break;
            case APPCORE_MSG_TV_CONNECT_SUCCESS:
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground APPCORE_MSG_TV_CONNECT_SUCCESS mBackgroundConnectionTimeout: "
                            + mBackgroundConnectionTimeout + " ignore connection success");
                    break;
                }
                if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                    resetRetryVariables();
                    Log.i(TAG,
                            "Fground2Bground APPCORE_MSG_TV_CONNECT_SUCCESS return set mDisconnected_ScreenOff to false");
                    backgroundConnectionDone(device, null);
                    break;
                }
                saveConnectedTVInfo(device, null);
                if (!connectionSetup(device)) {
                    Log.w(TAG, "connectionSetup failed");
                }
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_DEVICE_CONNECTED);
                break;
            case APPCORE_MSG_AUTH_DENY:
            case APPCORE_MSG_AUTH_FAIL:
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground APPCORE_MSG_AUTH_DENY return");
                    break;
                }
                if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    if (!retryConnection()) {
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }
                    break;
                }
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_CONNECT_FAIL_DENY);
                break;
            // BTProvider's WoW parameters are reset for each MSF result, success or failure,
            // before the timeout check runs.
            case MSF_TV_CONNECT_SUCCESS:
                Log.i(TAG, "Fground2Bground MSF_TV_CONNECT_SUCCESS");
                BTProvider.getInstance().resetTVDetailsWoWParameter();
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground mBackgroundConnectionTimeout: " + mBackgroundConnectionTimeout
                            + " ignore connection success");
                    break;
                }
                if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                    resetRetryVariables();
                    Log.i(TAG, "Fground2Bground MSF_TV_CONNECT_SUCCESS return set mDisconnected_ScreenOff to false");
                    backgroundConnectionDone(device, null);
                    break;
                }
                saveConnectedTVInfo(device, null);
                if (!connectionSetup(device)) {
                    Log.w(TAG, "connectionSetup failed");
                }
                // Newer TVs store the token that the new remote control now holds, keyed by P2P
                // MAC, for getKey on the next connect. connectionSetup has to come first because
                // saveKey reads the wrapper it creates.
                TVINFO tvinfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
                if (Util.is2017orNewerTv(tvinfo)) {
                    saveKey(tvinfo.m_P2PMAC);
                }
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_DEVICE_CONNECTED);
                break;
            case MSF_REMOTECONTROL_ACCESS_DENIED_ERROR:
            case MSF_REMOTECONTROL_TIMEOUT_ERROR:
            case MSF_REMOTECONTROL_AUTOCONNECT_TIMEOUT:
                BTProvider.getInstance().resetTVDetailsWoWParameter();
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground MSF_REMOTECONTROL_AUTOCONNECT_TIMEOUT return");
                    break;
                }
                if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    if (!retryConnection()) {
                        Log.i(TAG,
                                "Fground2Bground MSF_REMOTECONTROL_AUTOCONNECT_TIMEOUT Don't retryConnection, calling onDeviceDisconnected");
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }
                    break;
                }
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_CONNECT_FAIL_DENY);
                break;
            case MSF_SERVICE_NOT_AVAILABLE:
            case MSF_REMOTECONTROL_NOT_AVAILABLE:
            case MSF_REMOTECONTROL_UNKNOWN_ERROR:
                BTProvider.getInstance().resetTVDetailsWoWParameter();

                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground MSF_REMOTECONTROL_UNKNOWN_ERROR return");
                    break;
                }
                if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    if (!retryConnection()) {
                        Log.i(TAG,
                                "Fground2Bground MSF_REMOTECONTROL_UNKNOWN_ERROR Don't retryConnection, calling onDeviceDisconnected");
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }
                    break;
                }
                Log.i(TAG, "WoWConnect in MSF_REMOTECONTROL_NOT_AVAILABLE Sending ON_CONNECT_FAIL");
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_CONNECT_FAIL);
                break;
            case SHOW_PIN_CODE_SCREEN:
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_REQUIRED);
                break;
            case INCORRECT_PIN_SHOW_PIN_CODE_SCREEN:
                // The second element is the number of PIN tries left, which goes only to listeners
                // that implement PinParingListener.
                int remainingTries = (Integer) response[1];
                broadcastEvent(IConnectionManager.ConnectionEvent.ON_PAIRING_INCORRECT_PIN, remainingTries);
                break;
            case APPCORE_MSG_TV_DISCONNECT:
                onDeviceDisconnected();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the current remote control's token under the P2P MAC; a wrapper with a RemoteControl
     * must already exist.
     */
    private void saveKey(String p2pMAC) {
        SmartViewApplication.getInstance().getSharedPreferences()
                .saveTVToken(p2pMAC, mRemoteControlWrapper.getRemoteControl().getToken());
    }

    /**
     * Returns the latest wrapper, or null before the first connectionSetup.
     */
    public RemoteControlWrapper getmRemoteControlWrapper() {
        return mRemoteControlWrapper;
    }

    /**
     * Reads the token that saveKey stored for this P2P MAC.
     */
    private String getKey(String p2pMAC) {
        return SmartViewApplication.getInstance().getSharedPreferences().getTVToken(p2pMAC);
    }

    public void setRemoteTVListener(BaseActivity.IRemoteTVEvents listener) {
        this.mRemoteTVEventListener = listener;
    }

    public void unRegisterRemoteTVListener() {
        this.mRemoteTVEventListener = null;
    }

    /**
     * Stores what a later reconnect and createDeviceTvInfo read back: IP, model, name, m_szMAC as
     * the last connected udn, the year and a P2P MAC. The MAC comes from the DMR device id unless
     * a BTProvider entry exists, in which case that entry's id wins. Pairing info is written only
     * when one is given, so a null argument keeps the pairing saved earlier. A device without DMR
     * info saves nothing.
     */
    private void saveConnectedTVInfo(Device device, PairingInfo paringInfo) {
        CompanionSharedPreferences sharedPreferences = SmartViewApplication.getInstance().getSharedPreferences();
        if (device != null && device.getDeviceInfo(DMRProvider.class) != null) {
            TVINFO tvInfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
            sharedPreferences.setDeviceIp(tvInfo.m_szIP);
            sharedPreferences.setDeviceModel(tvInfo.m_szModelName);
            sharedPreferences.setDeviceName(tvInfo.m_szName);
            sharedPreferences.setLastConnectedUdn(tvInfo.m_szMAC);// setting m_szMAC as udn
            sharedPreferences.setDeviceYear(Integer.toString(tvInfo.m_nModelYear));
            DeviceInfo wifiDeviceInfo = device.getDeviceInfo(BTProvider.class);
            String macAddress = "";
            // Save the P2P MAC instead of Network MAC
            macAddress = device.getDeviceInfo(DMRProvider.class).getDeviceId();
            if (wifiDeviceInfo != null) {
                macAddress = wifiDeviceInfo.getDeviceId();
            }
            Log.i(TAG, "saveConnectedTVInfo p2pMAC " + macAddress);
            sharedPreferences.setLastConnectedP2PMAC(macAddress);

            if (paringInfo != null) {
                sharedPreferences.setLastPairingInfo(paringInfo);
            }
        }
    }

    /**
     * Sets the saved pairing info to null, so later connects read null pairing info until a new
     * one is saved.
     */
    public void clearLastPairInfo() {
        SmartViewApplication.getInstance().getSharedPreferences().setLastPairingInfo(null);
    }

    /**
     * True only when the last paired udn equals the TV's m_szMAC; a missing saved udn gives false.
     */
    private boolean isPreviouslyPairedTV(TVINFO tvInfo) {
        CompanionSharedPreferences sharedPreferences = SmartViewApplication.getInstance().getSharedPreferences();
        Log.d(TAG, "isPreviouslyPairedTV : " + sharedPreferences.getLastPairedUdn());
        if (sharedPreferences.getLastPairedUdn() != null
                && sharedPreferences.getLastPairedUdn().equals(tvInfo.m_szMAC)) {// must be macId
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same check against the last connected udn, which saveConnectedTVInfo writes from m_szMAC.
     */
    private boolean isPreviouslyConnectedTV(TVINFO tvInfo) {
        CompanionSharedPreferences sharedPreferences = SmartViewApplication.getInstance().getSharedPreferences();
        Log.d(TAG, "isPreviouslyConnectedTV : " + sharedPreferences.getLastConnectedUdn());
        if (sharedPreferences.getLastConnectedUdn() != null
                && sharedPreferences.getLastConnectedUdn()
                        .equals(tvInfo.m_szMAC)) {// ensured m_szMAC saved as udn
            return true;
        } else {
            return false;
        }
    }

    /**
     * Duplicates are detected with the list's contains, that is, through the listener's equals.
     */
    @Override
    public void registerConnectionControllerListener(ConnectionListener listener) {
        if (!connectionListeners.contains(listener))
            connectionListeners.add(listener);
    }

    @Override
    public void unRegisterConnectionControllerListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * If FrameTVDataManager reports art mode as on, sends a power-key click through the connected
     * device's RemoteProvider, when such a device is connected. It then blocks the calling thread
     * for 400 ms whether or not the key was sent. With art mode off or unknown it returns at once.
     */
    public void checkArtMode() {
        Log.d(TAG, "checkArtMode ");
        if (FrameTVDataManager.getArtModeStatus() != null
                && FrameTVDataManager.getArtModeStatus().equalsIgnoreCase("on")) {
            KeyOperation operation = KeyOperation.CLICK;
            RCKey key = RCKey.KEY_POWER;
            if (SmartViewApplication.getInstance().getDeviceManager().isConnected()
                    && SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice()
                            .hasProvider(RemoteProvider.class)) {
                Event event = RemoteControlEventHelper.createSendRemoteKeyEvent(key.toString(), operation, false);
                SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice()
                        .getProvider(RemoteProvider.class).sendRemoteCommand(event);
                Log.d(TAG, " art_mode_status_value Attempting to send " + event.toString() + ":" + key.toString());

            }
            try {
                Thread.sleep(WAIT_FOR_ART_MODE_DISABLE);
            } catch (InterruptedException e) {
                Log.d(TAG, "art_mode_status_value e " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Art mode is checked first, even when the channel is down. Three fixed app ids select named
     * deep-link values, and every other id uses webapp. The JSON published on ed.apps.launch
     * depends on the lower-cased app id: the browser id gets a native launch, the games id a deep
     * link marked as a game, and any other id a deep link carrying the play URL plus isSearch when
     * the tile came from search. Only that last case reports true to analytics.
     */
    @Override
    public void launchEdenContent(EdenTile tile, Boolean fromSearch) {
        Log.d(TAG, "launchEdenContent " + tile);
        checkArtMode();
        String appId = tile.getDeepLinkAppId();
        // Concatenating with an empty string turns a null play URL into the text null instead of a
        // null value.
        String urlPath = "" + tile.getActionPlayUrl();
        String deepLink = "";
        switch (appId) {
            case "11101200001":
                deepLink = "netflix";
                break;
            case "111299001912":
                deepLink = "youtube";
                break;
            case "3201512006785":
                deepLink = "amazon";
                break;
            default:
                deepLink = "webapp";
        }

        if (client != null && client.getChannel().isConnected()) {
            JSONObject json = new JSONObject();
            boolean launch_Analytics = false;
            try {
                switch (appId.toLowerCase()) {
                    case "org.tizen.browser":
                        json.put("appId", appId);
                        json.put("action_type", "NATIVE_LAUNCH");
                        json.put("metaTag", tile.getAppId());
                        launch_Analytics = false;
                        break;

                    case "org.volt.games":
                        json.put("appId", tile.getAppId());
                        json.put("deepLink", deepLink);
                        json.put("checkUpdate", "false");
                        json.put("action_type", "DEEP_LINK");
                        json.put("isGame", "P");
                        launch_Analytics = false;
                        break;

                    default: {
                        // An EXTRA_APP_LAUNCH tile with an extra app id launches that id instead
                        // of the deep-link app id.
                        if (tile.getExtraAppId() != null && tile.getActionType().equals("EXTRA_APP_LAUNCH"))
                            json.put("appId", tile.getExtraAppId());
                        else
                            json.put("appId", appId);
                        json.put("deepLink", deepLink);
                        json.put("checkUpdate", "false");
                        json.put("metaTag", urlPath);
                        json.put("action_type", "DEEP_LINK");
                        launch_Analytics = true;
                        if (fromSearch) {
                            json.put("isSearch", "true");
                        }
                    }
                }
            } catch (JSONException e) {
            }
            client.getChannel().publish("ed.apps.launch", json, "host");

            // After publishing, the launch is logged to KPI as app=<id>;t=<time>, sent to
            // analytics, reported to the content listener, and local media playback is stopped.
            KpiService kpiService = KpiService.getInstance();

            StringBuffer sb = new StringBuffer();
            sb.append("app=" + appId + ";");
            sb.append("t=" + kpiService.getCurrentDateTime());
            kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_TV_CONTENT_LAUNCH.id,
                    SmartViewConstants.KPI_EVENT.EVENT_TV_CONTENT_LAUNCH.name, sb.toString());
            analyticsManager.sendContentLaunchEvent(appId, tile.getAppName(), urlPath, tile.getTitle(), launch_Analytics);

            if (edenContentListener != null) {
                edenContentListener.onContentLaunched(tile);
            }
            MultiMediaWrapper.getInstance().stopItem(null);

        }
    }

    /**
     * Types 4 and volt_app launch natively; types 2, web_app and any other type use a deep link.
     * An app without a type returns before anything is published, even though art mode has already
     * been checked. The listener, KPI and analytics calls run only for apps that have a name.
     */
    @Override
    public void launchEdenApp(EdenApp app) {
        Log.d(TAG, "launchEdenApp " + app);
        checkArtMode();
        if (client != null && client.getChannel().isConnected()) {
            JSONObject json = new JSONObject();
            try {
                json.put("appId", app.getAppId());
                String app_id_type = null;
                if (app.getAppType() != null) {
                    app_id_type = app.getAppType();
                } else {
                    return;
                }
                switch (app_id_type) {
                    case "2":
                        json.put("action_type", "DEEP_LINK");
                        break;
                    case "4":
                        json.put("action_type", "NATIVE_LAUNCH");
                        break;
                    case "web_app":
                        json.put("action_type", "DEEP_LINK");
                        break;
                    case "volt_app":
                        json.put("action_type", "NATIVE_LAUNCH");
                        break;
                    default:
                        json.put("action_type", "DEEP_LINK");
                        break;
                }

            } catch (JSONException e) {
            }

            client.getChannel().publish("ed.apps.launch", json, "host");
            MultiMediaWrapper.getInstance().stopItem(null);
            if (app != null && app.getAppName() != null) {
                if (edenContentListener != null) {
                    edenContentListener.onAppLaunched(app.getAppName());
                }
                KpiService kpiService = KpiService.getInstance();
                StringBuffer sb = new StringBuffer();
                sb.append("app=" + app.getAppId() + ";");
                sb.append("t=" + kpiService.getCurrentDateTime());
                kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_TV_APP_LAUNCH.id,
                        SmartViewConstants.KPI_EVENT.EVENT_TV_APP_LAUNCH.name, sb.toString());
                analyticsManager.sendAppLaunchEvent(app.getAppName());
            }
        }
    }

    /**
     * Publishes the tile's play URL as actionUrl on ed.mvpd.tune and reports the tile as launched;
     * nothing happens while the channel is down.
     */
    @Override
    public void tuneMVPD(EdenTile tile) {
        if (client != null && client.getChannel().isConnected()) {
            JSONObject json = new JSONObject();
            try {
                json.put("actionUrl", tile.getActionPlayUrl());
                Log.i(TAG, "MVPD channel tune: " + tile.getActionPlayUrl());
            } catch (JSONException e) {
            }
            client.getChannel().publish("ed.mvpd.tune", json, "host");
            if (edenContentListener != null) {
                edenContentListener.onContentLaunched(tile);
            }
        }
    }

    /**
     * Calls each registered listener in registration order, on the calling thread.
     */
    private void broadcastEvent(Device device, IConnectionManager.ConnectionEvent event) {
        Log.d(TAG, "broadcastEvent: " + event.name());

        for (int i = 0; i < connectionListeners.size(); i++) {
            connectionListeners.get(i).onConnectionEvent(device, event);
        }
    }

    /**
     * Sends the remaining-tries count only to listeners that implement PinParingListener; all
     * other listeners are skipped.
     */
    private void broadcastEvent(IConnectionManager.ConnectionEvent event, int remainingTries) {
        Log.d(TAG, "broadcastEvent: " + event.name());
        ConnectionListener listener = null;
        for (int i = 0; i < connectionListeners.size(); i++) {
            listener = connectionListeners.get(i);
            if (listener instanceof PinParingListener) {
                ((PinParingListener) listener).onIncorrectPin(remainingTries);
            }
        }
    }

    /**
     * Rescans for DMR renderers and then polls isDMRFound until the TV appears or 10000 ms of 2000
     * ms sleeps have passed. Checks happen at about 0, 2, 4, 6, 8 and 10 seconds, six in all. If
     * the TV is still missing, the shared provider disconnects.
     */
    private static class CheckDMRonTV implements Runnable {
        private static final int MAXIMUM_DMR_WAIT_TIME = 10000;
        private static final int DMR_WAIT_TIME_INTERVAL = 2000;// each wait time 2 Seconds
        private int mDMRWaitTimeElapsed;
        private TVINFO tvInfo;

        CheckDMRonTV(TVINFO tvInfo) {
            this.tvInfo = tvInfo;
            mDMRWaitTimeElapsed = 0;
        }

        public void run() {
            Log.i(TAG, "mDMRFoundCheck ENTRY TV IP " + tvInfo.m_szIP);
            boolean found = false;
            mDMRWaitTimeElapsed = 0;
            MultiMediaWrapper mmWrapper = MultiMediaWrapper.getInstance();
            mmWrapper.DMRReScan();
            while (!found) {
                if (mmWrapper.isDMRFound(tvInfo)) {
                    found = true;

                } else {
                    try {
                        if (mDMRWaitTimeElapsed < MAXIMUM_DMR_WAIT_TIME) {

                            Thread.sleep(DMR_WAIT_TIME_INTERVAL);
                            mDMRWaitTimeElapsed += DMR_WAIT_TIME_INTERVAL;
                            Log.i(TAG, "mDMRFoundCheck mDMRWaitTimeElapsed " + mDMRWaitTimeElapsed);
                        } else {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (found) {
                Log.i(TAG, "mDMRFoundCheck DMR found");
            } else {
                Log.i(TAG, "mDMRFoundCheck DMR Not found");
                DMRProvider.getInstance().onDeviceDisconnected();
            }
            Log.i(TAG, "mDMRFoundCheck EXIT");
        }
    }

    /**
     * Builds the Frame URI from the device service's IP on port 8001.
     */
    private void reconnectFrameTV(DeviceInfo deviceInfo) {
        reconnectFrameTV("http://" + deviceInfo.getDeviceService().getIPAddress() + ":8001/api/v2/");
    }

    /**
     * Resolves the service at the URI. On success, and only if an activity is showing and
     * FrameWrapper is not already connected, it initialises Frame with that activity's
     * frameConnectListener and then connects. initFrameTV has to come before connectFrameTV, which
     * uses the wrapper that initFrameTV assigns. Errors are only logged.
     */
    private void reconnectFrameTV(String uri) {
        Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd :reconnectFrameTV : final uri:" + uri);
        Service.getByURI(Uri.parse(uri), new Result<com.samsung.multiscreen.Service>() {

            @Override
            public void onSuccess(final com.samsung.multiscreen.Service object) {
                Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd :reconnectFrameTV : Service connection Success");

                if (BaseActivity.getActivity() != null) {
                    if (!FrameWrapper.getInstance().isConnected()) {
                        Log.i(TAG,
                                "Fground2Bground backgroundConnectionOnAppForeGrnd :reconnectFrameTV : channel not connected");

                        initFrameTV(((BaseActivity) BaseActivity.getActivity()).frameConnectListener);
                        connectFrameTV(object);
                    } else {
                        Log.i(TAG,
                                "Fground2Bground backgroundConnectionOnAppForeGrnd :reconnectFrameTV : channel already connected");
                    }
                } else {
                    Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd :reconnectFrameTV : no activity");
                }
            }

            @Override
            public void onError(final com.samsung.multiscreen.Error error) {
                Log.i(TAG,
                        "Fground2Bground backgroundConnectionOnAppForeGrnd :reconnectFrameTV : Service connection Error: "
                                + error.toString());
            }
        });
    }

    /**
     * Assigns the shared FrameWrapper and initialises it with the result callback. connectFrameTV,
     * getTVState and the queued commands all rely on this having run.
     */
    @Override
    public void initFrameTV(Result<Client> result) {
        frameWrapper = FrameWrapper.getInstance();
        frameWrapper.initFrameWrapper(result);
    }

    /**
     * Returns the auto-connect choice made by the last connect call.
     */
    public boolean isTVPrevioulyConnected() {
        return mIsTVPreviouslyConnected;
    }

    @Override
    public void connectFrameTV(Service service) {
        frameWrapper.connect(service);
    }

    /**
     * This forwarder and the others like it do nothing while frameWrapper is null, so their
     * callbacks are never called before initFrameTV.
     */
    @Override
    public void getSSOLoginStatus(String powerOnUri, FrameSSOLoginResponse frameSSOLoginResponse) {
        if (frameWrapper != null)
            frameWrapper.getSSOLoginStatus(powerOnUri, frameSSOLoginResponse);
    }

    @Override
    public void getAPIVersion(String powerOnUri, FrameAPIVersionResponse frameAPIVersionResponse) {
        if (frameWrapper != null)
            frameWrapper.getAPIVersion(powerOnUri, frameAPIVersionResponse);
    }

    /**
     * Unlike the other forwarders, this one throws UninitializedFrameTVException when the wrapper
     * is missing or not connected, so the caller has to handle that case.
     */
    @Override
    public void fetchContentItemsList(String uri, String contentID, FrameDataResponse frameDataResponse)
            throws FrameWrapper.UninitializedFrameTVException {
        if (frameWrapper != null) {
            Log.d(TAG, "isFrameWrapper Connected: " + frameWrapper.isConnected());
        } else {
            Log.d(TAG, "frameWrapper is null");

        }
        if (frameWrapper == null || !frameWrapper.isConnected()) {
            throw new FrameWrapper.UninitializedFrameTVException("FrameTV not connected!!!");
        }
        frameWrapper.fetchFrameTVContentList(uri, contentID, frameDataResponse);
    }

    @Override
    public void getCurrentArtWork(String powerOnUri, FrameDataResponse frameDataResponse) {
        if (frameWrapper != null)
            frameWrapper.getCurrentArtWork(powerOnUri, frameDataResponse);
    }

    @Override
    public void fetchFrameThumbnail(String URL, String contentId, EdenIconResponse iconResponse) {
        Log.d(TAG, "fetchFrameThumbnail");
        if (frameWrapper != null)
            frameWrapper.fetchThumbnail(URL, contentId, iconResponse);
    }

    /**
     * Uploads and previews, in this method and the next three, are not sent at once. Each becomes
     * a named FrameCommandTask in the wrapper's queue, which connect clears.
     */
    @Override
    public void saveImageToTV(String powerOnUri, String contentId, String contentLocation, Media photo,
            FrameDataResponse frameDataResponse) {
        FrameCommandTask frameCommandTask = new FrameCommandTask("send_image");
        frameCommandTask.saveImageToTV(powerOnUri, contentId, contentLocation, photo, frameDataResponse);
        addTaskToTaskQueue(frameCommandTask);
    }

    @Override
    public void saveCollageOnTV(String powerOnUri, String collageId, Bitmap bitmap,
            FrameDataResponse frameDataResponse) {
        FrameCommandTask frameCommandTask = new FrameCommandTask("send_image_collage");
        frameCommandTask.saveCollageOnTV(powerOnUri, collageId, bitmap, frameDataResponse);
        addTaskToTaskQueue(frameCommandTask);
    }

    @Override
    public void selectImageToTV(String powerOnUri, String contentId, boolean isSelected,
            FrameDataResponse frameDataResponse) {
        if (frameWrapper != null)
            frameWrapper.selectImageToTV(powerOnUri, isSelected, contentId, frameDataResponse);
    }

    @Override
    public void previewImageOnTV(String URL, String contentId, Media media, FrameDataResponse frameDataResponse) {
        FrameCommandTask frameCommandTask = new FrameCommandTask("preview_image");
        frameCommandTask.previewImageOnTV(URL, contentId, media, frameDataResponse);
        addTaskToTaskQueue(frameCommandTask);
    }

    @Override
    public void previewCollageOnTV(String URL, String collageId, Bitmap bitmap, FrameDataResponse frameDataResponse) {
        FrameCommandTask frameCommandTask = new FrameCommandTask("preview_image_collage");
        frameCommandTask.previewCollageOnTV(URL, collageId, bitmap, frameDataResponse);
        addTaskToTaskQueue(frameCommandTask);
    }

    @Override
    public void deleteImageFromTV(String powerOnUri, String contentId, FrameDataResponse frameDataResponse) {
        if (frameWrapper != null)
            frameWrapper.deleteImageFromTV(powerOnUri, contentId, frameDataResponse);
    }

    @Override
    public void deleteImageListFromTV(String powerOnUri, List<String> contentId,
            FrameDataResponse frameReplyToRequestCallback) {
        if (frameWrapper != null)
            frameWrapper.deleteImageListFromTV(powerOnUri, contentId, frameReplyToRequestCallback);
    }

    @Override
    public void changeMatteId(String powerOnUri, String contentID, String matteId,
            FrameDataResponse frameDataResponse) {
        if (frameWrapper != null)
            frameWrapper.changeMatteId(powerOnUri, contentID, matteId, frameDataResponse);
    }

    @Override
    public void showImageOnTV(String powerOnUri, String contentId, String matteId, FrameDataResponse frameDataResponse) {
        if (frameWrapper != null)
            frameWrapper.showImageOnTV(powerOnUri, contentId, matteId, frameDataResponse);
    }

    @Override
    public void stopPreviewOnTV(String URL, FrameDataResponse frameDataResponse) {
        if (frameWrapper != null)
            frameWrapper.stopPreview(URL, frameDataResponse);
    }

    @Override
    public void purchaseContentInStore(String powerOnUri, String imageFileURL,
            FrameDataResponse frameReplyToRequestCallback) {
        if (frameWrapper != null)
            frameWrapper.purchasedContent(powerOnUri, imageFileURL, frameReplyToRequestCallback);
    }

    @Override
    public void fetchPurchasedContentList(String powerOnUri, FrameDataResponse frameReplyToRequestCallback) {
        if (frameWrapper != null)
            frameWrapper.getPurchasedContentList(powerOnUri, frameReplyToRequestCallback);
    }

    @Override
    public void fetchMatteList(String powerOnUri, FrameDataResponse frameDataResponse) {
        if (frameWrapper != null)
            frameWrapper.getMatteList(powerOnUri, frameDataResponse);
    }

    /**
     * False when no device is connected or the device has no DMR provider; otherwise the answer
     * comes from the cached description through supportsFrameTV.
     */
    public boolean isConnectedToFrameTv() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        if (deviceManager == null) {
            Log.e(TAG, "isConnectedToFrameTv : DeviceManager null");
            return false;
        }
        Device connectedDevice = deviceManager.getConnectedDevice();
        if (connectedDevice == null) {
            Log.e(TAG, "isConnectedToFrameTv : connectedDevice null");
            return false;
        }
        if (!connectedDevice.hasProvider(DMRProvider.class)) {
            return false;
        }
        return supportsFrameTV(connectedDevice);
    }

    /**
     * Closes the wrapper's current channel, if a wrapper exists.
     */
    public void disconnectFrameChannel() {
        Log.d(TAG, "disconnectFrameChannel");
        if (frameWrapper != null) {
            frameWrapper.closeCurrentChannel();
        }
    }

    /**
     * Reads the cached device description for the device's P2P MAC and parses its support string
     * with org.json. The result is true only when FrameTVSupport equals true, ignoring case.
     * Tablets always get false. A missing cache entry or malformed JSON ends in the catch and
     * returns false.
     */
    @Override
    public boolean supportsFrameTV(Device device) {
        TVINFO service = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();

        DeviceDescriptionResponse deviceResponse = DiskCacheManager.getInstance().getDeviceDescriptionResult(
                service.m_P2PMAC);

        if (CompatibilityUtils.isTablet()) {
            return false;
        }
        try {
            String frameSupportMsg = deviceResponse.getIsSupport();
            JSONObject frameObj = new JSONObject(frameSupportMsg);
            if (frameObj.getString("FrameTVSupport").equalsIgnoreCase("true")) {
                return true;
            } else {
                return false;
            }

        } catch (Exception io) {
            Log.d(TAG, "Some exception while parsing the Response");
            return false;
        }

    }

    /**
     * The same cached check as supportsFrameTV, but keyed by a given MAC and parsed with
     * json-simple. Boolean.valueOf accepts true in any case and treats null as false. A missing
     * entry, bad JSON or a non-string value all end in the catch and return false.
     */
    private boolean isConnectedToFrame(String macId) {
        DeviceDescriptionResponse deviceResponse = DiskCacheManager.getInstance().getDeviceDescriptionResult(macId);
        if (CompatibilityUtils.isTablet()) {
            return false;
        }
        try {
            Log.d(TAG, "isConnectedToFrame TV system Info : " + deviceResponse.getIsSupport());

            JSONParser parser = new JSONParser();
            Object obj = parser.parse(deviceResponse.getIsSupport());
            org.json.simple.JSONObject resultData = (org.json.simple.JSONObject) obj;
            return Boolean.valueOf((String) resultData.get("FrameTVSupport"));

        } catch (Exception e) {
            Log.e(TAG, "isConnectedToFrame: " + e.getMessage());
            return false;
        }

    }

    /**
     * Has no null check, so initFrameTV must have run first; the device argument is not used.
     */
    @Override
    public FrameTVState getTVState(Device device) {
        return frameWrapper.getFrameTVState();
    }

    @Override
    public void fetchContentMatteList(String powerOnUri, String contentID, FrameDataResponse frameReplyToRequestCallback) {

        if (frameWrapper != null)
            frameWrapper.fetchContentMatteList(powerOnUri, contentID, frameReplyToRequestCallback);

    }

    /**
     * voiceDataProvider exists only after a connectionSetup that succeeded for a device with DMR
     * info.
     */
    public void stopVoice() {
        Log.d(TAG, "Stop Voice");
        voiceDataProvider.stop();
    }

    /**
     * Each setting fetch and set from here on passes the URI, value and callback straight to the
     * wrapper, under the same null rule as the other forwarders.
     */
    @Override
    public void fetchArtModeStatus(String powerOnUri, FrameSettingResponse frameSettingResponse) {
        if (frameWrapper != null)
            frameWrapper.fetchArtModeStatus(powerOnUri, frameSettingResponse);
    }

    @Override
    public void setArtModeStatus(String powerOnUri, String value, FrameSettingResponse frameSettingResponse) {
        if (frameWrapper != null)
            frameWrapper.setArtModeStatus(powerOnUri, value, frameSettingResponse);
    }

    @Override
    public void fetchBtSpeakerSetting(String powerOnUri, FrameSettingResponse frameSettingResponse) {
        if (frameWrapper != null)
            frameWrapper.fetchBtSpeakerSetting(powerOnUri, frameSettingResponse);
    }

    @Override
    public void setBtSpeakerSetting(String powerOnUri, String value, FrameSettingResponse frameSettingResponse) {
        if (frameWrapper != null)
            frameWrapper.setBtSpeakerSetting(powerOnUri, value, frameSettingResponse);
    }

    @Override
    public void fetchBrightness(String powerOnUri, FrameSettingResponse frameSettingResponse) {
        if (frameWrapper != null)
            frameWrapper.fetchBrightness(powerOnUri, frameSettingResponse);
    }

    @Override
    public void setBrightness(String powerOnUri, String value, FrameSettingResponse frameSettingResponse) {
        if (frameWrapper != null)
            frameWrapper.setBrightness(powerOnUri, value, frameSettingResponse);
    }

    @Override
    public void fetchBrightnessSensorSetting(String powerOnUri, FrameSettingResponse frameSettingResponse) {
        if (frameWrapper != null)
            frameWrapper.fetchBrightnessSensorSetting(powerOnUri, frameSettingResponse);
    }

    @Override
    public void setBrightnessSensorSetting(String powerOnUri, String value, FrameSettingResponse frameSettingResponse) {
        if (frameWrapper != null)
            frameWrapper.setBrightnessSensorSetting(powerOnUri, value, frameSettingResponse);
    }

    @Override
    public void fetchColorTemperature(String powerOnUri, FrameSettingResponse frameSettingResponse) {
        if (frameWrapper != null)
            frameWrapper.fetchColorTemperature(powerOnUri, frameSettingResponse);
    }

    @Override
    public void setColorTemperature(String powerOnUri, String value, FrameSettingResponse frameSettingResponse) {
        if (frameWrapper != null)
            frameWrapper.setColorTemperature(powerOnUri, value, frameSettingResponse);
    }

    @Override
    public void fetchMotionSensorTimer(String powerOnUri, FrameSettingResponse frameSettingResponse) {
        if (frameWrapper != null)
            frameWrapper.fetchMotionSensorTimer(powerOnUri, frameSettingResponse);
    }

    @Override
    public void setMotionSensorTimer(String powerOnUri, String value, FrameSettingResponse frameSettingResponse) {
        if (frameWrapper != null)
            frameWrapper.setMotionSensorTimer(powerOnUri, value, frameSettingResponse);
    }

    @Override
    public void fetchMotionSensitivity(String powerOnUri, FrameSettingResponse frameSettingResponse) {
        Log.d(TAG, "fetchMotionSensitivity");
        if (frameWrapper != null)
            frameWrapper.fetchMotionSensitivity(powerOnUri, frameSettingResponse);
    }

    @Override
    public void setMotionSensitivity(String powerOnUri, String value, FrameSettingResponse frameSettingResponse) {
        Log.d(TAG, "setMotionSensitivity");
        if (frameWrapper != null)
            frameWrapper.setMotionSensitivity(powerOnUri, value, frameSettingResponse);
    }

    /**
     * The subscription calls below follow the same pattern and forward only when a wrapper exists.
     */
    @Override
    public void fetchSubscriptionUserDetails(String powerOnUri, FrameSubscriptionUserResponse frameSubscriptionResponse) {
        if (frameWrapper != null)
            frameWrapper.fetchSubscriptionUserDetails(powerOnUri, frameSubscriptionResponse);
    }

    @Override
    public void fetchSubscriptionList(String powerOnUri, FrameSubscriptionResponse frameSubscriptionResponse) {
        if (frameWrapper != null)
            frameWrapper.fetchSubscriptionList(powerOnUri, frameSubscriptionResponse);
    }

    @Override
    public void subscribe(String powerOnUri, String tokenId, FrameSubscriptionResponse frameSubscriptionResponse) {
        if (frameWrapper != null)
            frameWrapper.subscribe(powerOnUri, tokenId, frameSubscriptionResponse);
    }

    @Override
    public void unsubscribe(String powerOnUri, FrameSubscriptionResponse frameSubscriptionResponse) {
        if (frameWrapper != null)
            frameWrapper.unsubscribe(powerOnUri, frameSubscriptionResponse);
    }

    /**
     * Adds the task only when the queue has room. Otherwise, or when there is no wrapper, the task
     * is dropped without notice.
     */
    private void addTaskToTaskQueue(FrameCommandTask frameCommandTask) {
        if (frameWrapper != null && frameWrapper.getFrameCommandTaskQueue().remainingCapacity() > 0) {
            frameWrapper.getFrameCommandTaskQueue().add(frameCommandTask);
        }
    }

    /**
     * Relays UPnP device-added and device-deleted events to the discovery listener stored by
     * startSearch, passing the shared provider; all other events are ignored.
     */
    private class DMRDiscoveryListener implements IDeviceDiscoveryCallbacks {

        @Override
        public void onDeviceDiscoveryReceiver(DeviceDiscoveryEvents event, TVINFO tvInfo) {
            switch (event) {
                case APPCORE_MSG_UPNP_DEVICE_ADDED:
                    discoveryProviderListener.onDeviceFound(dmrProvider, tvInfo);

                    break;
                case APPCORE_MSG_UPNP_DEVICE_DELETED:
                    discoveryProviderListener.onLost(dmrProvider, tvInfo);
                    break;
                default:
                    break;

            }

        }

    }

    /**
     * Microphone voice listener that also accepts raw PCM buffers; mVoiceListener implements it to
     * send audio to the TV.
     */
    public interface IVoiceListener extends Microphone.VoiceListener {
        public void sendVoice(byte[] pcm);
    }
}
