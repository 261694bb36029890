/*
 * Keeps one shared controller that links the phone to a TV through the multiscreen library: a
 * party-mode Application channel, a RemoteControl connection and an HTTP probe for extra remote
 * buttons. setServiceUri or setServiceUri2015TV must run first, since they store the TV address
 * and the "/api/v2/" base URI that every later step reads. setService then resolves that URI to a
 * Service asynchronously, and onServiceSuccess stores it, creates the Application and notifies
 * serviceCallback. initializeMSFRemoteControl needs that Service: it picks a security mode from
 * the model year and hands off to connectMSFRemote, which schedules the connection attempts.
 * Remote control channel events are forwarded to the IRemoteChannelListener, and a lost-service
 * event that matches the stored URI clears the Service, the remote control and the URI together.
 */
package com.samsung.smartview;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.samsung.multiscreen.Application;
import com.samsung.multiscreen.Channel;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Message;
import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Search;
import com.samsung.multiscreen.Service;
import com.samsung.smartview.api.DeviceDescriptionResponse;
import com.samsung.smartview.api.RestService;
import com.samsung.smartview.remotecontrol.IRemoteChannelListener;
import com.samsung.smartview.service.twonky.TwonkyUtil;
import com.samsung.smartview.util.CompanionUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * MultiScreenController
 * i) It creates and maintains MSF Service object using Service.getByURI()
 * ii) Registers the search listeners for the Service
 * iii) method :: void disconnectApplication()
 * iv) method :: void initializeApplication()
 * v) method :: boolean initializeMSFRemoteControl(Result<Client>, RemoteControl.OnRemoteControlListener, TVINFO)
 * vi) method :: void setServiceUri(TVINFO tvinfo, String ipaddr, Context applicationContext)
 * vii) method :: void setServiceCallback(Result<Service> callBack)
 */
public class MultiScreenController {
    /**
     * Used as the source class name in the logger's entering and exiting calls throughout the
     * controller.
     */
    private static final String CLASS_NAME = MultiScreenController.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(MultiScreenController.class.getName());

    /**
     * Application id and channel id that initializeApplication passes to service.createApplication
     * for the party-mode channel.
     */
    private static final String APP_ID = "org.volt.mycontents";
    private static final String CHANNEL_ID = "PartyMode";

    private static final int DELAY_CALL_TO_SETSERVICE = 5000;
    /**
     * Delay in milliseconds for the first connect attempt. Each later attempt waits 10000 ms after
     * its own call to connectMSFRemote. After 5 attempts have been scheduled, the next call resets
     * the Service instead.
     */
    private static final int FIRST_DELAY_REMOTE_CONNECT = 0;
    private static final int DELAY_REMOTE_CONNECT = 10000;
    private static final int NUMBER_OF_CONNECT_ATTEMPTS = 5;
    private static final int REMOTE_CONNECTION_TIMEOUT = 90000;

    public static final String PM_DELIMITER_FOR_SAVING_POSITION = "$*?";
    private static final String CHECK_CONNECT = "checkConnect";
    /**
     * Header values sent on every extra-button probe request built in
     * executeRemoteExtraButtonSupport.
     */
    private static final String HEADER_SLDEVICE_ID_VALUE = "12345";
    private static final String HEADER_USER_AGENT_VALUE = "Android-Phone";
    private static final String HEADER_SLDEVICE_ID_NAME = "SLDeviceID";
    private static final String HEADER_USER_AGENT_NAME = "User-Agent";

    /**
     * Application ids probed in this order by the extra-button check. Each request advances the
     * index by one, and the check stops when an id answers 200 or when the index passes the last
     * of the four entries.
     */
    private static final String[] EXTRA_KEY_SERVICE_APP_ID = {"ExtraService", "3201411000404",
            "3201506003502", "3201503001633"};

    /**
     * Protocol name and version 1.1 set on the probe's HTTP client. Port 8001 is used for the
     * plain http URIs and 8002 for the https URIs.
     */
    private static final String PROTOCOL_NAME = "HTTP";
    private static final String HTTPS_PROTOCOL_NAME_LOWERCASE = "https";
    private static final String PROTOCOL_NAME_LOWERCASE = "http";
    private static final String PORT_NUMBER = "8001";
    private static final String HTTPS_PORT_NUMBER = "8002";
    private static final int PROTOCOL_MAJOR_VERSION = 1;
    private static final int PROTOCOL_MINOR_VERSION = 1;
    private static final boolean SUPPORT_VOICE = true;
    private static final int PARTY_MODE_CONNECT_TIMEOUT = 5000;
    private static final int FIRST_CHECK_PARTY_MODE_SUPPORT_TIMEOUT = 5;
    private static boolean isListModified = false;
    /**
     * Lazily created single instance shared by every caller of getInstance.
     */
    private static MultiScreenController instance = null;

    private Application application;
    private Service service;
    private Context applicationContext;
    private RemoteControlChannelListener remoteControlChannelListener;
    private ChannelListener channelListener;

