/*
 * Push event codes from the RemoteControl plugin; valueOf(int) scans all constants and returns
 * null for codes other than 100, 101 and 102.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

public enum RemoteControlEventType {
	KEYBOARD_SHOW(100), KEYBOARD_HIDE(101), KEYBOARD_SYNC(102);
	
	private final int code;
	
	private RemoteControlEventType(int code) {
		this.code = code;
	}
	
	public static RemoteControlEventType valueOf(int code) {
		for (RemoteControlEventType remoteControlEventType : values()) {
			if (remoteControlEventType.code == code) {
				return remoteControlEventType;
			}
		}
		
		return null;
	}
}
