/*
 * Lists three ways to operate a key, each with a capitalized label returned by getName.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model;

public enum KeyOperation {
	CLICK("Click"), PRESS("Press"), RELEASE("Release");

	private final String name;

	public String getName() {
		return name;
	}

	KeyOperation(final String name) {
		this.name = name;
	}
}
