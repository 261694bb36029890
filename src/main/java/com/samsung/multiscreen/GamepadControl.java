package com.samsung.multiscreen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TV's gamepad channel (samsung.gamepad.control). Buttons and sticks go out as method
 * ms.gamepad.control with params {TypeOfRemote:"SendGamepadKey", Cmd: event type, DataOfCmd: key,
 * Value} or {TypeOfRemote:"SendGamepadMove", Cmd: event type, Position:{x, y}}.
 */
public class GamepadControl extends Channel {
	static final String CHANNEL_ID = "samsung.gamepad.control";
	static final String GAMEPAD_METHOD = "ms.gamepad.control";

	public enum keyValue {
		ABS_HAT0X, ABS_HAT0Y, BTN_A, BTN_B, BTN_X, BTN_Y, BTN_L1, BTN_LT, BTN_R1, BTN_RT, BTN_START, BTN_SELECT
	}

	public enum keyEventTypes {
		gamepad_abs, gamepad_key, gamepad_left, gamepad_right
	}

	GamepadControl(Service service) {
		super(service, CHANNEL_ID);
	}

	/**
	 * value: 1 pressed / 0 released for buttons, -1/0/1 for the hat axes, 0..255 for triggers.
	 */
	public void sendGamepadKey(keyValue key, keyEventTypes type, int value) {
		JSONObject params = new JSONObject();
		try {
			params.put("TypeOfRemote", "SendGamepadKey");
			params.put("Cmd", type.name());
			params.put("DataOfCmd", key.name());
			params.put("Value", value);
		} catch (JSONException e) {
			return;
		}
		send(GAMEPAD_METHOD, params, null, null);
	}

	/**
	 * x and y are stick axes in -32768..32767.
	 */
	public void sendGamepadMove(keyEventTypes type, int x, int y) {
		JSONObject params = new JSONObject();
		JSONObject position = new JSONObject();
		try {
			position.put("x", x);
			position.put("y", y);
			params.put("TypeOfRemote", "SendGamepadMove");
			params.put("Cmd", type.name());
			params.put("Position", position);
		} catch (JSONException e) {
			return;
		}
		send(GAMEPAD_METHOD, params, null, null);
	}
}
