/*
 * Lists five touch and key actions, each paired with a lowercase, underscore-separated label
 * returned by getName.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model;

public enum TouchOperation {
	PRESS("press"),
	MOVE("move"),
	RELEASE("release"),
	KEY_PRESS("key_press"),
	KEY_RELEASE("key_release");

	private final String name;

	public String getName() {
		return name;
	}

	TouchOperation(final String name) {
		this.name = name;
	}
}
