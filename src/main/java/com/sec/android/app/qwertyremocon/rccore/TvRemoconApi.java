/*
 * Lets the phone act as a TV remote by sending keys, touch, mouse and keyboard input to a chosen
 * TV. For each TV it picks one of two paths: HTTP requests to the TV's /ws/remote endpoints for
 * models the native server list marks as model year 4, 5 or 7, or the native Old* methods for
 * every other model. ConnectDevice must run before the other calls. It decides the mode (m_NewTV,
 * m_Enc, m_EncP) and sets TV_IP, TV_PORT, m_AndroidMAC and the pairing response that later Send*
 * calls read. Pairing sessions are kept as comma-separated lines in an app-private file keyed by
 * TV MAC. Native code calls back into the static On* methods for events and for RSA/AES key
 * exchange, and results reach the listener set through setcallbackHdr.
 */
package com.sec.android.app.qwertyremocon.rccore;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.meltebex.pairingclientapp.PairingLib;
import com.meltebex.pairingclientapp.PairingLibEnums;
import com.meltebex.pairingclientapp.PairingResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Extends Activity but is used almost entirely through static members. The one per-instance field
 * is the event listener, reached through the shared instance from getinstance.
 */
public class TvRemoconApi extends Activity {

	/**
	 * Context set by setDataContext. Pair, the HTTP branch of ConnectDevice and the pairing-file
	 * helpers use it for Wi-Fi lookups and file access, so setDataContext must be called before
	 * them.
	 */
	private static Context myctx;
	/**
	 * Counts live instances. The constructor raises it and finalize lowers it.
	 */
	private static int countObjects = 0;
	private static TvRemoconApi m_gTvRemocon = null;
	private static final String LOG_TAG = "TvRemoconApi";
	/**
	 * Session AES key of 16 bytes, created by OnRSACallback and used by OnEncryptCallback and
	 * OnDecryptCallback. While it is null, SecretKeySpec throws, so both callbacks return 0.
	 */
	private static byte[] AES128Key;
	/**
	 * AES key for the HTTP channel, created by OnHTTPRSACallback. OnHTTPEncryptCallback returns -1
	 * while it is still null.
	 */
	private static byte[] AES128HTTPKey;
	public final static int TV_STATUS_DTV = 0;
	public final static int TV_STATUS_APP = 1;
	/**
	 * TV chosen by the last SetCurrentTV call. GetServerInfo returns it in HTTP mode, and
	 * savepConnectionfile writes it to disk after a successful connect.
	 */
	private static TVINFO m_currentTVInfo = new TVINFO();
	/**
	 * Pairing library object that runs the PIN handshake and encrypts request bodies when m_Enc is
	 * set.
	 */
	public static PairingLib PairingObj = new PairingLib();
	/**
	 * Chooses between the HTTP path (true) and the native Old* path (false) in almost every public
	 * method. Only SetSelectedTV_Year assigns it, so it stays false until ConnectDevice runs.
	 */
	private static boolean m_NewTV = false;
	/**
	 * When true, HTTP bodies are encrypted with the session key of the current pairing response
	 * and a Session-Id header is added. A pairing response must exist by then, because its fields
	 * are read directly.
	 */
	public static boolean m_Enc = false;
	/**
	 * Read only by SendMouseEventMove. When it is true, mouse moves are written as a raw POST over
	 * a plain socket instead of going through HttpClient.
	 */
	public static boolean m_EncP = false;
	/**
	 * PIN copied out of a stored pairing entry by getPairInfo. ConnectDevice replays it into
	 * Pairing, writes it back into the rewritten entry, then resets it to empty.
	 */
	private static String SessionChangePIN = "";
	/**
	 * Result of the most recent pairing. Its session_id and session_key feed the Session-Id header
	 * and body encryption in every HTTP request while m_Enc is true.
	 */
	private static PairingResponse m_pairResponse;
	/**
	 * Connection poller. A successful connect stops any running instance, replaces it with a fresh
	 * one and starts it; CloseConnection stops it.
	 */
	private static PollingMsgForConnection m_PollingMsgForConnection = new PollingMsgForConnection();
	
	/**
	 * Phone name taken from Create's first argument and sent as the DeviceName header.
	 */
	public static String m_phoneName;
	/**
	 * Phone Wi-Fi MAC with ':' replaced by '-'. ConnectDevice and Pair set it, and it is sent as
	 * the SLDeviceID header.
	 */
	public static String m_AndroidMAC;
	/**
	 * MAC of the selected TV. It is the key for stored pairing entries and for lookups in the
	 * native server list.
	 */
	public static String m_TVMacaddress;
	/**
	 * Set from IP2 in ConnectDevice. All URLs and raw sockets in HTTP mode target this address.
	 */
	public static String TV_IP = "";
	/**
	 * Overwritten by ConnectDevice from its Power argument, and reset to 8080 by Pair. The
	 * raw-socket requests still write a fixed 8080 in their Host header whatever this holds.
	 */
	public static int TV_PORT = 8080;
	/**
	 * Private file name for the last connected TV's details. It is written by savepConnectionfile
	 * and read back by GetSavedServerInfo.
	 */
	public static String m_dataSavePath = "smartview_tvinfo";

	/**
	 * Connection flag for HTTP mode, returned by IsConnect. It is cleared at the start of
	 * ConnectDevice and by CloseConnection, and set once the connect POST returns 200.
	 */
	private static boolean connection_TV = false;
	
	/**
	 * Lazily creates the shared instance on first use. The constructor may already have set it if
	 * an instance was built some other way.
	 */
	public static TvRemoconApi getinstance() {
		if (m_gTvRemocon == null) {
			m_gTvRemocon = new TvRemoconApi();
		}
		return m_gTvRemocon;
	}
	
	/**
	 * The first instance constructed, whether through getinstance or by the framework through this
	 * public no-argument constructor, becomes the shared instance.
	 */
	public TvRemoconApi() {
		countObjects++;
		if (m_gTvRemocon == null) m_gTvRemocon = this;
	}

	@Override
	protected void finalize() throws Throwable {
		countObjects--;
		super.finalize();
	}

	private TvRemoconEventListener m_CBEvtListener = null;
		
	public void setcallbackHdr(TvRemoconEventListener rhs) {
		m_CBEvtListener = rhs;
	}

	public TvRemoconEventListener getcallbackHdr() {
		return m_CBEvtListener;
	}
	
	/**
	 * Called from native code. The int event id is mapped to an RCEventID by ordinal, so an id
	 * outside the enum's range throws ArrayIndexOutOfBoundsException. The event is dropped when no
	 * listener is set.
	 */
	public static void OnCommandResultCallback(int event_id, int nCmd, int nResult, String pStr, byte[] pImage) {
		TvRemoconEventListener.RCEventID ePTEventID = TvRemoconEventListener.RCEventID.values()[event_id];
		TvRemoconEventListener pShellCallback = getinstance().getcallbackHdr();
		if (pShellCallback != null) {
			pShellCallback.onCommandResultCallback(ePTEventID, nCmd, nResult, pStr, pImage);
		}		
	}
	
	/**
	 * Same ordinal mapping as OnCommandResultCallback, forwarding a discovered TV's details to the
	 * listener if one is set.
	 */
	public static void OnDeviceDiscoveryCallback(int event_id,  TVINFO tvinfo) {
		TvRemoconEventListener.RCEventID ePTEventID = TvRemoconEventListener.RCEventID.values()[event_id];
		TvRemoconEventListener pShellCallback = getinstance().getcallbackHdr();
		if (pShellCallback != null) {
			pShellCallback.onDeviceDiscoveryCallback(ePTEventID, tvinfo);
		}
	}

	/**
	 * Two-argument form that passes false as the third native argument.
	 */
	public static int OldSendRemocon(REMOCONCODE nCode, int nType) {
		return OldSendRemocon(nCode, nType, false);
	}
	
	/**
	 * Appends the device id as a query-style parameter. For example, a cmd of "a=b" is sent as
	 * "a=b&user_identifier=" followed by the id.
	 */
	public static void SendMultiControlCommand(String cmd) {
		String deviceid = GetUUID();
		SendInteractiveAction(cmd + "&user_identifier=" + deviceid);
	}
	

	/**
	 * Returns the id the native layer has stored, or creates a random UUID and asks the native
	 * layer to store it so later calls return the same value. UnsatisfiedLinkError is caught on
	 * both native calls, so the method still returns an id when the native library is missing,
	 * though a new one on each call.
	 */
	public static String GetUUID() {
		String uuid = null;
		try {
			uuid = getUUID();
		} catch (UnsatisfiedLinkError e) {
		}
		
		// Covers both a null result and an empty string from the native getter.
		if( uuid == null || uuid == "" || uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			try {
				setUUID(uuid);
			} catch (UnsatisfiedLinkError e) {
			}		
		}
			
		return uuid;		
	}

