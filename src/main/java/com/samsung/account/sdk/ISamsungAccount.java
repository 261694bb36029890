package com.samsung.account.sdk;

import android.app.Application;
import android.os.Bundle;

import com.samsung.account.sdk.model.Event;
import com.samsung.account.sdk.model.SamsungUserInfo;
import com.samsung.account.sdk.util.SamsungSDKLogger;

/**
 * The Samsung Account SDK interface, implemented by {@link SamsungAccount}.
 */
public interface ISamsungAccount {

	/**
	 * Initializes the SDK.
	 *
	 * @param application the application object
	 * @param clientKey the key of the application client
	 * @param clientSecret the secret of the application client
	 * @param listener the listener receiving the callbacks
	 * @param currentEmail the email of the current user
	 */
	void init(Application application, String clientKey, String clientSecret, SamsungAccountListener listener, String currentEmail);

	/** Releases the service, the receivers and the listeners. */
	void deinit();

	/** @return whether a Samsung account is known */
	boolean checkForSamsungAccount();

	/**
	 * Logs in to the Samsung account.
	 *
	 * @param requestCode the code passed back in the callbacks
	 * @param forceForeground whether the account interface is forcefully shown
	 */
	void loginToSamsungAccount(int requestCode, boolean forceForeground);

	/** Logs out of the Samsung account. */
	void logoutFromSamsungAccount();

	/**
	 * Requests a new access token.
	 *
	 * @param requestId the id passed back in {@link SamsungAccountListener#onReceiveAccessToken(int, boolean, Bundle)}
	 */
	void refreshAccessToken(int requestId);

	/** Removes a listener added by init. */
	void removeSamsungAccountListener(SamsungAccountListener listener);

	/** Sets the logger the SDK writes to. */
	void setLogger(SamsungSDKLogger logger);

	/** @return the version of the Samsung account application, or "webview" */
	String getSamsungAccountsVersion();

	String getEmail();

	String getBirthdate();

	String getCountry();

	String getSsoId();

	void enableABTest(int id);

	/**
	 * The callbacks of the SDK.
	 */
	interface SamsungAccountListener {

		void onSamsungLoginSuccuess(int resultCode, SamsungUserInfo samsungUserInfo, int requestCode);

		void onSamsungLoginFailure(int resultCode, int errorType, String errorCode, String errorString, int requestCode);

		void onSamsungLoginProgress();

		void onReceiveAccessToken(int requestCode, boolean successful, Bundle data);

		void onUserSignOut();

		void onUserSignUp();

		void onUserBackgroundSignIn();

		void onRequestTimedOut();

		void onError(int errorCode);

		void onReport(Event event);
	}
}
