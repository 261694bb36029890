/*
 * Runs a background thread that polls the TV's remote-message URL over HTTP about once a second
 * and turns the replies into listener callbacks. run keeps calling runTest with the TV's MAC
 * address until stopThread sets the stop flag, and any failed poll stops the loop. runTest reads
 * the TV address, port, encryption flag and pairing session from static state in TvRemoconApi. It
 * reports disconnect, keyboard open, keyboard sync and keyboard close events to the listener
 * registered there.
 */
package com.sec.android.app.qwertyremocon.rccore;

import android.os.Handler;

import com.meltebex.pairingclientapp.PairingLib;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PollingMsgForConnection extends Thread
{
	/**
	 * Set by stopThread from any thread; volatile so the loop in run sees the change.
	 */
	private volatile boolean stopped = false;
	private PairingLib mPairingObj = new PairingLib();
	/**
	 * True only while run's loop is active, as reported by isRunning.
	 */
	private volatile boolean running = false;
	private Handler mHandler;

	public class MessageItem
	{
		public MessageItem(String message, long time)
		{
			this.message = message;
			this.time = time;
		}
		public long time;
		public String message;
	}

	/**
	 * Returns false only when the request fails or yields no response, after marking the TV as
	 * disconnected. Every HTTP reply, including a non-200 status or an unrecognised body, returns
	 * true.
	 */
	public boolean runTest(String ser)
	{
		String url = new String("http://"+TvRemoconApi.TV_IP+":"+Integer.toString(TvRemoconApi.TV_PORT)+"/ws/remote/messages/");
		String strResult = "";

		HttpResponse httpResponse;
		int StatusCode = 0;
		HttpParams httpParameters;
		// Socket timeout in milliseconds; the connection timeout is one second shorter.
		int timeoutSocket = 30000;

		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket-1000);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpPost = new HttpGet(url);
		httpPost.setParams(httpParameters);

		// The caller passes the device id, which run takes from the TV MAC address.
		httpPost.addHeader("SLDeviceID", ser);
		httpPost.addHeader("User-Agent", "Android-Phone");
		// send the session id when the channel is encrypted
		if( TvRemoconApi.m_Enc )
			httpPost.addHeader("Session-Id", Integer.toString(TvRemoconApi.getPairingResponse().session_id));

		TvRemoconEventListener eventListener;
		try
		{
			// A timeout and other I/O errors are handled the same way: shut down the client, mark
			// the TV disconnected, send MSG_TV_DISCONNECT and return false so that run stops
			// polling.
			httpResponse = httpClient.execute(httpPost);
			StatusCode = httpResponse.getStatusLine().getStatusCode();
		}
		catch(SocketTimeoutException e)
		{
			httpClient.getConnectionManager().shutdown();
			eventListener = TvRemoconApi.getinstance().getcallbackHdr();
			if(eventListener != null)
				eventListener.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_DISCONNECT, 0, 0, "", " ".getBytes());
			TvRemoconApi.setConnection_TV(false);
			return false;
		} catch(IOException e){
			httpClient.getConnectionManager().shutdown();
			eventListener =  TvRemoconApi.getinstance().getcallbackHdr();
			TvRemoconApi.setConnection_TV(false);
			if(eventListener != null)
				eventListener.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_DISCONNECT, 0, 0, "", " ".getBytes());
			return false;
		}

		eventListener = TvRemoconApi.getinstance().getcallbackHdr();

		if (httpResponse == null)
		{
			httpClient.getConnectionManager().shutdown();
			TvRemoconApi.setConnection_TV(false);
			try{
				if(eventListener != null)
					eventListener.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_DISCONNECT, 0, 0, "", " ".getBytes());

			}catch(Exception e){
			}
			return false;
		}

		// The header name is matched case-insensitively. The body is decrypted only when
		// encryption is on and the reply carries this header; otherwise it is read as UTF-8 text.
		Boolean sessionIdCheck = false;
		Header[] allHeaders = httpResponse.getAllHeaders();
		for( int iii = 0 ; iii < allHeaders.length ; iii++ )
		{
			if("Session-Id".equalsIgnoreCase(allHeaders[iii].getName()))
				sessionIdCheck = true;
		}

		// A non-200 reply only closes the client and then falls through to return true, so polling
		// continues.
		if (StatusCode != 200)
			httpClient.getConnectionManager().shutdown();
		if (StatusCode == 200)
		{
			byte[] reqContents = null;

			try
			{
				if( TvRemoconApi.m_Enc && sessionIdCheck){
					reqContents = EntityUtils.toByteArray(httpResponse.getEntity());

					strResult = mPairingObj.DecryptHttpBodyMsg(TvRemoconApi.getPairingResponse().session_key.getBytes(), reqContents, reqContents.length, 1);
				}else{
					HttpEntity httpEntity = httpResponse.getEntity();
					strResult = EntityUtils.toString(httpEntity,"UTF-8");
				}
			}
			catch(IOException e){
			}
			// If reading the body failed, strResult is still the empty string; that splits into
			// one empty element, which matches no command.
			httpClient.getConnectionManager().shutdown();

			// The body is a command followed by comma-separated values, for example
			// "keyboardopen,1,2,0".
			String[] strM = strResult.split(",");
			int[] keyboardFlags = new int[3];
			if (strM.length <= 0)
			{
				return true;
			}
			if (strM[0].equals("keyboardopen"))
			{
				try{
					// A missing or non-numeric value returns true without any callback.
					keyboardFlags[0] = Integer.parseInt(strM[1]);
					keyboardFlags[1] = Integer.parseInt(strM[2]);
					keyboardFlags[2] = Integer.parseInt(strM[3]);
				}catch(NumberFormatException e){
					return true;
				}catch(ArrayIndexOutOfBoundsException e){
					return true;
				}
				// the keyboard flags are reported as one combined value
				int keyboardType = keyboardFlags[0] | keyboardFlags[1] | keyboardFlags[2];
				if(eventListener != null)
				{
					try{
						eventListener.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_STATUS_KEYBOARD, keyboardType, 0, "", " ".getBytes());
						keyboardFlags[0] = -1;
						keyboardFlags[1] = -1;
						keyboardFlags[2] = -1;
					}catch(Exception e){
					}
				}
				return true;
			}
			if (strM[0].equals("keyboardsync"))
			{
				if(eventListener != null)
				{
					try{
						// The text after the first comma is passed on as the synced text; with no
						// such field an empty string is sent.
						if(strM.length > 1 && strM[1] != null)
							eventListener.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_KEYBOARD_SYNC, 0, 0, strM[1], " ".getBytes());
						else
							eventListener.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_KEYBOARD_SYNC, 0, 0, "", " ".getBytes());
						keyboardFlags[0] = -1;
						keyboardFlags[1] = -1;
						keyboardFlags[2] = -1;
					}catch(Exception e){
					}
				}
				return true;
			}
			// A keyboard close is reported as a return to the remote-control state.
			if (strM[0].equals("keyboardclose") && eventListener != null)
			{
				try{
					eventListener.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_STATUS_REMOCON, 0, 0, "", " ".getBytes());
					keyboardFlags[0] = -1;
					keyboardFlags[1] = -1;
					keyboardFlags[2] = -1;
				}catch(Exception e){
				}
			}
		}

		return true;
	}
	
	/**
	 * Returns true when Double.parseDouble accepts s. A null s makes parseDouble throw
	 * NullPointerException, which is not caught here.
	 */
	public static boolean isStringDouble(String s) {
	    try {
	        Double.parseDouble(s);
	        return true;
	    } catch (NumberFormatException e) {
	        return false;
	    }
	}
	
	public void run()  // polls the TV for messages until stopped
	{
		running = true;
		while(!stopped)
		{
			// After a failed poll the loop still sleeps once, then exits because the stop flag is
			// now set.
			if(runTest(TvRemoconApi.m_TVMacaddress)==false){
				stopThread();
			}

			try{
				// Waits about one second between polls, and an interrupt during the wait is
				// ignored.
				sleep(1000);
			}catch(Exception e){
			}
		}
		running = false;
	}

	public void stopThread()
	{
		stopped = true;
	}
	
	public boolean isRunning()
	{
		return running;
	}

	public void KeepConnection()
	{

	}
}
