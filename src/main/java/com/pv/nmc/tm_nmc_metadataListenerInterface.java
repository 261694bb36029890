package com.pv.nmc;

// Receives metadata entries one by one; returns whether the entry was taken.
public interface tm_nmc_metadataListenerInterface {
	boolean metadataCallback(int metaType, String info, byte[] value, int valueSize);
}
