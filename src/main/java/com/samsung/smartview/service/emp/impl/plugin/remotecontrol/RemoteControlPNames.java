/*
 * Keys under which remote-control event parameters are stored in an Event's Bundle.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

/**
 * Bundle keys of remote-control events.
 */
public interface RemoteControlPNames {
	String KEY_CODE_ENTITY = "key_code";
	String KEY_OPERATION_ENTITY = "key_operation";
	String KEY_HOLD_ENTITY = "key_hold";
	String KEY_STRING_ENTITY = "key_string";
	String COORDINATES_ENTITY = "coordinates";
	String TOUCH_OPERATION_ENTITY = "touch_operation";
}
