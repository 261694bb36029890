package com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model;

/**
 * A touch position; it travels in events as its toString() text "x,y".
 */
public class Coordinates {

	private final int x;
	private final int y;

	public Coordinates(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return x + "," + y;
	}
}
