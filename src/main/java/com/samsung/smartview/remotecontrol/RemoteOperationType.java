/*
 * Operation kinds whose display names the remote controls compare case-insensitively with
 * operation strings.
 */
package com.samsung.smartview.remotecontrol;

public enum RemoteOperationType {

	CLICK("Click"), PRESS("Press"), RELEASE("Release");

	private final String name;

	public String getName() {
		return name;
	}

	private RemoteOperationType(String value) {
		name = value;
	}
}
