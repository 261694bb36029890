/*
 * Buffers KPI log messages and posts them to a configured URL as one text/plain POST, with a
 * header of service name, device identifier, SIM country, OS release and model in front. The
 * constructor builds the header and starts a daemon timer. addLog appends messages and flushes
 * once the count reaches logSize, and the timer flushes every etime milliseconds whatever the
 * count. flushLog and addLog synchronize on the instance, so the timer thread and callers never
 * interleave buffer updates. Each send runs on a new thread, and the buffer is cleared whether or
 * not a network is active.
 */
package com.samsung.smartview.kpi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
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

import org.apache.http.client.ClientProtocolException;

public class LogSender {

	Context context;
	/**
	 * Set the number of log messages after which the logs are sent to server.
	 */
	int logSize;
	/**
	 * Expiry time in milliseconds. Logs will be sent to server after every
	 * period, notwithstanding the number of logs in the buffer.
	 */
	long etime;
	/**
	 * URL for transferring log file to server.
	 */
	String url;

	String countryCode;
	String mobileUUID;
	/**
	 * Messages buffered since the last flush; flushLog resets it to 0 whenever it was nonzero.
	 */
	int logCount;
	StringBuffer logHeader;
	/**
	 * Messages are appended with no separator, so any delimiter must already be inside each
	 * message.
	 */
	StringBuffer logMsg;
	private final Logger logger = Logger.getLogger(LogSender.class.getName());
	Timer myTimer;
	String deviceAndroidId;
	private static final String CLASS_NAME = LogSender.class.getSimpleName();

	/**
	 * etime arrives in seconds and is stored in milliseconds (60 becomes 60000); deviceAndroidId
	 * and countryCode must be set before createHeader, which reads them.
	 */
	public LogSender(Context context, String sName, int logSize, int etime, String url) {
		logger.entering(CLASS_NAME, "LogSender");
		this.context = context;
		this.logSize = logSize;
		this.etime = etime * 1000;
		this.url = url;
		logMsg = new StringBuffer();

		deviceAndroidId = getMacAddress(context);
		countryCode = getCountryCode(context);

		mobileUUID = getUUID();
		/*
		 * Create the log header with the service name, device id, country
		 * code, device OS version and device model
		 */

		createHeader(sName);

		/**
		 * Create the Timer Task that flushes logs to the server after a set
		 * period of time
		 */
		createSenderTask();
	}

	/**
	 * Cancelling and recreating the timer restarts the period, so a size-triggered flush also
	 * resets the clock; the first run comes etime ms later, and etime of 0 or less makes
	 * scheduleAtFixedRate throw IllegalArgumentException.
	 */
	void createSenderTask() {
		if (myTimer != null)
			myTimer.cancel();

		myTimer = new Timer("MyTimer", true);
		myTimer.scheduleAtFixedRate(new MyTask(), etime, etime);
	}

