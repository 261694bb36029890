package com.meltebex.pairingclientapp;

/** Return codes of {@link PairingLib#Pairing}. */
public enum PairingLibEnums {
	PAIRING_LIB_FAIL,
	PAIRING_LIB_NEW_SESSION_CREATED,
	PAIRING_LIB_DEVICE_NOT_PAIRED
}
