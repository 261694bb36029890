package com.pv.nmc;

// Fills the buffer with data to upload; returns the number of bytes filled.
public interface tm_nmc_uploadListenerInterface {
	int uploadCallback(byte[] buffer);
}
