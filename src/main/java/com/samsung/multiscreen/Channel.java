/*
 * Runs one WebSocket channel to a TV service. connect builds the ws or wss endpoint, opens a
 * socket and waits for the TV's connect event, which fills the client table and completes the
 * pending connect result. Incoming frames go either to a waiting invoke callback, matched by reply
 * id, or to handleEvent, which updates clients, fires listeners or dispatches to per-event message
 * listeners. Outgoing calls go through send, which writes plain JSON or a header-plus-payload
 * binary frame. Each socket's end passes once through closed and handleClose, which reset the
 * state and fail every pending call.
 */
package com.samsung.multiscreen;

import android.net.Uri;
import android.util.Log;

import com.samsung.multiscreen.util.JSONUtil;
import com.samsung.multiscreen.util.RunUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLParameters;

/**
 * A WebSocket channel on the TV, at &lt;service uri&gt;channels/&lt;id&gt; (ws for http, wss for
 * https), with the connect attributes (e.g. name = Base64 device name) as query parameters.
 * <p>
 * The TV's first event is ms.channel.connect {id, clients}, which completes connect; then
 * ms.channel.clientConnect/clientDisconnect/ready, and the messages of other clients as
 * {event, data, from}. Messages go out as {method:"ms.channel.emit", params:{event, data, to}};
 * a binary message is a 2-byte big-endian header length, the JSON header, then the payload.
 * Method calls carry an id that the TV's {id, result|error} reply repeats.
 * Listeners and results are called on the main thread.
 */
public class Channel {
	private static final String TAG = "Channel";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * One daemon thread shared by every Channel instance; it runs only the connect timeouts
	 * scheduled in connect.
	 */
	private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(RunUtil.daemonThreads("msf-timer"));
	/**
	 * Static, so reply ids are unique across all channels; incrementAndGet makes the first id "1".
	 */
	private static final AtomicInteger messageId = new AtomicInteger();

	static final String CONNECT_EVENT = "ms.channel.connect";
	static final String DISCONNECT_EVENT = "ms.channel.disconnect";
	static final String CLIENT_CONNECT_EVENT = "ms.channel.clientConnect";
	static final String CLIENT_DISCONNECT_EVENT = "ms.channel.clientDisconnect";
	static final String READY_EVENT = "ms.channel.ready";
	static final String UNAUTHORIZED_EVENT = "ms.channel.unauthorized";
	static final String TIMEOUT_EVENT = "ms.channel.timeOut";
	static final String ERROR_EVENT = "ms.error";
	static final String EMIT_METHOD = "ms.channel.emit";

	public static final String TARGET_ALL = "all";
	public static final String TARGET_HOST = "host";
	public static final String TARGET_BROADCAST = "broadcast";

	protected final Service service;
	protected final String id;
	protected boolean debug;

	/**
	 * The socket the channel currently owns. Callbacks from any other, older socket compare
	 * against it and are ignored, and closed sets it to null once per socket.
	 */
	private volatile WebSocketClient webSocket;
	/**
	 * Set only by handleConnect after the TV's connect event, and cleared in handleClose; an open
	 * socket alone does not make isConnected true.
	 */
	private volatile boolean connected;
	private volatile Client me;
	/**
	 * Keyed by client id. It is rebuilt from the connect event's list, updated by the
	 * clientConnect and clientDisconnect events, and emptied on close.
	 */
	private final Map<String, Client> clients = new ConcurrentHashMap<String, Client>();
	/**
	 * Result of the connect in progress. handleConnect, failConnect and handleClose each take it
	 * and null it, so it is answered at most once.
	 */
	private volatile Result<Client> connectCallback;
	/**
	 * Set by disconnect and taken in handleClose: it succeeds with the own client if the channel
	 * had connected, and otherwise gets "Not connected".
	 */
	private volatile Result<Client> disconnectCallback;
	private volatile ScheduledFuture<?> connectTimeout;
	/**
	 * Values of 0 or below schedule no timer at all, because connect only schedules when the value
	 * is positive.
	 */
	private int connectionTimeout;
	/**
	 * The per-event lists are CopyOnWriteArrayList, so dispatch can iterate over them while
	 * listeners are added or removed.
	 */
	private final Map<String, List<OnMessageListener>> messageListeners = new ConcurrentHashMap<String, List<OnMessageListener>>();
	/**
	 * Pending invoke results keyed by message id. An entry is removed when its reply arrives or
	 * when send fails; handleClose removes all of them with a "Channel closed" error.
	 */
	private final Map<String, Result<Object>> callbacks = new ConcurrentHashMap<String, Result<Object>>();

