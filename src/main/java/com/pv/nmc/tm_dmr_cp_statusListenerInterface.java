package com.pv.nmc;

// Receives renderer status changes from the native control point.
public interface tm_dmr_cp_statusListenerInterface {
	void statusCallback(int context, int statusFlags, String metaData);
}