	// [S] RC와 AES128 Key 공유
	public static int OnRSACallback(byte[] model_modulas, 
							int model_modulas_len, 
							byte[] out_aes_128_encryption_key) {
		// Builds an RSA public key from 129 bytes starting at offset 6 of the TV's buffer, with
		// exponent 3. The buffer must hold at least 135 bytes (6 + 129), or arraycopy throws and
		// the method returns 0; model_modulas_len is not consulted. BigInteger reads the bytes as
		// a signed big-endian number, so the first copied byte decides the sign. A fresh 16-byte
		// AES key is then encrypted with that RSA key. The result is copied into the caller's
		// buffer and its length returned, or 0 on any failure.
		try {
			Cipher pCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	
			BigInteger pModulas = null;
			BigInteger pExponent = null;
			byte[] modulus = new byte[129];
			
			System.arraycopy(model_modulas, 6, modulus, 0, 129);
			pModulas = new BigInteger(modulus);
			pExponent = new BigInteger("3", 10);
			
			RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(pModulas, pExponent);
			KeyFactory keyFactory;
			keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pPublicKey = keyFactory.generatePublic(pubKeySpec);
			pCipher.init(Cipher.ENCRYPT_MODE, pPublicKey);
			
			UUID uuid = UUID.randomUUID();
			
			long mostSignificantBits = uuid.getMostSignificantBits();
			long leastSignificantBits = uuid.getLeastSignificantBits();
			
			// The key bytes come from one random UUID: bytes 0-7 are its most significant long and
			// bytes 8-15 its least significant long, each big-endian as ByteBuffer writes them by
			// default.
			AES128Key = new byte[16];
			System.arraycopy(ByteBuffer.allocate(8).putLong(mostSignificantBits).array(), 0, AES128Key, 0, 8);
			System.arraycopy(ByteBuffer.allocate(8).putLong(leastSignificantBits).array(), 0, AES128Key, 8, 8);
			byte[] encryption_key_aes128 = pCipher.doFinal(AES128Key);
			
			// The caller's buffer must be at least as long as the RSA output, which equals the
			// modulus length in bytes.
			System.arraycopy(encryption_key_aes128, 0, out_aes_128_encryption_key, 0, encryption_key_aes128.length);
			
			return encryption_key_aes128.length;
		}catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Encrypts the whole input array with AES in ECB mode with PKCS7 padding, using AES128Key;
	 * decoded_data_lens is not used. Padding rounds up to the next 16-byte block and adds a full
	 * block when the input is already aligned: 20 bytes give 32, and 32 give 48. out_enc_data must
	 * hold that many bytes. The method returns the ciphertext length, or 0 when the key is missing
	 * or the cipher fails.
	 */
	public static int OnEncryptCallback(byte[] in_decoded_data, 
							int decoded_data_lens, 
							byte[] out_enc_data) {
		try {
			Cipher pCipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			//AES128Key: onRSA 에서 이미 생성
			SecretKeySpec skeySpec = new SecretKeySpec(AES128Key, "AES/ECB/PKCS7Padding");
			pCipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			
			byte[] encrypted = pCipher.doFinal(in_decoded_data);
			System.arraycopy(encrypted, 0, out_enc_data, 0, encrypted.length);

			return encrypted.length;
		}catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Reverses OnEncryptCallback with the same key and mode and returns the plaintext length; for
	 * example, 32 encrypted bytes from a 20-byte message give back 20. Input whose length is not a
	 * multiple of 16, or whose padding is invalid, makes doFinal throw, and the method returns 0.
	 */
	public static int OnDecryptCallback(byte[] in_encrypt_data, 
							int encrypt_data_lens,
							byte[] out_decrypt_data) {
		try {
			Cipher pCipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			
			//AES128Key: onRSA 에서 이미 생성
			SecretKeySpec skeySpec = new SecretKeySpec(AES128Key, "AES/ECB/PKCS7Padding");
			pCipher.init(Cipher.DECRYPT_MODE, skeySpec);
	
			byte[] decrypted = pCipher.doFinal(in_encrypt_data);
	
			System.arraycopy(decrypted, 0, out_decrypt_data, 0, decrypted.length);
			
			return decrypted.length;
		
		}catch (Exception e) {
			return 0;
		}
	}	
	
	
	/**
	 * Same RSA derivation as OnRSACallback (135-byte minimum, exponent 3), but the fresh key is
	 * kept in AES128HTTPKey. The encrypted key goes to the native layer through SendHTTPAES128Key
	 * instead of a caller buffer. It returns the encrypted length, or 0 on failure.
	 */
	public static int OnHTTPRSACallback(byte[] model_modulas, 
										int model_modulas_len) {
	
		try {
			Cipher pCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	
			BigInteger pModulas = null;
			BigInteger pExponent = null;
			byte[] modulus = new byte[129];
			
			System.arraycopy(model_modulas, 6, modulus, 0, 129);
			pModulas = new BigInteger(modulus);
			pExponent = new BigInteger("3", 10);
			
			RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(pModulas, pExponent);
			KeyFactory keyFactory;
			keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pPublicKey = keyFactory.generatePublic(pubKeySpec);
			pCipher.init(Cipher.ENCRYPT_MODE, pPublicKey);
			
			UUID uuid = UUID.randomUUID();
			
			long mostSignificantBits = uuid.getMostSignificantBits();
			long leastSignificantBits = uuid.getLeastSignificantBits();
			
			AES128HTTPKey = new byte[16];
			System.arraycopy(ByteBuffer.allocate(8).putLong(mostSignificantBits).array(), 0, AES128HTTPKey, 0, 8);
			System.arraycopy(ByteBuffer.allocate(8).putLong(leastSignificantBits).array(), 0, AES128HTTPKey, 8, 8);
			byte[] encryption_key_aes128 = pCipher.doFinal(AES128HTTPKey);
			
			SendHTTPAES128Key(encryption_key_aes128, encryption_key_aes128.length);
			
			return encryption_key_aes128.length;
		}catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Encrypts the whole input with AES128HTTPKey and the same padding arithmetic as
	 * OnEncryptCallback. It returns -1 before the HTTP key exists, 0 if the cipher fails, and
	 * otherwise the ciphertext length.
	 */
	public static int OnHTTPEncryptCallback(byte[] in_decoded_data, 
			int decoded_data_lens, 
			byte[] out_enc_data) {
		
		if (AES128HTTPKey == null) return -1;
		
		try {
			Cipher pCipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			//AES128HTTPKey: OnHTTPRSACallback 에서 이미 생성
			SecretKeySpec skeySpec = new SecretKeySpec(AES128HTTPKey, "AES/CBC/PKCS7Padding");
			pCipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		
			byte[] encrypted = pCipher.doFinal(in_decoded_data);
			System.arraycopy(encrypted, 0, out_enc_data, 0, encrypted.length);
			
			return encrypted.length;
		}catch (Exception e) {
			return 0;
		}
	}	
	
	public static boolean getConnection_TV() {
		return connection_TV;
	}

	public static void setConnection_TV(boolean connection_TV) {
		TvRemoconApi.connection_TV = connection_TV;
	}
	private static void setPairingResponse(PairingResponse response) {
		m_pairResponse = response;
	}
	public static PairingResponse getPairingResponse() {
		return m_pairResponse;
	}
	// CONTROLLER ID
	public static void SetHeaderHttp(HttpPost post, String AndroidMAC)
	{
		// HTTP requests built in this class with HttpPost identify the phone through these two
		// headers. The raw-socket requests do not send them.
		post.addHeader("SLDeviceID", AndroidMAC);
		post.addHeader("DeviceName", m_phoneName);
	}

	
	/**
	 * Connects to the TV with the given MAC. On the HTTP path it returns 0 on success, -3 when
	 * re-pairing with the stored PIN fails, and -1 when no usable pairing exists or the connect
	 * request fails. It returns -2 when no session was established, or when the TV refuses and
	 * there is no pairing file to clean up. For any other model it returns the native result. In
	 * HTTP mode, IP2 is the address and Power is the port.
	 */
	public static int ConnectDevice(String IP, String Name, String IP2, String tvMacaddress, int Power)
	{
		// Clears the flag first, so a failed attempt leaves IsConnect reporting false.
		setConnection_TV(false);
		// Must run before the branch below, because it sets m_NewTV, m_Enc and m_EncP from this
		// TV's entry in the native server list.
		SetSelectedTV_Year(tvMacaddress);
		
		if (m_NewTV == true)
		{
			boolean res = false;
			
			// Dereferences myctx here, so setDataContext must have been called before
			// ConnectDevice is used on an HTTP-mode TV.
			WifiManager p_WifiManager = (WifiManager) myctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo p_WifiInfo = p_WifiManager.getConnectionInfo();
			String AndroidMAC = p_WifiInfo.getMacAddress();
			// Turns a colon-separated MAC into a dash-separated one, the form used in the
			// SLDeviceID header and in Pairing.
			AndroidMAC = AndroidMAC.replace(':', '-');
			m_AndroidMAC = AndroidMAC;
			
			//Mac Address
			m_TVMacaddress = tvMacaddress;
			
			//TV IP
			TV_IP = IP2;
			
			//TV Port
			TV_PORT = Power;
			
			// By this point TV_IP and TV_PORT hold IP2 and Power, so the Pairing calls and the
			// connect URL below use the caller's port.
			PairingResponse response;
			response = new PairingResponse();
			
			try
			{
				if (myctx != null) {
					// getPairInfo reports NEW_SESSION_CREATED whenever a stored entry exists for
					// this MAC, and it loads that entry's PIN into SessionChangePIN. So this
					// branch means the TV was paired before.
					PairingResponse pairinfo = getPairInfo(m_TVMacaddress);
					if (pairinfo.return_code == PairingLibEnums.PAIRING_LIB_NEW_SESSION_CREATED) {
						// Pairs again with the stored PIN to obtain a live session id and key.
						pairinfo = PairingObj.Pairing(SessionChangePIN, "12345", AndroidMAC, TV_IP, Integer.toString(TV_PORT));

						if( pairinfo.return_code == PairingLibEnums.PAIRING_LIB_FAIL) {
							//Connection Fail
							response.return_code = PairingLibEnums.PAIRING_LIB_FAIL;
							return -3;
						}
						else if(pairinfo.return_code == PairingLibEnums.PAIRING_LIB_DEVICE_NOT_PAIRED) {
							//Connection Failed
							response.return_code = PairingLibEnums.PAIRING_LIB_DEVICE_NOT_PAIRED;
							removepairingdata(m_TVMacaddress);
							pairinfo = PairingObj.Pairing("", "12345", AndroidMAC, TV_IP, Integer.toString(TV_PORT));
							return -1;
						}
						else {
							// Replaces the stored entry: the old line is removed, then a new line
							// in the form mac,session_id,session_key,pin is appended with the same
							// PIN.
							removepairingdata(m_TVMacaddress);
							savepairfile(m_TVMacaddress + "," + Integer.toString(pairinfo.session_id) + "," + pairinfo.session_key + "," + SessionChangePIN);
							SessionChangePIN = "";
						}
						if (pairinfo.return_code == null) {
							return -1;
						}
						setPairingResponse(pairinfo);
					}
					else {
						// No stored entry for this TV. A pairing with an empty PIN is started and
						// kept as the current response, and the method returns -1 without
						// connecting, leaving the rest to Pair.
						setPairingResponse(PairingObj.Pairing("", "12345", AndroidMAC, TV_IP, Integer.toString(TV_PORT)));
						return -1;
					}
				}
				else {
					// Without a context the response is marked FAIL, so the session check below
					// fails and the method returns -2.
					response.return_code = PairingLibEnums.PAIRING_LIB_FAIL;
					setPairingResponse(response);
				}	
			}
			catch (Exception e)
			{
			}
			
			// Goes on to the connect request only when a live pairing session exists.
			if (getPairingResponse().return_code == PairingLibEnums.PAIRING_LIB_NEW_SESSION_CREATED) {
					
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP",1,1)); 
				
				// The connect request is a POST with no body. With m_Enc it carries the session
				// id; without m_Enc it carries only the phone headers.
				String url = "http://" + TV_IP + ":" + Integer.toString(TV_PORT) + "/ws/remote/connect";
				
				// Create a new HttpPost
				HttpPost httppost = new HttpPost(url);
				
				if (m_Enc == true) {
					httppost.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));
				}
				SetHeaderHttp(httppost, AndroidMAC);
				
				// Execute the request
				HttpResponse response1 = null;
				// Stays 404 when execute throws. That case is caught earlier by the null-response
				// check.
				int code = 404;
				try {
					response1 = client.execute(httppost);
					code = response1.getStatusLine().getStatusCode();
					client.getConnectionManager().shutdown();
				} catch (IOException e) {}
				
				TvRemoconEventListener pCaHdr = getinstance().getcallbackHdr();
				
				// A null response means execute threw an IOException, so no HTTP status was
				// received.
				if (response1 == null) {	//Connection fail
					if (pCaHdr != null) {
						pCaHdr.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_CONNECT_FAIL, 0, 0, "", " ".getBytes());
					}
					return -1;
				}
				else if (code == 200) {
					// The connected flag is set before the listener check. SetCurrentTV and the
					// connection file are handled only when a listener is registered, while the
					// poller below starts either way.
					setConnection_TV(true);
					if (pCaHdr != null) {
						// The TV must appear by MAC in the native server list; otherwise the
						// listener is told the connect failed and -1 is returned.
						if (SetCurrentTV(m_TVMacaddress) ==false) {
							pCaHdr.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_CONNECT_FAIL, 0, 0, "", " ".getBytes());
							return -1;
						}
						savepConnectionfile(m_currentTVInfo);
						try
						{
							pCaHdr.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_CONNECT_SUCCESS, 0, 0, "", " ".getBytes());
						}
						catch(Exception e)
						{
						}
					}
					// Stops a running poller, then creates a fresh instance in both branches.
					// TouchMouseCreate registers the touch and mouse channels before the new
					// poller starts.
					if(m_PollingMsgForConnection.isRunning()){
						m_PollingMsgForConnection.stopThread();
						m_PollingMsgForConnection = new PollingMsgForConnection();
					}
					else
						m_PollingMsgForConnection = new PollingMsgForConnection();
					TouchMouseCreate();
					m_PollingMsgForConnection.start();
					return 0;
				}
				else {	//Connection close
					// Any status other than 200 drops the stored pairing. -2 means there was no
					// pairing file to remove it from, and -1 means the file was rewritten.
					res = removepairingdata(m_TVMacaddress);
					if ( res == false) {
						return -2;
					}
					else
						return -1;
				}	
			}
			// Reached when the pairing response is not NEW_SESSION_CREATED, for example the FAIL
			// set when myctx is null.
			return -2;
		}
		else
		{
			// Non-HTTP models go through the native connect, with 55000 passed in the Power
			// position.
			return OldConnectDevice(IP,Name,IP2,tvMacaddress,55000);
		}
	}
	public static void setDataContext(Context ctx) {
		myctx = ctx;
	}
	
	/**
	 * Completes pairing with a PIN the user entered. It relies on TV_IP and m_TVMacaddress from an
	 * earlier ConnectDevice and forces the port to 8080. On success it stores the session and
	 * sends the same connect POST as ConnectDevice. It returns 0 after a 200 reply and -1 for
	 * every failure, notifying the listener of the failure when no reply arrives or pairing fails.
	 */
	public static int Pair(String pinNumber)
	{
		TV_PORT = 8080;
		
		WifiManager p_WifiManager = (WifiManager) myctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo p_WifiInfo = p_WifiManager.getConnectionInfo();
		 
		String AndroidMAC = p_WifiInfo.getMacAddress();
		AndroidMAC = AndroidMAC.replace(':', '-');
		
		m_AndroidMAC = AndroidMAC;
		
		try
		{
			setPairingResponse(PairingObj.Pairing(pinNumber, "12345", AndroidMAC, TV_IP, Integer.toString(TV_PORT)));
		}
		catch (Exception e)
		{
		}
		TvRemoconEventListener pCaHdr = getinstance().getcallbackHdr();
		
		if (getPairingResponse().return_code == PairingLibEnums.PAIRING_LIB_NEW_SESSION_CREATED) {
			
			if (myctx != null) {
				// Appended without removing an older line for the same MAC. getPairfile keeps the
				// last line per MAC, so this newest entry is the one used.
				savepairfile (m_TVMacaddress + "," + Integer.toString(getPairingResponse().session_id) + "," + getPairingResponse().session_key + "," + pinNumber);
			}
			
			//Create http post using the url.
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP",1,1)); 
			
			String url = "http://" + TV_IP + ":" + Integer.toString(TV_PORT) + "/ws/remote/connect";
			
			// Create a new HttpPost
			HttpPost httppost = new HttpPost(url);
			
			if (m_Enc == true) {
				httppost.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));
			}
			SetHeaderHttp(httppost, AndroidMAC);
			
			// Execute the request
			HttpResponse response = null;
			int code = 404;
			try {
				response = client.execute(httppost);
				code = response.getStatusLine().getStatusCode();
				client.getConnectionManager().shutdown();
			} catch (IOException e) {}
			
			if (response == null) {	//Connection fail
				if (pCaHdr != null) {
					pCaHdr.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_CONNECT_FAIL, 0, 0, "", " ".getBytes());
				}
				return -1;
			}
			else if (code == 200) {
				setConnection_TV(true);
				// Unlike ConnectDevice, all post-connect work, including the poller and
				// touch/mouse registration, runs only when a listener is registered.
				if (pCaHdr != null) {					
					if (SetCurrentTV(m_TVMacaddress) ==false) {//장치정보 세팅
						pCaHdr.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_CONNECT_FAIL, 0, 0, "", " ".getBytes());
						return -1;
					}
					savepConnectionfile(m_currentTVInfo);
					if(m_PollingMsgForConnection.isRunning())
					{
						m_PollingMsgForConnection.stopThread();
						m_PollingMsgForConnection = new PollingMsgForConnection();
					}
					else
						m_PollingMsgForConnection = new PollingMsgForConnection();
					TouchMouseCreate();
					m_PollingMsgForConnection.start();
					try {
						pCaHdr.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_CONNECT_SUCCESS, 0, 0, "", " ".getBytes());
					} 
					catch (Exception e) {
					}
				}
				
				return 0;
			}
			else {	//Connection close
				// A non-200 reply returns -1 here without removing the stored pairing entry.
				return -1;
			}
		}
		else {		//paring Fail
			// Any pairing result other than NEW_SESSION_CREATED, including one left over from an
			// earlier call, ends here.
			if (pCaHdr != null) {
				pCaHdr.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_CONNECT_FAIL, 0, 0, "", " ".getBytes());
			}
			return -1;
		}
	}
	
	/**
	 * Releases the touch and mouse channels before stopping the poller, the reverse of the connect
	 * order.
	 */
	public static int CloseConnection()
	{
		if (m_NewTV == true)
		{
			TouchMouseDelete();
			m_PollingMsgForConnection.stopThread();
			setConnection_TV(false);
			return 0;
		}
		else
		{
			return OldCloseConnection();
		}
	}
	
	/**
	 * Opens one socket to TV_IP:TV_PORT and writes two raw HTTP/1.1 PUT requests, one for
	 * /ws/remote/touch and one for /ws/remote/mouse, on the same connection. No responses are
	 * read. Any exception ends the attempt silently. The finally block closes the socket again,
	 * which has no effect on a socket that is already closed.
	 */
	private static void TouchMouseCreate() {
		Socket sock = null;
		try
		{
			InetAddress addr = InetAddress.getByName(TV_IP);
			sock = new Socket(addr, TV_PORT); 
			String writeData;
			
			BufferedWriter Send_bw = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream(),"UTF8"));
			writeData = "PUT" + " /ws/remote/touch" + " HTTP/1.1\r\n" +
									"User-Agent: iApp\r\n" + 
									"Host: " + TV_IP + ":" + "8080" + "\r\n" + 
									"Connection: Keep-Alive\r\n" + 
									"Keep-Alive : timeout=100, max=1000\r\n" + 
									"Accept: */*\r\n" + "\r\n";	
			Send_bw.write(writeData);
			Send_bw.flush();
			
			writeData = "PUT" + " /ws/remote/mouse" + " HTTP/1.1\r\n" +
									"User-Agent: iApp\r\n" + 
									"Host: " + TV_IP + ":" + "8080" + "\r\n" + 
									"Connection: Keep-Alive\r\n" + 
									"Keep-Alive : timeout=100, max=1000\r\n" + 
									"Accept: */*\r\n" + "\r\n";	
			Send_bw.write(writeData);
			Send_bw.flush();
			Send_bw.close();
			sock.close();
			
		} catch (Exception e) {
		} finally {
			if (sock != null) {
				try { sock.close(); } catch (IOException e) {}
			}
		}
	}
	/**
	 * Mirror of TouchMouseCreate that sends DELETE for the touch and mouse resources over one
	 * socket, again without reading responses.
	 */
	private static void TouchMouseDelete() {
		Socket sock = null;
		try
		{
			InetAddress addr = InetAddress.getByName(TV_IP);
			sock = new Socket(addr, TV_PORT); 
			String writeData;
			
			BufferedWriter Send_bw = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream(),"UTF8"));
			writeData = "DELETE" + " /ws/remote/touch" + " HTTP/1.1\r\n" +
									"User-Agent: iApp\r\n" + 
									"Host: " + TV_IP + ":" + "8080" + "\r\n" + 
									"Connection: Keep-Alive\r\n" + 
									"Keep-Alive : timeout=100, max=1000\r\n" + 
									"Accept: */*\r\n" + "\r\n";	
			Send_bw.write(writeData);
			Send_bw.flush();
			
			writeData = "DELETE" + " /ws/remote/mouse" + " HTTP/1.1\r\n" +
									"User-Agent: iApp\r\n" + 
									"Host: " + TV_IP + ":" + "8080" + "\r\n" + 
									"Connection: Keep-Alive\r\n" + 
									"Keep-Alive : timeout=100, max=1000\r\n" + 
									"Accept: */*\r\n" + "\r\n";	
			Send_bw.write(writeData);
			Send_bw.flush();
			Send_bw.close();
			sock.close();
			
		} catch (Exception e) {
		} finally {
			if (sock != null) {
				try { sock.close(); } catch (IOException e) {}
			}
		}
	}
	
	/**
	 * In HTTP mode this reports the local flag set by ConnectDevice or Pair and cleared by
	 * CloseConnection; it does not query the TV.
	 */
	public static boolean IsConnect()
	{
		boolean nRet = false;
		if (m_NewTV == true)
		{
			nRet = getConnection_TV();
		}
		else
		{
			nRet = OldIsConnect();
		}
		return nRet;
	}

	/**
	 * Sends a key as "type,KEY,false". For example, nType 2 with REMOCON_VOLUP gives
	 * "press,KEY_VOLUP,false", posted to /ws/remote/keys. This is the only request here with
	 * 5-second connect and read timeouts. It returns 0 whenever any HTTP response arrives,
	 * whatever its status, and -1 when execute throws an IOException.
	 */
	public static int SendRemocon(REMOCONCODE nCode, int nType)
	{
		int nRet = 0;
		if (m_NewTV == true)
		{
			
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);

			String AndroidMAC = m_AndroidMAC;
			
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP",1,1)); 
			HttpClient client = new DefaultHttpClient(httpParams);
			
			String cmd = MakeRemoconSendMsg(nType) + "," + remotecodefind(nCode) + "," +"false";
			String url = "http://" + TV_IP + ":" + Integer.toString(TV_PORT) + "/ws/remote/keys";
			
			byte [] outData = null;
			// EncryptHttpBodyMsg takes the session key string as bytes together with the plain
			// body and its length.
			if (m_Enc == true) {
				//Encryption Mode, request to encryption msg.
				outData = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), cmd.getBytes(), cmd.getBytes().length );
			}
			else {
				outData = cmd.getBytes();
			}

			//Create http post using the url.
			HttpPost httppost = new HttpPost(url);

			if (m_Enc == true) {
				httppost.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));
			}
			SetHeaderHttp(httppost, AndroidMAC);

			ByteArrayEntity entity = new ByteArrayEntity(outData);
			entity.setContentType("text/plain");
			HttpResponse response = null;
			httppost.setEntity(entity);

			// Execute the request
			try {
				response = client.execute(httppost);
				response.getStatusLine().getStatusCode();
				client.getConnectionManager().shutdown();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (response == null)
			{
				nRet = -1;
			}
			else
			{
				nRet = 0;
			}
			
		}
		else
		{
			nRet = OldSendRemocon(nCode, nType, false);
		}
		return nRet;
	}

	/**
	 * Posts "press,group,pointer,x,y,pressure,orientation" to /ws/remote/touch. For example, (1,
	 * 0, 100, 200, 50, 0) sends "press,1,0,100,200,50,0". The reply is not passed back; failures
	 * are ignored.
	 */
	public static void SendTouchEventPress(int groupid, int pointerid, int x, int y, int pressure, int orientation)
	{
		if (m_NewTV == true)
		{
			String AndroidMAC = m_AndroidMAC;

			//Create http post using the url.
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP",1,1)); 
			
			String cmd = "press," + Integer.toString(groupid) + "," + Integer.toString(pointerid) + ","
						+ Integer.toString(x) + "," + Integer.toString(y) + ","
						+ Integer.toString(pressure) + "," + Integer.toString(orientation);
			byte [] outData = null;
			
			if (m_Enc == true) {
				//Encryption Mode, request to encryption msg.
				outData = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), cmd.getBytes(), cmd.getBytes().length );
			}
			else {
				outData = cmd.getBytes();
			}
			
			String url = "http://" + TV_IP + ":" + Integer.toString(TV_PORT) + "/ws/remote/touch";
			HttpPost httppost = new HttpPost(url);

			if (m_Enc == true) {
				httppost.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));
			}
			SetHeaderHttp(httppost, AndroidMAC);

			ByteArrayEntity entity = new ByteArrayEntity(outData);
			entity.setContentType("text/plain");
			httppost.setEntity(entity);
			
			// Execute the request
			HttpResponse response = null;
			int code = 404;
			try {
				response = client.execute(httppost);
				code = response.getStatusLine().getStatusCode();
				client.getConnectionManager().shutdown();
			} catch (IOException e) {}
			
			if (response == null)
			{
				return;
			}
		} 
		else
		{
			OldSendTouchEventPress(groupid, pointerid, x, y, pressure, orientation);
		}
	}
	
  
	/**
	 * Same body layout and endpoint as SendTouchEventPress, with the "release" prefix.
	 */
	public static void SendTouchEventRelease(int groupid, int pointerid, int x, int y, int pressure, int orientation)
	{
		if (m_NewTV == true)
		{
			//Create http post using the url.
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP",1,1)); 
			
			String AndroidMAC = m_AndroidMAC;
			
			String cmd = "release," + Integer.toString(groupid) + "," + Integer.toString(pointerid) + ","
						+ Integer.toString(x) + "," + Integer.toString(y) + ","
						+ Integer.toString(pressure) + "," + Integer.toString(orientation);
			byte [] outData = null;
			
			if (m_Enc == true) {
				//Encryption Mode, request to encryption msg.
				outData = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), cmd.getBytes(), cmd.getBytes().length );
			}
			else {
				outData = cmd.getBytes();
			}
			
			String url = "http://" + TV_IP + ":" + Integer.toString(TV_PORT) + "/ws/remote/touch";
			HttpPost httppost = new HttpPost(url);

			if (m_Enc == true) {
				httppost.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));
			}
			SetHeaderHttp(httppost, AndroidMAC);

			ByteArrayEntity entity = new ByteArrayEntity(outData);
			entity.setContentType("text/plain");
			httppost.setEntity(entity);

			// Execute the request
			HttpResponse response = null;

			int code = 404;
			try {
				response = client.execute(httppost);
				code = response.getStatusLine().getStatusCode();
				client.getConnectionManager().shutdown();
			} catch (IOException e) {}
			
			if (response == null)
			{
				return;
			}
		}
		else
		{
			OldSendTouchEventRelease(groupid, pointerid, x, y, pressure, orientation);
		}
	}
	

	/**
	 * Same layout with the "move" prefix. Here the connection manager is shut down after the try
	 * block, so it also runs when execute throws.
	 */
	public static void SendTouchEventMove(int groupid, int pointerid, int x, int y, int pressure, int orientation)
	{
		if (m_NewTV == true)
		{
			String AndroidMAC = m_AndroidMAC;
			
			//Create http post using the url.
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP",1,1)); 
			
			String cmd = "move," + Integer.toString(groupid) + "," + Integer.toString(pointerid) + ","
						+ Integer.toString(x) + "," + Integer.toString(y) + ","
						+ Integer.toString(pressure) + "," + Integer.toString(orientation);
			byte [] outData = null;
					
			if (m_Enc == true) {
				//Encryption Mode, request to encryption msg.
				outData = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), cmd.getBytes(), cmd.getBytes().length );
			}
			else {
				outData = cmd.getBytes();
			}
			
			String url = "http://" + TV_IP + ":" + Integer.toString(TV_PORT) + "/ws/remote/touch";
			HttpPost httppost = new HttpPost(url);
	
			if (m_Enc == true) {
				httppost.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));
			}
			SetHeaderHttp(httppost, AndroidMAC);
	
			ByteArrayEntity entity = new ByteArrayEntity(outData);
			entity.setContentType("text/plain");
			httppost.setEntity(entity);
			
			// Execute the request
			try {
				client.execute(httppost);
			} catch (IOException e) {}
			client.getConnectionManager().shutdown();
		}
		else
		{
			OldSendTouchEventMove(groupid, pointerid, x, y, pressure, orientation);		
		}
	}

	/**
	 * Posts "keypress," followed by the six key values, in order, to the touch endpoint, using the
	 * same encryption and header rules as the touch events.
	 */
	public static void SendTouchEventKeyPress(int keyCode, int keyEvent, int keyAction, int keyRepeat, int deviceId, int scanCode)
	{
		if (m_NewTV == true)
		{
			String AndroidMAC = m_AndroidMAC;
			
			//Create http post using the url.
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP",1,1)); 
			
			String cmd = "keypress," + Integer.toString(keyCode) + "," + Integer.toString(keyEvent) + ","
						+ Integer.toString(keyAction) + "," + Integer.toString(keyRepeat) + ","
						+ Integer.toString(deviceId) + "," + Integer.toString(scanCode);
			byte [] outData = null;
					
			if (m_Enc == true) {
				//Encryption Mode, request to encryption msg.
				outData = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), cmd.getBytes(), cmd.getBytes().length );
			}
			else {
				outData = cmd.getBytes();
			}
			
			String url = "http://" + TV_IP + ":" + Integer.toString(TV_PORT) + "/ws/remote/touch";
			HttpPost httppost = new HttpPost(url);
	
			if (m_Enc == true) {
				httppost.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));
			}
			SetHeaderHttp(httppost, AndroidMAC);
	
			ByteArrayEntity entity = new ByteArrayEntity(outData);
			entity.setContentType("text/plain");
			httppost.setEntity(entity);
			
			// Execute the request
			try {
				client.execute(httppost);
			} catch (IOException e) {}
			client.getConnectionManager().shutdown();
		}
		else
		{
			OldSendTouchEventKeyPress(keyCode, keyEvent, keyAction, keyRepeat, deviceId, scanCode);
		}
	}
  
	/**
	 * Key-release form of SendTouchEventKeyPress, with the "keyrelease" prefix and the same
	 * endpoint.
	 */
	public static void SendTouchEventKeyRelease(int keyCode, int keyEvent, int keyAction, int keyRepeat, int deviceId, int scanCode)
	{
		if (m_NewTV == true) {
				
			String AndroidMAC = m_AndroidMAC;
			
			//Create http post using the url.
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP",1,1)); 
			
			String cmd = "keyrelease," + Integer.toString(keyCode) + "," + Integer.toString(keyEvent) + ","
						+ Integer.toString(keyAction) + "," + Integer.toString(keyRepeat) + ","
						+ Integer.toString(deviceId) + "," + Integer.toString(scanCode);
			byte [] outData = null;
					
			if (m_Enc == true) {
				//Encryption Mode, request to encryption msg.
				outData = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), cmd.getBytes(), cmd.getBytes().length );
			}
			else {
				outData = cmd.getBytes();
			}
			
			String url = "http://" + TV_IP + ":" + Integer.toString(TV_PORT) + "/ws/remote/touch";
			HttpPost httppost = new HttpPost(url);
	
			if (m_Enc == true) {
				httppost.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));
			}
			SetHeaderHttp(httppost, AndroidMAC);
	
			ByteArrayEntity entity = new ByteArrayEntity(outData);
			entity.setContentType("text/plain");
			httppost.setEntity(entity);
			
			// Execute the request
			try {
				client.execute(httppost);
			} catch (IOException e) {}
			client.getConnectionManager().shutdown();
		}
		else
		{
			OldSendTouchEventKeyRelease(keyCode, keyEvent, keyAction, keyRepeat, deviceId, scanCode);
		}
	}

	/**
	 * Posts "press,button,dx,dy,deviceid,code" to /ws/remote/mouse. For example, (1, 5, -3, 0,
	 * MOUSE_LBUTTON) sends "press,1,5,-3,0,lbutton". There is no native branch, so on non-HTTP
	 * models the call does nothing.
	 */
	public static void SendMouseEventPress(int button, int dx, int dy, int deviceid, MOUSECODE code)
	{
		if (m_NewTV == true) {
					
			String AndroidMAC = m_AndroidMAC;
			
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP",1,1)); 
			
			String cmd = "press," + Integer.toString(button) + "," + Integer.toString(dx) + ","
						+ Integer.toString(dy) + "," + Integer.toString(deviceid) + "," + MouseCodeConverter(code);
			byte [] outData = null;
					
			if (m_Enc == true) {
				//Encryption Mode, request to encryption msg.
				outData = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), cmd.getBytes(), cmd.getBytes().length );
			}
			else {
				outData = cmd.getBytes();
			}
			
			String url = "http://" + TV_IP + ":" + Integer.toString(TV_PORT) + "/ws/remote/mouse";
			HttpPost httppost = new HttpPost(url);
	
			if (m_Enc == true) {
				httppost.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));
			}
			SetHeaderHttp(httppost, AndroidMAC);
	
			ByteArrayEntity entity = new ByteArrayEntity(outData);
			entity.setContentType("text/plain");
			httppost.setEntity(entity);
			
			// Execute the request
			HttpResponse response = null;
			int statusCode = 404;
			try {
				response = client.execute(httppost);
				statusCode = response.getStatusLine().getStatusCode();
				client.getConnectionManager().shutdown();
			} catch (IOException e) {}
			
			if (response == null) {	//Connection fail
				return;
			}
		}
	}
	
	/**
	 * Release form of SendMouseEventPress, sharing its body layout, endpoint and HTTP-only
	 * behaviour.
	 */
	public static void SendMouseEventRelease(int button, int dx, int dy, int deviceid, MOUSECODE code)
	{
		if (m_NewTV == true) {

			String AndroidMAC = m_AndroidMAC;
			
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP",1,1)); 
			
			String cmd = "release," + Integer.toString(button) + "," + Integer.toString(dx) + ","
						+ Integer.toString(dy) + "," + Integer.toString(deviceid) + "," + MouseCodeConverter(code);
			byte [] outData = null;
					
			if (m_Enc == true) {
				//Encryption Mode, request to encryption msg.
				outData = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), cmd.getBytes(), cmd.getBytes().length );
			}
			else {
				outData = cmd.getBytes();
			}
			
			String url = "http://" + TV_IP + ":" + Integer.toString(TV_PORT) + "/ws/remote/mouse";
			HttpPost httppost = new HttpPost(url);
	
			if (m_Enc == true) {
				httppost.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));
			}
			SetHeaderHttp(httppost, AndroidMAC);
	
			ByteArrayEntity entity = new ByteArrayEntity(outData);
			entity.setContentType("text/plain");
			httppost.setEntity(entity);
			
			// Execute the request
			HttpResponse response = null;
			int statusCode = 404;
			try {
				response = client.execute(httppost);
				statusCode = response.getStatusLine().getStatusCode();
				client.getConnectionManager().shutdown();
			} catch (IOException e) {}
			
			if (response == null) {	//Connection fail
				return;
			}
		}
	}
	
	/**
	 * Move events use the same body as the other mouse events, but with m_EncP they go out as a
	 * raw POST with no encryption, no Session-Id and no phone headers. Content-Length is the
	 * String length, which equals the byte count for this ASCII text: "move,0,4,2,0,none" gives
	 * 17.
	 */
	public static void SendMouseEventMove(int button, int dx, int dy, int deviceid, MOUSECODE code)
	{
		if (m_NewTV == true) {
			
			if (m_EncP == true) { // EncP가 True 면 HttpClient로 주지 않고 Socket으로 준다.
				Socket sock = null;
				try
				{
					InetAddress addr = InetAddress.getByName(TV_IP);
					sock = new Socket(addr, TV_PORT); 
					String writeData = "";

					BufferedWriter Send_bw = null;
					Send_bw = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream(),"UTF8"));
					String cmd = "move," + Integer.toString(button) + "," + Integer.toString(dx) + ","
								+ Integer.toString(dy) + "," + Integer.toString(deviceid) + "," + MouseCodeConverter(code);
					
					writeData = "POST" + " /ws/remote/mouse" + " HTTP/1.1\r\n" +
					"User-Agent: iApp\r\n" + 
					"Host: " + TV_IP + ":" + "8080" + "\r\n" + 
					"Connection: Keep-Alive\r\n" + 
					"Content-Length: " + cmd.length() + "\r\n" + 
					"Accept: */*\r\n" + "\r\n" + cmd;	
					
					Send_bw.write(writeData);
					Send_bw.flush();
					Send_bw.close();
					sock.close();		   
				} catch (Exception e) {
				} finally {
					if (sock != null) {
						try { sock.close(); } catch (IOException e) {}
					}
				}
				return;	
			}
						
			String AndroidMAC = m_AndroidMAC;
			
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP",1,1)); 
			
			String cmd = "move," + Integer.toString(button) + "," + Integer.toString(dx) + ","
						+ Integer.toString(dy) + "," + Integer.toString(deviceid) + "," + MouseCodeConverter(code);
			byte [] outData = null;
					
			if (m_Enc == true) {
				//Encryption Mode, request to encryption msg.
				outData = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), cmd.getBytes(), cmd.getBytes().length );
			}
			else {
				outData = cmd.getBytes();
			}
			
			String url = "http://" + TV_IP + ":" + Integer.toString(TV_PORT) + "/ws/remote/mouse";
			HttpPost httppost = new HttpPost(url);
	
			if (m_Enc == true) {
				httppost.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));
			}
			SetHeaderHttp(httppost, AndroidMAC);
	
			ByteArrayEntity entity = new ByteArrayEntity(outData);
			entity.setContentType("text/plain");
			httppost.setEntity(entity);
			
			// Execute the request
			try {
				client.execute(httppost);
			} catch (IOException e) {}
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Wheel form of the mouse events with the "wheel" prefix. On non-HTTP models nothing is sent.
	 */
	public static void SendMouseEventWheel(int button, int dx, int dy, int deviceid, MOUSECODE code)
	{
		if (m_NewTV == true) {

			String AndroidMAC = m_AndroidMAC;
			
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP",1,1)); 
			
			String cmd = "wheel," + Integer.toString(button) + "," + Integer.toString(dx) + ","
						+ Integer.toString(dy) + "," + Integer.toString(deviceid) + "," + MouseCodeConverter(code);
			byte [] outData = null;
					
			if (m_Enc == true) {
				//Encryption Mode, request to encryption msg.
				outData = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), cmd.getBytes(), cmd.getBytes().length );
			}
			else {
				outData = cmd.getBytes();
			}
			
			String url = "http://" + TV_IP + ":" + Integer.toString(TV_PORT) + "/ws/remote/mouse";
			HttpPost httppost = new HttpPost(url);
	
			if (m_Enc == true) {
				httppost.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));
			}
			SetHeaderHttp(httppost, AndroidMAC);
	
			ByteArrayEntity entity = new ByteArrayEntity(outData);
			entity.setContentType("text/plain");
			httppost.setEntity(entity);
			
			// Execute the request
			try {
				client.execute(httppost);
			} catch (IOException e) {}
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Posts keyboard text to /ws/remote/keyboard, encrypted when m_Enc is set. In HTTP mode it
	 * returns 0 only on a 200 reply and -1 otherwise; for older models it returns the native
	 * result.
	 */
	public static int SendData(String cmd) {
		int nRet = 0;
		if (m_NewTV == true) {
			
			String AndroidMAC = m_AndroidMAC;
			
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP",1,1));
			
			String url = "http://" + TV_IP + ":" + Integer.toString(TV_PORT) + "/ws/remote/keyboard";
			HttpPost httppost = new HttpPost(url);

			byte [] outData = null;
			if (m_Enc == true) {
				//Encryption Mode, request to encryption msg.
				outData = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), cmd.getBytes(), cmd.getBytes().length );
			}
			else {
				outData = cmd.getBytes();
			}
			
			if (m_Enc == true) {
				httppost.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));
			}
			SetHeaderHttp(httppost, AndroidMAC);

			ByteArrayEntity entity = new ByteArrayEntity(outData);
			entity.setContentType("text/plain");
			httppost.setEntity(entity);

			// Execute the request
			HttpResponse response = null;
			int code = 404;
			try {
				response = client.execute(httppost);
				code = response.getStatusLine().getStatusCode();
				client.getConnectionManager().shutdown();
			} catch (IOException e) {}
			
			if (response == null) {	//Connection fail
				return -1;
			}
			else if (code == 200) {
				return 0;
			}
			else {
				return -1;
			}
		}
		else
		{
			nRet = OldSendData(cmd);
		}
		return nRet;
	}

	/**
	 * In HTTP mode the number is sent as its decimal text, so 42 becomes "42", through the String
	 * overload.
	 */
	public static int SendData(int value) {
		int nRet = 0;
		if (m_NewTV == true) {
			nRet = SendData(Integer.toString(value));		
		}
		else
		{
			nRet = OldSendData(value);			
		}
		return nRet;
	}
  
	/**
	 * Maps a mouse code to its wire name. Codes not listed, such as a plain move, become "none".
	 */
	public static String MouseCodeConverter(MOUSECODE code) {
		switch (code) {
			case MOUSE_LBUTTON:
				return "lbutton";
			case MOUSE_RBUTTON:
				return "rbutton";
			case MOUSE_MBUTTON:
				return "mbutton";
			case MOUSE_SLBUTTON:
				return "slbutton";
			case MOUSE_SRBUTTON:
				return "srbutton";
			case MOUSE_WHEEL_FORWARD:
				return "wheelforward";
			case MOUSE_WHEEL_BACKWARD:
				return "wheelbackward";
		}
		
		return "none";
	}

	/**
	 * In HTTP mode this returns the TV chosen by SetCurrentTV, falling back to an empty TVINFO.
	 * Other models ask the native layer.
	 */
	public static TVINFO GetServerInfo() {
		if (m_NewTV == true) {
			TVINFO currentTVInfo = m_currentTVInfo;
			if (currentTVInfo != null) {
				return currentTVInfo;
			}
			return new TVINFO();
		}
		return OldGetServerInfo();
	}

	/**
	 * Posts an empty body to /ws/remote/keyboardend, carrying the session id when m_Enc is set. It
	 * returns 0 only on a 200 reply.
	 */
	public static int SendKeyInputEnd() {
		if (m_NewTV == true) {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP",1,1));
			
			String url = "http://" + TV_IP + ":" + Integer.toString(TV_PORT) + "/ws/remote/keyboardend";
			HttpPost httppost = new HttpPost(url);
			
			if (m_Enc == true) {
				httppost.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));
			}
			SetHeaderHttp(httppost, m_AndroidMAC);
			
			// Execute the request
			HttpResponse response = null;
			int code = 404;
			try {
				response = client.execute(httppost);
				code = response.getStatusLine().getStatusCode();
				client.getConnectionManager().shutdown();
			} catch (IOException e) {}
			
			if (response == null) {	//Connection fail
				return -1;
			}
			if (code == 200) {
				return 0;
			}
			return -1;
		}
		return OldSendKeyInputEnd();
	}
  
	/**
	 * Maps the press type to its wire word: 0 gives "normal", 1 "release" and 2 "press". Any other
	 * value falls back to "release", so 5 also gives "release".
	 */
	public static String MakeRemoconSendMsg(int nType)
	{
		String nRet = "release";
		
		switch (nType)
		{
			case 0:
				nRet = "normal";
				break;
			case 1:
				nRet = "release";
				break;
			case 2:
				nRet = "press";
				break;
			default:
				break;
		}
		return nRet;    
	}
	
	/**
	 * Overwrites the file with eleven values, one per line, in a fixed order: name, MAC, model
	 * name, MHP, device type, TTX, model year, port, support function, type, IP.
	 * GetSavedServerInfo reads them back by line index, so any change to the order must be made in
	 * both methods. Errors are ignored.
	 */
	private static void savepConnectionfile(TVINFO ServerInfo) {
		String content;
		
		try {
			if (myctx == null) {
				return;
			}
			FileOutputStream openFileOutput = myctx.openFileOutput(
					m_dataSavePath, Context.MODE_PRIVATE);
			if (openFileOutput == null) {
				return;
			}
			content = ServerInfo.m_szName
					+ System.getProperty("line.separator") +
					ServerInfo.m_szMAC
					+ System.getProperty("line.separator") +
					ServerInfo.m_szModelName
					+ System.getProperty("line.separator") +
					ServerInfo.m_bMHP
					+ System.getProperty("line.separator") +
					ServerInfo.m_nDeviceType
					+ System.getProperty("line.separator") +
					ServerInfo.m_bTTX
					+ System.getProperty("line.separator") +
					ServerInfo.m_nModelYear
					+ System.getProperty("line.separator") +
					ServerInfo.m_nPort
					+ System.getProperty("line.separator") +
					ServerInfo.m_nSupportFunction
					+ System.getProperty("line.separator") +
					ServerInfo.m_nType
					+ System.getProperty("line.separator") +
					ServerInfo.m_szIP
					+ System.getProperty("line.separator");
			openFileOutput.write(content.getBytes());
			openFileOutput.close();
		} catch (Exception e) {
		}
	}
	/**
	 * Searches the native server list for an entry whose MAC equals the given one and makes it the
	 * current TV. It returns false, leaving an empty TVINFO as current, when the list is null,
	 * empty or has no match.
	 */
	private static boolean SetCurrentTV(String macAddress) {
		TVINFO[] serverInfo = GetServerInfoArray();
		if( serverInfo == null ) {
			m_currentTVInfo = new TVINFO("", "", "", "",0,0,false, false, 0,0,0, "","");			
			return false;
		}
		int length = serverInfo.length;
		if( 0 == length ) {
			m_currentTVInfo = new TVINFO("", "", "","",0, 0,false,  false, 0,0,0,"","");
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (serverInfo[i] != null) {	
				if( serverInfo[i].m_szMAC.equals(macAddress)) {
					m_currentTVInfo = serverInfo[i];
					return true;
				}
			}
		}
		m_currentTVInfo = new TVINFO("", "", "","",0, 0,false,  false, 0,0,0,"","");
		return false;
	}
	/**
	 * Decides the mode for the TV with this MAC. Model years 4, 5 and 7 select HTTP; support
	 * function 4 adds encryption, and 5 adds both encryption and the raw-socket mouse path. For
	 * example, year 5 with function 5 sets all three flags, while year 6 leaves all false. A
	 * missing list, an empty list or no matching MAC also leaves all three false.
	 */
	private static void   SetSelectedTV_Year(String macAddress) {
		TVINFO[] serverInfo = GetServerInfoArray();
		if (serverInfo == null) {
			m_NewTV = false;
			m_Enc = false;
			m_EncP = false;
			return;
		}
		int length = serverInfo.length;
		if (0 == length) {
			m_NewTV = false;
			m_Enc = false;
			m_EncP = false;
			return;
		}
		for (int i = 0; i < length; i++) {
			if (serverInfo[i] != null) {
				if( serverInfo[i].m_szMAC.equals(macAddress)) {
					m_NewTV = false;
					m_Enc = false;
					m_EncP = false;
					// model years 4, 5 and 7 are driven over the HTTP interface
					if ((serverInfo[i].m_nModelYear == 4) || (serverInfo[i].m_nModelYear == 5) || (serverInfo[i].m_nModelYear == 7)) {
						m_NewTV = true;
						if (serverInfo[i].m_nSupportFunction == 4) {
							m_Enc = true;
						}
						if (serverInfo[i].m_nSupportFunction == 5) {
							m_Enc = true;
							m_EncP = true;
						}
					}
					return;
				}
				else {
					m_NewTV = false;
					m_Enc = false;
					m_EncP = false;
				}
			}
		}
	}
	
	/**
	 * In HTTP mode this rebuilds a TVINFO from the file savepConnectionfile wrote, mapping line
	 * indexes 0-10 to fields and ignoring extra lines. A missing file or a null context gives an
	 * empty TVINFO. A parse error stops reading and returns the fields filled so far.
	 */
	public static TVINFO GetSavedServerInfo() {
		if( m_NewTV == true) {
			TVINFO ServerInfo = new TVINFO();
			try {

				if (myctx == null) {
					return new TVINFO();
				}
				if (myctx.getFileStreamPath(m_dataSavePath).exists()) {
					FileInputStream openFileInput = myctx
						.openFileInput(m_dataSavePath);
					InputStreamReader isr = new InputStreamReader(
						openFileInput);
					BufferedReader reader = new BufferedReader(isr);
					String line;
					int lineIndex = 0;
					while ((line = reader.readLine()) != null) {
						switch(lineIndex) {
						case 0:
							ServerInfo.m_szName = line;
							break;
						case 1:
							ServerInfo.m_szMAC = line;
							break;
						case 2:
							ServerInfo.m_szModelName = line;
							break;
						case 3:
							ServerInfo.m_bMHP = Boolean.valueOf(line).booleanValue();
							break;
						case 4:
							ServerInfo.m_nDeviceType = Integer.parseInt(line);
							break;
						case 5:
							ServerInfo.m_bTTX = Boolean.valueOf(line).booleanValue();
							break;
						case 6:
							ServerInfo.m_nModelYear = Integer.parseInt(line);
							break;
						case 7:
							ServerInfo.m_nPort = Integer.parseInt(line);
							break;
						case 8:
							ServerInfo.m_nSupportFunction = Integer.parseInt(line);
							break;
						case 9:
							ServerInfo.m_nType = Integer.parseInt(line);
							break;
						case 10:
							ServerInfo.m_szIP= line;
							break;
						}
						lineIndex++;
					}
					openFileInput.close();
				} else {
					return new TVINFO();
				}
						
			} catch (Exception e) {
				
			}			
			return ServerInfo;
		}
		else
		{
			return OldGetSavedServerInfo();
		}
	}
	
	/**
	 * Discovery of TVs (not media renderers), as the standalone app starts it.
	 */
	public static int Create(String p_Serviceserver, String p_ControllerClient, String p_MACADDR)
	{
		// Starts with normal discovery, not the DMR kind.
		return Create(p_Serviceserver, p_ControllerClient, p_MACADDR, DiscoveryType.DISCOVERY_NORMAL);
	}

	/**
	 * Stores the phone name used in later DeviceName headers and starts native discovery.
	 * discovery_type is 1 only for DISCOVERY_DMR and 0 for every other value. Either value of
	 * m_NewTV leads to the same OldCreate call.
	 */
	public static int Create(String p_Serviceserver, String p_ControllerClient, String p_MACADDR, DiscoveryType nType)
	{
		int nRet = 0;
		DiscoveryType t = DiscoveryType.DISCOVERY_NORMAL;
		int discovery_type = 0;
		
		if (nType != t && nType == DiscoveryType.DISCOVERY_DMR) {
			discovery_type = 1;
		}
		
		m_phoneName = p_Serviceserver;
		if (m_NewTV == true)
		{
			nRet = OldCreate(p_Serviceserver, p_ControllerClient, p_MACADDR, discovery_type);
		}
		else
		{
			nRet = OldCreate(p_Serviceserver, p_ControllerClient, p_MACADDR, discovery_type);		
		}
		return nRet;
		
	}
	
	/**
	 * Turns a remote-control constant into the key name the TV expects. Several constants share
	 * one key; for example, REMOCON_CHUP, REMOCON_TTX_PAGEUP and both BD forms all give
	 * "KEY_CHUP". Constants without a case return "KEY_MTS" at once.
	 */
	public static String remotecodefind(REMOCONCODE nCode)
	{
		String code = "KEY_TURBO";
		
		switch(nCode)
		{
			case REMOCON_1:
			case REMOCON_BD_1:
			{
				code = "KEY_1";
				break;
			}
			case REMOCON_2:
			case REMOCON_BD_2:
			{
				code = "KEY_2";
				break;
			}
			case REMOCON_3:
			case REMOCON_BD_3:
			{
				code = "KEY_3";
				break;
			}
			case REMOCON_4:
			case REMOCON_BD_4:
			{
				code = "KEY_4";
				break;
			}
			case REMOCON_5:
			case REMOCON_BD_5:
			{
				code = "KEY_5";
				break;
			}
			case REMOCON_6:
			case REMOCON_BD_6:
			{
				code = "KEY_6";
				break;
			}
			case REMOCON_7:
			case REMOCON_BD_7:
			{
				code = "KEY_7";
				break;
			}
			case REMOCON_8:
			case REMOCON_BD_8:
			{
				code = "KEY_8";
				break;
			}
			case REMOCON_9:
			case REMOCON_BD_9:
			{
				code = "KEY_9";
				break;
			}
			case REMOCON_0:
			case REMOCON_10:
			case REMOCON_BD_0:
			{
				code = "KEY_0";
				break;
			}
			case REMOCON_DASH:
			case REMOCON_3DIGIT:
			{
				code = "KEY_PLUS100";
				break;
			}
			case REMOCON_CHUP:
			case REMOCON_TTX_PAGEUP:
			case REMOCON_BD_CHUP:
			case REMOCON_BD_TTX_PAGEUP:
			{
				code = "KEY_CHUP";
				break;
			}
			case REMOCON_CHDOWN:
			case REMOCON_TTX_PAGEDOWN:
			case REMOCON_BD_CHDOWN:
			case REMOCON_BD_TTX_PAGEDOWN:
			{
				code = "KEY_CHDOWN";
				break;
			}
			case REMOCON_VOLUP:
			case REMOCON_BD_VOLUP:
			{
				code = "KEY_VOLUP";
				break;
			}
			case REMOCON_VOLDOWN:
			case REMOCON_BD_VOLDOWN:
			{
				code = "KEY_VOLDOWN";
				break;
			}
			case REMOCON_PRECH:
			case REMOCON_TTX_SUBPAGE:
			{
				code = "KEY_PRECH";
				break;
			}
			case REMOCON_ENTER:
			case REMOCON_BD_ENTER:
			{
				code = "KEY_ENTER";
				break;
			}
			case REMOCON_RETURN:
			case REMOCON_TTX_HOLD:
			case REMOCON_BD_RETURN:
			case REMOCON_BD_TTX_HOLD:
			{
				code = "KEY_RETURN";
				break;
			}
			case REMOCON_MUTE:
			case REMOCON_BD_MUTE:
			{
				code = "KEY_MUTE";
				break;
			}
			case REMOCON_TOOLS:
			case REMOCON_TTX_DOUBLESIZE:
			case REMOCON_BD_TOOLS:
			case REMOCON_BD_TTX_DOUBLESIZE:
			{
				code = "KEY_TOOLS";
				break;
			}
			case REMOCON_MENU:
			case REMOCON_TTX_INDEX:
			{
				code = "KEY_MENU";
				break;
			}
			case REMOCON_UP:
			case REMOCON_BD_UP:
			{
				code = "KEY_UP";
				break;
			}
			case REMOCON_DOWN:
			case REMOCON_BD_DOWN:
			{
				code = "KEY_DOWN";
				break;
			}
			case REMOCON_LEFT:
			case REMOCON_BD_LEFT:
			{
				code = "KEY_LEFT";
				break;
			}
			case REMOCON_RIGHT:
			case REMOCON_BD_RIGHT:
			{
				code = "KEY_RIGHT";
				break;
			}
			case REMOCON_APP:
			case REMOCON_INTERACTIVE:
			case REMOCON_BD_INTERNET_TV:
			case REMOCON_BD_TTX_SUBPAGE:
			{
				code = "KEY_RSS";
				break;
			}
			case REMOCON_EXIT:
			case REMOCON_TTX_CANCEL:
			case REMOCON_BD_EXIT:
			case REMOCON_BD_TTX_CANCEL:
			{
				code = "KEY_EXIT";
				break;
			}
			case REMOCON_RED:
			case REMOCON_BD_A:
			{
				code = "KEY_RED";
				break;
			}
			case REMOCON_GREEN:
			case REMOCON_BD_B:
			{
				code = "KEY_GREEN";
				break;
			}
			case REMOCON_BLUE:
			case REMOCON_BD_D:
			{
				code = "KEY_CYAN";
				break;
			}
			case REMOCON_YELLOW:
			case REMOCON_BD_C:
			{
				code = "KEY_YELLOW";
				break;
			}
			case REMOCON_SOURCE:
			case REMOCON_TTX_FLOFLIST:
			{
				code = "KEY_SOURCE";
				break;
			}
			case REMOCON_CHLIST:
			case REMOCON_TTX_STORE:
			case REMOCON_BD_CHLIST:
			case REMOCON_BD_TTX_STORE:
			{
				code = "KEY_CH_LIST";
				break;
			}
			case REMOCON_FAVCH:
			{
				code = "KEY_FAVCH";
				break;
			}
			case REMOCON_REW:
			case REMOCON_BD_REW:
			{
				code = "KEY_REWIND";
				break;
			}
			case REMOCON_FF:
			case REMOCON_BD_FF:
			{
				code = "KEY_FF";
				break;
			}
			case REMOCON_PLAY:
			case REMOCON_BD_PLAY:
			{
				code = "KEY_PLAY";
				break;
			}
			case REMOCON_PLAY_PAUSE:
			{
				code = "KEY_PLAY_PAUSE";
				break;
			}
			case REMOCON_PAUSE:
			case REMOCON_BD_PAUSE:
			{
				code = "KEY_PAUSE";
				break;
			}
			case REMOCON_REC:
			case REMOCON_BD_REC:
			{
				code = "KEY_REC";
				break;
			}
			case REMOCON_POWER:
			{
				code = "KEY_POWEROFF";
				break;
			}
			case REMOCON_STOP:
			case REMOCON_BD_STOP:
			{
				code = "KEY_STOP";
				break;
			}
			case REMOCON_INFO:
			case REMOCON_TTX_REVEAL:
			case REMOCON_BD_INFO:
			case REMOCON_BD_TTX_REVEAL:
			{
				code = "KEY_INFO";
				break;
			}
			case REMOCON_CONTENTS:
			{
				code = "KEY_CONTENTS";
				break;
			}
			case REMOCON_GUIDE:
			case REMOCON_BD_GUIDE:
			case REMOCON_BD_TTX_FLOFLIST:
			{
				code = "KEY_GUIDE";
				break;
			}
			case REMOCON_TV:
			{
				code = "KEY_TV";
				break;
			}
			case REMOCON_SOUND_MODE:
			{
				code = "KEY_VAL_43";
				break;
			}
			case REMOCON_PICTURE_MODE:
			{
				code = "KEY_PMODE";
				break;
			}
			case REMOCON_PSIZE:
			{
				code = "KEY_PICTURE_SIZE";
				break;
			}
			case REMOCON_MTS:
			case REMOCON_DUAL:
			case REMOCON_BD_AUDIO:
			{
				code = "KEY_MTS";
				break;
			}
			case REMOCON_CAPTION:
			case REMOCON_SUBTITLE:
			{
				code = "KEY_CAPTION";
				break;
			}
			case REMOCON_YAHOO:
			case REMOCON_HOTAPPS:
			{
				code = "KEY_ZOOM1";
				break;
			}
			case REMOCON_MEDIA:
			case REMOCON_BD_MENU:
			case REMOCON_BD_TTX_INDEX:
			{
				code = "KEY_W_LINK";
				break;
			}
			case REMOCON_SRS:
			{
				code = "KEY_SRS";
				break;
			}
			case REMOCON_3D:
			case REMOCON_BD_3D:
			{
				code = "KEY_PANNEL_CHDOWN";
				break;
			}
			case REMOCON_D:
			{
				code = "KEY_APP_LIST";
				break;
			}
			case REMOCON_AD:
			{
				code = "KEY_AD";
				break;
			}
			case REMOCON_HDMI:
			{
				code = "KEY_HDMI";
				break;
			}
			case REMOCON_SLEEP:
			case REMOCON_BD_SLEEP:
			{
				code = "KEY_SLEEP";
				break;
			}
			case REMOCON_ESAVING:
			{
				code = "KEY_ESAVING";
				break;
			}
			case REMOCON_ANTENA:
			{
				code = "KEY_ANTENA";
				break;
			}
			case REMOCON_REWIND_RE:
			case REMOCON_BD_PREV:
			{
				code = "KEY_REWIND_";
				break;
			}
			case REMOCON_FORWARD_RE:
			case REMOCON_BD_NEXT:
			{
				code = "KEY_FF_";
				break;
			}
			case REMOCON_E_MANUAL:
			{
				code = "KEY_TOPMENU";
				break;
			}
			case REMOCON_SEARCH:
			case REMOCON_BD_SEARCH:
			{
				code = "KEY_DTV_SIGNAL";
				break;
			}
			case REMOCON_11:
			case REMOCON_BD_FUNCTION:
			case REMOCON_BD_HMDIIN:
			{
				code = "KEY_11";
				break;
			}
			case REMOCON_12:
			case REMOCON_BD_POPUPMENU:
			{
				code = "KEY_12";
				break;
			}
			case REMOCON_BS:
			{
				code = "KEY_CUSTOM";
				break;
			}
			case REMOCON_CS:
			{
				code = "KEY_AUTO_ARC_RESET";
				break;
			}
			case REMOCON_QUICK_REPLAY:
			{
				code = "KEY_QUICK_REPLAY";
				break;
			}
			case REMOCON_MHP:
			case REMOCON_TTX:
			case REMOCON_TTX_MIX:
			case REMOCON_BD_TTX:
			case REMOCON_BD_TTX_MIX:
			{
				code = "KEY_TTX_MIX";
				break;
			}
			case REMOCON_BD_EJECT:
			{
				code = "KEY_OPEN";
				break;
			}
			case REMOCON_BD_DISCMENU:
			{
				code = "KEY_DISC_MENU";
				break;
			}
			case REMOCON_BD_TITLEMENU:
			{
				code = "BD_KEY_TITLEMENU";
				break;
			}
			case REMOCON_BD_FULLSCREEN:
			{
				code = "BD_KEY_FULLSCREEN";
				break;
			}
			case REMOCON_BD_REPEAT:
			{
				code = "KEY_REPEAT";
				break;
			}
			case REMOCON_BD_SUBTITLE:
			{
				code = "KEY_SUB_TITLE";
				break;
			}
			case REMOCON_BD_BONUSVIEW:
			case REMOCON_BD_PIP:
			{
				code = "BD_KEY_BONUSVIEW";
				break;
			}
			case REMOCON_BD_3DAUDIO:
			{
				code = "KEY_DOOR";
				break;
			}
			case REMOCON_BD_NETFLIX:
			{
				code = "KEY_DEVICE_CONNECT";
				break;
			}
			case REMOCON_BD_CINEMANOW:
			{
				code = "KEY_DVR_MENU";
				break;
			}
			case REMOCON_BD_PLII:
			{
				code = "KEY_LIVE";
				break;
			}
			case REMOCON_BD_SFE:
			{
				code = "D_KEY_SCROLL_LEFT";
				break;
			}
			case REMOCON_BD_DSP:
			{
				code = "KEY_LINK";
				break;
			}
			case REMOCON_BD_TUNERMEMORY:
			{
				code = "KEY_SEFFECT";
				break;
			}
			case REMOCON_BD_MO_ST:
			{
				code = "KEY_FM_RADIO";
				break;
			}
			case REMOCON_BD_VSOUND:
			{
				code = "D_KEY_SCROLL_DOWN";
				break;
			}
			case REMOCON_BD_IPODSYNC:
			{
				code = "KEY_VAL_30";
				break;
			}
			case REMOCON_BD_TONE:
			{
				code = "BDRX_TONE";
				break;
			}
			case REMOCON_BD_SDIRECT:
			{
				code = "KEY_CONVERT_AUDIO_MAINSUB";
				break;
			}
			case REMOCON_BD_AUDIOASSIGN:
			{
				code = "BDRX_AUDIO_ASSIGN";
				break;
			}
			case REMOCON_BD_POWER:
			{
				code = "BD_KEY_POWER";
				break;
			}
			case REMOCON_BD_VTUNER:
			{
				code = "KEY_PIP_SCAN";
				break;
			}
			case REMOCON_BD_NEO6:
			{
				code = "BDRX_NEO6";
				break;
			}
			case REMOCON_BD_RECPAUSE:
			{
				code = "KEY_VAL_23";
				break;
			}
			// These two cases keep the initial "KEY_TURBO".
			case REMOCON_SNS:
			case REMOCON_BD_SOCIALTV:
			{
				break;
			}
			case REMOCON_SETUP:
			{
				code = "KEY_AUTO_ARC_JACK_IDENT";
				break;
			}
			case REMOCON_WATCH_TV:
			{
				code = "KEY_NINE_SEPERATE";
				break;
			}
			case REMOCON_DEVICE:
			{
				code = "KEY_HDMI2";
				break;
			}
			case REMOCON_HISTORY_BAR:
			{
				code = "KEY_AUTO_ARC_CAPTION_ENG";
				break;	
			}
			case REMOCON_FAMILY_HAB:
			{
				code = "KEY_AUTO_ARC_C_FORCE_AGING";
				break;
			}
			case REMOCON_BD_MICVOL_UP:
			{
				code = "MICVOL_UP_KEY";
				break;
			}
			case REMOCON_BD_MICVOL_DOWN:
			{
				code = "MICVOL_DN_KEY";
				break;
			}
			case REMOCON_BD_RDS_DISPLAY:
			{
				code = "RDS_DSIPLAY";
				break;
			}
			case REMOCON_BD_RDS_TA:
			{
				code = "RDS_TA";
				break;
			}
			case REMOCON_BD_RDS_PTYPLUS:
			{
				code = "RDS_PTYPLUS";
				break;
			}
			case REMOCON_BD_RDS_PTYMINUS:
			{
				code = "RDS_PTYMINUS";
				break;
			}
			case REMOCON_BD_RDS_PTYSEARCH:
			{
				code = "RDS_PTYSEARCH";
				break;
			}
			case REMOCON_SMART_NUMBER:
			{
				code = "KEY_HDMI4";
				break;
			}
			case REMOCON_BD_PANDORA:
			{
				code = "KEY_DSS_MODE";
				break;
			}
			case REMOCON_BD_DISC2DIGITAL:
			{
				code = "KEY_MAGIC_BRIGHT";
				break;
			}
			case REMOCON_BD_KARAOKE:
			{
				code = "KEY_STILL_PICTURE";
				break;
			}
			case REMOCON_BD_DIMMER:
			{
				code = "KEY_VAL_24";
				break;
			}
			case REMOCON_BD_WWW:
			{
				code = "KEY_DVR";
				break;
			}
			case REMOCON_BD_REPEAT_AB:
			{
				code = "KEY_RSURF";
				break;
			}
			case REMOCON_BD_VUDU:
			{
				code = "KEY_ID_INPUT";
				break;
			}
			case REMOCON_BD_SW_LEVEL:
			{
				code = "KEY_VCHIP";
				break;
			}
			case REMOCON_USB_HUB:
			{
				code = "KEY_PANNEL_SOURCE";
				break;
			}
			case REMOCON_CAMERA:
			{
				code = "KEY_AUTO_ARC_USBJACK_INSPECT";
				break;
			}
			case REMOCON_SMART_DUALVIEW:
			{
				code = "KEY_AUTO_ARC_LNA_OFF";
				break;
			}
			case REMOCON_STATUS:
			{
				code = "KEY_AUTO_ARC_ANTENNA_SATELLITE";
				break;
			}
			case REMOCON_RECOMMEND:
			{
				code = "KEY_AUTO_ARC_ANTENNA_AIR";
				break;
			}
			case REMOCON_BD_VOD:
			{
				code = "KEY_DTV";
				break;
			}
			case REMOCON_BD_DASH:
			{
				code = "KEY_GAME";
				break;
			}
			default:
			{
				return "KEY_MTS";
			}
		}
		
		return code;
		
	}

	/**
	 * Appends one pairing line to the private pairing file, creating the file if needed. Any
	 * error, including a null context, is swallowed.
	 */
	private static void savepairfile(String pairData) {
		try {
			FileOutputStream openFileOutput = myctx.openFileOutput("securedata_qorrnjsrl", Context.MODE_APPEND);
			openFileOutput.write((pairData + System.getProperty("line.separator")).getBytes());
			openFileOutput.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Removes the entry for this MAC by loading all entries, deleting the file and writing the
	 * others back. Lines come out in HashMap order, and only the last line per MAC survives. It
	 * returns false when there is no pairing file, and true once the file was deleted, even if
	 * rewriting it failed.
	 */
	private static boolean removepairingdata(String macAddress) {
		HashMap<String, String> pairfile = getPairfile();
		if (pairfile == null) {
			return false;
		}
		pairfile.remove(macAddress);
		Iterator<String> iterator = pairfile.values().iterator();
		if (myctx.getFileStreamPath("securedata_qorrnjsrl").exists()) {
			myctx.deleteFile("securedata_qorrnjsrl");
			try {
				if (myctx == null) {
					return false;
				}
				FileOutputStream openFileOutput = myctx.openFileOutput("securedata_qorrnjsrl", Context.MODE_APPEND);
				if (openFileOutput == null) {
					return false;
				}
				openFileOutput.flush();
				// rewrite the remaining entries
				while (iterator.hasNext()) {
					openFileOutput.write((iterator.next() + System.getProperty("line.separator")).getBytes());
				}
				openFileOutput.close();
				return true;
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}

	/**
	 * Looks up the stored pairing for a TV. It returns NOT_PAIRED when there is no file or no
	 * entry for this MAC, and NEW_SESSION_CREATED otherwise. As a side effect it sets
	 * SessionChangePIN.
	 */
	public static PairingResponse getPairInfo(String macAddress) {
		HashMap<String, String> pairfile = getPairfile();
		PairingResponse response = new PairingResponse();
		if (pairfile == null) {
			response.return_code = PairingLibEnums.PAIRING_LIB_DEVICE_NOT_PAIRED;
			return response;
		}
		if (pairfile.get(macAddress) == null) {
			response.return_code = PairingLibEnums.PAIRING_LIB_DEVICE_NOT_PAIRED;
			return response;
		}
		// entry format: mac,session_id,session_key,pin
		String[] pairinfo = pairfile.get(macAddress).split(",");
		// Session fields are filled only when the line has at least four comma fields; a shorter
		// line is still reported as NEW_SESSION_CREATED with default session values. For example,
		// an entry "MAC,17,abc,1234" gives session_id 17, session_key "abc" and the PIN "1234". A
		// non-numeric second field throws NumberFormatException to the caller.
		if (pairinfo.length > 3) {
			response.session_id = Integer.parseInt(pairinfo[1]);
			response.session_key = pairinfo[2];
			SessionChangePIN = pairinfo[3];
		}
		response.return_code = PairingLibEnums.PAIRING_LIB_NEW_SESSION_CREATED;
		return response;
	}

	/**
	 * Reads the pairing file into a map from the first comma field (the TV MAC) to the whole line,
	 * with later lines overwriting earlier ones for the same MAC. It returns null when the file
	 * does not exist. On an exception, such as a null context, it returns whatever was read so
	 * far, possibly an empty map.
	 */
	private static HashMap<String, String> getPairfile() {
		HashMap<String, String> pairfile = new HashMap<String, String>();
		try {
			if (myctx.getFileStreamPath("securedata_qorrnjsrl").exists()) {
				FileInputStream openFileInput = myctx.openFileInput("securedata_qorrnjsrl");
				InputStreamReader isr = new InputStreamReader(openFileInput);
				BufferedReader reader = new BufferedReader(isr);
				String line;
				while ((line = reader.readLine()) != null) {
					pairfile.put(line.split(",")[0], line);
				}
				openFileInput.close();
				return pairfile;
			}
			return null;
		} catch (Exception e) {
		}
		return pairfile;
	}
	
	/**
	 * The methods from here on are declared native and implemented in the loaded native library.
	 */
	public native static int CloseInteractiveConnection();
	
	public native static int ConnectInteractiveDevice();
	
	public static native int Destroy();
	
	public native static float GetCoreLibVersion();
	
	public native static int GetDeviceStatus();
	
	/**
	 * Server list that SetCurrentTV and SetSelectedTV_Year search by MAC.
	 */
	public native static TVINFO [] GetServerInfoArray();
	
	public native static boolean IsInteractiveConnect();
	
	/**
	 * Old* methods carry every call for TVs that SetSelectedTV_Year leaves out of HTTP mode.
	 */
	public native static int OldCloseConnection();
	public native static int OldConnectDevice(String p_Serviceserver, String p_ControllerClient, String p_MACADDR, String MacAddress, int Power);
	public native static int OldCreate(String p_Serviceserver, String p_ControllerClient, String p_MACADDR, int nType);
	public native static TVINFO OldGetSavedServerInfo();
	public native static TVINFO OldGetServerInfo();
	public native static boolean OldIsConnect();
	public native static int OldSendData(int value);
	public native static int OldSendData(String cmd);
	public native static int OldSendKeyInputEnd();
	public native static int OldSendRemocon(REMOCONCODE nCode, int nType, boolean nType2);
	public native static void OldSendTouchEventKeyPress(int a, int b, int c, int d, int e, int f);
	public native static void OldSendTouchEventKeyRelease(int a, int b, int c, int d, int e, int f);
	public native static void OldSendTouchEventMove(int groupid, int pointerid, int x, int y, int pressure, int orientation);
	public native static void OldSendTouchEventPress(int a, int b, int c, int d, int e, int f);
	public native static void OldSendTouchEventRelease(int a, int b, int c, int d, int e, int f);
	public native static int OnPowerSuspendModeChange(boolean inEco);
	public native static int RefreshDiscovery();
	
	public native static void RequestBluetoothMAC(String mac);
	
	public native static int RequestDeviceStatus();
	
	public native static void RequestInteractiveImage(String size);
	
	public native static void SendAccelerometer(float mx,float my, float mz);
	/**
	 * Receives the RSA-encrypted HTTP key produced in OnHTTPRSACallback.
	 */
	public native static void SendHTTPAES128Key(byte [] aes128Key, int size);
	
	public native static int SendInteractiveAction(String action);
	
	public native static void SendMultiTouchBegin(int a, int b, int c, int d);
	public native static void SendMultiTouchEnd(int a, int b, int c, int d);
	public native static void SendMultiTouchMove(int a, int b, int c, int d);
	public native static void SendPinch(short a, short b, short c, short d);
	
	public native static void SendRemoconString(String cmd);
	
	public native static int SendSpeakerAction(String cmd, String set, String is_subitem, String volume);
	public native static void SendStretch(short a, short b, short c, short d);
	public native static void SendTouchFlick(short a, short b, short c, short d, short e, short f);
	public native static void SendTouchMove(short a, short b, short c, short d);
	public native static void SendTouchPress(short a, short b);
	public native static void SendTouchRelease(short a, short b);
	
	public native static void SetAreaInfo(String areaInfo);
	
	/**
	 * Backing store for GetUUID. Both calls there tolerate UnsatisfiedLinkError.
	 */
	protected native static String getUUID();

	protected native static boolean setUUID(String keyData);
}
