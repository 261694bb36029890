package com.pv.nmc;

// Receives the status of the native library.
public interface tm_nmc_twonkyLibStatusListenerInterface {
	void libStatusCallback(int twonkyLibStatus);
}
