/*
 * Drives the TV's remote control channel. Each send method builds a params object and goes through
 * sendRemote, which adds Option and TypeOfRemote and passes the result to Channel's send.
 * handleEvent sorts incoming events by name, updates the touch and keyboard state fields, and
 * hands each change to the listener on the main thread. The ready event, after its own callback,
 * and any event it does not recognise go on to Channel's handling. setSecurityMode decides whether
 * endpoint returns Channel's address or a wss address carrying the stored token, and handleConnect
 * replaces that token with any the TV returns.
 */
package com.samsung.multiscreen;

import android.net.Uri;
import android.util.Base64;

import com.samsung.multiscreen.util.RunUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.Map;

/**
 * The TV's remote control channel (samsung.remote.control). Keys, mouse, text and voice go out as
 * method ms.remote.control with params {Cmd, DataOfCmd, Option, TypeOfRemote}; the TV reports
 * touch pad, keyboard (IME) and voice app state with ms.remote.* / ms.voiceApp.* events.
 * <p>
 * In security mode the channel is opened over wss on the TV's secure port (8002) with the token
 * the TV gave earlier; the TV answers an accepted connect with the token to keep
 * (ms.channel.connect data "token") and a refused one with ms.channel.unauthorized
 * ("Access denied").
 */
public class RemoteControl extends Channel {
	static final String CHANNEL_ID = "samsung.remote.control";
	static final String REMOTE_METHOD = "ms.remote.control";
	static final String SECURE_PORT_PROPERTY = "smartview.tv.securePort";
	static final int SECURE_PORT = 8002;

	static final String TOUCH_ENABLE_EVENT = "ms.remote.touchEnable";
	static final String TOUCH_DISABLE_EVENT = "ms.remote.touchDisable";
	static final String IME_START_EVENT = "ms.remote.imeStart";
	static final String IME_UPDATE_EVENT = "ms.remote.imeUpdate";
	static final String IME_END_EVENT = "ms.remote.imeEnd";
	static final String VOICE_HIDE_EVENT = "ms.voiceApp.hide";
	static final String VOICE_RECORDING_EVENT = "ms.voiceApp.recording";
	static final String VOICE_PROCESSING_EVENT = "ms.voiceApp.processing";
	static final String VOICE_STANDBY_EVENT = "ms.voiceApp.standby";

	public enum ClickType {
		LeftClick, RightClick
	}

	public enum InputType {
		Default, Password
	}

	public enum KeyOperation {
		Click, Press, Release
	}

	public interface OnRemoteControlListener {
		void onReady(boolean ready);

		void onTextInputInitiated();

		/**
		 * @param state 0 hidden, 1 recording, 2 processing, 3 inactive (standby)
		 */
		void onVoiceAppChange(int state);

		void onTouchEnabled(boolean enabled);

		void onKeyboardSync(String text, int caret);

		void onKeyboardHide();

		void onKeyboardShow(InputType inputType, int caret);
	}

	private OnRemoteControlListener onRemoteControlListener;
	private boolean securityMode;
	private String token;
	/**
	 * handleEvent writes these as events arrive, and the getters read them from other threads;
	 * volatile makes each write visible to those readers.
	 */
	private volatile boolean touchEnabled;
	private volatile boolean imeActive;
	private volatile InputType imeInputType = InputType.Default;
	private volatile String imeText = "";

	RemoteControl(Service service) {
		super(service, CHANNEL_ID);
	}

	public void setSecurityMode(boolean securityMode, String token) {
		this.securityMode = securityMode;
		this.token = token;
	}

	public boolean isSecurityMode() {
		return securityMode;
	}

	public String getToken() {
		return token;
	}

