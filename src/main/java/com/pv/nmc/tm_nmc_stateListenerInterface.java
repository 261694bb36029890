package com.pv.nmc;

// Receives media control state events (NMCRunState, NMCNetworkChange, NMCCriticalError, NMCRestartPending).
public interface tm_nmc_stateListenerInterface {
	void stateCallback(String type, String data);
}
