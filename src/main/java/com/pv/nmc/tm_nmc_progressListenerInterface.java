package com.pv.nmc;

// Receives the progress of a blocking native command; returns false to abort it.
public interface tm_nmc_progressListenerInterface {
	boolean progressCallback(int elapsedTime, int progressType);
}
