/*
 * Batches event strings in memory and posts them, prefixed with a device header, to a configured
 * URL. The constructor builds the header from a scrambled device identifier, the SIM country code
 * and build details, then starts a daemon timer. Events enter the buffer through addLog. flushLog
 * empties it when the count reaches the configured size or when the timer fires each interval.
 * logMsg and logCount are shared by both paths under the instance lock, and each HTTP POST runs on
 * its own thread.
 */
package com.samsung.multiscreen.msf20.kpi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

public class LogSender {
	private final Logger logger = Logger.getLogger(LogSender.class.getName());
	private static final String CLASS_NAME = LogSender.class.getSimpleName();
	/**
	 * Kept for system-service lookups in isConnected and getCountryCode after construction.
	 */
	Context context;
	int logSize;
	StringBuffer logMsg;
	StringBuffer logHeader;
	String url;
	String countryCode;
	String deviceAndroidId;
	/**
	 * Timer delay and period in milliseconds.
	 */
	long etime;
	/**
	 * Number of events appended since the last flush, compared against logSize.
	 */
	int logCount;
	Timer myTimer;
	String mobileUUID;

	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	public LogSender(Context context, String mediaId, int size, int interval, String servivceurl) {
		logger.entering(CLASS_NAME, "LogSender");
		this.context = context;
		this.logSize = size;
		// The multiplication is done in int before widening, so interval must be positive and
		// small enough not to overflow; Timer rejects a non-positive period.
		this.etime = interval * 1000;
		url = servivceurl;
		logMsg = new StringBuffer();
		// Must run before createHeader, which reads deviceAndroidId and countryCode.
		this.deviceAndroidId = getMacAddress(context);
		this.countryCode = getCountryCode(context);
		this.mobileUUID = getUUID();
		createHeader(mediaId);
		createSenderTask();
	}

	public void createSenderTask() {
		// Cancelling the old timer keeps a single periodic task alive; calling this again restarts
		// the countdown, so the next tick comes a full interval later.
		if (this.myTimer != null) {
			this.myTimer.cancel();
		}
		// Runs as a daemon thread, so it does not keep the process alive on its own.
		this.myTimer = new Timer("MyTimer", true);
		this.myTimer.scheduleAtFixedRate(new MyTask(), this.etime, this.etime);
	}

	public void stopSenderTask() {
		if (this.myTimer != null)
			this.myTimer.cancel();
	}

	private String getDeviceAndroidId() {
		logger.entering(CLASS_NAME, "getDeviceAndroidId");
		String androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		logger.info("androidId " + androidId);

		// Requires a non-null ID; the result is always exactly 12 characters.
		char[] charArr = androidId.toCharArray();
		String deviceIdentifier;

		// Short IDs are right-padded with '0', for example an 8-character ID gets 4 zeros; longer
		// IDs are cut to their first 12 characters.
		if (charArr.length < 12) {
			deviceIdentifier = String.copyValueOf(charArr, 0, charArr.length);
			int noPads = 12 - charArr.length;
			for (int i = 0; i < noPads; i++) {
				deviceIdentifier = deviceIdentifier + "0";
			}
		} else
			deviceIdentifier = String.copyValueOf(charArr, 0, 12);

		logger.exiting(CLASS_NAME, "getDeviceAndroidId deviceIdentifier: " + deviceIdentifier);
		return deviceIdentifier;
	}

	/* Scrambles the padded Android ID into the identifier sent in the log header */
	private String getMacAddress(Context context) {
		// Always 12 characters, which the loop bounds below rely on.
		String macAddress = getDeviceAndroidId();

		int i = 0;
		char[] arr = macAddress.toCharArray();

		// Visits i = 0, 4, 8 and swaps arr[i] with arr[i+2], lowering each moved char by one; for
		// example '3' at 0 and '5' at 2 become '4' and '2'.
		for (i = 0; i <= macAddress.length() - 4; i += 4) {
			char temp1 = arr[i];
			char temp2 = arr[i + 2];

			arr[i] = temp2;
			arr[i]--;

			arr[i + 2] = temp1;
			arr[i + 2]--;
		}

		// Same swap-and-decrement on i = 1, 5, 9; the bound of length - 2 keeps i + 2 at most 11.
		for (i = 1; i <= macAddress.length() - 2; i += 4) {
			char temp1 = arr[i];
			char temp2 = arr[i + 2];

			arr[i] = temp2;
			arr[i]--;

			arr[i + 2] = temp1;
			arr[i + 2]--;
		}

		// Overwrites the first char with the second, then raises the second by one.
		arr[0] = arr[1];
		arr[1]++;

		macAddress = String.copyValueOf(arr);

		Log.d("KPI ", "Encoded MAC address: " + macAddress);
		return macAddress;
	}

