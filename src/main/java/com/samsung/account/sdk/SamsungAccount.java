/*
 * Signs the user in with a Samsung account and keeps an access token, plus birthday, country and
 * user id, in fields of one process-wide object. On Samsung devices, init binds to the account
 * app's AIDL service and registers a callback whose registration code is also kept in preferences.
 * It also listens for sign-in, sign-up and sign-out broadcasts. On other devices, tokens are
 * refreshed on a background thread by posting a stored refresh token to an OAuth2 token endpoint.
 * Results reach listeners through the shared callback delegator, and a main-thread timer reports a
 * timeout when no answer comes. Most methods read the context and preferences that init sets, so
 * init must run first; deinit unbinds, unregisters and drops the singleton.
 */
package com.samsung.account.sdk;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.msc.sa.aidl.ISACallback;
import com.msc.sa.aidl.ISAService;
import com.samsung.account.sdk.model.Event;
import com.samsung.account.sdk.model.SamsungUserInfo;
import com.samsung.account.sdk.util.Logger;
import com.samsung.account.sdk.util.SamsungSDKLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class SamsungAccount, provides implementation of {@link ISamsungAccount} <br>
 * <br>
 * <br>
 * Usage:  The object of SamsungAccount is fetched as follows:<br> <i>SamsungAccount samsungAccount = (SamsungAccount) {@link SamsungAccount#getInstance()};</i>
 * The initialization is done as follows <br><i>samsungAccount.init( App.class, clientKey, clientSecret, listener, email)</i> <br> where <ul>
 * <li>App.class is singleton instance of your application object</li>
 * <li>clientKey is the key of your application client </li>
 * <li>clientSecret is secret of your application client </li>
 * <li>listener is an implementation of {@link ISamsungAccount.SamsungAccountListener}</li>
 * <li>Email is the email of the user </li>
 * </ul>
 *<br> <br>
 *Login is achieved as follows: <br>
 *<i>samsungAccount.loginToSamsungAccount(requestCode, forceForeground)</i> <br> 
 *where <ul>
 *<li>requestCode is the code to identify every request, which is passed back when you receive callback from SDK</li>
 *<li>forceForeground it a boolean. If true, SDK will forcefully launch Samsung account interface in foreground to reauthenticate the user. If 
      false, SDK will launch the interface if required </li>
 *</ul>Logout is done as follows: <br><i>samsungAccount.logoutFromSamsungAccount()</i>
 *<br>The respective callbacks are implemented in the listeners that are added
 */
public class SamsungAccount implements ISamsungAccount {

	/** The result_okay. */
	public final static int SAMSUNG_RESULT_OKAY = -1;
	
	/** The result_cancelled. */
	public final static int SAMSUNG_RESULT_CANCELED = 0;
	
	/** The result_failure. */
	public final static int SAMSUNG_RESULT_FAILED = 1;
	
	/** The result_network_error. */
	public final static int SAMSUNG_RESULT_NETWORK_ERROR = 3;
	
	/** The result_upgrade. */
	public final static int SAMSUNG_RESULT_UPGRADE = 10;
	
	/** The Constant NO_SAMSUNG_ACCOUNT_ERROR. */
	public final static int NO_SAMSUNG_ACCOUNT_ERROR = 111;
	
	/** The Constant ACCOUNT_DOES_NOT_EXIST. */
	public final static int ACCOUNT_DOES_NOT_EXIST = 112;
	
	/** The Constant SAMSUNG_ACCOUNT_FAILURE_ERROR. */
	public final static int SAMSUNG_ACCOUNT_FAILURE_ERROR = 113;
	
	/** The Constant NO_NETWORK_ERROR. */
	public final static int NO_NETWORK_ERROR = 114;
	
	/**  Samsung Account Intent type - Login initiated in background*/
	public final static int TYPE_BACKGROUND_INTENT = 101;
	
	/**  Samsung Account Intent type - Login initiated in Foreground*/
	public final static int TYPE_FOREGROUND_INTENT = 102;
	
	/**
	 * Keys of the web token error response: the presence of "error" marks a failure, and then
	 * error_code and error_description are also read.
	 */
	protected static final String SAMSUNG_ERROR  = "error";
	protected static final String SAMSUNG_ERROR_DESCRIPTION_KEY  = "error_description";
	
	/** The Constant SAMSUNG_GUID_KEY. */
	public static final String SAMSUNG_GUID_KEY  = "user_id";

	/** The Constant SAMSUNG_BDAY_KEY. */
	public static final String SAMSUNG_BDAY_KEY = "birthday";

	/** The Constant SAMSUNG_COUNTRY_KEY. */
	public static final String SAMSUNG_COUNTRY_KEY = "cc";

	/** The Constant SAMSUNG_ERROR_CODE_KEY. */
	public static final String SAMSUNG_ERROR_CODE_KEY = "error_code";

	/** The Constant SAMSUNG_ERROR_MSG_KEY. */
	public static final String SAMSUNG_ERROR_MSG_KEY = "error_message";

	/** The Constant SAMSUNG_ACCESS_TOKEN. */
	public static final String SAMSUNG_ACCESS_TOKEN = "access_token";

	/** The Constant SAMSUNG_ACCOUNT_BACKGROUND_SIGNIN_ERROR. */
	public static final String SAMSUNG_ACCOUNT_BACKGROUND_SIGNIN_ERROR = "background_signin_error";
		
	private final static String LOG_TAG = "SamsungAccountSDK";
	/**
	 * Delay before the timeout runnable fires: 20000 ms, that is 20 seconds after the last
	 * startTimer, and then listeners get onRequestTimedOut.
	 */
	private final static long SAMSUNG_ACCOUNT_TIMEOUT_MS = 20000;
	/**
	 * HTTPS timeouts for the web refresh; a connect or read that runs past them throws
	 * SocketTimeoutException, which is reported to listeners as a timeout.
	 */
	private static final int DEFAULT_HTTP_MANAGER_CONNECT_TIMEOUT_MS = 20000;
	private static final int DEFAULT_HTTP_MANAGER_READ_TIMEOUT_MS = 30000;

	/**
	 * Binder callback handed to the service on registration; it is created anew on each connection
	 * and cleared on unbind.
	 */
	private SACallback mSACallback;

	/**
	 * Set only when GET_ACCOUNTS is granted at init; while it is null, getEmail on a Samsung
	 * device returns null, so the user counts as having no account.
	 */
	private AccountManager mAccountManager;
	/**
	 * Request id used for SSO token requests and for the web refresh started by login on other
	 * devices; the callbacks echo it back to listeners.
	 */
	private static final int ACCESS_TOKEN_REQUEST_ID = 12345;

	private SamsungSigninBroadcastReceiver mSigninReceiver;
	private SamsungSignoutBroadcastReceiver mSignoutReceiver;
	private SamsungSignupBroadcastReceiver mSignupReceiver;
	private SamsungExternalSigninBroadcastReciver mExternalSigninReceiver;
	private SharedPreferences mPref;
	private SharedPreferences.Editor mPrefEditor;
	/**
	 * Null until onServiceConnected and again after a disconnect or unbind; sendSSOTokenRequest
	 * rebinds when it finds it null.
	 */
	private ISAService mISaService;
	/**
	 * Code returned by registerCallback; requestAccessToken and unregisterCallback both need it,
	 * and sendSSOTokenRequest does nothing while it is null.
	 */
	private String mRegCode;
	/**
	 * Email given to init; on connection a token is requested only when the device account is
	 * null-free and differs from this value.
	 */
	private String mCurrentEmail = null;
	/**
	 * True when binding to the service failed; login and refresh then send a login broadcast
	 * intent instead of calling the service.
	 */
	private boolean mServiceFailed = false;
	/**
	 * Set when a sign-in broadcast arrives but no account is on the device; checkForSamsungAccount
	 * returns false until login, sign-up or an external sign-in clears it.
	 */
	private boolean mSamsungAccountFailed = false;
	/**
	 * True while a request is outstanding: sendSSOTokenRequest skips new requests and external
	 * sign-in broadcasts are ignored while it is set. Results from the service callback, the
	 * sign-in broadcast or the foreground return clear it.
	 */
	private boolean mSamsungRequestSent = false; 
	/**
	 * Both the handler and its runnable are created in init, so startTimer and endTimer do nothing
	 * before init has run.
	 */
	private Handler mSamsungAccountTimeoutHandler;
	private Runnable mSamsungAccountTimeout;
	/**
	 * Set by deinit so a service connection or callback that arrives later unbinds or returns
	 * instead of using the torn-down state; init resets it.
	 */
	private boolean isDeinitCalled = false;
	
	/**
	 * Created on first use; deinit sets it to null, so the next getInstance builds a new object
	 * with empty fields.
	 */
	private static ISamsungAccount sInstance;
	
	/**
	 * Synchronized on the class, so two threads calling at once get the same object.
	 */
	public static synchronized ISamsungAccount getInstance(){
		if(null == sInstance){
			sInstance = new SamsungAccount();
		}
		return sInstance;
	}
	
	private SamsungAccount() {
		Logger.d(LOG_TAG, "SamsungAccount()");
	}
	
	/**
	 * Client credentials from init; they go to registerCallback, to the login intents and to the
	 * web token request.
	 */
	private String mClientKey, mClientSecret;
	
	/**
	 * Token and profile values, filled from the service callback, the sign-in broadcast, the
	 * foreground result or the web response, and cleared on sign-out.
	 */
	private String mSSID;
	private String mSGUID;
	private String mCountryCode;
	private String mBirthdate;

	private Context mAppContext;
	/**
	 * Delegator that passes each callback to the registered listeners; deinit removes all of them.
	 */
	private SamsungAccountCallBackDelegator mLoginCallBackDelegator = SamsungAccountCallBackDelegator.getInstance();
	/**
	 * Gate for samsungAccountFailure: while true, the next failure outside the grace period
	 * relaunches the account UI and flips it to false; the failure after that reports
	 * SAMSUNG_ACCOUNT_FAILURE_ERROR and sets it back. Foreground cancel, failure and upgrade
	 * results also set it to true.
	 */
	private boolean mLaunchSAPostGracePeriod = true;

	/**
	 * @see ISamsungAccount#init(android.app.Application, String, String, ISamsungAccount.SamsungAccountListener, String)
	 */
	@Override
	public void init(Application application, final String clientKey, final String clientSecret, SamsungAccountListener listener, String currentEmail) {

		Logger.d(LOG_TAG, "init()");
		// All later binds, receiver registrations, activity launches and broadcasts go through
		// this application context.
		mAppContext = application.getApplicationContext();
		mCurrentEmail = currentEmail;
		
		this.isDeinitCalled = false;
		
		// Listeners are added on every call, so the delegator may hold several after repeated
		// inits.
		mLoginCallBackDelegator.addSamsungAccountListener(listener);

		// Without the permission mAccountManager is left unset here, and getEmail on a Samsung
		// device then reports no account.
		if (ContextCompat.checkSelfPermission(mAppContext, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
			mAccountManager = AccountManager.get(mAppContext);
		}

		mPref = PreferenceManager.getDefaultSharedPreferences(mAppContext);
		mPrefEditor = mPref.edit();

		this.mClientKey = clientKey;
		this.mClientSecret = clientSecret;

		// Only Samsung devices bind the service and register receivers; elsewhere getEmail reads
		// the stored email and refresh goes over the web.
		if (SamsungAccountUtils.isSamsungDevice()) {
			Logger.d(LOG_TAG, "initialize samsung account service");
			initializeSamsungAccountService();
			registerBroadcasts();
		}

		mSamsungAccountTimeoutHandler = new Handler(Looper.getMainLooper());
		// The runnable only tells listeners that the request timed out; it changes no fields.
		mSamsungAccountTimeout = new Runnable() {
			@Override
			public void run() {
				Logger.e(LOG_TAG, "Samsung Accounts timed out");
				mLoginCallBackDelegator.onRequestTimedOut();
			}
		};
	}

	/**
	 * @see ISamsungAccount#deinit()
	 */
	@Override
	public void deinit() {

		Logger.d(LOG_TAG, "deinit()");
		
		// Set first, so a service connection that lands during or after teardown unbinds itself
		// instead of registering a callback.
		this.isDeinitCalled = true;
		
		// Unbinding comes before the receivers are unregistered; a failure inside it is caught
		// there and does not stop the steps below.
		unBindService();
		
		if (null != mSigninReceiver) {
			mAppContext.unregisterReceiver(mSigninReceiver);
			mSigninReceiver = null;
		}

		if (null != mSignupReceiver) {
			mAppContext.unregisterReceiver(mSignupReceiver);
			mSignupReceiver = null;
		}

		if (null != mSignoutReceiver) {
			mAppContext.unregisterReceiver(mSignoutReceiver);
			mSignoutReceiver = null;
		}
		
		if (null != mExternalSigninReceiver) {
			mAppContext.unregisterReceiver(mExternalSigninReceiver);
			mExternalSigninReceiver = null;
		}

		// Cancels a pending timeout so listeners get no timeout after deinit.
		if (null != mSamsungAccountTimeoutHandler) {
			mSamsungAccountTimeoutHandler.removeCallbacks(mSamsungAccountTimeout);
		}
		
		if (mLoginCallBackDelegator != null) {
			mLoginCallBackDelegator.removeAllListeners();
		}
		
		// Drops the singleton so a later getInstance starts from a fresh object.
		sInstance = null;
	}

	/**
	 * Unregisters the callback when both the service and the code are known, then unbinds and
	 * clears service, callback and code.
	 */
	private void unBindService() {
		Logger.d(LOG_TAG, "unBindService()");
		try {
			Logger.d(LOG_TAG, "mISaService = "+mISaService);
			if (null != mISaService) {
				if (mRegCode != null) {
					Logger.d(LOG_TAG, "Calling unregisterCallback()");
					mISaService.unregisterCallback(mRegCode);
				}
			}

			mAppContext.unbindService(mLoginConnection);
			mISaService = null;
			mSACallback = null;
			mRegCode = null;

		} catch (Exception e) {
			Logger.e(LOG_TAG, "Exception using Samsung Account service:", e);
			SendEvent(100,
					"Exception using Samsung Account service:", e);
		}
	}

	/**
	 * @see ISamsungAccount#checkForSamsungAccount()
	 */
	@Override
	public boolean checkForSamsungAccount() {
		
		// After a no-account sign-in broadcast this returns false even if an email is visible,
		// until a login or sign-up resets the flag.
		if(mSamsungAccountFailed) return false;
		return (getEmail() != null);
	}
	
	/**
	 * @see ISamsungAccount#loginToSamsungAccount(int, boolean)
	 */
	@Override
	public void loginToSamsungAccount(int requestCode, boolean forceForeground) {
		
		Logger.d(LOG_TAG, "loginToSamsungAccount()");
		mSamsungAccountFailed = false;
		
		Intent intent = new Intent(mAppContext, SamsungLoginActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
		// context, not from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// On other devices a known account means a web refresh with ACCESS_TOKEN_REQUEST_ID; no
		// account means the login activity opens.
		if (!SamsungAccountUtils.isSamsungDevice()){
			/* Not a Samsung device: refresh the token over the web if an account is known, else launch the login activity */
			if (getEmail() != null) {
				refreshAccessToken(ACCESS_TOKEN_REQUEST_ID);
			} else {
				mAppContext.startActivity(intent);
			}
		} else {
			
			// Foreground path when there is no account or the caller forces it; it needs the
			// account app installed, otherwise listeners get NO_SAMSUNG_ACCOUNT_ERROR.
			if (getEmail() == null || forceForeground) {
				
				if (SamsungAccountUtils
						.checkForSamsungAccountInstallation(mAppContext)) {
					// The activity receives the force flag and the caller's request code as
					// extras.
					intent.putExtra("forceForeground", forceForeground);
					intent.putExtra("requestCode", requestCode);
					mAppContext.startActivity(intent);
				
				} else {
					mLoginCallBackDelegator.onError(NO_SAMSUNG_ACCOUNT_ERROR);
				}
			} else {
				// Background path with a failed bind: the login request goes out as a broadcast
				// instead of a service call.
				if (mServiceFailed) {
					Intent intent2 = SamsungAccountUtils.getSamsungLoginIntent(mAppContext, true, false, mClientKey, mClientSecret);
					mAppContext.sendBroadcast(intent2);

				} else {
					// isFirstRun is still true only if the service has not yet connected; this
					// call then starts the timer and returns without sending a request or setting
					// mSamsungRequestSent.
					if (isFirstRun) {
						/* The first request before the service connects is skipped and reported by the timer */
						isFirstRun = false;
						startTimer();
						return;
					}
					// sendSSOTokenRequest starts the timer itself; the call below restarts it, and
					// removeCallbacks keeps only one timeout pending.
					sendSSOTokenRequest();
				}
				startTimer();
			}
			// Marks a request as outstanding on every Samsung-device path that gets here,
			// including after the missing-app error, and overrides the value sendSSOTokenRequest
			// stored.
			mSamsungRequestSent = true;
		}
	}

	/**
	 * @see ISamsungAccount#logoutFromSamsungAccount()
	 */
	@Override
	public void logoutFromSamsungAccount() {

		Logger.d(LOG_TAG, "logoutFromSamsungAccount");
		// Clears only the cached values in this object; the account app is not told.
		mSSID = null;
		mBirthdate = null;
		mSGUID = null;
		mCountryCode = null;
		
		// A stamp of 0 means the next failed token result starts a fresh grace period.
		mPrefEditor.putLong("com.samsung.mdl.radio.sa_grace_period", 0).commit();
		// Removing the stored email makes getEmail return null on other devices; on Samsung
		// devices the account list still decides.
		mPrefEditor.remove("com.samsung.account.sdk.email").commit();
		
		mLoginCallBackDelegator.onUserSignOut();
	}
	
	/**
	 * @see ISamsungAccount#refreshAccessToken(int)
	 */
	@Override
	public void refreshAccessToken(int requestId) {

		Logger.d(LOG_TAG, "refreshAccessToken()");
		
		// Three routes: broadcast when the bind failed, service call when bound, web request on
		// other devices.
		if (SamsungAccountUtils.isSamsungDevice()) {
			if (mServiceFailed) {
				Intent intent = SamsungAccountUtils.getSamsungLoginIntent(
				mAppContext, true, false, mClientKey, mClientSecret);
				// The current token, possibly null, is sent as the expired one.
				intent.putExtra("expired_access_token", mSSID);

				mAppContext.sendBroadcast(intent);
				
				mSamsungRequestSent = true;
				
				// Event 102 marks the broadcast route and event 101 the service route.
				SendEvent(102, null, null);
			} else {
				
	
				try {
					// When the service is null nothing is sent and no event or timer follows.
					if (mISaService != null) {
						Bundle bundle = new Bundle();
						String[] additional = { SamsungAccount.SAMSUNG_GUID_KEY, SamsungAccount.SAMSUNG_BDAY_KEY, SamsungAccount.SAMSUNG_COUNTRY_KEY};
						bundle.putStringArray("additional",additional);

						bundle.putString("expired_access_token",mSSID);
						SendEvent(101, null, null);
						// The flag takes the service's return value; unlike sendSSOTokenRequest,
						// this route does not start the timer.
						mSamsungRequestSent = mISaService.requestAccessToken(requestId, mRegCode, bundle);
					}
				} catch (Exception e) {
					Logger.e(LOG_TAG,"Exception using Samsung Account service from SamsungLoginSDK:",e);
					SendEvent(100,
							"Exception using Samsung Account service from SamsungLoginSDK:",
							e);
				}
			}
		} else {
			requestAccessTokenFromHybridWeb(requestId);
		}
		
	}
	/**
	 * @see ISamsungAccount#removeSamsungAccountListener(SamsungAccountListener)
	 */
	@Override
	public void removeSamsungAccountListener(SamsungAccountListener listener) {

		if (mLoginCallBackDelegator != null) {
			mLoginCallBackDelegator.removeSamsungAccountListener(listener);
		}
	}

	/**
	 * @see ISamsungAccount#setLogger(SamsungSDKLogger)
	 */
	@Override
	public void setLogger(SamsungSDKLogger logger) {
		Logger.setInstance(logger);
	}
	
	/**
	 * @see ISamsungAccount#getSamsungAccountsVersion()
	 */
	@Override
	public String getSamsungAccountsVersion(){
		
		String samsungAccountVersion = null;
		try {
			
			if(SamsungAccountUtils.isSamsungDevice()){
				
				// Version name of the account app's package; if it is not installed, the
				// NameNotFoundException leaves the result null.
				PackageInfo packageinfo = mAppContext.getPackageManager().getPackageInfo("com.osp.app.signin", 0);
				samsungAccountVersion = packageinfo.versionName;
				
			} else {
				// Other devices report the fixed value "webview".
				samsungAccountVersion = "webview";
			}
			Logger.d(LOG_TAG, "Samsung Accounts version:"+samsungAccountVersion);
			
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(LOG_TAG, "Unable to get Samsung Accounts version",e);
		}
		
		return samsungAccountVersion;
	}
	
	/**
	 * @return the email
	 */
	@Override
	public String getEmail() {

		String email = null;

		// On other devices the email comes from preferences, written by setEmail and removed by
		// logout.
		if (!SamsungAccountUtils.isSamsungDevice()) {

			email = mPref.getString("com.samsung.account.sdk.email",
					null);
		} else {

			if (mAccountManager != null) {

				// Only the first account of the account app's type is used; if there are none, or
				// its name is null, the result stays null.
				Account[] mAccounts = mAccountManager.getAccountsByType("com.osp.app.signin");

				if (mAccounts.length > 0) {
					if (mAccounts[0].name != null) {
						email = mAccounts[0].name;
					}
				}
			}
		}
		return email;
	}

	/**
	 * @return the mBirthdate
	 */
	@Override
	public String getBirthdate() {
		return mBirthdate;
	}
	
	/**
	 * @return the mCountryCode
	 */
	@Override
	public String getCountry() {
		return mCountryCode;
	}

	/**
	 * @return the mSSID
	 */
	@Override
	public String getSsoId() {
		return mSSID;
	}
	
	/**
	 * Setters for the cached values; setSSID is also used after a web token response.
	 */
	protected void setSSID(String mSSID) {
		this.mSSID = mSSID;
	}
	protected void setBirthdate(String mBirthdate) {
		this.mBirthdate = mBirthdate;
	}
	
	protected void setCountryCode(String mCountryCode) {
		this.mCountryCode = mCountryCode;
	}
	
	protected void setSGUID(String mSGUID) {
		this.mSGUID = mSGUID;
	}
	
	/**
	 * @return the mClientKey
	 */
	protected String getClientKey() {
		return mClientKey;
	}
	
	/**
	 * @return the mClientSecret
	 */
	protected String getClientSecret() {
		return mClientSecret;
	}

	/**
	 * This method is not applicable in Samsung Account SDK 
	 * 
	 * @see com.samsung.account.sdk.ISamsungAccount#enableABTest(int)
	 */
	@Override
	public void enableABTest(int id) {
	}
	
	/**
	 * Binding callback; it runs only on Samsung devices, after init or a rebind in
	 * sendSSOTokenRequest.
	 */
	ServiceConnection mLoginConnection = new ServiceConnection() { 

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			Logger.d(LOG_TAG, "#########onServiceConnected()#########");
			
			// A connection that arrives after deinit is unbound again at once.
			if (SamsungAccount.this.isDeinitCalled) {
				Logger.d(LOG_TAG, "Deinit is Called, unbind the service");
				unBindService();
				return;
			}
			
			// Clears isFirstRun so later background logins send a real request.
			isFirstRun = false;
			
			mISaService = ISAService.Stub.asInterface(service);
			mSACallback = new SACallback();

			try {
				
				// A code saved by an earlier run is unregistered first, so the service does not
				// keep an older callback for this app.
				mRegCode = mPref.getString("com.samsung.account.sdk.reg_code", null);
				if (mRegCode != null) {
					mISaService.unregisterCallback(mRegCode);
				}
				// Registers once and retries once if the service returns null.
				mRegCode = mISaService.registerCallback(mClientKey, mClientSecret, mAppContext.getPackageName(), mSACallback);
				if (mRegCode == null) {
					mRegCode = mISaService.registerCallback(mClientKey,	mClientSecret, mAppContext.getPackageName(), mSACallback);
				}
				
				// Saving null with putString removes the key, so a failed registration leaves no
				// stored code.
				mPrefEditor.putString("com.samsung.account.sdk.reg_code", mRegCode).commit();
				
				/* If the account email differs from the current one, request a token from the SA service */
				final String email = getEmail();
				if (email != null && (mCurrentEmail == null || !email.equals(mCurrentEmail) )) {
					sendSSOTokenRequest();
				}
				

			} catch (Exception e) {
				Logger.e(LOG_TAG, "Exception using Samsung Account service from SamsungLoginSDK:", e);
				SendEvent(100, "Exception using Samsung Account service from SamsungLoginSDK:", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			Logger.d(LOG_TAG, "onServiceDisconnected()");
			// Only the service is cleared; mRegCode stays, so the next sendSSOTokenRequest
			// rebinds.
			mISaService = null;
		}
	};
	
	/**
	 * AIDL callback; its calls arrive on binder threads, not the main thread.
	 */
	public class SACallback extends ISACallback.Stub {

		/* (non-Javadoc)
		 * @see com.msc.sa.aidl.ISACallback#onReceiveAccessToken(int, boolean, android.os.Bundle)
		 */
		@Override
		public void onReceiveAccessToken(int requestId, boolean isSuccess, Bundle bundle) throws RemoteException {
			
			Logger.d(LOG_TAG, "##########onReceiveAccessToken()##########");
			
			if (SamsungAccount.this.isDeinitCalled) {
				Logger.d(LOG_TAG, "Deinit is Called, returning");
				return;
			}

			// Results that arrive when no account is visible are dropped, and the outstanding flag
			// and timer stay as they are.
			if (getEmail() == null) {
				return;
			}
			
			mSamsungRequestSent = false;
			
			endTimer();
			
			// Values from the bundle overwrite the cache even on failure; a missing key leaves
			// null.
			if (getEmail() != null && bundle != null) {	
				mSSID = bundle.getString("access_token");
				mBirthdate = bundle.getString("birthday");
				mCountryCode = bundle.getString("cc");
				mSGUID = bundle.getString("user_id");
				
				Logger.d(LOG_TAG, "onReceiveAccessToken() mBirthdate = "+mBirthdate+"mCountryCode = "+mCountryCode+"mSGUID = "+mSGUID);
			}
			
			// On failure, listeners are told only while the grace period runs (the first failure
			// starts it); past it, samsungAccountFailure runs instead and this callback is not
			// passed on.
			if (!isSuccess) {
				Logger.d(LOG_TAG, "onReceiveAccessToken() isSucces is false");
				if (!checkSamsungAccountGracePeriod()) {
					samsungAccountFailure();
					return;
				}
			} else {
				// A success that carries a token resets the grace stamp to 0.
				if (mSSID != null) {
					mPrefEditor.putLong("com.samsung.mdl.radio.sa_grace_period", 0).commit();
				}
			}

			mLoginCallBackDelegator.onReceiveAccessToken(requestId, isSuccess, bundle);
		}	
	}
	
	/**
	 * Handles the result of the foreground sign-in: only non-null extras overwrite the cache, so
	 * values from earlier results remain otherwise.
	 */
	protected void returnFromSamsungAccountForeground(int requestCode, int result, Intent intent){

		Logger.d(LOG_TAG, "returnFromSamsungAccountForeground() resultCode = "+result);
		
		if (intent != null) {
			Logger.d(LOG_TAG, "data != null");
			
			if (intent.getStringExtra(SamsungAccount.SAMSUNG_ACCESS_TOKEN) != null) {
				mSSID = intent.getStringExtra(SamsungAccount.SAMSUNG_ACCESS_TOKEN);
				Logger.d(LOG_TAG, "mSSID received");
				mPrefEditor.putLong("com.samsung.mdl.radio.sa_grace_period", 0).commit();
			}
			if (intent.getStringExtra(SamsungAccount.SAMSUNG_BDAY_KEY) != null) {
					mBirthdate = intent.getStringExtra(SamsungAccount.SAMSUNG_BDAY_KEY);
					Logger.d(LOG_TAG, "mBirthdate = "+mBirthdate);
			}
			if (intent.getStringExtra(SamsungAccount.SAMSUNG_COUNTRY_KEY) != null) {
				mCountryCode = intent.getStringExtra(SamsungAccount.SAMSUNG_COUNTRY_KEY);
			}
			if (intent.getStringExtra(SamsungAccount.SAMSUNG_GUID_KEY) != null) {
				mSGUID = intent.getStringExtra(SamsungAccount.SAMSUNG_GUID_KEY);
			}
			
			Logger.d(LOG_TAG, "returnFromSamsungAccountForeground() mBirthdate = "+mBirthdate+"mCountryCode = "+mCountryCode+"mSGUID = "+mSGUID);
			
		}
		
		String errorCode = null;
		String errorMsg = null;
		
		mSamsungRequestSent = false;
		
		// -1 reports success, 0 and 1 report failure with error extras, 10 reports upgrade; any
		// other code, such as 3, reports nothing although the outstanding flag is already cleared.
		switch (result) {
		case SAMSUNG_RESULT_OKAY:
			SamsungUserInfo userinfo = new SamsungUserInfo(mSSID, mSGUID, getEmail(), mCountryCode, mBirthdate);
			mLoginCallBackDelegator.onLoginSuccuess(requestCode, userinfo, TYPE_FOREGROUND_INTENT);
			return;
		case SAMSUNG_RESULT_CANCELED:
		case SAMSUNG_RESULT_FAILED:
	
			mLaunchSAPostGracePeriod = true;
			
			if (intent != null) {
				errorCode = intent.getStringExtra(SAMSUNG_ERROR_CODE_KEY);
				errorMsg = intent.getStringExtra(SAMSUNG_ERROR_MSG_KEY);
			} 
			
			mLoginCallBackDelegator.onLoginFailure(requestCode, result, errorCode, errorMsg, TYPE_FOREGROUND_INTENT);
			
			return;
		case SAMSUNG_RESULT_UPGRADE:
			mLaunchSAPostGracePeriod = true;
			mLoginCallBackDelegator.onLoginFailure(requestCode, result, null, null, TYPE_FOREGROUND_INTENT);
			return;
		}			
	}
	
	/**
	 * A null explicit intent means no service answers the action; either that or a false
	 * bindService marks the service as failed.
	 */
	private void initializeSamsungAccountService() {

		Logger.d(LOG_TAG, "initializeSamsungAccountService()");
		Intent intent = SamsungAccountUtils.createExplicitIntent(mAppContext, new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE"));
		if (null != intent) {
			// BIND_AUTO_CREATE starts the service if it is not running.
			mServiceFailed = !mAppContext.bindService(intent, mLoginConnection, Context.BIND_AUTO_CREATE);
		} else {
			mServiceFailed = true;
		}
		Logger.d(LOG_TAG, "Samsung Account Service launch result:"+!mServiceFailed);
	}

	/**
	 * Maps actions to receivers: email validation to sign-up, ACCESSTOKEN_V02_RESPONSE to the
	 * sign-in result, SIGNOUT_COMPLETED to sign-out, SIGNIN_COMPLETED to external sign-in; deinit
	 * unregisters each.
	 */
	private void registerBroadcasts() {

		Logger.d(LOG_TAG, "registerBroadcasts()");
		mSigninReceiver = new SamsungSigninBroadcastReceiver();
		mSignupReceiver = new SamsungSignupBroadcastReceiver();
		IntentFilter intent = new IntentFilter("com.osp.app.signin.action.EMAIL_VALIDATION_COMPLETED");
		mAppContext.registerReceiver(mSignupReceiver, intent);
		intent = new IntentFilter("com.msc.action.ACCESSTOKEN_V02_RESPONSE");
		mAppContext.registerReceiver(mSigninReceiver, intent);
		mSignoutReceiver = new SamsungSignoutBroadcastReceiver();
		intent = new IntentFilter();
		intent.addAction("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED");
		mAppContext.registerReceiver(mSignoutReceiver, intent);
		intent = new IntentFilter("android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED");
		mExternalSigninReceiver = new SamsungExternalSigninBroadcastReciver();
		mAppContext.registerReceiver(mExternalSigninReceiver, intent);
	}

	/**
	 * Synchronized on this object; it does nothing when there is no registration code.
	 */
	private synchronized void sendSSOTokenRequest() {

		Logger.d(LOG_TAG, "sendSSOTokenRequest()");
		if (mRegCode != null) {
			Bundle bundle = new Bundle();
			String[] additional = { SamsungAccount.SAMSUNG_GUID_KEY, SamsungAccount.SAMSUNG_BDAY_KEY, SamsungAccount.SAMSUNG_COUNTRY_KEY };
			bundle.putStringArray("additional", additional);
			try {
				if (null != mISaService) {
					// A second call while a request is outstanding is logged and skipped.
					if (!mSamsungRequestSent) {
						mSamsungRequestSent = mISaService.requestAccessToken(ACCESS_TOKEN_REQUEST_ID, mRegCode, bundle);
						// The timer starts after the call whatever it returned.
						startTimer();
					} else {
						Logger.e(LOG_TAG, "Already sent a request to SA service for access token, ignoring");
					}
				} else {
					// With no service, it only rebinds; onServiceConnected then sends a request
					// only when the device account differs from mCurrentEmail.
					Intent intent = SamsungAccountUtils.createExplicitIntent(mAppContext, new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE"));
					if (null != intent) {
						mServiceFailed = !mAppContext.bindService(intent, mLoginConnection, Context.BIND_AUTO_CREATE);
					} else {
						mServiceFailed = true;
					}
					Logger.i(LOG_TAG, "Samsung Account Service re-launch result:"+ !mServiceFailed);
				}
			} catch (Exception e) {
				Logger.e(LOG_TAG, "Exception using Samsung Account service from SamsungLoginSDK:", e);
				SendEvent(100,
						"Exception using Samsung Account service from SamsungLoginSDK:",
						e);
			}
		}
	}

	/**
	 * Each call starts its own thread, so listeners get these callbacks on that thread.
	 */
	private void requestAccessTokenFromHybridWeb(final int requestID) {
		
		Logger.d(LOG_TAG, "requestAccessTokenFromHybridWeb()");
		Thread tokenRequestThread = new Thread() {

			@Override
			public void run() {

				super.run();
				// With no data connection nothing is sent and listeners get NO_NETWORK_ERROR.
				if (SamsungAccountUtils.hasDataConnection(mAppContext)) {
										
					HttpsURLConnection urlConnection = null;

					try {

						urlConnection = (HttpsURLConnection) new URL("https://auth.samsungosp.com/auth/oauth2/token").openConnection();
						urlConnection.setConnectTimeout(DEFAULT_HTTP_MANAGER_CONNECT_TIMEOUT_MS);
						urlConnection.setReadTimeout(DEFAULT_HTTP_MANAGER_READ_TIMEOUT_MS);
						urlConnection.setRequestMethod("POST");
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				        // Form fields of an OAuth2 refresh_token grant; the refresh token comes
				        // from preferences.
				        nameValuePairs.add(new BasicNameValuePair("grant_type", "refresh_token"));
				        nameValuePairs.add(new BasicNameValuePair("refresh_token", getRefreshToken()));
				        nameValuePairs.add(new BasicNameValuePair("client_id", mClientKey));
				        nameValuePairs.add(new BasicNameValuePair("client_secret", mClientSecret));
				        
				        OutputStream os = urlConnection.getOutputStream();
				        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				        writer.write(getEncodedUrlParams(nameValuePairs));
				        writer.flush();
				        writer.close();
				        os.close();

				        // An HTTP error status makes getInputStream throw, and that lands in the
				        // generic catch below.
				        InputStream inputStream = urlConnection.getInputStream();
				        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
				        String inputLine;
				        StringBuffer inputLineBuffer = new StringBuffer();
				        while ((inputLine = in.readLine()) != null) {
				            inputLineBuffer.append(inputLine);
				            // Lines are joined with '\r', which the JSON parser treats as
				            // whitespace.
				            inputLineBuffer.append('\r');
				        }
				        in.close();
				        inputStream.close();

				        Logger.d(LOG_TAG, "Response received");
				        onReceiveAccessTokenFromHybridWeb(inputLineBuffer.toString(), requestID);
					
					} catch (SocketTimeoutException e) {
						
						// A timeout reaches listeners as onRequestTimedOut and is also sent as
						// event 100.
						mLoginCallBackDelegator.onRequestTimedOut();
						Logger.e(LOG_TAG, "SocketTimeoutException while requesting new access token form Hybrid Web", e);
						SendEvent(100, "SocketTimeoutException while requesting new access token form Hybrid Web", e);

					} catch (Exception e) {
						// Other failures are only sent as event 100; listeners get no token
						// callback.
						Logger.e(LOG_TAG, "Exception while requesting new access token form Hybrid Web", e);
						SendEvent(100, "Exception while requesting new access token form Hybrid Web", e);

					} finally {
						if (urlConnection != null) urlConnection.disconnect();
					}
				} else {
					mLoginCallBackDelegator.onError(NO_NETWORK_ERROR);
				}
			}
		};
		tokenRequestThread.start();		
	}

    /**
     * Builds a form body; example: (grant_type, refresh_token) and (client_id, "a b") give
     * "grant_type=refresh_token&client_id=a+b", since URLEncoder turns a space into '+'.
     */
    private String getEncodedUrlParams(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean isFirstParameter = true;
        for (NameValuePair param : params) {

            if (isFirstParameter) {
                isFirstParameter = false;
            } else {
                sb.append("&");
            }

            sb.append(URLEncoder.encode(param.getName(), "UTF-8"))
            	.append("=")
            	.append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

	/**
	 * Example: {"error":"x","error_code":"c","error_description":"d"} gives a bundle with
	 * error_code c and error_message d, and success false.
	 */
	private void onReceiveAccessTokenFromHybridWeb(String response, int requestID) {

		Logger.d(LOG_TAG, "##########onReceiveAccessTokenFromHybridWeb##########");
		
		Bundle bundle = new Bundle();
		boolean success = false;
		String accessToken = null;
		try {
			JSONObject responseJsonObject = new JSONObject(response);
			if (responseJsonObject.has(SAMSUNG_ERROR)) {
				String error = responseJsonObject.getString(SAMSUNG_ERROR);
				// All three error fields must be present; a missing one throws before the bundle
				// is filled.
				String errorCode = responseJsonObject.getString(SAMSUNG_ERROR_CODE_KEY);
				String errorDescription = responseJsonObject.getString(SAMSUNG_ERROR_DESCRIPTION_KEY);
				Logger.e(LOG_TAG, "onReceiveAccessTokenFromHybridWeb error:" + error + ", error code:"+ errorCode + ", error description:" + errorDescription);
				bundle.putString(SAMSUNG_ERROR_CODE_KEY, errorCode);
				bundle.putString(SAMSUNG_ERROR_MSG_KEY, errorDescription);

			} else {
				// All five token fields must be present; a missing one throws before anything is
				// stored, so the old refresh token and token stay.
				String tokenType = responseJsonObject.getString("token_type");
				accessToken = responseJsonObject.getString("access_token");
				long accessTokenExpiresIn = responseJsonObject.getLong("access_token_expires_in");
				String refreshToken = responseJsonObject.getString("refresh_token");
				long refreshTokenExpiresIn = responseJsonObject.getLong("refresh_token_expires_in");

				Logger.d(LOG_TAG, "onReceiveAccessTokenFromHybridWeb token_type:" + tokenType +
						", access_token_expires_in:"+ accessTokenExpiresIn +
						", refresh_token_expires_in:"+ refreshTokenExpiresIn);
				
				
				setRefreshToken(refreshToken);
				setSSID(accessToken);
				success = true;

			}
		} catch (JSONException je) {
			Logger.e(LOG_TAG,"Exception while parsing JSON response form Hybrid Web",je);
			SendEvent(100,
					"Exception while parsing JSON response form Hybrid Web", je);
		}
		
		if (success) {
			mSSID = accessToken;
			bundle.putString("access_token", accessToken);
		}
		
		// Listeners are always called, with success false on a parse failure.
		mLoginCallBackDelegator.onReceiveAccessToken(requestID, success, bundle);

	}
	
	/**  Marks the start of process to timeout after #SAMSUNG_ACCOUNT_TIMEOUT_MS milliseconds*/
	protected void startTimer(){
		if (mSamsungAccountTimeoutHandler != null) {
			mSamsungAccountTimeoutHandler.removeCallbacks(mSamsungAccountTimeout);
			mSamsungAccountTimeoutHandler.postDelayed(mSamsungAccountTimeout,SAMSUNG_ACCOUNT_TIMEOUT_MS);
		}
	}

	/**  Ends the process of timeout*/
	protected void endTimer(){
		if (mSamsungAccountTimeoutHandler != null) {
			mSamsungAccountTimeoutHandler.removeCallbacks(mSamsungAccountTimeout);
		}
	}
	
	/**
	 * Unregisters the four receivers like deinit does, without unbinding or removing listeners;
	 * fields are nulled so a second call does nothing.
	 */
	private void finish() {

		if (null != mSigninReceiver) {
			mAppContext.unregisterReceiver(mSigninReceiver);
			mSigninReceiver = null;
		}

		if (null != mSignupReceiver) {
			mAppContext.unregisterReceiver(mSignupReceiver);
			mSignupReceiver = null;
		}

		if (null != mSignoutReceiver) {
			mAppContext.unregisterReceiver(mSignoutReceiver);
			mSignoutReceiver = null;
		}
		
		if (null != mExternalSigninReceiver) {
			mAppContext.unregisterReceiver(mExternalSigninReceiver);
			mExternalSigninReceiver = null;
		}
	}

	/**
	 * Sends listeners an Event: type 100 for exceptions, 101 for a service refresh, 102 for a
	 * broadcast refresh.
	 */
	private void SendEvent(int type, String message, Exception e) {

		Logger.d(LOG_TAG, "SendReport()");
		Event event = new Event();
		event.setType(type);
		event.setException(e);
		event.setMessage(message);

		mLoginCallBackDelegator.onEvent(event);
	}

	/* Takes care of when we should launch SA after grace period. SA is the source of truth. Only do this when
	 * we get a failed result from SA.
	 */
	private boolean checkSamsungAccountGracePeriod() {
		// If grace period is 0, a new authentication is not required
		// If the grace period has not passed, we want to do in background only
		// Else, we want to launch SA in a non-background way

		long gracePeriod = mPref.getLong("com.samsung.mdl.radio.sa_grace_period", 0);

		// A stamp of 0 means no grace period is running; the first failure stores the current time
		// and counts as inside it.
		if (gracePeriod == 0) {

			mPrefEditor.putLong("com.samsung.mdl.radio.sa_grace_period", System.currentTimeMillis()).commit();
			return true; // initialize grace period stamp, then return
		}
		
		// Example: a stamp at T and a check at T plus 1000 ms give 1000, below the span in
		// milliseconds, so true; once the elapsed time reaches the span, false.
		if ((System.currentTimeMillis() - gracePeriod) < 172800000000L) {
			return true;
		}
		return false;
	}

	/**
	 * Alternates: the first call relaunches the account UI, the next reports
	 * SAMSUNG_ACCOUNT_FAILURE_ERROR, and so on.
	 */
	private void samsungAccountFailure() {

		Logger.d(LOG_TAG, "Samsung Account failed outside grace period");
		
		// SA couldn't fix it on its own, let's launch the SA interface.
		// We need to do this while grace period started, once.
		if (mLaunchSAPostGracePeriod) {
			mLaunchSAPostGracePeriod = false;
			// Forced foreground login with -1 as the request code; it opens the activity only if
			// the account app is installed.
			loginToSamsungAccount(SAMSUNG_RESULT_OKAY, true);
			return;
		}
		mLaunchSAPostGracePeriod = true;
		mLoginCallBackDelegator.onError(SAMSUNG_ACCOUNT_FAILURE_ERROR);
	}

	/**
	 * Sets the email of the current user.
	 */
	protected void setEmail(String email) {

		Logger.d(LOG_TAG, "setEmail "+email);
		
		// commit writes synchronously; on other devices getEmail reads this value.
		mPrefEditor.putString("com.samsung.account.sdk.email", email);
		mPrefEditor.commit();
	}
	
	/**
	 * Returns the refresh token, if available.
	 */
	protected String getRefreshToken() {
		// Null until setRefreshToken has stored one.
		String refreshToken = mPref.getString("com.samsung.account.sdk.refresh_token", null);
		Logger.d(LOG_TAG, "getRefreshToken");
		
		return refreshToken;
	}
	
	/**
	 * Sets the refresh token of the current user.
	 */
	protected void setRefreshToken(String token) {
		Logger.d(LOG_TAG, "setRefreshToken");
		mPrefEditor.putString("com.samsung.account.sdk.refresh_token", token);
		mPrefEditor.commit();
	}
	
	/**
	 * This private class acts as a BR for com.msc.action.ACCESSTOKEN_V02_RESPONSE
	 * 
	 */
	private class SamsungSigninBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.d(LOG_TAG, "SamsungSigninBroadcastReceiver onReceive()");
			// The timer stops even when the broadcast reports no account.
			endTimer();

			if (null != intent) {
				// A missing result code counts as canceled (0).
				int result = intent.getIntExtra("result_code", SAMSUNG_RESULT_CANCELED);
				String email = getEmail();
				String version = getSamsungAccountsVersion();
				if (email != null) {
					Logger.d(LOG_TAG, "Samsung Account APK return broadcast received.  result = "+ result);
					mSamsungAccountFailed = false;
					mSamsungRequestSent = false;
					// Listeners get -1 as the request code, since the broadcast carries none.
					switch (result) {
					case SAMSUNG_RESULT_OKAY:
					
						// All four extras overwrite the cache; a missing one sets null.
						mSSID = intent.getStringExtra(SamsungAccount.SAMSUNG_ACCESS_TOKEN);
						
						mSGUID = intent.getStringExtra(SamsungAccount.SAMSUNG_GUID_KEY);
						mBirthdate = intent.getStringExtra(SamsungAccount.SAMSUNG_BDAY_KEY);
						mCountryCode = intent.getStringExtra(SamsungAccount.SAMSUNG_COUNTRY_KEY);
			
						if (mSSID != null) {
							mPrefEditor.putLong("com.samsung.mdl.radio.sa_grace_period", 0).commit();
						}
						SamsungUserInfo userinfo = new SamsungUserInfo(mSSID, mSGUID, getEmail(), mCountryCode, mBirthdate);
						mLoginCallBackDelegator.onLoginSuccuess(SAMSUNG_RESULT_OKAY, userinfo, TYPE_BACKGROUND_INTENT);
						return;
					
					case SAMSUNG_RESULT_CANCELED:
					case SAMSUNG_RESULT_FAILED:
					case SAMSUNG_RESULT_NETWORK_ERROR:
						String errorCode = intent.getStringExtra(SAMSUNG_ERROR_CODE_KEY);
						String errorMsg = intent.getStringExtra(SamsungAccount.SAMSUNG_ERROR_MSG_KEY);
						
						// Listeners hear the failure first; then, past the grace period,
						// samsungAccountFailure may relaunch the account UI.
						mLoginCallBackDelegator.onLoginFailure(SAMSUNG_RESULT_OKAY, result, errorCode, errorMsg, TYPE_BACKGROUND_INTENT);
						// If the grace period has passed, we should maintain the sa app, so let's launch it.
						
						if (!checkSamsungAccountGracePeriod()) {
							samsungAccountFailure();
						} 
						return;
					}
				} else {
					
					String message = "Samsung Account APK return broadcast received, but no Samsung account found.  result = "+ result+", SAccount ver: "+version;
					Logger.d(LOG_TAG, message);
					mLoginCallBackDelegator.onLoginFailure(SAMSUNG_RESULT_OKAY, result, SAMSUNG_ACCOUNT_BACKGROUND_SIGNIN_ERROR, message, TYPE_BACKGROUND_INTENT);
					// Makes checkForSamsungAccount return false until a later login, sign-up or
					// external sign-in.
					mSamsungAccountFailed = true;
				}
			}
		}
	}

	private class SamsungExternalSigninBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Logger.d(LOG_TAG, "SamsungExternalSigninBroadcastReciver onReceive()");
			// Ignored while our own request is outstanding; the sign-in result broadcast then
			// carries the outcome.
			if (!mSamsungRequestSent){
				Logger.d(LOG_TAG, "Samsung Account APK external signin broadcast received");
				mSamsungAccountFailed = false;
				mLoginCallBackDelegator.onUserBackgroundSignIn();
			
			} else {
				Logger.d(LOG_TAG, "Samsung Account APK external signin but waiting for our own");
			}
		}
	}
	
	private class SamsungSignoutBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Shadows the outer LOG_TAG, so this receiver logs under its own tag.
		 */
		public static final String LOG_TAG = "SamsungSignoutBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.d(LOG_TAG, "onReceive()");
			
			// Clears the cache and grace stamp like logoutFromSamsungAccount, but keeps the stored
			// email.
			mSSID = null;
			mBirthdate = null;
			mSGUID = null;
			mCountryCode = null;
			
			mPrefEditor.putLong("com.samsung.mdl.radio.sa_grace_period", 0).commit();
			mLoginCallBackDelegator.onUserSignOut();
		}
	}
	
	private class SamsungSignupBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A finished email validation stops the timer and clears the failure flag before
			// listeners hear of the sign-up.
			endTimer();
			mSamsungAccountFailed = false;
			mLoginCallBackDelegator.onUserSignUp();
		}
	}
	
	/**
	 * True until the service connects or the first background login with an existing account; it
	 * is set at construction even though it is declared last.
	 */
	private boolean isFirstRun = true;
}
