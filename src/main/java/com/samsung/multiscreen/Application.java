package com.samsung.multiscreen;

import android.net.Uri;
import android.util.Log;

import com.samsung.multiscreen.util.JSONUtil;
import com.samsung.multiscreen.util.RunUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A TV application (installed app id, or web app url) and the channel its TV side opens.
 * connect opens the channel and starts the application (ms.application.start /
 * ms.webapplication.start); connectToPlay only opens the channel.
 */
public class Application extends Channel {
	private static final String TAG = "Application";
	static final String START_METHOD = "ms.application.start";
	static final String STOP_METHOD = "ms.application.stop";
	static final String WEB_START_METHOD = "ms.webapplication.start";
	static final String WEB_STOP_METHOD = "ms.webapplication.stop";

	private final String appId;
	private final boolean webApp;
	private final Map<String, Object> params = new HashMap<String, Object>();
	private Map<String, Object> startArgs;

	Application(Service service, String appId, boolean webApp, String channelId) {
		super(service, channelId);
		this.appId = appId;
		this.webApp = webApp;
		params.put(webApp ? "url" : "id", appId);
	}

	public String getAppId() {
		return appId;
	}

	public boolean isWebApp() {
		return webApp;
	}

	/**
	 * The parameters the start call sends; callers may add to them.
	 */
	public Map<String, Object> getParams() {
		return params;
	}

	public Map<String, Object> getStartArgs() {
		return startArgs;
	}

	public void setStartArgs(Map<String, Object> startArgs) {
		this.startArgs = startArgs;
	}

	@Override
	public void connect(Map<String, String> attributes, final Result<Client> result) {
		super.connect(attributes, new Result<Client>() {
			@Override
			public void onSuccess(final Client client) {
				Map<String, Object> startParams = new HashMap<String, Object>(params);
				if (startArgs != null) {
					startParams.put("args", startArgs);
				}
				invokeMethod(webApp ? WEB_START_METHOD : START_METHOD, startParams, new Result<Boolean>() {
					@Override
					public void onSuccess(Boolean started) {
						if (result != null) {
							result.onSuccess(client);
						}
					}

					@Override
					public void onError(Error error) {
						if (result != null) {
							result.onError(error);
						}
					}
				});
			}

			@Override
			public void onError(Error error) {
				if (result != null) {
					result.onError(error);
				}
			}
		});
	}

	public void connectToPlay(Map<String, String> attributes, Result<Client> result) {
		super.connect(attributes, result);
	}

	@Override
	public void disconnect() {
		disconnect(true, null);
	}

	@Override
	public void disconnect(Result<Client> result) {
		disconnect(true, result);
	}

	/**
	 * With stopOnDisconnect the application is stopped on the TV before the channel closes.
	 */
	public void disconnect(boolean stopOnDisconnect, final Result<Client> result) {
		if (stopOnDisconnect && isConnected()) {
			Map<String, Object> stopParams = new HashMap<String, Object>();
			stopParams.put(webApp ? "url" : "id", appId);
			invokeMethod(webApp ? WEB_STOP_METHOD : STOP_METHOD, stopParams, new Result<Boolean>() {
				@Override
				public void onSuccess(Boolean stopped) {
					Application.super.disconnect(result);
				}

				@Override
				public void onError(Error error) {
					Log.w(TAG, "stop " + appId + ": " + error);
					Application.super.disconnect(result);
				}
			});
		} else {
			super.disconnect(result);
		}
	}

	/**
	 * Closes the channel and leaves the application running.
	 */
	public void closeConnection() {
		super.disconnect(null);
	}

	/**
	 * GET &lt;service uri&gt;applications/&lt;id&gt; (webapplication/ for a web app); an
	 * application the TV does not know gives error code -1.
	 */
	public void getInfo(final Result<ApplicationInfo> result) {
		final Uri uri = service.getUri().buildUpon()
				.appendEncodedPath(webApp ? "webapplication/" : ("applications/" + Uri.encode(appId))).build();
		RunUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					final Map<String, Object> info = JSONUtil.toJSONObjectMap(Service.httpGet(uri, Service.DEFAULT_TIMEOUT));
					RunUtil.runOnUI(new Runnable() {
						@Override
						public void run() {
							if (info == null) {
								result.onError(Error.create("Invalid application info"));
							} else {
								result.onSuccess(new ApplicationInfo(info));
							}
						}
					});
				} catch (Error.Failure failure) {
					callError(result, failure.error);
				}
			}
		});
	}

	/**
	 * Calls a TV method over the channel; result gets true, or false when the TV's result is false.
	 */
	public void invokeMethod(String method, Map<String, Object> methodParams, final Result<Boolean> result) {
		invoke(method, methodParams, result == null ? null : new Result<Object>() {
			@Override
			public void onSuccess(Object value) {
				result.onSuccess(!(Boolean.FALSE.equals(value) || "false".equals(value)));
			}

			@Override
			public void onError(Error error) {
				result.onError(error);
			}
		});
	}
}