	private String getCountryCode(Context context) {
		String iso3country = null;

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Get the SIM country ISO code
		if (telephonyManager.getSimCountryIso() != null
				&& telephonyManager.getSimCountryIso().toString().length() > 0)
			iso3country = (telephonyManager.getSimCountryIso()).toString();
		else
			iso3country = "UNKNOWN";

		return iso3country;
	}

	private String getUUID() {
		// Twelve hex chars of a random UUID, for example 32 chars after removing dashes cut down
		// to 12; regenerated on each construction.
		String uuid = UUID.randomUUID().toString();
		uuid = uuid.replace("-", "");
		uuid = uuid.substring(0, 12);
		return uuid;
	}

	/* Creating Header of the Log Data */
	void createHeader(String mediaId) {
		this.logHeader = new StringBuffer();
		this.logHeader.append("S=" + mediaId);
		this.logHeader.append("&U= ");
		this.logHeader.append("&D=#" + this.deviceAndroidId);
		this.logHeader.append("&C=" + this.countryCode);
		this.logHeader.append("&F=" + android.os.Build.VERSION.RELEASE);
		this.logHeader.append("&M=" + android.os.Build.MODEL);
	}

	/* Adding Log Data to the StringBuffer */
	public synchronized void addLog(String event) {
		this.logCount++;
		// Appended as is with no separator, so callers supply any delimiters.
		this.logMsg.append(event);
		// Equality only, so a logSize of zero or less never triggers here and leaves flushing to
		// the timer.
		if (this.logCount == this.logSize) {
			// Restarting the timer before flushing stops a timer tick from following a
			// size-triggered send almost at once.
			createSenderTask();
			flushLog();
		}
	}

	public synchronized void flushLog() {
		// Reached from both addLog and the timer thread, serialised by the instance lock.
		if (logCount != 0) {
			Log.i("kpi", "sending log to server" + logHeader.toString() + this.logMsg.toString());
			if (isConnected()) {
				String msg = this.logHeader.toString() + this.logMsg.toString();
				sendToServer(msg);
				logCount = 0;
				this.logMsg.delete(0, this.logMsg.length());
			} else {
				logCount = 0;
				this.logMsg.delete(0, this.logMsg.length());
			}
		} else {
			Log.i("kpi", "no logs to send");
		}
	}

	void sendToServer(final String message) {

		// A new thread per send means flushLog returns before the POST finishes; message is a
		// snapshot already taken, so the buffer can be cleared at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = setUpHttspclient();
				if (conn == null) {
					return;
				}
				OutputStream os = null;
				InputStream is = null;
				try {
					os = conn.getOutputStream();
					// Bytes use the platform default charset.
					os.write(message.getBytes());
					// getOutputStream has already connected, so this call has no further effect.
					conn.connect();
					is = conn.getInputStream();
					InputStreamReader isr = new InputStreamReader(is);
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(isr);
					// The response is read line by line only to be logged.
					String read = br.readLine();
					while (read != null) {
						sb.append(read);
						read = br.readLine();
					}
					Log.i("kpi", "response  is " + sb.toString());
				} catch (UnknownHostException e) {
					Log.i("KPI", "Error in UnknownHostException error" + e.toString());
					e.printStackTrace();
				} catch (SSLHandshakeException e) {
					Log.i("KPI", "Error in SSLHandshakeException error" + e.toString());
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				conn.disconnect();
			}
		}).start();

	}

	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, hence the null check.
		NetworkInfo nwinfo = connMgr.getActiveNetworkInfo();

		return nwinfo != null && nwinfo.isConnected();

	}

	private HttpURLConnection setUpHttspclient() {
		// Stays null if the URL is malformed or opening fails, which sendToServer treats as
		// nothing to send.
		HttpURLConnection con = null;
		try {

			Log.i("kpi", "url is " + url);
			URL ralarmurl = new URL(url);
			if (ralarmurl.getProtocol().toLowerCase().equals("https")) {
				con = (HttpsURLConnection) ralarmurl.openConnection();
			} else {
				con = (HttpURLConnection) ralarmurl.openConnection();
			}

			con.setRequestMethod("POST");

			con.setDoOutput(true);

			con.setRequestProperty("Content-Type", "text/plain");

		} catch (Exception SocketE) {
			Log.i("KPI", "Error in connection setup " + SocketE.toString());
		}
		return con;
	}

	/**
	 * Fires on the timer thread after the first interval and then every interval.
	 */
	private class MyTask extends TimerTask {

		@Override
		public void run() {
			Log.i("kpi", "timer send log to server");
			flushLog();
		}

	}

}