    /**
     * Token stored by setSecToken and passed to setSecurityMode for models of the 2017 ORSAY year
     * or newer.
     */
    private String securitytoken;
    /**
     * Null until a setServiceUri method runs, and cleared again when the matching service is lost.
     * setService does nothing while it is null, and the extra-button probe builds its URLs from
     * it.
     */
    private String serviceUri = null;
    private String deviceName;
    /**
     * IP address from the last setServiceUri call, read by getTVURI and getHttpsTVURI.
     */
    private String mTVIPAddress;
    private CheckExtraButtonRequestHandler checkExtraButtonRequestHandler;
    private IRemoteChannelListener mRemoteChannelListener;
    /**
     * Receives the Service lookup outcome from setService, which reports an error only when this
     * is set.
     */
    private Result<Service> serviceCallback;

    private final String ITEM_INDEX = "index";
    private final String ITEM_URL = "url";
    private final String ITEM_ARTIST = "artist";
    private final String ITEM_TITLE = "title";
    private final String ITEM_MEDIA = "media";
    private final String LIST_ITEM = "listItems";
    private final String TYPE = "type";
    private final String PARTY_MODE_LIST = "PartyModeList";
    private final String FIRST_CLIENT = "FirstClient";
    private final String DEVICE_NAME = "devicename";

    private boolean connectingApp = false;
    private boolean isSendToTvButtonClicked = false;
    private boolean backPressActionPerformed = false;
    /**
     * Written by the Retrofit callback in checkIfTVIsEdenCompatible and read by
     * initializeMSFRemoteControl once the latch has been released.
     */
    private boolean isTVEdenEnabled;
    private volatile boolean partyModeSupport = false;

    private final String PARTYMODE_ENABLE = "partymode_enable";
    private final String RUNNING = "running";
    private final String FALSE = "false";
    private final String TRUE = "true";

    private boolean isPlayerStarted = false;
    private boolean isExtraButtonSupport = false;
    /**
     * Number of connect attempts scheduled by connectMSFRemote. It is reset to 0 by
     * initializeMSFRemoteControl and by a matching lost-service event, so the next first attempt
     * runs without delay.
     */
    private int iRemoteContentCallCount = 0;

    /**
     * Raw agreement string from the device description, or "false" after resetEdenData.
     */
    private String mSmartHubAgreement;
    /**
     * Passed to RemoteControl.setConnectionTimeout inside each scheduled attempt, so a value set
     * through setConnectionTimeout applies to attempts that have not run yet.
     */
    private int mConnectionTimeout = 30000;

    // RemoteControl instance object
    private RemoteControl mRemoteControl = null;

    /**
     * Resetting here makes both Eden flags start at false before any probe has answered.
     */
    private MultiScreenController() {
        resetEdenData();
    }

    /**
     * Lazy creation without locking. Every caller shares the same fields, including the Service,
     * the remote control and the callbacks.
     */
    public static MultiScreenController getInstance() {
        if (instance == null) {
            instance = new MultiScreenController();
        }
        return instance;
    }

    /**
     * Called before each 2016-model probe, so a probe that returns no body, or a parsed body
     * without the flag, leaves both values at false.
     */
    public void resetEdenData() {
        isTVEdenEnabled = false;
        mSmartHubAgreement = FALSE;
    }

    /**
     * Get the MSF remote control object
     */
    public RemoteControl getRemoteControl() {
        // Null until initializeMSFRemoteControl creates it, and null again after the stored
        // service is lost.
        return mRemoteControl;
    }

    public String getServiceUri() {
        logger.entering(CLASS_NAME, "getServiceUri serviceUri " + serviceUri);
        logger.exiting(CLASS_NAME, "getServiceUri");
        return serviceUri;
    }

    public String getHttpsTVURI() {
        return HTTPS_PROTOCOL_NAME_LOWERCASE + "://" + mTVIPAddress + ":" + HTTPS_PORT_NUMBER;
    }

    public String getTVURI() {
        return PROTOCOL_NAME_LOWERCASE + "://" + mTVIPAddress + ":" + PORT_NUMBER;
    }

    // 2017 and newer TVs are reached over https
    public void setServiceUri(TVINFO tvinfo, String ipaddr, Context applicationContext) {
        this.applicationContext = applicationContext;
        this.mTVIPAddress = ipaddr;
        if (tvinfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal()) {
            serviceUri = HTTPS_PROTOCOL_NAME_LOWERCASE + "://" + ipaddr + ":" + HTTPS_PORT_NUMBER + "/api/v2/";
        } else {
            serviceUri = PROTOCOL_NAME_LOWERCASE + "://" + ipaddr + ":" + PORT_NUMBER + "/api/v2/";
        }
        // Creates and wires a new Search on each call, so its lost-service check compares against
        // the URI just stored.
        registerServiceListeners(applicationContext);
    }

    /**
     * Always uses plain http on port 8001 and, unlike setServiceUri, registers no search
     * listeners.
     */
    public void setServiceUri2015TV(String ipaddr, Context applicationContext) {
        this.applicationContext = applicationContext;
        this.mTVIPAddress = ipaddr;
        serviceUri = PROTOCOL_NAME_LOWERCASE + "://" + ipaddr + ":" + PORT_NUMBER + "/api/v2/";
    }