	public void setOnRemoteControlListener(OnRemoteControlListener listener) {
		onRemoteControlListener = listener;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	public boolean isVoiceSupported() {
		return service.getDevice().isVoiceSupport();
	}

	public boolean isIMEActive() {
		return imeActive;
	}

	public InputType getIMEInputType() {
		return imeInputType;
	}

	public String getIMEText() {
		return imeText;
	}

	@Override
	protected URI endpoint(Map<String, String> attributes) {
		if (!securityMode) {
			return super.endpoint(attributes);
		}
		Uri base = service.getUri();
		int port = "https".equalsIgnoreCase(base.getScheme()) && base.getPort() > 0 ? base.getPort()
				: Integer.getInteger(SECURE_PORT_PROPERTY, SECURE_PORT);
		// LinkedHashMap keeps the caller's attributes in their order. A non-empty stored token is
		// put last and overwrites any token attribute the caller passed.
		Map<String, String> query = new java.util.LinkedHashMap<String, String>();
		if (attributes != null) {
			query.putAll(attributes);
		}
		if (token != null && !token.isEmpty()) {
			query.put("token", token);
		}
		// Host and path come from the service uri; only the scheme and the port differ from the
		// plain address.
		return buildEndpoint("wss", base.getHost() + ":" + port, base.getPath(), query);
	}

	@Override
	protected void handleConnect(Map<String, Object> data) {
		// The token the TV sends with an accepted connect replaces the stored one before Channel
		// handles the connect, so getToken and later endpoint calls use it.
		if (data != null && data.get("token") != null) {
			token = String.valueOf(data.get("token"));
		}
		super.handleConnect(data);
	}

	@Override
	protected void handleEvent(String event, Object data, String from, byte[] payload) {
		// Read once, so every branch and its posted Runnable use the same listener even if it is
		// replaced meanwhile.
		final OnRemoteControlListener listener = onRemoteControlListener;
		if (READY_EVENT.equals(event)) {
			if (listener != null) {
				RunUtil.runOnUI(new Runnable() {
					@Override
					public void run() {
						listener.onReady(true);
					}
				});
			}
			// The ready event still reaches Channel after the listener is told; the other
			// recognised events below stop here and never reach Channel.
			super.handleEvent(event, data, from, payload);
		} else if (TOUCH_ENABLE_EVENT.equals(event) || TOUCH_DISABLE_EVENT.equals(event)) {
			final boolean enabled = TOUCH_ENABLE_EVENT.equals(event);
			touchEnabled = enabled;
			if (listener != null) {
				RunUtil.runOnUI(new Runnable() {
					@Override
					public void run() {
						listener.onTouchEnabled(enabled);
					}
				});
			}
		} else if (IME_START_EVENT.equals(event)) {
			Map<String, Object> ime = com.samsung.multiscreen.util.JSONUtil.toJSONObjectMap(data);
			// When data converts to a map, inputType is read from it; otherwise data itself is
			// taken as the type. Only "password", in any case, gives Password.
			String type = ime != null ? String.valueOf(ime.get("inputType")) : String.valueOf(data);
			final InputType inputType = "password".equalsIgnoreCase(type) ? InputType.Password : InputType.Default;
			// A start without a map reports the caret at 0.
			final int caret = ime != null ? intValue(ime.get("caret")) : 0;
			imeActive = true;
			imeInputType = inputType;
			// A start without text leaves the stored text empty, replacing whatever an earlier
			// session held.
			imeText = ime != null && ime.get("text") != null ? decode(String.valueOf(ime.get("text"))) : "";
			if (listener != null) {
				RunUtil.runOnUI(new Runnable() {
					@Override
					public void run() {
						listener.onTextInputInitiated();
						listener.onKeyboardShow(inputType, caret);
					}
				});
			}
		} else if (IME_UPDATE_EVENT.equals(event)) {
			Map<String, Object> ime = com.samsung.multiscreen.util.JSONUtil.toJSONObjectMap(data);
			final String text = decode(ime != null ? String.valueOf(ime.get("text")) : String.valueOf(data));
			// Without a caret, the caret goes to the end of the decoded text. For example, text
			// "aGk=" decodes to "hi" and gives caret 2.
			final int caret = ime != null && ime.get("caret") != null ? intValue(ime.get("caret")) : text.length();
			imeText = text;
			if (listener != null) {
				RunUtil.runOnUI(new Runnable() {
					@Override
					public void run() {
						listener.onKeyboardSync(text, caret);
					}
				});
			}
		} else if (IME_END_EVENT.equals(event)) {
			imeActive = false;
			if (listener != null) {
				RunUtil.runOnUI(new Runnable() {
					@Override
					public void run() {
						listener.onKeyboardHide();
					}
				});
			}
		} else if (event.startsWith("ms.voiceApp.")) {
			// Any other ms.voiceApp. event, standby included, maps to state 3.
			final int state = VOICE_HIDE_EVENT.equals(event) ? 0 : VOICE_RECORDING_EVENT.equals(event) ? 1
					: VOICE_PROCESSING_EVENT.equals(event) ? 2 : 3;
			if (listener != null) {
				RunUtil.runOnUI(new Runnable() {
					@Override
					public void run() {
						listener.onVoiceAppChange(state);
					}
				});
			}
		} else {
			super.handleEvent(event, data, from, payload);
		}
	}

	/**
	 * Numbers are truncated by intValue, and other values are parsed as decimal text. Null or
	 * unparseable text gives 0: the Double 1.5 gives 1, but the string "1.5" gives 0.
	 */
	private static int intValue(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? 0 : Integer.parseInt(value.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The TV sends keyboard text Base64-encoded (UTF-8). */
	private static String decode(String text) {
		try {
			return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			// Text that does not decode as Base64 is returned unchanged.
			return text;
		}
	}

	private void sendRemote(String type, String cmd, Object dataOfCmd, JSONObject extra, byte[] payload) {
		// A caller's extra object is filled in place and sent as the params. Option is always the
		// string "false".
		JSONObject params = extra != null ? extra : new JSONObject();
		try {
			if (cmd != null) {
				params.put("Cmd", cmd);
			}
			if (dataOfCmd != null) {
				params.put("DataOfCmd", dataOfCmd);
			}
			params.put("Option", "false");
			params.put("TypeOfRemote", type);
		} catch (JSONException e) {
			return;
		}
		send(REMOTE_METHOD, params, null, payload);
	}

	/**
	 * Sends a key, e.g. ("KEY_VOLUP", Click); Press and Release hold and let go of it.
	 */
	public void sendRemoteKey(String keyCode, KeyOperation operation) {
		// Cmd carries the operation name (Click, Press or Release) and DataOfCmd carries the key
		// code.
		sendRemote("SendRemoteKey", operation.toString(), keyCode, null, null);
	}

	/**
	 * Moves the TV's pointer by dx, dy.
	 */
	public void sendMouseMove(int dx, int dy) {
		JSONObject position = new JSONObject();
		JSONObject extra = new JSONObject();
		try {
			position.put("x", dx);
			position.put("y", dy);
			// The timestamp goes as text in milliseconds, inside Position next to the offsets.
			position.put("Time", String.valueOf(System.currentTimeMillis()));
			extra.put("Position", position);
		} catch (JSONException e) {
			return;
		}
		// Only Position arrives through extra; sendRemote adds Cmd "Move" and the TypeOfRemote.
		sendRemote("ProcessMouseDevice", "Move", null, extra, null);
	}

	public void sendMouseClick(ClickType clickType) {
		sendRemote("ProcessMouseDevice", clickType.toString(), null, null, null);
	}

	/**
	 * Replaces the text of the TV's active input field; the text goes Base64-encoded.
	 */
	public void sendInputString(String text) {
		String encoded;
		try {
			// NO_WRAP keeps the encoded text on one line, with no line breaks inside the JSON
			// value.
			encoded = Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			return;
		}
		// Here Cmd holds the encoded text and DataOfCmd names its encoding, the reverse of the key
		// layout.
		sendRemote("SendInputString", encoded, "base64", null, null);
	}

	public void sendInputEnd() {
		sendRemote("SendInputEnd", null, null, null, null);
	}

	/**
	 * Sends recorded voice (16 kHz 16-bit mono PCM) to the TV's voice app as a binary message.
	 */
	public void sendVoice(byte[] pcm) {
		// DataOfCmd gives the byte count as text, and the samples travel as the binary payload. A
		// null pcm throws NullPointerException here.
		sendRemote("SendVoiceData", "Voice", String.valueOf(pcm.length), null, pcm);
	}
}