	/**
	 * Runs on the timer thread; flushLog and addLog share the LogSender's lock.
	 */
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			Log.i("kpi", "timer send log to server");
			flushLog();
		}
	}

	/**
	 * Forces the ANDROID_ID to exactly 12 characters: shorter ids are right-padded with '0' ("abc"
	 * becomes "abc000000000"), and longer ones keep their first 12.
	 */
	private String getDeviceAndroidId() {
		logger.entering(CLASS_NAME, "getDeviceAndroidId");
		String deviceIdentifier;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		logger.info("androidId " + androidId);
		char[] arrAndroidId = androidId.toCharArray();
		if (arrAndroidId.length < 12) {
			deviceIdentifier = String.copyValueOf(arrAndroidId, 0, arrAndroidId.length);
			int diff = 12 - arrAndroidId.length;
			for (int i = 0; i < diff; i++) {
				deviceIdentifier = deviceIdentifier + "0";
			}
		} else {
			deviceIdentifier = String.copyValueOf(arrAndroidId, 0, 12);
		}
		logger.exiting(CLASS_NAME, "getDeviceAndroidId deviceIdentifier: " + deviceIdentifier);
		return deviceIdentifier;
	}

	// Obscures the device id by swapping and shifting its characters
	private String getMacAddress(Context context) {

		String deviceMAC = getDeviceAndroidId();
		char[] array = deviceMAC.toCharArray();
		int i = 0;
		// With a 12-character id, i takes 0, 4 and 8, swapping each pair i and i+2 and lowering
		// both characters by one.
		while (i <= (deviceMAC.length() - 4)) {

			char temp = array[i];
			array[i] = array[i + 2];
			array[i]--;
			array[i + 2] = temp;
			array[i + 2]--;
			i = i + 4;
		}

		i = 1;
		// The second pass uses the odd offsets 1, 5 and 9 with the same swap-and-decrement.
		while (i <= (deviceMAC.length() - 2)) {
			char temp = array[i];
			array[i] = array[i + 2];
			array[i]--;
			array[i + 2] = temp;
			array[i + 2]--;
			i = i + 4;
		}

		// Post-increment: index 0 takes index 1's current value, and index 1 is then raised by
		// one.
		array[0] = array[1]++;

		deviceMAC = String.copyValueOf(array);
		Log.d("KPI ", "Encoded MAC address: " + deviceMAC);
		return deviceMAC;
	}

	/**
	 * Falls back to "UNKNOWN" when the SIM country ISO is null or empty.
	 */
	private String getCountryCode(Context context) {
		String countryCode;
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if ((tel.getSimCountryIso() != null) && (tel.getSimCountryIso().toString().length() > 0)) {
			countryCode = tel.getSimCountryIso().toString();
		} else {
			countryCode = "UNKNOWN";
		}
		return countryCode;
	}

	private String getUUID() {
		UUID uuid = UUID.randomUUID();
		// The 32 hex digits of a random UUID, dashes removed, cut to the first 12.
		return uuid.toString().replace("-", "").substring(0, 12);
	}

	void createHeader(String service) {
		logHeader = new StringBuffer();
		// Produces a query-string-like prefix "S=..&U= &D=#..&C=..&F=..&M=.."; buffered messages
		// follow it directly.
		logHeader.append("S=" + service);
		logHeader.append("&U= ");
		logHeader.append("&D=#" + deviceAndroidId);
		logHeader.append("&C=" + countryCode);
		logHeader.append("&F=" + Build.VERSION.RELEASE);
		logHeader.append("&M=" + Build.MODEL);
	}

	/**
	 * Adds log to the buffer. Send it based on the buffer size or periodically
	 * using a timer task
	 * 
	 * @param msg
	 */
	public synchronized void addLog(String msg) {

		logCount++;
		logMsg.append(msg);
		// Uses equality, not >=; this is enough because every flush resets logCount to 0, so the
		// count climbs back to logSize each cycle.
		if (logCount == logSize) {
			createSenderTask();
			flushLog();
		}
	}

	public synchronized void flushLog() {

		if (logCount != 0) {
			Log.i("kpi", "sending log to server" + logHeader.toString() + logMsg.toString());
			if (isConnected()) {
				// The payload string is built before the buffer is cleared, so the sender thread
				// gets its own copy.
				sendToServer(logHeader.toString() + logMsg.toString());
				logCount = 0;
				logMsg.delete(0, logMsg.length());
			}

			else {
				// No connection: the buffered logs are discarded
				logCount = 0;
				logMsg.delete(0, logMsg.length());
			}
		}

		else {
			Log.i("kpi", "no logs to send");
		}

	}

	/**
	 * Fire-and-forget: every failure is only logged, with no retry and no report back to flushLog.
	 */
	void sendToServer(final String message) {

		Thread thread = new Thread(new Runnable() {
			public void run() {
				HttpURLConnection http = setUpHttspclient();
				// A null connection means the URL could not be parsed, and the message is dropped.
				if (http == null) {
					return;
				}
				try {
					OutputStream os = http.getOutputStream();
					os.write(message.getBytes());
					os.close();

					http.connect();

					InputStream stream = http.getInputStream();
					InputStreamReader is = new InputStreamReader(stream);
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					// The response lines are joined without newlines and only logged.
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
				} catch (ClientProtocolException e) {
					Log.i("KPI", "Error in ClientProtocolException" + e.toString());

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
				// Runs after every catch as well as after success, so the connection is released
				// either way.
				http.disconnect();

			}
		});

		thread.start();
	}

	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	private HttpURLConnection setUpHttspclient() {
		URL urlCon = null;
		HttpURLConnection http = null;

		try {
			Log.i("kpi", "url is " + url);
			urlCon = new URL(url);
		} catch (Exception e) {
			return http;
		}

		try {
			// The scheme is compared case-insensitively; only https connections get the
			// DO_NOT_VERIFY hostname verifier.
			if (urlCon.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) urlCon.openConnection();
				https.setHostnameVerifier(DO_NOT_VERIFY);
				http = https;
			} else {
				http = (HttpURLConnection) urlCon.openConnection();
			}

			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "text/plain");
		} catch (Exception e) {

		}
		return http;

	}

	// Delegates to the platform's default hostname check
	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

		@Override
		public boolean verify(String hostname, SSLSession session) {

			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}

	};
}