    public void registerServiceListeners(Context context) {
        // Each call makes its own Search object with its own listeners.
        Search search = Service.search(context);
        search.setOnServiceLostListener(new Search.OnServiceLostListener() {
            @Override
            public void onLost(Service service) {
                logger.entering("Search.OnServiceFoundListener", "onLost Service lost for " + service.toString());
                Uri uri = service.getUri();
                logger.warning("Lost Service uri: " + uri.toString() + " getServiceUri() " + getServiceUri());
                // Exact string match, including the "/api/v2/" suffix, so only the loss of the TV
                // whose URI is stored resets the connection state. Losses of other services are
                // only logged.
                if (uri.toString().equals(getServiceUri())) {
                    // Resetting the attempt count means the next connectMSFRemote starts again at
                    // zero delay.
                    iRemoteContentCallCount = 0;
                    if (mRemoteControl != null) {
                        // The remote control is disconnected before its reference is dropped, so
                        // its connection is closed and not just forgotten.
                        mRemoteControl.disconnect();
                    }
                    mRemoteControl = null;
                    MultiScreenController.this.service = null;
                    serviceUri = null;
                }
                logger.exiting("Search.OnServiceFoundListener", "onLost");
            }

        });

        search.setOnServiceFoundListener(new Search.OnServiceFoundListener() {
            @Override
            public void onFound(Service service) {
                logger.entering("Search.OnServiceFoundListener", "onFound Service Found for " + service.toString());
                logger.exiting("Search.OnServiceFoundListener", "onFound");
            }
        });

        search.setOnStopListener(new Search.OnStopListener() {
            @Override
            public void onStop() {
                logger.entering(CLASS_NAME, "onStop");
                logger.exiting(CLASS_NAME, "onStop");
            }
        });
    }

    /**
     * Sets the callback notified when the Service lookup in setService() succeeds or fails
     */
    public void setServiceCallback(Result<Service> callBack) {
        logger.entering(CLASS_NAME, "setServiceCallback");
        serviceCallback = callBack;
        logger.exiting(CLASS_NAME, "setServiceCallback");
    }

    public void resetService() {
        // Called by connectMSFRemote once the attempts run out. It drops only the Service, and the
        // remote control reference is kept.
        service = null;
    }

    public Service getService() {
        return service;
    }

    /**
     * Resolves serviceUri to a Service asynchronously. While serviceUri is null it returns without
     * any request, and serviceCallback then hears nothing.
     */
    public void setService() {
        logger.entering(CLASS_NAME, "setService");
        if (serviceUri != null) {
            Service.getByURI(Uri.parse(getServiceUri()), new Result<Service>() {
                @Override
                public void onSuccess(Service s) {
                    logger.entering(CLASS_NAME, "onSuccess");
                    onServiceSuccess(s);
                }

                @Override
                public void onError(com.samsung.multiscreen.Error error) {
                    logger.entering(CLASS_NAME, "onError");
                    logger.warning("Error!! Service.getByURI" + error);
                    // A lookup error is forwarded only when a callback has been set. Otherwise it
                    // is just logged.
                    if (serviceCallback != null) {
                        serviceCallback.onError(error);
                    }
                }
            });
        }
        logger.exiting(CLASS_NAME, "setService");
    }

    /**
     * Order matters. The Service is stored first because initializeApplication reads it, and
     * channelListener is created before the Application registers it. The callback runs last, so
     * it sees the Application already created.
     */
    private void onServiceSuccess(Service s) {
        logger.entering(CLASS_NAME, "onServiceSuccess");
        service = s;
        channelListener = new ChannelListener();
        initializeApplication();
        if (serviceCallback != null) {
            serviceCallback.onSuccess(s);
        }
        logger.exiting(CLASS_NAME, "onServiceSuccess");
    }

    /**
     * Must be called before initializeMSFRemoteControl for newer models, because the token is read
     * only when the security mode is set.
     */
    public void setSecToken(String token) {
        securitytoken = token;
    }

    public String getSecuritytoken() {
        // Reads the token held by the remote control, not the securitytoken field, so
        // initializeMSFRemoteControl must have created mRemoteControl first.
        return mRemoteControl.getToken();
    }

    /**
     * Attached to the party-mode Application by initializeApplication. Its handlers only log the
     * events.
     */
    public class ChannelListener
            implements Channel.OnConnectListener, Channel.OnDisconnectListener, Channel.OnClientConnectListener, Channel.OnClientDisconnectListener, Channel.OnErrorListener, Channel.OnReadyListener {
        public void onError(com.samsung.multiscreen.Error error) {
            logger.entering(CLASS_NAME, "ChannelListener::onError" + error.getMessage());
            logger.info("ChannelListener in on error" + error.getMessage());
        }

        public void onClientDisconnect(Client client) {
            logger.entering(CLASS_NAME, "ChannelListener::onClientDisconnect" + client.toString());
            if (client.isHost()) {
                logger.info("in ChannelListener on client disconnect and client is host");
            } else {
                logger.info("in ChannelListener on client disconnect and client is not host");
            }
        }

        public void onClientConnect(Client client) {
            logger.entering(CLASS_NAME, "ChannelListener::onClientConnect");
        }

        public void onDisconnect(Client client) {
            logger.entering(CLASS_NAME, "ChannelListener::onDisconnect");
        }

        public void onConnect(Client client) {
            logger.entering(CLASS_NAME, "ChannelListener::onConnect");
        }

        public void onReady() {
            logger.entering(CLASS_NAME, "ChannelListener::onReady");
        }
    }

