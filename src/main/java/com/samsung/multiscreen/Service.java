/*
 * Represents one TV, built from its JSON service description, and creates the objects that talk to
 * it. fetch runs httpRequest and parses the body into a Service. getByURI runs fetch in the
 * background and answers through Result on the main thread, and getDeviceInfo fetches again to
 * report a fresh device part. The factory methods pass this Service to channels, applications, the
 * media player and the controls, withholding the remote and gamepad controls when the description
 * lacks them. HTTPS requests share one lazily built SSLContext.
 */
package com.samsung.multiscreen;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.samsung.multiscreen.util.RunUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A TV as described by its service description, an HTTP GET of http://ip:8001/api/v2/ (or
 * https://ip:8002/api/v2/, where the TV shows its own self-signed certificate):
 * {"id", "name", "version", "type", "uri", "remote", "isSupport" (JSON text), "device": {...}}.
 * Channels, applications and controls of the TV are made from it.
 */
public class Service {
	private static final String TAG = "Service";
	static final int DEFAULT_TIMEOUT = 5000;
	static final String WOL_ADDRESS_PROPERTY = "smartview.wol.address";
	static final int WOL_PORT = 9;

	private static SSLContext sslContext;

	private final Uri uri;
	private final String id;
	private final String name;
	private final String version;
	private final String type;
	private final String isSupport;
	private final boolean remote;
	private final Device device;

	Service(Uri uri, JSONObject json) {
		this.uri = uri;
		// Absent fields stay null. isSupport defaults to "{}", so isSupport(feature) then parses
		// an empty object and returns false.
		this.id = json.optString("id", null);
		this.name = json.optString("name", null);
		this.version = json.optString("version", null);
		this.type = json.optString("type", null);
		this.isSupport = json.optString("isSupport", "{}");
		// Only the key's presence counts; any value, even false, lets createRemoteControl build a
		// control.
		this.remote = json.has("remote");
		this.device = new Device(json.optJSONObject("device"));
	}

	public static Search search(Context context) {
		return new Search(context);
	}

	public static void getByURI(Uri uri, Result<Service> result) {
		getByURI(uri, DEFAULT_TIMEOUT, result);
	}

