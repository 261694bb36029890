/*
 * Static factories for the Events that drive RemoteControlPlugin. Each factory sets the operation
 * and stores its arguments in the event bundle under RemoteControlPNames keys, which the plugin's
 * prepareBody reads back to fill the request's param fields. Touch-device and input-end events
 * carry no arguments, because the plugin sends only the device UID for them.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.Coordinates;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.KeyOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.TouchOperation;

public final class RemoteControlEventHelper implements RemoteControlPNames {

	private RemoteControlEventHelper() {
		
	}
	
	public static Event createSendRemoteKeyEvent(String keyCode, KeyOperation keyOperation, boolean hold) {
		Event event = new Event(RemoteControlOperation.SEND_REMOTE_KEY);
		event.getBundle().putString(KEY_CODE_ENTITY, keyCode);
		// The key operation travels as its name string, which becomes param2 of the SendRemoteKey
		// request; hold becomes param4.
		event.getBundle().putString(KEY_OPERATION_ENTITY, keyOperation.getName());
		event.getBundle().putBoolean(KEY_HOLD_ENTITY, hold);
		
		return event;
	}
	
	public static Event createCreateTouchDeviceEvent() {
		Event event = new Event(RemoteControlOperation.CREATE_TOUCH_DEVICE);
		
		return event;
	}
	
	public static Event createProcessTouchDeviceEvent(TouchOperation touchOpration, Coordinates coord) {
		Event event = new Event(RemoteControlOperation.PROCESS_TOUCH_DEVICE);
		
		event.getBundle().putString(TOUCH_OPERATION_ENTITY, touchOpration.getName());
		// Coordinates are flattened with toString and sent unchanged as param3, so the TV receives
		// whatever format toString produces.
		event.getBundle().putString(COORDINATES_ENTITY, coord.toString());
		
		return event;
	}
	
	public static Event createDestroyTouchDeviceEvent() {
		Event event = new Event(RemoteControlOperation.DESTROY_TOUCH_DEVICE);
		
		return event;
	}

	public static Event createSendKeyStringEvent(String data) {
		Event event = new Event(RemoteControlOperation.SEND_KEY_STRING);
		event.getBundle().putString(KEY_STRING_ENTITY, data);
		
		return event;
	}
	
	public static Event createSendInputEndEvent() {
		Event event = new Event(RemoteControlOperation.SEND_INPUT_END);
		
		return event;
	}
}
