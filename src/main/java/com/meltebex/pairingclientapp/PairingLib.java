package com.meltebex.pairingclientapp;

import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** Pairing Library Class **/
public class PairingLib {

	static{
		try {
			// All native methods in this class are bound from this library.
			System.loadLibrary("pairinglib-jni");
		} catch(Exception e) {
		}
	}

	/** Int value shared with the native functions */
	public static int mykye = 0;
	
	/** String value shared with the native functions */
	public static String myvalue = "";
	
	/** Enumerated return code*/
	PairingLibEnums returnCodes;
	
	/* Initial Pairing Steps */
	public native String clientstep1(String jsonInfo);
	/**
	 * Receives the step 1 reply with backslashes removed, plus the same stored key that was passed
	 * to clientstep1.
	 */
	public native String clientstep2(String jsonReply, String jsonKey);
	/**
	 * Receives the step 2 reply. Pairing parses a non-empty result as JSON with "session_key" and
	 * "session_id", and treats an empty result as not paired.
	 */
	public native String clientstep3(String jsonFinal);
	public native byte[] encryptbody1(byte[] message, byte key[], int iv);
	public native String decryptbody1(byte[] message, byte key[], int iv, int len);

	/** Called to encrypt message to be sent for communication with TV
	 * 
	 * @param message byte array to be encrypted
	 * @param key byte array containing current shared secret value
	 * @param iv msb in the iv, lsb always set to 0
	 * 
	 * @return Encrypted message null on failure
	 */
	public byte[] EncryptHttpBodyMsg(byte[] message, byte [] key, int iv){
		return encryptbody1(message, key,  iv);
	}

	/** Called to decrypt message from TV
	 * 
	 * @param encryptedBytes byte array to be decrypted
	 * @param key byte array containing current shared secret value
	 * @param iv msb in the iv, lsb always set to 0
	 * @param len length of the message
	 * 
	 * @return Decrypted message converted into string
	 */
	public String DecryptHttpBodyMsg(byte[] encryptedBytes,byte [] key, int iv,int len){
		return decryptbody1(encryptedBytes, key,  iv,len);
	}
	
