package com.pv.twonky.mediacontrol;

/**
 * Status of an application on a DIAL device.
 */
public enum DialAppStatus {
	ERROR,
	INSTALLED,
	NOT_INSTALLED,
	RUNNING
}
