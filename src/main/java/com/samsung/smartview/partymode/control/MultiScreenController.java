/*
 * Keeps one shared controller that links the phone to a TV's multiscreen service, its party-mode
 * TV application and its remote control. setServiceUri stores the TV host, builds the REST base
 * URI and registers search listeners that clear the connection state when that service is lost.
 * setService then resolves the Service, and onServiceSuccess creates the channel application that
 * connectToTVPartyWidget, sendList and sendDeviceInfo use; initializeMSFRemoteControl separately
 * opens a remote-control channel with a limited number of delayed connect attempts. Two inner
 * handlers poll REST endpoints on their own thread pools to learn whether party mode and extra
 * buttons are supported, and write the answers into volatile flags and shared preferences.
 */
package com.samsung.smartview.partymode.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.samsung.multiscreen.Application;
import com.samsung.multiscreen.ApplicationInfo;
import com.samsung.multiscreen.Channel;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Message;
import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Search;
import com.samsung.multiscreen.Service;
import com.samsung.smartview.partymode.list.PartyModeListManager;
import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;
import com.samsung.smartview.service.common.AppEvent;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.service.twonky.TwonkyUtil;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiScreenController {

	public static final String PM_DELIMITER_FOR_SAVING_POSITION = "$*?";
	/**
	 * Used both as the channel application id and in the REST path "applications/" + APP_ID, so
	 * the status GET, the foreground POST and the channel all address the same TV application.
	 */
	private static final String APP_ID = "org.volt.mycontents";
	private static final String CHANNEL_ID = "PartyMode";
	private static final String CHECK_CONNECT = "checkConnect";
	/**
	 * Port for the plain-HTTP base URIs built by setServiceUri and getTVURI; HTTPS_PORT_NUMBER is
	 * the matching port for getHttpsTVURI.
	 */
	private static final String PORT_NUMBER = "8001";
	private static final String HTTPS_PORT_NUMBER = "8002";
	private static final String PROTOCOL_NAME = "HTTP";
	private static final String PROTOCOL_NAME_LOWERCASE = "http";
	private static final String HTTPS_PROTOCOL_NAME_LOWERCASE = "https";
	/**
	 * Fixed header pairs added to every GET built by executeWidgetStatusRequest and
	 * executeRemoteExtraButtonSupport.
	 */
	private static final String HEADER_SLDEVICE_ID_NAME = "SLDeviceID";
	private static final String HEADER_SLDEVICE_ID_VALUE = "12345";
	private static final String HEADER_USER_AGENT_NAME = "User-Agent";
	private static final String HEADER_USER_AGENT_VALUE = "Android-Phone";
	/**
	 * Compile-time answer returned by isVoiceSupported; sendVoice does not consult it.
	 */
	private static final boolean SUPPORT_VOICE = false;
	private static final int PARTY_MODE_CONNECT_TIMEOUT = 5000;
	/**
	 * Application ids probed in array order by CheckExtraButtonRequestHandler; the first one
	 * answering HTTP 200 marks extra buttons as supported, so one check sends at most four
	 * requests.
	 */
	private static final String[] EXTRA_KEY_SERVICE_APP_ID = { "ExtraService", "3201411000404", "3201506003502", "3201503001633" };

	/**
	 * Milliseconds, passed to RemoteControl.setConnectionTimeout.
	 */
	private static final int REMOTE_CONNECTION_TIMEOUT = 15000;

	private static final int PROTOCOL_MAJOR_VERSION = 1;
	private static final int PROTOCOL_MINOR_VERSION = 1;
	private static final int FIRST_CHECK_PARTY_MODE_SUPPORT_TIMEOUT = 5;

	/**
	 * Caps how many connect attempts connectMSFRemote schedules since the counter was last reset;
	 * the two delays below are in milliseconds.
	 */
	private static final int NUMBER_OF_CONNECT_ATTEMPTS = 5;
	private static final int DELAY_REMOTE_CONNECT = 10000;
	private static final int FIRST_DELAY_REMOTE_CONNECT = 0;
	/**
	 * Not read anywhere in this class.
	 */
	private static final int DELAY_CALL_TO_SETSERVICE = 5000;

	private static final String CLASS_NAME = MultiScreenController.class.getSimpleName();
	private static final Logger logger = Logger.getLogger(MultiScreenController.class.getSimpleName());

	/**
	 * JSON keys and event names for messages published on the application channel.
	 */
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

	/**
	 * Created lazily by getInstance; every caller shares this one object and its connection state.
	 */
	private static MultiScreenController instance;

	private Application application;

	/**
	 * True from connectToTVPartyWidget until the connect result or a ChannelListener ready or
	 * error event arrives.
	 */
	private boolean connectingApp = false;
	private boolean isSendToTvButtonClicked = false;
	private boolean backPressActionPerformed = false;
	/**
	 * Volatile because CheckPartyModeRequestHandler writes it from pool threads while UI code
	 * reads it.
	 */
	private volatile boolean partyModeSupport = false;
	private final String PARTYMODE_ENABLE = "partymode_enable";
	private final String RUNNING = "running";
	private final String FALSE = "false";
	private final String TRUE = "true";
	private String deviceName;
	private boolean isPlayerStarted = false;
	/**
	 * Static, yet read and written only through instance methods.
	 */
	private static boolean isListModified = false;
	private volatile boolean isExtraButtonSupport = false;
	/**
	 * Number of remote connect attempts scheduled so far; reset to 0 by initializeMSFRemoteControl
	 * and when the matching service is lost.
	 */
	private int iRemoteContentCallCount = 0;
	/**
	 * Captured by setServiceUri and used for the service-lost and remote-disconnect broadcasts, so
	 * those paths need setServiceUri to have run first.
	 */
	private Context applicationContext;

	private ChannelListener channelListener;
	private RemoteControlChannelListener remoteControlChannelListener;
	private PartyModeSupportRequestCallback partyModeSupportRequestCallback;
	private CheckPartyModeRequestHandler checkPartyModeRequestHandler;
	private CheckExtraButtonRequestHandler checkExtraButtonRequestHandler;

	/**
	 * Raw host given to setServiceUri; getTVURI and getHttpsTVURI build their URIs from it.
	 */
	private String mTVIPAddress;

	/**
	 * Holds the callback last given to initializeMSFRemoteControl; the scheduled connect itself
	 * uses the callback passed to connectMSFRemote.
	 */
	public Result<Client> mRemoteCallBack;

	private PartyModeListManager partyModeListManager;

	/**
	 * Resolved by setService; initializeApplication, initializeMSFRemoteControl and
	 * connectToTVPartyWidget do nothing useful while it is null.
	 */
	private Service service;
	private Result<Service> serviceCallback;
	private String serviceUri;
	/**
	 * Receives launch results through ChannelListener events rather than through the connect
	 * Result.
	 */
	private PartyModeLaunchRequestCallback pmLaunchRequestCallback;
	private RemoteControl mRemoteControl;

	private MultiScreenController() {
		partyModeListManager = new PartyModeListManager();
		service = null;
		serviceUri = null;
		mRemoteControl = null;
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static MultiScreenController getInstance() {
		if (instance == null) {
			instance = new MultiScreenController();
		}
		return instance;
	}

	public RemoteControl getRemoteControl() {
		return mRemoteControl;
	}

	/**
	 * Sets the device name to identify which device has connected to party mode
	 * 
	 * @param devicename
	 */
	public void setDeviceName(String devicename) {
		logger.entering("MultiScreenController", "setDeviceName devicename: " + devicename);
		deviceName = devicename;
	}

	public PartyModeListManager getPartyModeListManager() {
		return partyModeListManager;
	}

	/**
	 * Returns the base URl of the Multiscreen Service to which the app has
	 * connected and formatted as follows
	 * <code>http://&lt/IP&gt/:&lt/PORT&gt/api/v2/".
	 * 
	 * @return the service uri
	 */
	public String getServiceUri() {
		logger.entering(CLASS_NAME, "getServiceUri serviceUri " + serviceUri);
		logger.exiting(CLASS_NAME, "getServiceUri");
		return serviceUri;
	}

	/**
	 * Returns the HTTPS BaseUrl
	 * 
	 * @return the HTTPS BaseUrl
	 */
	public String getHttpsTVURI() {
		return HTTPS_PROTOCOL_NAME_LOWERCASE + "://" + mTVIPAddress + ":" + HTTPS_PORT_NUMBER;
	}

	/**
	 * @return The HTTP TV URI
	 */
	public String getTVURI() {
		return PROTOCOL_NAME_LOWERCASE + "://" + mTVIPAddress + ":" + PORT_NUMBER;
	}

	/**
	 * Sets the base URl of the Multiscreen Service to which the app has
	 * connected and formatted as follows
	 * <code>http://&lt/IP&gt/:&lt/PORT&gt/api/v2/".
	 * 
	 * @param url
	 *            The IP address of the TV.
	 * @param context
	 */
	public void setServiceUri(String url, Context context) {
		// Stored before the listeners are registered, because the service-lost listener broadcasts
		// through this context.
		this.applicationContext = context;
		this.mTVIPAddress = url;
		serviceUri = PROTOCOL_NAME_LOWERCASE + "://" + url + ":" + PORT_NUMBER + "/api/v2/";
		// Each call registers listeners on a fresh Search object.
		registerServiceListeners(context);
	}

	/**
	 * Only the lost listener changes state; the found and stop listeners just log.
	 */
	public void registerServiceListeners(final Context context) {
		final Search search = Service.search(context);
		search.setOnServiceLostListener(new Search.OnServiceLostListener() {
			public void onLost(Service serviceLost) {
				logger.entering("Search.OnServiceFoundListener", "onLost Service lost for "
						+ serviceLost.toString());
				Uri uri = serviceLost.getUri();
				logger.warning("Lost Service uri: " + uri.toString() + " getServiceUri() " + getServiceUri());
				// Plain string equality, so a lost service whose URI differs from serviceUri in
				// any character, trailing slash included, leaves all state in place.
				if (uri.toString().equals(getServiceUri())) {
					// Resetting the counter lets a later initializeMSFRemoteControl start with a
					// full set of attempts; the remote is disconnected before its reference is
					// dropped.
					iRemoteContentCallCount = 0;
					if (mRemoteControl != null) {
						mRemoteControl.disconnect();
					}

					mRemoteControl = null;
					service = null;
					serviceUri = null;
					// Other components learn about the loss only through this MSF_SERVICE_LOST
					// broadcast.
					Intent intent = new Intent(AppEvent.MSF_SERVICE_LOST.getFullName());
					applicationContext.sendBroadcast(intent);
				}
				logger.exiting("Search.OnServiceFoundListener", "onLost");
			}

		});

		search.setOnServiceFoundListener(new Search.OnServiceFoundListener() {
			public void onFound(Service serviceFound) {
				logger.entering("Search.OnServiceFoundListener", "onFound Service Found for "
						+ serviceFound.toString());
				logger.exiting("Search.OnServiceFoundListener", "onFound");
			}

		});

		search.setOnStopListener(new Search.OnStopListener() {
			public void onStop() {
				logger.entering(CLASS_NAME, "onStop");
				logger.exiting(CLASS_NAME, "onStop");
			}

		});
	}

	/**
	 * Must be set before setService to be told whether the service lookup succeeded or failed.
	 */
	public void setServiceCallback(Result<Service> callback) {
		logger.entering(CLASS_NAME, "setServiceCallback");
		this.serviceCallback = callback;
		logger.exiting(CLASS_NAME, "setServiceCallback");
	}

	/**
	 * Sets the Party Mode Service to null
	 */
	public void resetService() {
		// Clears only service; serviceUri stays, so setService can resolve the service again
		// later.
		service = null;
	}

	/**
	 * Returns the Service associated with party mode
	 * 
	 * @return the service
	 */
	public Service getService() {
		return service;
	}

	/**
	 * Fetches the service via the service uri, if one is set
	 */
	public void setService() {
		logger.entering(CLASS_NAME, "setService");
		// Without a serviceUri, either never set or cleared by a lost service, nothing is
		// requested and serviceCallback is never called.
		if (serviceUri != null) {
			// The local copy shadows the field but holds the same value.
			String serviceUri = getServiceUri();
			Uri uri = Uri.parse(serviceUri);
			Service.getByURI(uri, new Result<Service>() {

				@Override
				public void onError(com.samsung.multiscreen.Error error) {

					logger.entering(CLASS_NAME, "onError");
					// On failure service is left unchanged; only the callback, if one is set,
					// hears about it.
					logger.warning("Error!! Service.getByURI" + error);
					if (serviceCallback != null) {
						serviceCallback.onError(error);
					}
				}

				@Override
				public void onSuccess(Service ser) {
					logger.entering(CLASS_NAME, "onSuccess");
					onServiceSuccess(ser);
				}
			});

		}
		logger.exiting(CLASS_NAME, "setService");
	}

	/**
	 * Order matters: service and a fresh ChannelListener must exist before initializeApplication,
	 * which reads both, and the caller's callback runs last so it sees a ready application.
	 */
	private void onServiceSuccess(Service ser) {
		logger.entering(CLASS_NAME, "onServiceSuccess");
		service = ser;
		channelListener = new ChannelListener();
		initializeApplication();
		if (serviceCallback != null) {
			serviceCallback.onSuccess(ser);
		}
		logger.exiting(CLASS_NAME, "onServiceSuccess");
	}

	/**
	 * Sets whether send to tv icon is clicked or not
	 * 
	 * @param isSendToTvButtonClicked
	 */
	public void setSendToTvClicked(boolean isSendToTvButtonClicked) {
		this.isSendToTvButtonClicked = isSendToTvButtonClicked;
	}

	/**
	 * Returns whether send to tv icon is clicked or not
	 */
	public boolean isSendToTvClicked() {
		return isSendToTvButtonClicked;
	}

	public void setPartymodePlayerStarted(boolean isPlayerStarted) {
		this.isPlayerStarted = isPlayerStarted;
	}

	public boolean isPlayerStarted() {
		return isPlayerStarted;
	}

	public void setListModified(boolean isListModified) {
		MultiScreenController.isListModified = isListModified;
	}

	public boolean isListModified() {
		return isListModified;
	}

	public void setPartyModeBackPress(boolean backPressActionPerformed) {
		this.backPressActionPerformed = backPressActionPerformed;
	}

	public boolean isBackPressActionPerformed() {
		return backPressActionPerformed;
	}

	public boolean isConnectinggApp() {
		return connectingApp;
	}

	public void setConnectingApp(boolean connectingApp) {
		logger.info("setConnectingApp" + connectingApp);
		this.connectingApp = connectingApp;
	}

	/**
	 * Retrieve RemoteControl instance to initialize Connection
	 *  
	 */
	public boolean initializeMSFRemoteControl(final Result<Client> callBack) {
		logger.entering(CLASS_NAME, "initializeMSFRemoteControl");

		this.mRemoteCallBack = callBack;
		// Cleared first, so any failure leaves mRemoteControl null rather than pointing at an
		// older remote.
		mRemoteControl = null;
		iRemoteContentCallCount = 0;
		boolean returnValue = false;
		if (service != null) {

			mRemoteControl = service.createRemoteControl();
			if (mRemoteControl == null) {
				logger.warning("remote control feature is not supported");
				callBack.onError(null);
			} else {
				remoteControlChannelListener = new RemoteControlChannelListener();
				if (remoteControlChannelListener != null) {
					// All six events go to one RemoteControlChannelListener.
					mRemoteControl.setConnectionTimeout(REMOTE_CONNECTION_TIMEOUT);
					mRemoteControl.setOnConnectListener(remoteControlChannelListener);
					mRemoteControl.setOnDisconnectListener(remoteControlChannelListener);
					mRemoteControl.setOnClientConnectListener(remoteControlChannelListener);
					mRemoteControl.setOnClientDisconnectListener(remoteControlChannelListener);
					mRemoteControl.setOnReadyListener(remoteControlChannelListener);
					mRemoteControl.setOnErrorListener(remoteControlChannelListener);
				}
				mRemoteControl.setDebug(true);
				// The counter is 0 here, so this first attempt is scheduled with no delay.
				connectMSFRemote(callBack);
				returnValue = true;
			}
		}
		logger.exiting(CLASS_NAME, "initializeMSFRemoteControl");
		return returnValue;
	}

	/**
	 * Connecting Remote with NUMBER_OF_CONNECT_ATTEMPTS and DELAY_REMOTE_CONNECT
	 * @param callBack
	 */
	public void connectMSFRemote(final Result<Client> callBack) {
		logger.entering(CLASS_NAME, "connectMSFRemote");
		if (iRemoteContentCallCount < NUMBER_OF_CONNECT_ATTEMPTS) {
			// A new single-thread scheduler per attempt; shutdown right after scheduling still
			// lets the delayed task run, because ScheduledThreadPoolExecutor by default executes
			// delayed tasks already queued at shutdown.
			ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
			executorService.schedule(new Runnable() {
				public void run() {
					Map<String, String> attributes = new HashMap<String, String>();
					// The device name is Base64-encoded and newlines are stripped, since
					// Base64.DEFAULT inserts line breaks that would otherwise end up in the
					// attribute value.
					attributes.put("name", Base64.encodeToString(TwonkyUtil.getDeviceName(false).getBytes(),
							Base64.DEFAULT).replaceAll("\n", ""));
					// mRemoteControl is read when the task runs, not when it is scheduled.
					mRemoteControl.connect(attributes, callBack);
				}
			}, iRemoteContentCallCount == 0 ? FIRST_DELAY_REMOTE_CONNECT : DELAY_REMOTE_CONNECT,
					TimeUnit.MILLISECONDS);
			executorService.shutdown();
			iRemoteContentCallCount++;
		} else {
			resetService();
			logger.warning("iRemoteContentCallCount attempts exceeded " + iRemoteContentCallCount);
		}
		logger.exiting(CLASS_NAME, "connectMSFRemote");
	}

	/**
	 * Set up the application listener
	 */
	public void initializeApplication() {
		// Replaces any earlier application object with a new one bound to APP_ID and CHANNEL_ID,
		// using the current channelListener.
		if (service != null) {
			application = service.createApplication(APP_ID, CHANNEL_ID);
			// Answers every checkConnect message by publishing this device's name back under the
			// same event name.
			application.addOnMessageListener(CHECK_CONNECT, new Channel.OnMessageListener() {
				@Override
				public void onMessage(Message message) {
					logger.info("Message Received " + message.getEvent());
					JSONObject json = new JSONObject();
					try {
						json.put(DEVICE_NAME, deviceName);
						if (application != null) {
							logger.info("onMessage Send Event: " + CHECK_CONNECT + " " + DEVICE_NAME + " " + deviceName);
							application.publish(CHECK_CONNECT, json.toString());
						}
					} catch (JSONException e) {
						logger.info(": onMessage JSONException " + e);
					} catch (Exception e) {
						logger.info(": onMessage Exception " + e);
					}
				}
			});
			// The same ChannelListener handles all six channel events.
			application.setOnConnectListener(channelListener);
			application.setOnDisconnectListener(channelListener);
			application.setOnClientConnectListener(channelListener);
			application.setOnClientDisconnectListener(channelListener);
			application.setOnReadyListener(channelListener);
			application.setOnErrorListener(channelListener);
		}
	}

	/**
	 * False whenever no application has been created or disconnectApplication has cleared it.
	 */
	public boolean isConnected() {
		boolean isApplicationConnected = false;
		if (application != null) {
			logger.info(" isApplicationconnected " + application.isConnected());
			isApplicationConnected = application.isConnected();
		}
		return isApplicationConnected;
	}

	/**
	 * Returns the current status of the widget "true" if the widget is running
	 * "false" if not running
	 */
	public String getWidgetStatus() {
		HttpResponse httpresponse = null;
		try {
			httpresponse = executeWidgetStatusRequest();
		} catch (ClientProtocolException e) {
			logger.logp(Level.WARNING, CLASS_NAME, "getWidgetStatus()", e.getMessage(), e);
		} catch (IOException e) {
			logger.logp(Level.WARNING, CLASS_NAME, "getWidgetStatus()", e.getMessage(), e);
		}

		if (httpresponse != null) {
			String responseStr = null;
			try {
				responseStr = EntityUtils.toString(httpresponse.getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// A null body makes toString throw; the catch below swallows that and the method
				// returns "false".
				JSONObject jResp = new JSONObject(responseStr.toString());
				if (jResp != null && jResp.has(RUNNING)) {
					return jResp.getString(RUNNING);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return FALSE;
	}

	public boolean isPartyModeSupported() {
		return partyModeSupport;
	}

	public void setPartyModeSupport(boolean partymodeSupport) {
		this.partyModeSupport = partymodeSupport;
	}

	public void setExtraButtonSupport(boolean extraButtonSupport) {
		logger.entering(CLASS_NAME, "setExtraButtonSupport isExtraButtonSupport: " + isExtraButtonSupport);
		isExtraButtonSupport = extraButtonSupport;
		logger.exiting(CLASS_NAME, "setExtraButtonSupport");
	}

	public boolean getExtraButtonSupport() {
		logger.entering(CLASS_NAME, "getExtraButtonSupport isExtraButtonSupport: " + isExtraButtonSupport);
		return isExtraButtonSupport;
	}

	/**
	 * The flag is cleared before probing, so readers see false until an HTTP 200 arrives; the
	 * first probe runs on the calling thread and can block for up to 5 seconds.
	 */
	public void checkExtraButtonSupport(Context context) {
		isExtraButtonSupport = false;
		checkExtraButtonRequestHandler = new CheckExtraButtonRequestHandler();
		checkExtraButtonRequestHandler.checkExtraButtonTaskExecute(context);
	}

	/**
	 * Stops the pool and interrupts any request in flight; dropping the handler means a new check
	 * always starts from the first application id.
	 */
	public void cancelCheckExtraButtonSupport() {
		if (checkExtraButtonRequestHandler != null) {
			checkExtraButtonRequestHandler.cancelExtraButtonRequest();
		}
		checkExtraButtonRequestHandler = null;
	}

	/**
	 * Both the flag and the stored preference are reset to false first, so a failed or cancelled
	 * check leaves support off; the first probe blocks the caller for up to 5 seconds.
	 */
	public void checkPartyModeSupport(final Context context) {
		partyModeSupport = false;
		CompanionSharedPreferences sharedPreferences = new CompanionSharedPreferences(context);
		sharedPreferences.setPartyModeSupport(partyModeSupport);
		
		checkPartyModeRequestHandler = new CheckPartyModeRequestHandler();
		checkPartyModeRequestHandler.checkPartyModeTaskExecute(context);
	}

	public void cancelCheckPartyModeSupport() {
		if (checkPartyModeRequestHandler != null) {
			checkPartyModeRequestHandler.cancelCheckPartyModeRequest();
		}
		checkPartyModeRequestHandler = null;
	}

	/**
	 * Parse the JSON response from the party widget and set the smart partymode
	 * support flag.
	 * 
	 * @param httpresponse
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public void parseCheckPartyModeResponse(HttpResponse httpresponse, Context context) throws ParseException, IOException,
			JSONException {
		// Reads the entity body, so it must run before the caller consumes the content.
		logger.entering(CLASS_NAME, "parseCheckPartyModeResponse " + httpresponse);

		if (httpresponse != null) {
			String responseStr = EntityUtils.toString(httpresponse.getEntity());
			JSONObject jResp = new JSONObject(responseStr.toString());
			// A body without "partymode_enable" leaves both the flag and the preference unchanged.
			if (jResp != null && jResp.has(PARTYMODE_ENABLE)) {
				// Only the exact string "true" enables party mode; for example "TRUE" or "1" gives
				// false.
				partyModeSupport = (jResp.getString(PARTYMODE_ENABLE)).equals(TRUE) ? true : false;

				logger.info("partyModeSupport = " + partyModeSupport);
				CompanionSharedPreferences sharedPreferences = new CompanionSharedPreferences(context);
				sharedPreferences.setPartyModeSupport(partyModeSupport);
			}
		}

	}

	/**
	 * The callback used by CheckPartyModeRequestHandler's retry runs; it is not told about a
	 * success on the very first probe.
	 */
	public void setPartyModeSupportListener(PartyModeSupportRequestCallback pmCallback) {
		partyModeSupportRequestCallback = pmCallback;
	}

	/**
	 * Execute Widget status request service
	 * 
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private HttpResponse executeWidgetStatusRequest() throws ClientProtocolException, IOException {
		logger.entering(CLASS_NAME, "executeWidgetStatusRequest");

		String partyModeRequest = getServiceUri() + "applications/" + APP_ID;
		HttpClient httpclient = new DefaultHttpClient();

		HttpParams params = httpclient.getParams();
		params.setParameter("http.protocol.version", new ProtocolVersion(PROTOCOL_NAME, PROTOCOL_MAJOR_VERSION,
				PROTOCOL_MINOR_VERSION));

		HttpGet httpraddr = new HttpGet(partyModeRequest);
		httpraddr.addHeader(HEADER_SLDEVICE_ID_NAME, HEADER_SLDEVICE_ID_VALUE);
		httpraddr.addHeader(HEADER_USER_AGENT_NAME, HEADER_USER_AGENT_VALUE);

		return httpclient.execute(httpraddr);
	}

	/**
	 * To get the party mode application info
	 * Reports false on success if the error code is -1, otherwise passes the
	 * error on; on success reports whether the application is running.
	 * 
	 */
	public void getappInfo(final PartyModeLaunchRequestCallback callback) {
		logger.info("getting appinfo");
		application.getInfo(new Result<ApplicationInfo>() {
			@Override
			public void onError(com.samsung.multiscreen.Error error) {
				logger.info(error.getCode() + "getting appinfoerror" + error.toString());
				if (error.getCode() == -1L) {
					callback.onSuccess(false);
				} else {
					logger.info(error.getCode() + "getting appinfoerror" + error.toString());
					callback.onError(error);
				}
			}

			@Override
			public void onSuccess(ApplicationInfo applicationInfo) {
				logger.info("getting appinfo success " + applicationInfo.isRunning());
				callback.onSuccess(applicationInfo.isRunning());
			}
		});
	}

	/**
	 * Connect to the TV application once the session is created.
	 * 
	 * @param pmLaunchRequestCallback
	 *            notified through the channel listener callbacks
	 */

	public void connectToTVPartyWidget(final PartyModeLaunchRequestCallback pmLaunchRequestCallback) {
		logger.info("in ConnectToTVPArtyWidget deviceName " + deviceName);
		if (service != null) {
			logger.info("in ConnectToTVPArtyWidget service not null");
			this.pmLaunchRequestCallback = pmLaunchRequestCallback;
			setConnectingApp(true);
			if (application != null) {
				logger.info("in ConnectToTVPArtyWidget application is not null");
				Map<String, String> attributes = new HashMap<String, String>();
				// The TV side receives this device name as a connect attribute.
				attributes.put(DEVICE_NAME, deviceName);
				application.connect(attributes, new Result<Client>() {
					@Override
					public void onError(com.samsung.multiscreen.Error error) {
						setConnectingApp(false);
						logger.info(error.getCode() + "application.connect on error" + error.getMessage());
					}

					@Override
					public void onSuccess(Client client) {
						logger.info("application.connect on onSuccess");
						setConnectingApp(false);
					}
				});
			}
		}
	}

	/**
	 * Only a connected application is disconnected and dropped; a disconnected one is kept, and
	 * after dropping, publishing needs initializeApplication to run again.
	 */
	public void disconnectApplication() {
		if (null != application && application.isConnected()) {
			application.disconnect();
			application = null;
		}
	}

	/**
	 * Sends the selected list to the partyWidget.
	 * eg format of the sent list {"type":"addList","listItems":[{
	 *  index:0, 
	 *  media:{ 
	 *  	url:"...", 
	 *  	artist:"...",
	 *  	title:"..."
	 *  		} 
	 *  }]}
	 */
	public void sendList(final List<ListItem> listItems) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				JSONArray jsonArrayItems = new JSONArray();
				try {
					int indexOfItem = 0;

					for (ListItem item : listItems) {
						JSONObject jsonItem = new JSONObject();
						JSONObject jsonMetadata = new JSONObject();
						jsonItem.put(ITEM_INDEX, indexOfItem);

						// Each item's path is turned into a URI that the TV can fetch.
						String uri = TwonkyService.getURIFromPath(item.getPath());
						jsonMetadata.put(ITEM_URL, uri);
						if (item.getArtist() != null && item.getArtist().length() > 0) {
							jsonMetadata.put(ITEM_ARTIST, item.getArtist());
						}
						if (item.getTitle() != null && item.getTitle().length() > 0) {
							jsonMetadata.put(ITEM_TITLE, item.getTitle());
						}
						jsonItem.put(ITEM_MEDIA, jsonMetadata);
						jsonArrayItems.put(jsonItem);
						indexOfItem++;
					}
					json.put(LIST_ITEM, jsonArrayItems);
					json.put(TYPE, "addList");
					// When no application exists the list is built but silently not sent.
					if (null != application) {
						logger.info("SendList suucess and list is " + json.toString());
						application.publish(PARTY_MODE_LIST, json.toString());
					}
				} catch (JSONException e) {
					logger.info("::sendList JSONException " + e);
				} catch (Exception e) {
					logger.info("::sendList Exception " + e);
				}
			}
		});
		thread.start();
	}

	/**
	 * Sending the device details to party mode. 
	 * eg. "{"devicename":"Galaxy S5"}"
	 */
	public void sendDeviceInfo() {
		JSONObject json = new JSONObject();
		try {
			json.put(DEVICE_NAME, deviceName);
			if (null != application) {
				logger.fine("sendDeviceInfo success " + json.toString());
				application.publish(FIRST_CLIENT, json.toString());
			}
		} catch (JSONException e) {
			logger.info(": endDeviceInfo JSONException " + e);
		} catch (Exception e) {
			logger.info(": endDeviceInfo Exception " + e);
		}
	}

	/**
	 * Launch party mode widget on the tv
	 * 
	 */
	public void bringPartyModeToForeground() {
		// POSTs to the same applications path that executeWidgetStatusRequest GETs; it is
		// synchronous, failures are only printed, and the connection manager is always shut down
		// afterwards.
		String partyModeRequest = getServiceUri() + "applications/" + APP_ID;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost request = new HttpPost(partyModeRequest);

		try {
			httpclient.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sending the byte array representing the recorded audio
	 * 
	 * @param Payload
	 */
	public void sendVoice(byte[] Payload) {
		// Requires a remote control set up by initializeMSFRemoteControl.
		mRemoteControl.sendVoice(Payload);
	}

	/**
	 * checks whether voice is supported
	 * 
	 */
	public boolean isVoiceSupported() {
		return SUPPORT_VOICE;
	}

	/**
	 * Handles the party-mode application's channel events; only onError and onReady change state
	 * or forward to pmLaunchRequestCallback, and onReady reports success as true.
	 */
	public class ChannelListener implements Channel.OnConnectListener, Channel.OnDisconnectListener,
			Channel.OnClientConnectListener, Channel.OnClientDisconnectListener, Channel.OnErrorListener,
			Channel.OnReadyListener {

		public ChannelListener() {

		}

		public void onError(com.samsung.multiscreen.Error error) {
			logger.entering(CLASS_NAME, "ChannelListener::onError" + error.getMessage());
			// Writes the field directly, skipping setConnectingApp and its log line.
			connectingApp = false;
			if (pmLaunchRequestCallback != null) {
				pmLaunchRequestCallback.onError(error);
			}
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

		@Override
		public void onReady() {
			logger.entering(CLASS_NAME, "ChannelListener::onReady");
			setConnectingApp(false);
			if (pmLaunchRequestCallback != null) {
				pmLaunchRequestCallback.onSuccess(true);
			}
		}

	}

	/**
	 * Handles remote-control channel events; only onDisconnect acts, broadcasting
	 * REMOTE_DISCONNECTED through the context stored by setServiceUri.
	 */
	public class RemoteControlChannelListener implements Channel.OnConnectListener, Channel.OnDisconnectListener,
			Channel.OnClientConnectListener, Channel.OnClientDisconnectListener, Channel.OnErrorListener,
			Channel.OnReadyListener {

		public RemoteControlChannelListener() {

		}

		public void onError(com.samsung.multiscreen.Error error) {
			logger.entering("RemoteControlChannelListener", "onError" + error.getMessage());
			logger.warning("RemoteControlChannelListener::onError" + error.getMessage());
			logger.exiting("RemoteControlChannelListener", "onError");
		}

		public void onClientDisconnect(Client client) {
			logger.entering("RemoteControlChannelListener", "onClientDisconnect" + client.toString());
			if (client.isHost()) {
				logger.warning("Client is host");
			} else {
				logger.warning("Client is not host");
			}
			logger.exiting("RemoteControlChannelListener", "onClientDisconnect");
		}

		public void onClientConnect(Client client) {
			logger.entering("RemoteControlChannelListener", "onClientConnect");
			logger.exiting("RemoteControlChannelListener", "onClientConnect");
		}

		public void onDisconnect(Client client) {
			logger.entering("RemoteControlChannelListener", "onDisconnect");
			logger.warning("RemoteControlChannelListener onDisconnect");
			Intent intent = new Intent(AppEvent.REMOTE_DISCONNECTED.getFullName());
			applicationContext.sendBroadcast(intent);
			logger.exiting("RemoteControlChannelListener", "onDisconnect");
		}

		public void onConnect(Client client) {
			logger.entering("RemoteControlChannelListener", "onConnect");
			logger.exiting("RemoteControlChannelListener", "onConnect");
		}

		@Override
		public void onReady() {
			logger.entering("RemoteControlChannelListener", "onReady");
			logger.exiting("RemoteControlChannelListener", "onReady");
		}

	}

	/**
	 * Probes EXTRA_KEY_SERVICE_APP_ID one id at a time until a 200 or the end of the list; each
	 * instance owns its pool, which is shut down at the end, so every check needs a new instance.
	 */
	private class CheckExtraButtonRequestHandler {

		private final Logger logger = Logger.getLogger(CheckExtraButtonRequestHandler.class.getName());

		// Thread count
		private static final int CHECK_REMOTE_EXTRA_SUPPORT_NUMBER_OF_THREADS = 2;
		private static final int RESPONSE_WAIT_TIME = 5;
		/**
		 * Index of the next id to probe; it advances inside the request itself, so a timed-out
		 * probe still moves on.
		 */
		private int extraKeyCheckAppIdIndex;
		private Future<HttpResponse> remoteExtraButtonTask = null;
		private Context context;
		private final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
		ScheduledExecutorService remoteExtraButton = Executors.newScheduledThreadPool
				(CHECK_REMOTE_EXTRA_SUPPORT_NUMBER_OF_THREADS);

		/**
		 * Execute Check Remote Extra Button Support
		 * 
		 * @throws IOException
		 */
		private HttpResponse executeRemoteExtraButtonSupport() throws IOException {
			logger.entering(CLASS_NAME, "executeRemoteExtraButtonSupport");
			// Post-increment: the first call uses index 0 and leaves 1, so each probe targets the
			// next id.
			String remoteExtraButtonRequest = getServiceUri() + "applications/"
					+ EXTRA_KEY_SERVICE_APP_ID[extraKeyCheckAppIdIndex++];
			HttpClient httpclient = new DefaultHttpClient();

			HttpParams params = httpclient.getParams();
			params.setParameter("http.protocol.version", new ProtocolVersion(PROTOCOL_NAME, PROTOCOL_MAJOR_VERSION,
					PROTOCOL_MINOR_VERSION));
			HttpGet httpraddr = new HttpGet(remoteExtraButtonRequest);
			httpraddr.addHeader(HEADER_SLDEVICE_ID_NAME, HEADER_SLDEVICE_ID_VALUE);
			httpraddr.addHeader(HEADER_USER_AGENT_NAME, HEADER_USER_AGENT_VALUE);
			logger.info("HTTPResponse executeRemoteExtraButtonSupport execute Request");
			return httpclient.execute(httpraddr);

		}

		/**
		 * This method will create thread for checking Extra button support.
		 * if response is not success then call the same method with next application Id.  
		 */
		private void checkRemoteExtraButtonTaskWithNextAppId() {
			logger.entering(CLASS_NAME, "checkRemoteExtraButtonTaskWithNextAppId");
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					if (extraKeyCheckAppIdIndex <= EXTRA_KEY_SERVICE_APP_ID.length - 1) {
						checkRemoteExtraButtonTask(RESPONSE_WAIT_TIME);
					} else {
						remoteExtraButton.shutdown();
					}
				}
			});
			thread.start();
			logger.exiting(CLASS_NAME, "checkRemoteExtraButtonTaskWithNextAppId");
		}

		/**
		 * Sends the first request to check extra button support with
		 * corresponding timeout
		 * 
		 * @param timeout
		 */
		private void checkRemoteExtraButtonTask(final int timeout) {
			// Blocks the calling thread for up to timeout seconds. A 200 sets support and stops;
			// 404, 500, any other status, a connect failure, a timeout or another exception moves
			// to the next id; interruption or cancellation stops the check.
			logger.entering(CLASS_NAME, "checkRemoteExtraButtonTask with timeout " + timeout);
			boolean checkExtraSupportAgain = true;
			remoteExtraButtonTask = remoteExtraButton.submit(new Callable<HttpResponse>() {
				@Override
				public HttpResponse call() throws Exception {
					return executeRemoteExtraButtonSupport();
				}
			});

			try {
				HttpResponse response = remoteExtraButtonTask.get(timeout, TIME_UNIT);
				int statusCode = response.getStatusLine().getStatusCode();
				logger.info("extra button task status code " + statusCode);
				switch (statusCode) {
				case HttpStatus.SC_OK:
					isExtraButtonSupport = true;
					checkExtraSupportAgain = false;
					logger.info("HTTPResponse is SC_OK");
					response.getEntity().consumeContent();
					break;
				// No break, so a 404 also runs the 500 branch, logging both warnings and consuming
				// the body.
				case HttpStatus.SC_NOT_FOUND:
					logger.warning("HTTPResponse is SC_NOT_FOUND");
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					logger.warning("HTTPResponse is SC_INTERNAL_SERVER_ERROR");
					response.getEntity().consumeContent();
					break;
				}
			} catch (HttpHostConnectException e) {
				logger.logp(Level.WARNING, CLASS_NAME, "checkRemoteExtraButtonTask", e.getMessage(), e);
			} catch (InterruptedException e) {
				checkExtraSupportAgain = false;
				logger.logp(Level.WARNING, CLASS_NAME, "checkRemoteExtraButtonTask", e.getMessage(), e);
			} catch (CancellationException e) {
				checkExtraSupportAgain = false;
				logger.logp(Level.WARNING, CLASS_NAME, "checkRemoteExtraButtonTask", e.getMessage(), e);
			} catch (TimeoutException e) {
				// Cancelling with interruption stops the in-flight request before the next id is
				// tried.
				remoteExtraButtonTask.cancel(true);
				logger.logp(Level.WARNING, CLASS_NAME, "checkRemoteExtraButtonTask", e.getMessage(), e);
			} catch (Exception e) {
				remoteExtraButtonTask.cancel(true);
				logger.logp(Level.WARNING, CLASS_NAME, "checkRemoteExtraButtonTask", e.getMessage(), e);
			}
			if (checkExtraSupportAgain) {
				checkRemoteExtraButtonTaskWithNextAppId();
			} else {
				remoteExtraButton.shutdown();
			}
		}

		/**
		 * Resets extraKeyCheckAppIdIndex to zero and starts with the first application ID.
		 * If the device knows an application ID the response gives a success code, and
		 * extra buttons are marked as supported.
		 * 
		 * @param context
		 */
		public void checkExtraButtonTaskExecute(Context context) {
			// Starting at index 0 means the probe sequence always begins with the first id.
			this.context = context;
			extraKeyCheckAppIdIndex = 0;
			checkRemoteExtraButtonTask(RESPONSE_WAIT_TIME);
		}

		/**
		 * it will cancel the CheckExtraButtonSupport.
		 * 
		 */
		public void cancelExtraButtonRequest() {
			// Shutdown blocks new submissions, and cancelling the future makes a waiting get throw
			// CancellationException, which ends the check.
			remoteExtraButton.shutdown();
			if (remoteExtraButtonTask != null) {
				remoteExtraButtonTask.cancel(true);
			}
		}
	}

	/**
	 * 
	 * Acts as handler which keeps requesting TV to know whether PartyMode support is available or not 
	 * by sending the service request and depending upon TV response callback will be invoked. 
	 */
	private class CheckPartyModeRequestHandler {

		private final Logger logger = Logger.getLogger(CheckPartyModeRequestHandler.class.getName());

		// Thread count
		private static final int CHECK_PARTY_MODE_SUPPORT_NUMBER_OF_THREADS = 2;
		private static final int PARTY_MODE_FIRST_DELAY_TIME = 5;
		// Time in seconds
		private static final int PARTY_MODE_DELAY_TIME = 10;
		private static final int CHECK_PARTY_MODE_FAIL_TASK_MAX_COUNT = 5;
		// Request timeout in seconds
		private static final int CHECK_PARTY_MODE_SUPPORT_TIME_OUT = 10;

		/**
		 * Counts runs of the retry runnable only, not the first probe.
		 */
		private int checkPartyModeRequestCount = 0;
		private Future<HttpResponse> checkPartyModeTask = null;
		private Context context;

		private final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
		/**
		 * Two threads are needed because the retry runnable runs on this pool and then blocks
		 * waiting for the HTTP callable it submits to the same pool.
		 */
		ScheduledExecutorService executorService = Executors.newScheduledThreadPool(CHECK_PARTY_MODE_SUPPORT_NUMBER_OF_THREADS);

		/**
		 * Sends request to check whether party mode support is available or not and based on response received 
		 */
		private Runnable CheckPartyModeResponseHandler = new Runnable() {

			
			/**
			 * Checks support with the PartyMode application; retried while the server is not started,
			 * every PARTY_MODE_DELAY_TIME seconds, fewer than CHECK_PARTY_MODE_FAIL_TASK_MAX_COUNT times
			 */
			public void run() {
					logger.entering(CLASS_NAME, "CheckPartyModeResponseHandler run ");
					checkPartyModeRequestCount++;
					logger.info("check party mode request try " + checkPartyModeRequestCount);
					if (checkPartyModeRequestCount < CHECK_PARTY_MODE_FAIL_TASK_MAX_COUNT) {
						PartyModeResponse response = checkPartyModeTask(CHECK_PARTY_MODE_SUPPORT_TIME_OUT);
						logger.info("response == " + response);
						if (response == PartyModeResponse.SERVER_NOTSTARTED) {
							executorService.schedule(CheckPartyModeResponseHandler, PARTY_MODE_DELAY_TIME, TIME_UNIT);
						} else if(partyModeSupportRequestCallback != null){
							if(response == PartyModeResponse.SUCCESS){
								partyModeSupportRequestCallback.onSuccess(response);
							} else {
								partyModeSupportRequestCallback.onError(response);
							}
						}
						if (response != PartyModeResponse.SERVER_NOTSTARTED) {
							executorService.shutdown();
						}
					} else {
						executorService.shutdown();
					}
			}
		};

		/**
		 * Sends request to the party mode application to know whether it has support or not
		 * 
		 * @param timeout
		 */
		private PartyModeResponse checkPartyModeTask(final int timeout) {
			logger.entering(CLASS_NAME, "checkPartyModeTask with timeout " + timeout);

			checkPartyModeTask = executorService.submit(new Callable<HttpResponse>() {
				public HttpResponse call() throws Exception {
					return executeWidgetStatusRequest();
				}
			});

			try {
				HttpResponse response = checkPartyModeTask.get(timeout, TIME_UNIT);
				int statusCode = response.getStatusLine().getStatusCode();
				logger.info("check Party Mode task status code " + statusCode);
				switch (statusCode) {
				case HttpStatus.SC_OK:
					// Parsing reads the body first; consumeContent then releases whatever is left
					// of the entity.
					parseCheckPartyModeResponse(response, context);
					response.getEntity().consumeContent();
					return PartyModeResponse.SUCCESS;

				case HttpStatus.SC_NOT_FOUND:
					response.getEntity().consumeContent();
					return PartyModeResponse.OTHER;

				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					response.getEntity().consumeContent();
					return PartyModeResponse.SERVER_NOTSTARTED;
				}
			} catch (HttpHostConnectException e) {
				logger.logp(Level.WARNING, CLASS_NAME, "checkPartyModeTask", e.getMessage(), e);
				return PartyModeResponse.SERVER_NOTSTARTED;
			} catch (InterruptedException e) {
				logger.logp(Level.WARNING, CLASS_NAME, "checkPartyModeTask", e.getMessage(), e);
			} catch (CancellationException e) {
				logger.logp(Level.WARNING, CLASS_NAME, "checkPartyModeTask", e.getMessage(), e);
			} catch (TimeoutException e) {
				checkPartyModeTask.cancel(true);
				logger.logp(Level.WARNING, CLASS_NAME, "checkPartyModeTask", e.getMessage(), e);
			} catch (JSONException e) {
				logger.logp(Level.WARNING, CLASS_NAME, "checkPartyModeTask", e.getMessage(), e);
			} catch (Exception e) {
				checkPartyModeTask.cancel(true);
				logger.logp(Level.WARNING, CLASS_NAME, "checkPartyModeTask", e.getMessage(), e);
				Throwable t = e.getCause();
				if (t instanceof HttpHostConnectException) {
					return PartyModeResponse.SERVER_NOTSTARTED;
				}
			}
			return PartyModeResponse.OTHER;
		}

		/**
		 * Sends the first request to the tv; unless it succeeds, schedules the
		 * response handler to retry after PARTY_MODE_FIRST_DELAY_TIME seconds.
		 * @param context
		 */
		public void checkPartyModeTaskExecute(Context context) {
			this.context = context;
			PartyModeResponse response = checkPartyModeTask(PARTY_MODE_FIRST_DELAY_TIME);
			if (response != PartyModeResponse.SUCCESS) {
				executorService.schedule(CheckPartyModeResponseHandler, PARTY_MODE_FIRST_DELAY_TIME, TIME_UNIT);
			} else {
				executorService.shutdown();
			}
		}

		/**
		 * Cancels the request which has been sent to the tv and is waiting to receive the response. 
		 */
		public void cancelCheckPartyModeRequest() {
			executorService.shutdown();
			if (checkPartyModeTask != null) {
				checkPartyModeTask.cancel(true);
			}
		}
	}

}
