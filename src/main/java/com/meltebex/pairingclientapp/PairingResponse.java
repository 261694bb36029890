package com.meltebex.pairingclientapp;

/** Result of {@link PairingLib#Pairing}: return code and, for a new session, its id and key. */
public class PairingResponse {
	public PairingLibEnums return_code;
	public int session_id;
	public String session_key;
}