	private OnConnectListener onConnectListener;
	private OnDisconnectListener onDisconnectListener;
	private OnClientConnectListener onClientConnectListener;
	private OnClientDisconnectListener onClientDisconnectListener;
	private OnReadyListener onReadyListener;
	private OnErrorListener onErrorListener;

	Channel(Service service, String id) {
		this.service = service;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public Uri getUri() {
		// endpoint(null) gives the channel address without any query parameters.
		return Uri.parse(endpoint(null).toString());
	}

	public Service getService() {
		return service;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isConnected() {
		WebSocketClient socket = webSocket;
		return connected && socket != null && socket.isOpen();
	}

	/**
	 * Milliseconds connect may take until it fails with "Timeout"; 0 waits as long as the socket.
	 */
	public void setConnectionTimeout(int timeout) {
		this.connectionTimeout = timeout;
	}

	public Client getMe() {
		return me;
	}

	public List<Client> getClients() {
		return new ArrayList<Client>(clients.values());
	}

	/**
	 * The WebSocket address: the service uri with ws/wss, "channels/" + id, attributes as query.
	 */
	protected URI endpoint(Map<String, String> attributes) {
		Uri base = service.getUri();
		String scheme = "https".equalsIgnoreCase(base.getScheme()) ? "wss" : "ws";
		return buildEndpoint(scheme, base.getEncodedAuthority(), base.getPath(), attributes);
	}

	protected URI buildEndpoint(String scheme, String authority, String basePath, Map<String, String> attributes) {
		// A base path of /api/v2 or /api/v2/ both end up as /api/v2/channels/, with exactly one
		// slash before channels.
		String path = basePath == null ? "/" : basePath;
		if (!path.endsWith("/")) {
			path += "/";
		}
		// appendPath encodes the id, so an id containing spaces or slashes stays a single path
		// segment.
		Uri.Builder builder = new Uri.Builder().scheme(scheme).encodedAuthority(authority).encodedPath(path + "channels/")
				.appendPath(id);
		if (attributes != null) {
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				// Attributes with a null value are left out of the query rather than sent empty.
				if (entry.getValue() != null) {
					builder.appendQueryParameter(entry.getKey(), entry.getValue());
				}
			}
		}
		// The android.net.Uri is turned into a java.net.URI because WebSocketClient takes the
		// latter.
		return URI.create(builder.build().toString());
	}

	public void connect() {
		connect(null);
	}

	public void connect(Result<Client> result) {
		connect(null, result);
	}

	/**
	 * Opens the channel; result gets this client once the TV sent ms.channel.connect.
	 */
	public void connect(Map<String, String> attributes, final Result<Client> result) {
		// A connect on a live channel is rejected instead of replacing the working socket.
		if (isConnected()) {
			callError(result, Error.create("Already connected"));
			return;
		}
		WebSocketClient previous = webSocket;
		if (previous != null) {
			// a socket still closing (or connecting) ends here, before the new one takes over
			closed(previous, "Reconnecting");
			// closed has already detached the old socket, so its own onClose later finds it is no
			// longer webSocket and does nothing.
			previous.close();
		}
		// Stored before the socket opens, so handleConnect, failConnect or handleClose can find
		// it.
		connectCallback = result;
		final URI endpoint = endpoint(attributes);
		if (debug) {
			Log.d(TAG, "connect " + endpoint);
		}
		WebSocketClient socket = new WebSocketClient(endpoint) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				if (debug) {
					Log.d(TAG, "open " + endpoint);
				}
			}

			@Override
			public void onMessage(String text) {
				// Frames from a socket that a later connect replaced are dropped.
				if (this != webSocket) {
					return;
				}
				try {
					handleMessage(new JSONObject(text), null);
				} catch (JSONException e) {
					Log.w(TAG, "invalid message " + text);
				}
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				if (this != webSocket) {
					return;
				}
				try {
					// The header length is an unsigned 16-bit big-endian value (ByteBuffer's
					// default order), so & 0xffff reads e.g. the bytes 0xFF 0xFF as 65535 and
					// never as a negative size.
					int headerLength = bytes.getShort() & 0xffff;
					byte[] header = new byte[headerLength];
					bytes.get(header);
					// Everything after the header is the payload; a frame shorter than its stated
					// header length throws BufferUnderflowException, which is logged below.
					byte[] payload = new byte[bytes.remaining()];
					bytes.get(payload);
					handleMessage(new JSONObject(new String(header, UTF8)), payload);
				} catch (Exception e) {
					Log.w(TAG, "invalid binary message " + e);
				}
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				// Goes through closed, so an old socket's close cannot tear down a newer
				// connection.
				closed(this, reason);
			}

			@Override
			public void onError(Exception ex) {
				// Socket errors are only logged; the channel's state changes only through onClose,
				// the timeout or the TV's events.
				Log.w(TAG, "socket error " + ex);
			}

			@Override
			protected void onSetSSLParameters(SSLParameters sslParameters) {
				// the TV's certificate is self-signed and names no host: no endpoint identification
			}
		};
		if ("wss".equals(endpoint.getScheme())) {
			// The socket factory has to be in place before socket.connect(); plain ws keeps the
			// library default.
			socket.setSocketFactory(Service.getSSLContext().getSocketFactory());
		}
		// Published before the timer and the connect, so frames arriving on the socket thread pass
		// the this == webSocket check.
		webSocket = socket;
		if (connectionTimeout > 0) {
			// The timer checks against the socket it was scheduled for, so a timeout from an
			// earlier attempt cannot fail a newer connect.
			final WebSocketClient connecting = socket;
			connectTimeout = timer.schedule(new Runnable() {
				@Override
				public void run() {
					if (!connected && webSocket == connecting) {
						failConnect(Error.create("Timeout"));
					}
				}
			}, connectionTimeout, TimeUnit.MILLISECONDS);
		}
		// Returns at once: the handshake runs on the library's thread, and completion comes later
		// with the TV's connect event.
		socket.connect();
	}

	public void disconnect() {
		disconnect(null);
	}

	/**
	 * Closes the channel; result gets this client once the socket is closed.
	 */
	public void disconnect(Result<Client> result) {
		WebSocketClient socket = webSocket;
		// A socket still connecting is not closed, so disconnect can abort a pending connect; the
		// connect result then gets "Connection failed" and this result gets "Not connected".
		if (socket == null || socket.isClosed()) {
			callError(result, Error.create("Not connected"));
			return;
		}
		// A later disconnect call replaces the result stored by an earlier one.
		disconnectCallback = result;
		socket.close();
	}

	// ---- sending

	public void publish(String event, Object data) {
		publish(event, data, TARGET_BROADCAST, null);
	}

	public void publish(String event, Object data, String target) {
		publish(event, data, target, null);
	}

	public void publish(String event, Object data, byte[] payload) {
		publish(event, data, TARGET_BROADCAST, payload);
	}

	public void publish(String event, Object data, String target, byte[] payload) {
		JSONObject params = new JSONObject();
		try {
			params.put("event", event);
			params.put("data", JSONUtil.toJSON(data));
			params.put("to", target);
		} catch (JSONException e) {
			Log.w(TAG, "publish " + event + ": " + e);
			return;
		}
		// Emit messages carry no id, so no reply is tracked and a failure shows up only in send's
		// log.
		send(EMIT_METHOD, params, null, payload);
	}

	/**
	 * Calls a TV method; result gets the "result" of the TV's reply, or its "error".
	 */
	protected void invoke(String method, Object params, Result<Object> result) {
		String messageId = null;
		if (result != null) {
			// Only calls that want a reply get an id; an invoke with a null result sends none.
			messageId = String.valueOf(Channel.messageId.incrementAndGet());
			// Registered before sending, so a reply that arrives at once on the socket thread
			// finds its callback.
			callbacks.put(messageId, result);
		}
		// Send failures, including a JSON error inside send, withdraw the callback and fail it
		// with "Not connected".
		if (!send(method, params, messageId, null) && messageId != null) {
			callbacks.remove(messageId);
			callError(result, Error.create("Not connected"));
		}
	}

	protected boolean send(String method, Object params, String messageId, byte[] payload) {
		WebSocketClient socket = webSocket;
		// Checks only whether the socket is open, not connected, so messages can go out before the
		// TV's connect event arrives.
		if (socket == null || !socket.isOpen()) {
			Log.w(TAG, method + " dropped: channel " + id + " not connected");
			return false;
		}
		JSONObject message = new JSONObject();
		try {
			message.put("method", method);
			if (messageId != null) {
				message.put("id", messageId);
			}
			// A JSONObject, as built by publish, is sent as it is; any other value is converted
			// first.
			message.put("params", params instanceof JSONObject ? params : JSONUtil.toJSON(params));
		} catch (JSONException e) {
			Log.w(TAG, method + ": " + e);
			return false;
		}
		if (debug) {
			Log.d(TAG, "send " + message + (payload != null ? " + " + payload.length + " bytes" : ""));
		}
		try {
			if (payload == null) {
				socket.send(message.toString());
			} else {
				byte[] header = message.toString().getBytes(UTF8);
				// The frame is a 2-byte length, the header, then the payload; e.g. a 40-byte
				// header and a 100-byte payload give a 142-byte buffer starting 0x00 0x28.
				ByteBuffer buffer = ByteBuffer.allocate(2 + header.length + payload.length);
				buffer.putShort((short) header.length);
				buffer.put(header);
				buffer.put(payload);
				// flip sets the limit to the bytes written and the position to 0, so send
				// transmits exactly the frame.
				buffer.flip();
				socket.send(buffer);
			}
			return true;
		} catch (RuntimeException e) {
			Log.w(TAG, method + " not sent: " + e);
			return false;
		}
	}

	// ---- receiving

	private void handleMessage(JSONObject json, byte[] payload) throws JSONException {
		if (debug) {
			Log.d(TAG, "received " + json + (payload != null ? " + " + payload.length + " bytes" : ""));
		}
		// Null is returned only when "id" is absent; a numeric id comes back as its text.
		String replyId = json.optString("id", null);
		// A frame counts as a reply only if it has a result or an error and its id is still
		// pending; anything else falls through to event handling.
		if (replyId != null && (json.has("result") || json.has("error")) && callbacks.containsKey(replyId)) {
			// remove hands the callback out once; a duplicate reply with the same id is then
			// handled as an event, and dropped if it has no event field.
			final Result<Object> callback = callbacks.remove(replyId);
			if (json.has("error")) {
				callError(callback, toError(json.get("error")));
			} else {
				// The result is converted on the socket thread, and only the callback runs on the
				// UI thread.
				final Object result = JSONUtil.fromJSON(json.get("result"));
				RunUtil.runOnUI(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(result);
					}
				});
			}
			return;
		}
		String event = json.optString("event", null);
		if (event == null) {
			return;
		}
		handleEvent(event, JSONUtil.fromJSON(json.opt("data")), json.optString("from", null), payload);
	}

	/**
	 * Channel events are handled here; every other event goes to its message listeners.
	 */
	protected void handleEvent(String event, Object data, String from, byte[] payload) {
		if (CONNECT_EVENT.equals(event)) {
			handleConnect(JSONUtil.toJSONObjectMap(data));
		} else if (CLIENT_CONNECT_EVENT.equals(event)) {
			final Client client = toClient(JSONUtil.toJSONObjectMap(data));
			if (client != null) {
				// A client id seen again replaces the earlier entry.
				clients.put(client.getId(), client);
				final OnClientConnectListener listener = onClientConnectListener;
				if (listener != null) {
					RunUtil.runOnUI(new Runnable() {
						@Override
						public void run() {
							listener.onClientConnect(client);
						}
					});
				}
			}
		} else if (CLIENT_DISCONNECT_EVENT.equals(event)) {
			Client client = toClient(JSONUtil.toJSONObjectMap(data));
			if (client != null) {
				// A client missing from the table is still reported, using the one built from the
				// event's data.
				final Client gone = clients.containsKey(client.getId()) ? clients.remove(client.getId()) : client;
				final OnClientDisconnectListener listener = onClientDisconnectListener;
				if (listener != null) {
					RunUtil.runOnUI(new Runnable() {
						@Override
						public void run() {
							listener.onClientDisconnect(gone);
						}
					});
				}
			}
		} else if (READY_EVENT.equals(event)) {
			final OnReadyListener listener = onReadyListener;
			if (listener != null) {
				RunUtil.runOnUI(new Runnable() {
					@Override
					public void run() {
						listener.onReady();
					}
				});
			}
		} else if (UNAUTHORIZED_EVENT.equals(event)) {
			// Before connect completes, these events fail the pending connect and close the
			// socket; after it, they only reach the error listener (see failConnect).
			failConnect(Error.create(401, "Access denied"));
		} else if (TIMEOUT_EVENT.equals(event)) {
			failConnect(Error.create("Timeout"));
		} else if (ERROR_EVENT.equals(event)) {
			reportError(toError(data));
		} else if (DISCONNECT_EVENT.equals(event)) {
			// The TV ends the channel: closing the socket leads through onClose and closed to
			// handleClose, which reports the disconnect.
			WebSocketClient socket = webSocket;
			if (socket != null) {
				socket.close();
			}
		} else {
			// Every other event, including custom events from other clients, goes to the listeners
			// registered under that name.
			dispatch(new Message(this, event, data, from, payload));
		}
	}

	protected void handleConnect(Map<String, Object> data) {
		if (data == null) {
			return;
		}
		// A missing id becomes the string "null".
		String myId = String.valueOf(data.get("id"));
		// The table is rebuilt from the TV's list, dropping any entries from an earlier session.
		clients.clear();
		Object list = data.get("clients");
		if (list instanceof List) {
			for (Object item : (List<?>) list) {
				Client client = toClient(JSONUtil.toJSONObjectMap(item));
				if (client != null) {
					clients.put(client.getId(), client);
				}
			}
		}
		Client client = clients.get(myId);
		// If the TV's list lacks this client, one is made with the local clock as connectTime, so
		// me is set after every handled connect event.
		if (client == null) {
			client = new Client(this, myId, false, System.currentTimeMillis(), null);
			clients.put(myId, client);
		}
		me = client;
		// Set before the callbacks are posted, so isConnected already holds when they run,
		// provided the socket is still open.
		connected = true;
		if (connectTimeout != null) {
			// cancel(false) lets a timer that is already running continue; it then finds connected
			// true and does nothing.
			connectTimeout.cancel(false);
			connectTimeout = null;
		}
		final Client connectedClient = client;
		final Result<Client> callback = connectCallback;
		// Taken and cleared, so a repeated connect event does not call the result again, though
		// onConnect listeners fire each time.
		connectCallback = null;
		final OnConnectListener listener = onConnectListener;
		RunUtil.runOnUI(new Runnable() {
			@Override
			public void run() {
				// The result is called before the listener, in the same UI task.
				if (callback != null) {
					callback.onSuccess(connectedClient);
				}
				if (listener != null) {
					listener.onConnect(connectedClient);
				}
			}
		});
	}

	private void dispatch(final Message message) {
		List<OnMessageListener> listeners = messageListeners.get(message.getEvent());
		// Events with no registered listener are dropped and only logged in debug mode.
		if (listeners == null || listeners.isEmpty()) {
			if (debug) {
				Log.d(TAG, "no listener for " + message.getEvent());
			}
			return;
		}
		for (final OnMessageListener listener : listeners) {
			// Each listener is posted as its own UI task.
			RunUtil.runOnUI(new Runnable() {
				@Override
				public void run() {
					listener.onMessage(message);
				}
			});
		}
	}

	/**
	 * The socket's end, handled once: later events of a socket that is no longer the channel's are
	 * dropped.
	 */
	private synchronized void closed(WebSocketClient socket, String reason) {
		// Synchronized like failConnect's block, so a timeout and onClose cannot both run
		// handleClose for the same socket.
		if (socket != webSocket) {
			return;
		}
		// Clearing the field first makes every later frame or close from this socket a no-op.
		webSocket = null;
		handleClose(reason);
	}

	private void handleClose(String reason) {
		boolean wasConnected = connected;
		connected = false;
		if (connectTimeout != null) {
			connectTimeout.cancel(false);
			connectTimeout = null;
		}
		clients.clear();
		// The keys are copied and each is removed; remove returns null for a callback a concurrent
		// reply already took, and callError ignores null, so each pending call is answered once.
		for (String key : new ArrayList<String>(callbacks.keySet())) {
			callError(callbacks.remove(key), Error.create("Channel closed"));
		}
		final Result<Client> pendingConnect = connectCallback;
		connectCallback = null;
		final Result<Client> callback = disconnectCallback;
		disconnectCallback = null;
		// The socket never got the TV's connect event: the pending connect fails with the close
		// reason, e.g. "Connection failed: Reconnecting", or plain "Connection failed" when the
		// reason is empty.
		if (!wasConnected) {
			if (pendingConnect != null) {
				callError(pendingConnect, Error.create("Connection failed" + (reason != null && !reason.isEmpty() ? ": " + reason : "")));
			}
			callError(callback, Error.create("Not connected"));
			return;
		}
		// me is not cleared, so listeners receive the client of the session that ended, and getMe
		// keeps returning it.
		final Client client = me;
		final OnDisconnectListener listener = onDisconnectListener;
		RunUtil.runOnUI(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(client);
				}
				if (listener != null) {
					listener.onDisconnect(client);
				}
			}
		});
	}

	/**
	 * A connect still waiting gets the error and the socket closes; otherwise the error listener.
	 */
	protected void failConnect(Error error) {
		Result<Client> callback = connectCallback;
		// Only a connect that is still waiting is failed; once connected, a timeout or
		// unauthorized event becomes an error for the listener.
		if (callback != null && !connected) {
			connectCallback = null;
			// The result is failed before the socket closes; handleClose then finds
			// connectCallback null and does not fail it a second time.
			callError(callback, error);
			WebSocketClient socket;
			// The socket is read and detached under the lock, so the state is reset now; the later
			// onClose sees a different webSocket and returns.
			synchronized (this) {
				socket = webSocket;
				closed(socket, null);
			}
			// socket is null when it was already detached, and close runs outside the lock.
			if (socket != null) {
				socket.close();
			}
		} else {
			reportError(error);
		}
	}

	protected void reportError(final Error error) {
		final OnErrorListener listener = onErrorListener;
		// Errors are always logged, whether or not a listener is set.
		Log.w(TAG, "channel " + id + ": " + error);
		if (listener != null) {
			RunUtil.runOnUI(new Runnable() {
				@Override
				public void run() {
					listener.onError(error);
				}
			});
		}
	}

	static <T> void callError(final Result<T> result, final Error error) {
		// Does nothing for a null result, so callers may pass optional results straight through.
		if (result != null) {
			RunUtil.runOnUI(new Runnable() {
				@Override
				public void run() {
					result.onError(error);
				}
			});
		}
	}

	static Error toError(Object data) {
		Map<String, Object> map = JSONUtil.toJSONObjectMap(data);
		// Error data that is not a map becomes its text with code -1.
		if (map == null) {
			return Error.create(String.valueOf(data));
		}
		long code = -1;
		Object value = map.get("code");
		// The code may be a number or a numeric string, e.g. {"code":"404","message":"x"} gives
		// 404; anything unparsable keeps -1, and a missing message becomes "null".
		if (value instanceof Number) {
			code = ((Number) value).longValue();
		} else if (value != null) {
			try {
				code = Long.parseLong(value.toString());
			} catch (NumberFormatException e) {
				// keep -1
			}
		}
		return Error.create(code, String.valueOf(map.get("message")));
	}

	@SuppressWarnings("unchecked")
	private Client toClient(Map<String, Object> data) {
		// Entries without an id are ignored by every caller's null check.
		if (data == null || data.get("id") == null) {
			return null;
		}
		// connectTime is 0 when absent or not numeric.
		long connectTime = data.get("connectTime") instanceof Number ? ((Number) data.get("connectTime")).longValue() : 0;
		Object attributes = data.get("attributes");
		// Only a JSON true marks the host; the string "true" gives false.
		return new Client(this, String.valueOf(data.get("id")), Boolean.TRUE.equals(data.get("isHost")), connectTime,
				attributes instanceof Map ? (Map<String, Object>) attributes : null);
	}

	// ---- listeners

	public void addOnMessageListener(String event, OnMessageListener listener) {
		List<OnMessageListener> listeners = messageListeners.get(event);
		// A list is created the first time an event name is used; adding the same listener twice
		// makes it run twice per message.
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<OnMessageListener>();
			messageListeners.put(event, listeners);
		}
		listeners.add(listener);
	}

	public void removeOnMessageListeners(String event) {
		messageListeners.remove(event);
	}

	public void removeOnMessageListener(String event, OnMessageListener listener) {
		List<OnMessageListener> listeners = messageListeners.get(event);
		if (listeners != null) {
			// Removes the first equal entry only; an empty list stays registered.
			listeners.remove(listener);
		}
	}

	public void removeAllListeners() {
		// Pending invoke results and the connect or disconnect results are left untouched.
		messageListeners.clear();
		onConnectListener = null;
		onDisconnectListener = null;
		onClientConnectListener = null;
		onClientDisconnectListener = null;
		onReadyListener = null;
		onErrorListener = null;
	}

	public void setOnConnectListener(OnConnectListener listener) {
		onConnectListener = listener;
	}

	public void setOnDisconnectListener(OnDisconnectListener listener) {
		onDisconnectListener = listener;
	}

	public void setOnClientConnectListener(OnClientConnectListener listener) {
		onClientConnectListener = listener;
	}

	public void setOnClientDisconnectListener(OnClientDisconnectListener listener) {
		onClientDisconnectListener = listener;
	}

	public void setOnReadyListener(OnReadyListener listener) {
		onReadyListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(id=" + id + ", connected=" + isConnected() + ", me=" + me + ")";
	}

	public interface OnMessageListener {
		void onMessage(Message message);
	}

	public interface OnConnectListener {
		void onConnect(Client client);
	}

	public interface OnDisconnectListener {
		void onDisconnect(Client client);
	}

	public interface OnClientConnectListener {
		void onClientConnect(Client client);
	}

	public interface OnClientDisconnectListener {
		void onClientDisconnect(Client client);
	}

	public interface OnReadyListener {
		void onReady();
	}

	public interface OnErrorListener {
		void onError(Error error);
	}
}