	/**
	 * Fetches the service description at uri in the background; result is called on the main
	 * thread.
	 */
	public static void getByURI(final Uri uri, final int timeout, final Result<Service> result) {
		RunUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// Any Failure from the request or from parsing goes to onError instead of
					// onSuccess.
					final Service service = fetch(uri, timeout);
					RunUtil.runOnUI(new Runnable() {
						@Override
						public void run() {
							result.onSuccess(service);
						}
					});
				} catch (final Error.Failure failure) {
					Log.w(TAG, "getByURI " + uri + ": " + failure.error);
					RunUtil.runOnUI(new Runnable() {
						@Override
						public void run() {
							result.onError(failure.error);
						}
					});
				}
			}
		});
	}

	static Service fetch(Uri uri, int timeout) throws Error.Failure {
		String body = httpGet(uri, timeout);
		try {
			return new Service(uri, new JSONObject(body));
		} catch (JSONException e) {
			// A body that is not a JSON object becomes a Failure, with the parser's message.
			throw new Error.Failure(Error.create("Invalid service description: " + e.getMessage()));
		}
	}

	/**
	 * Sends a Wake-on-LAN magic packet (6 x 0xFF, then the MAC 16 times) to the broadcast address,
	 * which the system property smartview.wol.address can change.
	 */
	public static void WakeOnWirelessLan(final String wifiMac) {
		RunUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				// Every non-hex character is stripped, so "AA:BB:CC:DD:EE:FF" and
				// "aa-bb-cc-dd-ee-ff" both give 12 digits. Any other length is logged and nothing
				// is sent.
				String hex = wifiMac == null ? "" : wifiMac.replaceAll("[^0-9A-Fa-f]", "");
				if (hex.length() != 12) {
					Log.w(TAG, "WakeOnWirelessLan: invalid mac " + wifiMac);
					return;
				}
				// 6 header bytes plus 16 copies of the 6-byte MAC make 102 bytes.
				byte[] packet = new byte[6 + 16 * 6];
				for (int i = 0; i < 6; i++) {
					packet[i] = (byte) 0xff;
				}
				for (int i = 6; i < packet.length; i++) {
					// k cycles 0 to 5 over the bytes after the header. Byte 6 is the first MAC
					// octet, byte 11 the last, and byte 12 starts the next copy.
					int k = (i - 6) % 6;
					packet[i] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
				}
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					// Needed to send to the default broadcast address 255.255.255.255.
					socket.setBroadcast(true);
					InetAddress address = InetAddress.getByName(System.getProperty(WOL_ADDRESS_PROPERTY, "255.255.255.255"));
					socket.send(new DatagramPacket(packet, packet.length, address, WOL_PORT));
				} catch (IOException e) {
					Log.w(TAG, "WakeOnWirelessLan: " + e);
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
			}
		});
	}

	public Uri getUri() {
		return uri;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getType() {
		return type;
	}

	/**
	 * The TV's feature flags as JSON text, e.g. {"FrameTVSupport":"false","EDEN_available":"true"}.
	 */
	public String getIsSupport() {
		return isSupport;
	}

	/**
	 * Whether isSupport names the feature with "true", e.g. isSupport("ImeSyncedSupport").
	 */
	public boolean isSupport(String feature) {
		try {
			// The JSON text is parsed on every call. A string "true" in any case, or a boolean
			// true, counts; a missing feature or malformed text gives false.
			return "true".equalsIgnoreCase(new JSONObject(isSupport).optString(feature));
		} catch (JSONException e) {
			return false;
		}
	}

	Device getDevice() {
		return device;
	}

	/**
	 * Reads the description again and reports its device part.
	 */
	public void getDeviceInfo(final Result<Device> result) {
		getByURI(uri, new Result<Service>() {
			@Override
			public void onSuccess(Service service) {
				// Only the device part of the newly fetched service is passed on; this Service
				// keeps the fields it was built with.
				result.onSuccess(service.device);
			}

			@Override
			public void onError(Error error) {
				result.onError(error);
			}
		});
	}

	public Channel createChannel(Uri channelId) {
		return new Channel(this, channelId.toString());
	}

	public Application createApplication(String appId, String channelId) {
		return new Application(this, appId, false, channelId);
	}

	public Application createApplication(Uri webAppUri, String channelId) {
		return new Application(this, webAppUri.toString(), true, channelId);
	}

	/**
	 * The TV's media player: the web application at uri on the default media player channel.
	 */
	public MediaPlayer createMediaPlayer(Uri uri) {
		return new MediaPlayer(this, uri);
	}

	/**
	 * Null when the TV's description offers no remote control.
	 */
	public RemoteControl createRemoteControl() {
		return remote ? new RemoteControl(this) : null;
	}

	/**
	 * Null when the TV does not report GamePadSupport.
	 */
	public GamepadControl createGamepadControl() {
		return device.isGamepadSupport() ? new GamepadControl(this) : null;
	}

	@Override
	public String toString() {
		return "Service(id=" + id + ", name=" + name + ", type=" + type + ", version=" + version + ", uri=" + uri + ")";
	}

	// ---- HTTP to the TV

	static String httpGet(Uri uri, int timeout) throws Error.Failure {
		return httpRequest("GET", uri, timeout);
	}

	static String httpRequest(String method, Uri uri, int timeout) throws Error.Failure {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
			if (connection instanceof HttpsURLConnection) {
				((HttpsURLConnection) connection).setSSLSocketFactory(getSSLContext().getSocketFactory());
				((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return true;
					}
				});
			}
			connection.setRequestMethod(method);
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			int code = connection.getResponseCode();
			// A 404 gets code -1, and any other non-2xx status gets its own code; a 503, for
			// example, gives code 503 with "HTTP 503" and the status text. Timeouts and other I/O
			// errors below get -2.
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Error.Failure(Error.create(-1, "Not found: " + uri));
			}
			if (code / 100 != 2) {
				throw new Error.Failure(Error.create(code, "HTTP " + code + " " + connection.getResponseMessage()));
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads until the stream ends; the whole body is held in memory.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (java.net.SocketTimeoutException e) {
			throw new Error.Failure(Error.create(-2, "Timeout"));
		} catch (IOException e) {
			throw new Error.Failure(Error.create(-2, e.toString()));
		} finally {
			if (connection != null) {
				// Runs on success and on every failure, including the 404 and status Failures
				// thrown above.
				connection.disconnect();
			}
		}
	}

	/**
	 * TVs serve https and wss with a self-signed certificate, so connections to the TV accept it.
	 */
	static synchronized SSLContext getSSLContext() {
		// Built on first use only. The method is synchronized, so concurrent first calls still
		// share one context.
		if (sslContext == null) {
			TrustManager[] trustTv = new TrustManager[] { new X509TrustManager() {
				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}
			} };
			try {
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, trustTv, new SecureRandom());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return sslContext;
	}
}
