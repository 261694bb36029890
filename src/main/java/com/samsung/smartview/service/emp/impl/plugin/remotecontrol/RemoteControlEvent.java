package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

/**
 * A push event of the RemoteControl plugin (keyboard shown, synced, hidden) with its two data
 * fields.
 */
public class RemoteControlEvent {

	private final RemoteControlEventType eventType;
	private final String data1;
	private final String data2;

	public RemoteControlEvent(RemoteControlEventType eventType, String data1, String data2) {
		this.eventType = eventType;
		this.data1 = data1;
		this.data2 = data2;
	}

	public RemoteControlEventType getEventType() {
		return eventType;
	}

	public String getData1() {
		return data1;
	}

	public String getData2() {
		return data2;
	}

	@Override
	public String toString() {
		return "RemoteControlEvent{" + eventType + ", data1=" + data1 + ", data2=" + data2 + "}";
	}
}