    /**
     * Asynchronous probe of the TV's device description. On every callback path, onResponse or
     * onFailure, it counts the latch down exactly once, which is what releases
     * initializeMSFRemoteControl.
     */
    private void checkIfTVIsEdenCompatible(TVINFO tvinfo, final CountDownLatch latch) {
        logger.entering(CLASS_NAME, "checkIfTVIsEdenCompatible");
        String baseURL;
        // The base URL holds only scheme, IP from tvinfo and port. The request path comes from
        // RestService.getSmartHubFlag.
        if (tvinfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal()) {
            baseURL = HTTPS_PROTOCOL_NAME_LOWERCASE + "://" + tvinfo.m_szIP + ":" + HTTPS_PORT_NUMBER;
        } else {
            baseURL = PROTOCOL_NAME_LOWERCASE + "://" + tvinfo.m_szIP + ":" + PORT_NUMBER;
        }
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseURL).addConverterFactory(GsonConverterFactory.create()).build();
        RestService service = retrofit.create(RestService.class);
        Call<DeviceDescriptionResponse> callS = service.getSmartHubFlag();
        callS.enqueue(new Callback<DeviceDescriptionResponse>() {
            @Override
            public void onResponse(Call<DeviceDescriptionResponse> call, Response<DeviceDescriptionResponse> response) {
                logger.entering(Callback.class.getSimpleName() + "<DeviceDescriptionResponse>", "onResponse");
                // When the response, its body or its device part is missing, nothing is changed,
                // so the values keep what resetEdenData set, and the latch is still released
                // below.
                if (response != null && response.body() != null && response.body().getDevice() != null) {
                    mSmartHubAgreement = response.body().getDevice().getSmartHubAgreement();
                    // The Eden flag is parsed only when the agreement string equals "true",
                    // ignoring case. Otherwise the Eden flag is set to false.
                    if (TRUE.equalsIgnoreCase(mSmartHubAgreement)) {
                        String isSupportResponseString = response.body().getIsSupport();
                        try {
                            // getIsSupport returns a JSON text. Any parse failure or a missing
                            // "EDEN_available" key lands in the catch below and sets the flag to
                            // false.
                            JSONObject jsonObject = new JSONObject(isSupportResponseString);
                            String edenAvailable = jsonObject.getString("EDEN_available");
                            if (edenAvailable.equalsIgnoreCase("true")) {
                                logger.fine("isTVEdenEnabled = true");
                                isTVEdenEnabled = true;
                            } else {
                                logger.fine("isTVEdenEnabled = false");
                                isTVEdenEnabled = false;
                            }
                        } catch (Exception e) {
                            isTVEdenEnabled = false;
                            logger.fine("isTVEdenEnabled = false");
                            logger.warning("JSON Exception: " + e.getLocalizedMessage());
                        }
                    } else {
                        logger.fine("isTVEdenEnabled = false");
                        isTVEdenEnabled = false;
                    }
                }
                // Counted down on every onResponse path, whether or not the body was usable.
                latch.countDown();
                logger.exiting(Callback.class.getSimpleName() + "<DeviceDescriptionResponse>", "onResponse");
            }

            @Override
            public void onFailure(Call<DeviceDescriptionResponse> call, Throwable t) {
                logger.entering(Callback.class.getSimpleName() + "<DeviceDescriptionResponse>", "onFailure");
                logger.warning("On Failure: TV didn\'t respond to the IP address");
                logger.warning("On Failure: " + t.getLocalizedMessage());
                // A request failure, such as the TV not answering at that IP, counts as not Eden
                // enabled.
                isTVEdenEnabled = false;
                latch.countDown();
                logger.exiting(Callback.class.getSimpleName() + "<DeviceDescriptionResponse>", "onFailure");
            }
        });

