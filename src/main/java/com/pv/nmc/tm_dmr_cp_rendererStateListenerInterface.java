package com.pv.nmc;

// Receives renderer state notifications by state name.
public interface tm_dmr_cp_rendererStateListenerInterface {
	boolean rendererStateCallback(String stateName, int contextID);
}
