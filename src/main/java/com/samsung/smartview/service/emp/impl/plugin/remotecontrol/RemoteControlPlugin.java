/*
 * Turns remote-control Events into JSON POST requests on the common call channel, and parses the
 * TV's replies and push messages. buildSocketRequest hands the event to prepareBody, which picks a
 * body builder by operation. Every body carries plugin, version, api and the stored device UID as
 * param1, followed by the operation's own params. Replies become an EmpResponse holding only a
 * status, and push messages with a known event code become RemoteControlEvents. setDeviceUID must
 * be called before requests are built, since each request reads the UID from this field.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

import android.os.Bundle;

import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.emp.spi.message.EmpResponse;
import com.samsung.smartview.service.emp.spi.plugin.EmpPlugin;
import com.samsung.smartview.service.emp.spi.socket.message.EmpEvent;
import com.samsung.smartview.service.emp.spi.socket.message.SocketEventType;
import com.samsung.smartview.service.emp.spi.socket.message.request.JsonRequestArg;
import com.samsung.smartview.service.emp.spi.socket.message.request.MethodName;
import com.samsung.smartview.service.emp.spi.socket.message.request.SocketRequest;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteControlPlugin extends EmpPlugin {

	public static final String PLUGIN_NAME = "RemoteControl";
	private static final String ENCODING_TYPE = "base64";
	/**
	 * Shared by all requests this instance builds; while it is unset, requests carry no UID value.
	 */
	private String deviceUID;

	public RemoteControlPlugin() {
		super("EMP", PLUGIN_NAME, null, "1.000", EnumSet.allOf(RemoteControlOperation.class));
	}
	
	@Override
	public SocketRequest buildSocketRequest(Event event) throws Exception {
		JsonRequestArg args = new JsonRequestArg();
		args.setMethod(MethodName.POST);
		// The event's operation must be a RemoteControlOperation; any other type fails the cast
		// with ClassCastException.
		args.setBody(prepareBody((RemoteControlOperation)(event.getOperation()), event));
		return new SocketRequest(SocketEventType.CALL_COMMON, args.getJSONObject());
	}
	
	private JSONObject prepareBody(RemoteControlOperation operation, Event event) throws JSONException {
		JSONObject json = null;
		Bundle bundle = event.getBundle();
		// Operations without arguments share prepareJsonByApi; the others read their values from
		// the bundle filled by RemoteControlEventHelper.
		switch (operation) {
			case CREATE_TOUCH_DEVICE:
			case DESTROY_TOUCH_DEVICE:
			case SEND_INPUT_END:
				json = prepareJsonByApi(deviceUID, operation.getName());
				break;
			case SEND_REMOTE_KEY:
				json = prepareSendRemoteKeyJson(deviceUID, operation.getName(), bundle);
				break;
			case PROCESS_TOUCH_DEVICE:
				json = prepareProcessTouchDeviceJson(deviceUID, operation.getName(), bundle);
				break;
			case SEND_KEY_STRING:
				json = prepareSendKeyStringJson(deviceUID, operation.getName(), bundle);
				break;
		}
		
		return json;
	}
	
	private static JSONObject prepareJsonByApi(String deviceUID, String action) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("plugin", PLUGIN_NAME);
		json.put("version", "1.000");
		json.put("api", action);
		json.put("param1", deviceUID);
		
		return json;
	}

	private static JSONObject prepareSendRemoteKeyJson(String deviceUID, String action, Bundle bundle) throws JSONException {
		JSONObject json = new JSONObject();
		
		// A null bundle yields an empty JSON object, not one with only the common fields.
		if (bundle != null) {
			String keyOperation = bundle.getString(RemoteControlPNames.KEY_OPERATION_ENTITY);
			String keyCode = bundle.getString(RemoteControlPNames.KEY_CODE_ENTITY);
			// getBoolean defaults to false when the entry is missing, so an event without
			// KEY_HOLD_ENTITY sends param4 as false.
			boolean hold = bundle.getBoolean(RemoteControlPNames.KEY_HOLD_ENTITY);
			json.put("plugin", PLUGIN_NAME);
			json.put("version", "1.000");
			json.put("api", action);
			json.put("param1", deviceUID);
			json.put("param2", keyOperation);
			json.put("param3", keyCode);
			json.put("param4", hold);
		}
		
		return json;
	}
	
	private static JSONObject prepareProcessTouchDeviceJson(String deviceUID, String action, Bundle bundle) throws JSONException {
		JSONObject json = new JSONObject();
		
		if (bundle != null) {
			String touchOperation = bundle.getString(RemoteControlPNames.TOUCH_OPERATION_ENTITY);
			String coordinates = bundle.getString(RemoteControlPNames.COORDINATES_ENTITY);
			json.put("plugin", PLUGIN_NAME);
			json.put("version", "1.000");
			json.put("api", action);
			json.put("param1", deviceUID);
			json.put("param2", touchOperation);
			json.put("param3", coordinates);
		}
		
		return json;
	}
	
	private static JSONObject prepareSendKeyStringJson(String deviceUID, String action, Bundle bundle) throws JSONException {
		JSONObject json = new JSONObject();
		
		if (bundle != null) {
			String keyString = bundle.getString(RemoteControlPNames.KEY_STRING_ENTITY);
			json.put("plugin", PLUGIN_NAME);
			json.put("version", "1.000");
			json.put("api", action);
			json.put("param1", deviceUID);
			json.put("param2", keyString);
			// param3 tells the TV the key string is base64; this method puts the string as given
			// and does no encoding itself.
			json.put("param3", ENCODING_TYPE);
		}
		
		return json;
	}

	@Override
	public EmpResponse parseCommonSocketResponse(Object... results) throws Exception {
		// results[0] must be a JSONObject with string fields result and api; a missing field makes
		// getString throw JSONException.
		JSONObject json = (JSONObject) results[0];

		String result = json.getString("result");
		RemoteControlOperation operation = RemoteControlOperation.fromValue(json.getString("api"));

		EmpResponse response = new EmpResponse();
		response.setOperation(operation);
		// Only the operation and status are kept; for example, result "notfound" gives NOT_FOUND
		// and "-1" gives PLR_FAIL.
		response.setStatusCode(new RemoteControlStatusCode(RemoteControlError.fromLibName(result)));
		return response;
	}
	
	@Override
	public EmpEvent parsePushSocketResponse(Object... results) throws Exception {
		JSONObject json = (JSONObject) results[0];
		// Unknown event codes are ignored
		RemoteControlEventType remoteControlEventType = RemoteControlEventType.valueOf(json.getInt("event"));
		if (remoteControlEventType == null) {
			return null;
		}
		
		// Both data fields are required strings for known events; a missing one throws
		// JSONException instead of returning null.
		String data1 = json.getString("data1");
		String data2 = json.getString("data2");

		return new EmpEvent(getPluginName(), new RemoteControlEvent(remoteControlEventType, data1, data2));
	}
	
	public void setDeviceUID(String deviceUID) {
		this.deviceUID = deviceUID;
	}
}
