/*
 * Declares the calls to the TV's Eden home. Data and icon requests answer through a listener
 * passed with each call. Launches, tuning and billing results return nothing. One content
 * listener, set beforehand, hears the data updates and launches that the provider reports.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers;

import android.graphics.Bitmap;

import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenResponse;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenTile;

/**
 * A provider that talks to the TV's Eden home (apps, content rows, icons, launches).
 */
public interface EdenProvider {

	void setEdenContentListener(EdenContentListener listener);

	void requestEdenApps(EdenDataResponse listener);

	void requestInstalledApps(EdenDataResponse listener);

	void requestBillingCheckoutUpdate(EdenBillingUpdateResponse listener);

	void sendBillingCheckoutResult(String resultCode, String description);

	void requestIcon(String iconPath, EdenIconResponse listener);

	void requestSearchInfo();

	/**
	 * fromSearch is a boxed Boolean, so callers may pass null as well as true or false.
	 */
	void launchEdenContent(EdenTile tile, Boolean fromSearch);

	void launchEdenApp(EdenApp app);

	void tuneMVPD(EdenTile tile);

	interface EdenDataResponse {
		void onResponse(EdenResponse response);

		void onError(Error error);
	}

	interface EdenIconResponse {
		void onResponse(Bitmap bitmap);

		void onError(Error error);
	}

	/**
	 * Unlike the two listeners above, this one has no onError, so it only ever hears of success.
	 */
	interface EdenBillingUpdateResponse {
		void onResponse(String authUrl, String successUrl);
	}

	interface EdenContentListener {
		void onEdenDataUpdate(String updateType);

		void onContentLaunched(EdenTile tile);

		void onAppLaunched(String appName);
	}
}