	/** Called to tell TV to purge its pairing table for the specified app_id and device_id combination.
	 * 
	 * @param app_id Application ID for this application
	 * @param device_id Unique ID for this device
	 * @param srv IP address of TV
	 * @param prt Port number
	 * 
	 * No return value
	 */
	public void RemovePairing(String app_id, String device_id, String srv, String prt){
		/* Create an HTTP Client connection */
		HttpClient httpClient = new DefaultHttpClient();
		String URI="";
		URI uri = null;
		URL url = null;
		/* Create request */
		URI = URI + "/ws/pairing/remove?app_id=" + app_id;
		URI = URI + "&device_id=" + device_id;

		try {
			url = new URL("http", srv, Integer.parseInt(prt), URI);
		} catch (MalformedURLException e1) {
		}

		try {
			uri = url.toURI();
		} catch (URISyntaxException e1) {
		}

		HttpGet httpGet = new HttpGet(uri); 

		try {
			// The response is neither checked nor read, and transport errors end the call without
			// a result.
			httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			return;
		} catch (IOException e) {
			return;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/** Called to prompt TV to start pairing.
	 * 
	 * @param app_id Application ID for this application
	 * @param device_id Unique ID for this device
	 * @param srv IP address of TV
	 * @param prt Port number
	 * 
	 * @return always "DEVICE PAIRED"
	 */
	private String PairingRequestNewPairing(String app_id, String device_id, String srv, String prt){

		/* Create an HTTP Client connection */
		HttpClient httpClient = new DefaultHttpClient();

		/* To start the Pairing process, we send a  HTTP GET request with a "step=0". */
		String URI="";
		URI uri = null;
		URL url = null;

		/* Create request */
		URI = URI + "/ws/pairing?step=0";
		URI = URI + "&app_id=" + app_id;
		URI = URI + "&device_id=" + device_id;

		try {
			url = new URL("http", srv, Integer.parseInt(prt), URI);
		} catch (MalformedURLException e1) {
		}

		try {
			uri = url.toURI();
		} catch (URISyntaxException e1) {
		}

		HttpGet httpGet = new HttpGet(uri); 

		try {
			// The outcome is ignored, and the same string is returned in every case. Pairing
			// therefore gets no session from a new-pairing request.
			httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return "DEVICE PAIRED";

	}

	/** Called Intiate secure communication with TV using pairing. 
	 * 
	 * @param key stored key to be used such that table lookup can be performed
	 * @param app_id Application ID for this application
	 * @param device_id Unique ID for this device
	 * @param srv IP address of TV
	 * @param prt Port number
	 * 
	 * @return the session data from the last step, or "DEVICE NOT PAIRED" or "NOT LAUNCHED"
	 */
	private String PairingRequestNewSession(String key, String app_id, String device_id, String srv, String prt) throws IOException{

		/* Create a "step 1" Pairing challenge string. */
		String strVal = "";
		try {
			// Any exception from the native step counts as an empty challenge, so the result is
			// "DEVICE NOT PAIRED" before any network traffic.
			strVal = clientstep1(key);
		} catch (Exception e) {
			strVal = "";
		}

		if(strVal.contentEquals("")) return "DEVICE NOT PAIRED"; 

		/* Create an HTTP Client connection */
		HttpClient httpClient = new DefaultHttpClient();

		/* To perform step 1, we send a  HTTP Post request with a "step=1". */
		String URI="";
		URI uri = null;
		URL url = null;

		/* Create request */
		URI = URI + "/ws/pairing?step=1";
		URI = URI + "&app_id=" + app_id;
		URI = URI + "&device_id=" + device_id;

		// MalformedURLException is an IOException here and propagates to the caller of Pairing.
		url = new URL("http", srv, Integer.parseInt(prt), URI);

		try {
			uri = url.toURI();
		} catch (URISyntaxException e1) {
		}

		HttpPost httpPost = new HttpPost(uri); 

		/* The Content-Type header indicates which type of data type the receiver can handle. */
		httpPost.setHeader("Content-Type", "application/json");
		/* The data being sent is a JSON formatted string containing the challenge value */
		StringEntity se = new StringEntity(strVal);
		httpPost.setEntity(se);

		HttpResponse httpResponse;
		try {
			// Only step 1 maps a transport failure to "NOT LAUNCHED". The step 2 request below
			// lets IOException propagate.
			httpResponse = httpClient.execute(httpPost);
		} catch (Exception e) {
			return "NOT LAUNCHED";
		}

		/* Step one is successful if the "status" returned is 200. */
		int responseCode1 = httpResponse.getStatusLine().getStatusCode();
		String responseMessage1 = Integer.toString(responseCode1);

		/* If the response code is 403, then the device key has not been paired. */
		if(responseCode1 == 403){
			Log.d("Key Debug", "STEP 2 - " + "Device has not been paired!\n");
			httpClient.getConnectionManager().shutdown();
			return "DEVICE NOT PAIRED";
		}
		else if(responseCode1 != 200) {
			httpClient.getConnectionManager().shutdown();
			return "DEVICE NOT PAIRED";
		}

		/* Get the body of the response from step one */
		String strVal1 = EntityUtils.toString(httpResponse.getEntity());

		// EntityUtils.toString above reads the whole body, which also frees this client's
		// connection for the step 2 request.
		if (strVal1.length() == 0) return "DEVICE NOT PAIRED";

		// Strips every backslash, e.g. "\/" becomes "/", before the reply goes to the native step.
		strVal1 = strVal1.replace("\\","");

		/* Perform the encryption for the step 2 message */
		String strVal2 = clientstep2(strVal1, key);

		/* Step 2 requires a HTTP Post request with "step=2". */
		URI = "";
		uri = null;
		url = null;

		/* Create request */
		URI = URI + "/ws/pairing?step=2";
		URI = URI + "&app_id=" + app_id;
		URI = URI + "&device_id=" + device_id;
		// request_id is always 0.
		URI = URI + "&request_id=0";

		url = new URL("http", srv, Integer.parseInt(prt), URI);

		try {
			uri = url.toURI();
		} catch (URISyntaxException e1) {
		}
		httpPost = new HttpPost(uri); 

		httpPost.setHeader("Content-Type", "application/json");
		StringEntity se1 = new StringEntity(strVal2);
		httpPost.setEntity(se1);

		// Unlike step 1, an exception here is not caught and reaches Pairing's caller.
		httpResponse = httpClient.execute(httpPost);

		/* Check response from step two. */
		int responseCode2 = httpResponse.getStatusLine().getStatusCode();
		String responseMessage2 = Integer.toString(responseCode2);

		if(responseCode2 != 200) {
			httpClient.getConnectionManager().shutdown();
			return "DEVICE NOT PAIRED";
		}

		/* Get the issued Session ID and session_key from this response */
		String strVal2a = "";
		strVal2a = EntityUtils.toString(httpResponse.getEntity());

		if (strVal2a.length() == 0) return "DEVICE NOT PAIRED";

		// The step 2 reply gets the same backslash stripping as the step 1 reply.
		String myval = clientstep3(strVal2a.replace("\\",""));

		if(myval.contentEquals("")) return "DEVICE NOT PAIRED";

		return myval;
	}

	/*
	 * The main Pairing function. 
	 */
	/** Called to retrieve encryption details
	 * 
	 * @param key stored key, empty to start a new pairing
	 * @param app_id Application ID for this application
	 * @param device_id Unique ID for this device
	 * @param srv IP address of TV
	 * @param prt Port number
	 * 
	 * @return class holding result, Session_id, session_key, 
	 * return_code for following values PAIRING_LIB_FAIL,PAIRING_LIB_NEW_SESSION_CREATED,
	 * PAIRING_LIB_DEVICE_NOT_PAIRED
	 */
	public PairingResponse Pairing(String key, String app_id, String device_id, String srv, String prt) throws IOException{
		PairingResponse pairingResponse = new PairingResponse();
		pairingResponse.return_code = PairingLibEnums.PAIRING_LIB_FAIL;
		String returnValue = "";


		// key must not be null; an empty key requests a new pairing instead of a session.
		if(key.contentEquals("")){	
			returnValue = PairingRequestNewPairing(app_id, device_id, srv, prt);
		}
		else{
			returnValue = PairingRequestNewSession(key, app_id, device_id, srv, prt);
		}

		/* The device key has not been paired. */
		if(returnValue.contentEquals("DEVICE NOT PAIRED")) {
			pairingResponse.return_code = PairingLibEnums.PAIRING_LIB_DEVICE_NOT_PAIRED;
			return pairingResponse;
		}
		else if(returnValue.contentEquals("NOT LAUNCHED")){
			pairingResponse.return_code = PairingLibEnums.PAIRING_LIB_FAIL;
			return pairingResponse;
		}



		// This path returns with return_code still PAIRING_LIB_FAIL and the session fields unset.
		if(returnValue.contentEquals("DEVICE PAIRED")){
			return pairingResponse;
		}

		String requestID = "";
		String session_key="";
		int session_id=0;
		requestID = returnValue;

		try {
			// getString and getInt throw before return_code is set. Malformed or incomplete
			// session JSON therefore leaves PAIRING_LIB_FAIL with default session fields.
			JSONObject json_data = new JSONObject(requestID);
			session_key = json_data.getString("session_key");
			session_id = json_data.getInt("session_id");
			pairingResponse.return_code = PairingLibEnums.PAIRING_LIB_NEW_SESSION_CREATED;
			pairingResponse.session_id = session_id; 
			pairingResponse.session_key = session_key;
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		return pairingResponse;
	}


}
