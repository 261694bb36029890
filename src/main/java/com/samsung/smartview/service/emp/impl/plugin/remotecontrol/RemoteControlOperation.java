/*
 * Lists the RemoteControl plugin's operations with the api names that are sent on the wire and
 * used to match replies; a name-to-constant map is built once at class load.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

import com.samsung.smartview.service.emp.spi.message.Operation;

import java.util.HashMap;
import java.util.Map;

public enum RemoteControlOperation implements Operation, RemoteControlPNames {
	SEND_REMOTE_KEY("SendRemoteKey"),
	CREATE_TOUCH_DEVICE("CreateTouchDevice"),
	PROCESS_TOUCH_DEVICE("ProcessTouchDevice"),
	DESTROY_TOUCH_DEVICE("DestroyTouchDevice"),
	SEND_KEY_STRING("SendKeyString"),
	SEND_INPUT_END("SendInputEnd");

	private static final Map<String, RemoteControlOperation> MAP_BY_NAME = new HashMap<String, RemoteControlOperation>();
	static {
		for (RemoteControlOperation operation : values()) {
			MAP_BY_NAME.put(operation.name, operation);
		}
	}

	public static RemoteControlOperation fromValue(String value) {
		// Lookup is exact and case-sensitive, so an api name such as "sendremotekey" returns null,
		// and that null becomes the parsed response's operation.
		return MAP_BY_NAME.get(value);
	}

	private final String name;
	
	RemoteControlOperation(String name) {
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}
}
