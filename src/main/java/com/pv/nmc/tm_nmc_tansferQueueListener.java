package com.pv.nmc;

// Receives events of the native file transfer queue.
public interface tm_nmc_tansferQueueListener {
	void onTransferQueueEvent(int transferId, int eventType, int result, long totalSize);
}
