package com.samsung.smartview.service.twonky;

/**
 * Broadcast events of the Twonky (DLNA) layer.
 */
public enum TwonkyEvent {
	/** The TV renderer left the UPnP network. */
	TV_POWER_OFF;

	/** Broadcast action: the class name followed by the event name. */
	public String getFullName() {
		return TwonkyEvent.class.getName() + "." + name();
	}
}
