package com.pv.nmc;

// Receives downloaded data; returns false to stop the download.
public interface tm_nmc_downloadListenerInterface {
	boolean downloadCallback(byte[] buffer);
}