        logger.exiting(CLASS_NAME, "checkIfTVIsEdenCompatible");
    }

    /**
     * Creates the remote control service instance
     *
     * @return true if the remote control was created and its connection was started
     */
    public boolean initializeMSFRemoteControl(Result<Client> mListcallback, RemoteControl.OnRemoteControlListener mRemoteControlListener, TVINFO tvinfo) {
        logger.entering(CLASS_NAME, "initializeMSFRemoteControl");
        boolean bSetToTV = false;
        // A fresh remote control starts its attempt count at 0, so the first connectMSFRemote runs
        // with no delay.
        iRemoteContentCallCount = 0;
        // The previous remote control reference is dropped here without a disconnect call.
        mRemoteControl = null;
        if (service != null) {
            mRemoteControl = this.service.createRemoteControl();

            if (mRemoteControl == null) {
                logger.warning("remote control feature is not supported");
                // Reports failure to the caller with a null error. The method then returns false.
                mListcallback.onError(null);
            } else {
                this.remoteControlChannelListener = new RemoteControlChannelListener();

                if (this.remoteControlChannelListener != null) {
                    mRemoteControl.setOnConnectListener(this.remoteControlChannelListener);
                    mRemoteControl.setOnDisconnectListener(this.remoteControlChannelListener);
                    mRemoteControl.setOnClientConnectListener(this.remoteControlChannelListener);
                    mRemoteControl.setOnClientDisconnectListener(this.remoteControlChannelListener);
                    mRemoteControl.setOnReadyListener(this.remoteControlChannelListener);
                    mRemoteControl.setOnErrorListener(this.remoteControlChannelListener);
                }

                // Security mode depends on the model year. 2017 ORSAY and newer use secure mode
                // with securitytoken. The two 2016 kinds use secure mode with an empty token only
                // if the Eden probe says so. Any other year leaves the mode as the Service created
                // it.
                if (tvinfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal()) {
                    mRemoteControl.setSecurityMode(true, securitytoken);
                } else if (tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal() ||
                        tvinfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal()) {
                    // A count of 1 makes this thread wait until the probe's callback has run once.
                    final CountDownLatch latch = new CountDownLatch(1);
                    try {
                        resetEdenData();
                        checkIfTVIsEdenCompatible(tvinfo, latch);
                    } catch (Exception e) {
                        // If setting up the request throws, the latch is released here, so the
                        // await below does not wait for a callback that will never come.
                        latch.countDown();
                        logger.warning("Exception in checkIfTVIsEdenCompatible");
                        e.printStackTrace();
                    }
                    try {
                        logger.fine("Before latch.await()");
                        // Waits without a timeout until onResponse or onFailure counts down.
                        latch.await();
                        logger.fine("After latch.await()");
                    } catch (InterruptedException e) {
                        logger.warning("InterruptedException in latch.await");
                        e.printStackTrace();
                    }
                    if (isTVEdenEnabled) {
                        mRemoteControl.setSecurityMode(true, "");
                    } else {
                        mRemoteControl.setSecurityMode(false, "");
                    }
                }
                mRemoteControl.setDebug(true);
                // The caller's listener is attached before connectMSFRemote schedules the connect.
                mRemoteControl.setOnRemoteControlListener(mRemoteControlListener);
                logger.fine("mRemoteControl isSecurityMode: " + mRemoteControl.isSecurityMode());
                connectMSFRemote(mListcallback);
                // True means a connect attempt has been scheduled, not that the TV has connected.
                // The outcome arrives through mListcallback.
                bSetToTV = true;
            }
        }
        logger.exiting(CLASS_NAME, "initializeMSFRemoteControl");
        return bSetToTV;
    }

    /*
    * Initiates the remote control connection to the TV on a scheduled executor.
    * The first attempt starts at once, later attempts after a 10 second delay;
    * after NUMBER_OF_CONNECT_ATTEMPTS attempts the service is reset.
    * @param callback
    */
    public void connectMSFRemote(final Result<Client> callback) {
        logger.entering(CLASS_NAME, "connectMSFRemote");
        // With the count at 0, the attempt is scheduled at 0 ms and the count becomes 1. Counts 1
        // through 4 each schedule at 10000 ms. A call made when the count is 5 schedules nothing
        // and resets the Service.
        if (iRemoteContentCallCount < NUMBER_OF_CONNECT_ATTEMPTS) {
            // Each attempt gets its own single-thread scheduler.
            ScheduledExecutorService msfRemoteControlScheduler = Executors.newSingleThreadScheduledExecutor();
            msfRemoteControlScheduler.schedule(new Runnable() {
                public void run() {

                    HashMap<String, String> mAttributes = new HashMap<String, String>();
                    // The device name is Base64 encoded. Base64.DEFAULT wraps lines and ends with
                    // a newline, and removing "\n" keeps the "name" attribute on one line.
                    mAttributes.put("name", Base64.encodeToString(
                            TwonkyUtil.getDeviceName(false).getBytes(), Base64.DEFAULT).replaceAll("\n", ""));
                    // The timeout is read when the task runs, not when it is scheduled.
                    mRemoteControl.setConnectionTimeout(mConnectionTimeout);
                    mRemoteControl.connect(mAttributes, callback);
                }
            }, (iRemoteContentCallCount == 0) ? FIRST_DELAY_REMOTE_CONNECT
                    : DELAY_REMOTE_CONNECT, TimeUnit.MILLISECONDS);
            // With Java's standard scheduled executor, shutdown still lets an already scheduled
            // delayed task run. The thread then ends after that single task.
            msfRemoteControlScheduler.shutdown();
            // The count goes up when the attempt is scheduled, not when it completes.
            iRemoteContentCallCount++;
        } else {
            // Only the Service is dropped here. mRemoteControl and the attempt count stay as they
            // are.
            resetService();
            logger.warning("iRemoteContentCallCount attempts exceeded " + iRemoteContentCallCount);
        }
        logger.exiting(CLASS_NAME, "connectMSFRemote");
    }

    /**
     * Set on the remote control by initializeMSFRemoteControl. Error, disconnect, connect and
     * ready events are forwarded to mRemoteChannelListener, while client connect and disconnect
     * are only logged.
     */
    public class RemoteControlChannelListener implements Channel.OnConnectListener, Channel.OnDisconnectListener, Channel.OnClientConnectListener, Channel.OnClientDisconnectListener, Channel.OnErrorListener, Channel.OnReadyListener {
        @Override
        public void onError(com.samsung.multiscreen.Error error) {
            logger.entering(RemoteControlChannelListener.class.getSimpleName(), "onError" + error.getMessage());
            logger.warning("RemoteControlChannelListener::onError" + error.getMessage());
            // The listener field is read when the event arrives, so a listener set after
            // initialization still receives later events.
            if (mRemoteChannelListener != null) {
                mRemoteChannelListener.onError(error);
            } else {
                logger.warning("mRemoteChannelListener is null");
            }
            logger.exiting(RemoteControlChannelListener.class.getSimpleName(), "onError");
        }

        @Override
        public void onClientDisconnect(Client client) {
            logger.entering(RemoteControlChannelListener.class.getSimpleName(), "onClientDisconnect" + client.toString());
            if (client.isHost()) {
                logger.warning("Client is host");
            } else {
                logger.warning("Client is not host");
            }
            logger.exiting(RemoteControlChannelListener.class.getSimpleName(), "onClientDisconnect");
        }

        @Override
        public void onClientConnect(Client client) {
            logger.entering(RemoteControlChannelListener.class.getSimpleName(), "onClientConnect");
            logger.exiting(RemoteControlChannelListener.class.getSimpleName(), "onClientConnect");
        }

        @Override
        public void onDisconnect(Client client) {
            logger.entering(RemoteControlChannelListener.class.getSimpleName(), "onDisconnect");
            logger.warning("RemoteControlChannelListener onDisconnect");
            if (mRemoteChannelListener != null) {
                mRemoteChannelListener.onDisconnect(client);
            } else {
                logger.warning("mRemoteChannelListener is null");
            }
            logger.exiting(RemoteControlChannelListener.class.getSimpleName(), "onDisconnect");
        }

        @Override
        public void onConnect(Client client) {
            logger.entering(RemoteControlChannelListener.class.getSimpleName(), "onConnect");
            if (mRemoteChannelListener != null) {
                mRemoteChannelListener.onConnect(client);
            } else {
                logger.warning("mRemoteChannelListener is null");
            }
            logger.exiting(RemoteControlChannelListener.class.getSimpleName(), "onConnect");
        }

        @Override
        public void onReady() {
            logger.entering(RemoteControlChannelListener.class.getSimpleName(), "onReady");
            if (mRemoteChannelListener != null) {
                mRemoteChannelListener.onReady();
            } else {
                logger.warning("mRemoteChannelListener is null");
            }
            logger.exiting(RemoteControlChannelListener.class.getSimpleName(), "onReady");
        }
    }

    /**
     * Each call creates a new Application for APP_ID and CHANNEL_ID on the stored Service and
     * registers channelListener, which onServiceSuccess creates just before calling this.
     */
    public void initializeApplication() {
        if (service != null) {
            application = service.createApplication(APP_ID, CHANNEL_ID);

            // Answers every "checkConnect" message by publishing {"devicename": name} on the same
            // event.
            application.addOnMessageListener(CHECK_CONNECT, new Channel.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    deviceName = SmartViewShare.getInstance().getDeviceName();
                    logger.info("Message Received " + message.getEvent());
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(DEVICE_NAME, deviceName);
                        // The null check covers the case where disconnectApplication has cleared
                        // the field before a message arrives.
                        if (application != null) {
                            logger.info("onMessage Send Event: checkConnect " + DEVICE_NAME + " " + deviceName);
                            application.publish(CHECK_CONNECT, jsonObject.toString());
                        }
                    } catch (JSONException je) {
                        logger.info(": onMessage JSONException " + je);
                    } catch (Exception e) {
                        logger.info(": onMessage Exception " + e);
                    }
                }
            });

            application.setOnConnectListener(channelListener);
            application.setOnDisconnectListener(channelListener);
            application.setOnClientConnectListener(channelListener);
            application.setOnClientDisconnectListener(channelListener);
            application.setOnReadyListener(channelListener);
            application.setOnErrorListener(channelListener);
        }
    }

    /**
     * Re-sets the boolean value
     */
    public void setExtraButtonSupport(boolean isExtraButtonSupport) {
        // Logs the value held before the assignment, not the new one.
        logger.entering(CLASS_NAME, "setExtraButtonSupport isExtraButtonSupport: " + this.isExtraButtonSupport);
        this.isExtraButtonSupport = isExtraButtonSupport;
        logger.exiting(CLASS_NAME, "setExtraButtonSupport");
    }

    /**
     * Returns the calculated boolean value
     */
    public boolean getExtraButtonSupport() {
        logger.entering(CLASS_NAME, "getExtraButtonSupport isExtraButtonSupport: " + isExtraButtonSupport);
        return isExtraButtonSupport;
    }

    /**
     * Checks whether the TV supports the extra remote buttons by querying
     * the known application ids one after another; the result is reported to the listener
     *
     * @param context
     * @param mListener
     */
    public void checkExtraButtonSupport(Context context, final IExtraButtonSupport mListener) {
        // The flag is cleared before a new check, so the listener reports false until some probe
        // gets a 200.
        isExtraButtonSupport = false;
        // Each check gets a new handler with its own thread pool, and
        // cancelCheckExtraButtonSupport stops the one stored here.
        checkExtraButtonRequestHandler = new CheckExtraButtonRequestHandler();
        checkExtraButtonRequestHandler.checkExtraButtonTaskExecute(context, mListener);
    }

    /**
     * Cancel the calculation
     */
    public void cancelCheckExtraButtonSupport() {
        if (checkExtraButtonRequestHandler != null) {
            checkExtraButtonRequestHandler.cancelExtraButtonRequest();
        }
        // The handler is dropped even when none existed, so a second cancel does nothing.
        checkExtraButtonRequestHandler = null;
    }

    /**
     * Disconnects the party mode application channel if it is connected
     */
    public void disconnectApplication() {
        // The Application is disconnected and cleared only while it is connected. An Application
        // that is not connected stays stored.
        if ((application != null) && (application.isConnected())) {
            application.disconnect();
            application = null;
        }
    }

    /**
     * Class to perform the extra button check in background
     * i) Find whether remote extra button is supported
     * ii) Checks for different APP ID
     * iii) Submits and executes the task
     */
    private class CheckExtraButtonRequestHandler {
        /**
         * Size of the pool that runs the probe requests, and the wait in seconds for each
         * response.
         */
        private static final int CHECK_REMOTE_EXTRA_SUPPORT_NUMBER_OF_THREADS = 2;
        private static final int RESPONSE_WAIT_TIME = 5;

        private final Logger logger = Logger.getLogger(CheckExtraButtonRequestHandler.class.getName());

        /**
         * Advanced inside executeRemoteExtraButtonSupport, on a pool thread, each time a request
         * URL is built.
         */
        private int extraKeyCheckAppIdIndex;
        private Context context;
        private Future<HttpResponse> remoteExtraButtonTask = null;
        private final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
        private IExtraButtonSupport mExtraButtonSupport;

        /**
         * Created with the handler. It is shut down when the check ends, when the ids run out, or
         * on cancel.
         */
        ScheduledExecutorService remoteExtraButton = Executors.newScheduledThreadPool(CHECK_REMOTE_EXTRA_SUPPORT_NUMBER_OF_THREADS);

        private HttpResponse executeRemoteExtraButtonSupport() throws IOException {
            logger.entering(CLASS_NAME, "executeRemoteExtraButtonSupport");
            String requestUrl = getServiceUri() + "applications/"
                    + EXTRA_KEY_SERVICE_APP_ID[extraKeyCheckAppIdIndex++];
            logger.config("executeRemoteExtraButtonSupport requestUrl " + requestUrl);

            HttpClient httpClient;
            httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion(PROTOCOL_NAME, PROTOCOL_MAJOR_VERSION, PROTOCOL_MINOR_VERSION));

            HttpGet httpGet = new HttpGet(requestUrl);
            httpGet.addHeader(HEADER_SLDEVICE_ID_NAME, HEADER_SLDEVICE_ID_VALUE);
            httpGet.addHeader(HEADER_USER_AGENT_NAME, HEADER_USER_AGENT_VALUE);

            logger.info("HTTPResponse executeRemoteExtraButtonSupport execute Request");
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                // The body is held in memory so the client's connections can be shut down here.
                if (httpResponse.getEntity() != null) {
                    httpResponse.setEntity(new BufferedHttpEntity(httpResponse.getEntity()));
                }
                return httpResponse;
            } catch (Exception e) {
                // A failure is passed on to the Future, so get reports it to
                // checkRemoteExtraButtonTask. The finally block still runs first.
                throw e;
            } finally {
                // The connection manager is shut down after every request, successful or not,
                // because each request builds its own client.
                httpClient.getConnectionManager().shutdown();
            }
        }

        /**
         * Runs the next probe on a new thread, since checkRemoteExtraButtonTask blocks for up to
         * RESPONSE_WAIT_TIME seconds and this is called from inside its finally block.
         */
        private void checkRemoteExtraButtonTaskWithNextAppId() {
            logger.entering(CLASS_NAME, "checkRemoteExtraButtonTaskWithNextAppId");
            /* Run the check for the next app id on a new thread */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Another id remains while the index is at most 3. After all four requests the
                    // index is 4, so the pool is shut down instead.
                    if (extraKeyCheckAppIdIndex <= EXTRA_KEY_SERVICE_APP_ID.length - 1) {
                        checkRemoteExtraButtonTask(RESPONSE_WAIT_TIME);
                    } else {
                        remoteExtraButton.shutdown();
                    }
                }
            }).start();
            logger.exiting(CLASS_NAME, "checkRemoteExtraButtonTaskWithNextAppId");
        }

        /**
         * Blocks the calling thread for up to responseWaitTime seconds. It then reports the
         * current flag and either moves on to the next id or shuts the pool.
         */
        private void checkRemoteExtraButtonTask(int responseWaitTime) {
            logger.entering(CLASS_NAME, "checkRemoteExtraButtonTask with timeout " + responseWaitTime);
            /* Submit the request for the current app id */
            remoteExtraButtonTask = remoteExtraButton
                    .submit(new Callable<HttpResponse>() {
                        @Override
                        public HttpResponse call() throws Exception {
                            return executeRemoteExtraButtonSupport();
                        }

                    });

            boolean isExceptionThrown = false;
            // 0 until a status code has been received
            int responseStatusCode = 0;
            try {
                // A failure inside the request reaches this point wrapped by the Future, and it is
                // handled by the general Exception catch below.
                HttpResponse httpResponse = remoteExtraButtonTask.get(responseWaitTime,
                        TIME_UNIT);

                responseStatusCode = httpResponse.getStatusLine().getStatusCode();
                logger.info("extra button task status code " + responseStatusCode);
                // A 200 sets the support flag and leaves isExceptionThrown false, so no further id
                // is tried. A 404 has no break and falls into the 500 branch, so the body is
                // consumed in both cases. Any other code moves on to the next id without consuming
                // the body.
                switch (responseStatusCode) {
                    case HttpStatus.SC_OK:
                        isExtraButtonSupport = true;
                        logger.info("HTTPResponse is SC_OK");
                        httpResponse.getEntity().consumeContent();
                        break;
                    case HttpStatus.SC_NOT_FOUND:
                        isExceptionThrown = true;
                        logger.warning("HTTPResponse is SC_NOT_FOUND");
                    case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                        isExceptionThrown = true;
                        logger.warning("HTTPResponse is SC_INTERNAL_SERVER_ERROR");
                        httpResponse.getEntity().consumeContent();
                        break;
                    default:
                        isExceptionThrown = true;
                        break;
                }
            } catch (HttpHostConnectException connectException) {
                // responseStatusCode is still 0 whenever get throws, so this comparison, and the
                // matching ones below, yield true and the next id is tried.
                isExceptionThrown = responseStatusCode != HttpStatus.SC_OK;
                logger.logp(Level.WARNING, CLASS_NAME, "checkRemoteExtraButtonTask "
                        , connectException.getMessage(), connectException);
            } catch (InterruptedException interruptedException) {
                // An interrupt or a cancellation leaves isExceptionThrown false, so the finally
                // block shuts the pool and no further id is tried.
                logger.logp(Level.WARNING, CLASS_NAME, "checkRemoteExtraButtonTask "
                        , interruptedException.getMessage(), interruptedException);
            } catch (CancellationException cancelException) {
                logger.logp(Level.WARNING, CLASS_NAME, "checkRemoteExtraButtonTask "
                        , "CancellationException");
            } catch (TimeoutException timeOutException) {
                isExceptionThrown = responseStatusCode != HttpStatus.SC_OK;
                // Cancelling with interruption stops the request that is still waiting on the pool
                // thread.
                remoteExtraButtonTask.cancel(true);
                logger.logp(Level.WARNING, CLASS_NAME, "checkRemoteExtraButtonTask "
                        , timeOutException.getMessage(), timeOutException);
            } catch (Exception exp) {
                remoteExtraButtonTask.cancel(true);
                logger.logp(Level.WARNING, CLASS_NAME, "checkRemoteExtraButtonTask "
                        , exp.getMessage(), exp);
                isExceptionThrown = responseStatusCode != HttpStatus.SC_OK;
            } finally {
                logger.config("checkRemoteExtraButtonTask isExtraButtonSupport "
                        + isExtraButtonSupport);

                // The listener is called after every attempt, including failed ones. For example,
                // if the first id answers 404, false is reported and the check continues with the
                // next id.
                mExtraButtonSupport.extraButtonSupport(isExtraButtonSupport);
                if (isExceptionThrown) {
                    // Calling method to check with next APPID
                    checkRemoteExtraButtonTaskWithNextAppId();
                } else {
                    remoteExtraButton.shutdown();
                }
            }
        }

        /**
         * Entry point. It starts at the first id and runs that first probe on the caller's thread,
         * which can block for up to 5 seconds.
         */
        public void checkExtraButtonTaskExecute(Context context,
                                                IExtraButtonSupport mListener) {
            this.context = context;
            this.mExtraButtonSupport = mListener;
            extraKeyCheckAppIdIndex = 0;
            checkRemoteExtraButtonTask(RESPONSE_WAIT_TIME);
        }

        public void cancelExtraButtonRequest() {
            // Shutdown stops new submissions, and cancel interrupts the request currently in
            // progress.
            remoteExtraButton.shutdown();
            if (remoteExtraButtonTask != null) {
                remoteExtraButtonTask.cancel(true);
            }
        }
    }

    /**
     * Sets the listener notified of remote control channel events
     *
     * @param mRemoteControlListener
     */
    public void setRemoteControlChannelListener(IRemoteChannelListener mRemoteControlListener) {
        this.mRemoteChannelListener = mRemoteControlListener;
    }

    public void sendVoice(byte[] recordData) {
        // Needs mRemoteControl to be non-null, so initializeMSFRemoteControl must have succeeded
        // first.
        mRemoteControl.sendVoice(recordData);
    }

    public boolean isVoiceSupported() {
        // Reports false while no remote control exists.
        boolean isSupported = false;
        if (mRemoteControl != null) {
            isSupported = mRemoteControl.isVoiceSupported();
        }
        return isSupported;
    }

    public String getSmartHubAgreement() {
        return mSmartHubAgreement;
    }

    public boolean isTVEdenEnabled() {
        return isTVEdenEnabled;
    }

    public void setConnectionTimeout(int connTimeout) {
        // Takes effect for connect attempts that run after this call.
        this.mConnectionTimeout = connTimeout;
    }

}
