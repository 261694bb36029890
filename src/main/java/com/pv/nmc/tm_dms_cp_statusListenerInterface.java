package com.pv.nmc;

// Receives server status changes from the native control point.
public interface tm_dms_cp_statusListenerInterface {
	void statusCallback(int dmsId, int status, String additionalData);
}
