package com.pv.nmc;

// Receives queue events of a renderer context from the native control point.
public interface tm_dmr_cp_queueListenerInterface {
	void queueCallback(int contextId, int code, int param1, int param2);
}
