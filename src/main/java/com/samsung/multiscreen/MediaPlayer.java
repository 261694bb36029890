/*
 * Wraps one Application on a TV service that runs the default media player, and drives it by
 * publishing string commands on the playerControl event. playContent connects first when needed.
 * startPlay then reads the app's info and either publishes changeContent to a player that is
 * already running or invokes ms.webapplication.start with the content URL. Control methods such as
 * play, seekTo and setVolume only publish, without checking the connection. Incoming playerNotice
 * messages are parsed as JSON and handed to the single OnMediaPlayerListener stored by
 * addOnMessageListener, while connection and listener-setter calls pass straight to the
 * Application.
 */
package com.samsung.multiscreen;

import android.net.Uri;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayer {
	static final String DEFAULT_MEDIA_PLAYER = "samsung.default.media.player";
	/**
	 * Matched as the text id=<APP_ID> inside the ApplicationInfo string when startPlay decides
	 * whether the player is already running.
	 */
	static final String APP_ID = "3201412000694";
	private static final String TAG = "MediaPlayer";
	
	// channels and events
	private static final String MEDIAPLAYER_RUNNING = "media_player";
	private static final String CHANGECONTENT_EVENT = "changeContent";
	private static final String PLAYERCONTROL_EVENT = "playerControl";
    public static final String MEDIAPLAYER_NOTICE_EVENT = "playerNotice";
	
    private static final String PROPERTY_ISCONTENTS = "isContents";
	private static final String PROPERTY_RUNNING = "running";
	
    // control commands
    public static final String PLAY_CMD = "play";
    public static final String PAUSE_CMD = "pause";
    public static final String STOP_CMD = "stop";
    public static final String FF_CMD = "FF";
    public static final String RWD_CMD = "RWD";
    public static final String SEEKTO_CMD = "seekTo";
    public static final String SETVOLUME_CMD = "setVolume";
    public static final String MUTE_CMD = "mute";
    public static final String UNMUTE_CMD = "unMute";
	
    // supported state parameters   
    public static final String PARAMETER_STATE = "state";
    public static final String PARAMETER_VIDEO_STATE = "Video State";
    
    // notice video states
    public static final String VIDEO_STATE_BUFFERINGSTART = "bufferingstart";
    public static final String VIDEO_STATE_BUFFERINFPROGRESS = "bufferingprogress:";
    public static final String VIDEO_STATE_BUFFERINGCOMPLETE = "bufferingcomplete";
    public static final String VIDEO_STATE_VIDEO_IS_CUED = "Video is cued";
    public static final String VIDEO_STATE_CURRENTPLAYTIME = "currentplaytime:";
    public static final String VIDEO_STATE_TOTALDURATION = "totalduration:";
    public static final String VIDEO_STATE_STREAMCOMPLETED = "streamcompleted";
    	
	/**
	 * Only one listener is kept: each addOnMessageListener call replaces it, and every registered
	 * message listener forwards to whichever one is current.
	 */
	private OnMediaPlayerListener mediaPlayerListener;
	private boolean debug = false;
    private Application application;
	
	/**
	 * Package-private, so instances are created inside this package from a Service and the TV's
	 * URI.
	 */
	MediaPlayer(Service service, Uri uri) {
		application = service.createApplication(uri, DEFAULT_MEDIA_PLAYER);
		if (isDebug()) 
			Log.d(TAG, "media player created");
	}
	
	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isConnected() {
		if (isDebug()) 
			Log.d(TAG, " media player is connected " + application.isConnected());
		return application.isConnected();
	}
	
	public void getInfo(final Result<ApplicationInfo> result) {
		application.getInfo(result);
	}
	
	/**
	 * Reports true through result once the content is switched or the player is started; result
	 * may be null, and then outcomes are dropped.
	 */
	public void playContent(final Uri uri, final Result<Boolean> result) {
		final boolean isConnected = isConnected();
		
		if (isDebug()) 
			Log.d(TAG, "media player play content " + uri.toString() + " is connected " + isConnected);

		// When not connected, starting playback waits until connect succeeds; a connect error goes
		// straight to result and no start is attempted.
		if (!isConnected) {
			Result<Client> resultCallback = new Result<Client>() {
				@Override
				public void onSuccess(Client data) {
					startPlay(uri, result);
				}
				
				@Override
				public void onError(Error error) {
					if (result != null) {
						result.onError(error);
					}
				}
			};
	        connect(resultCallback);
		} else {
			startPlay(uri, result);
		}
	}
	
	private void startPlay(Uri uri, final Result<Boolean> result) {
		final String url = uri.toString();
		
		if (isDebug()) 
			Log.d(TAG, " media player start play " + url);
		
		// The start parameters are built by adding entries to the map returned by getParams(): the
		// start arguments under args when present, isContents as the string true, and the content
		// URL.
		final Map<String, Object> params = application.getParams();
		Map<String, Object> startArgs = application.getStartArgs();
		if (startArgs != null) {
			params.put("args", startArgs);
		}
		params.put("isContents", "true");
		params.put("url", url);

		// Info is fetched first to choose between switching content and a full start; if fetching
		// it fails, the error goes to result and nothing is sent.
		application.getInfo(new Result<ApplicationInfo>() {

			@Override
			public void onSuccess(final ApplicationInfo info) {
				// The running case needs all three substrings in the info text, e.g. running=true,
				// id=3201412000694 and media_player=true; if any one is missing, the full start
				// path is taken.
				if (isDebug()) 
					Log.d(TAG, "media player get info " + info.toString());
				// the media player is already running: only switch the content
				if (info.toString().contains("running=true") &&
					info.toString().contains("id=" + APP_ID) &&
					info.toString().contains("media_player=true")) {
				
					if (isDebug()) 
						Log.d(TAG, "media player running");
			
					// Publishes the URL on the same event name as CHANGECONTENT_EVENT and reports
					// success without waiting for any reply from the TV.
					application.publish("changeContent", url);
					if (result != null) {
						result.onSuccess(true);
					}
				} else {
					if (isDebug()) 
						Log.d(TAG, "send ms.webapplication.start with params " + String.valueOf(params));
			
					application.invokeMethod("ms.webapplication.start", params, new Result<Boolean>() {
				
						@Override
						public void onSuccess(Boolean data) {
							if (isDebug()) 
								Log.d(TAG, " media player start onSuccess");
							if (result != null) {
								result.onSuccess(true);
							}
						}
				
						@Override
						public void onError(Error error) {
							// On start failure the connection is closed before the error is
							// reported to result.
							application.closeConnection();
							if (isDebug()) 
								Log.d(TAG, " media player send start onError");					
							if (result != null) {
								result.onError(error);
							}
						} 
					});
				}
			}

			@Override
			public void onError(Error error) {
				if (result != null) {
					result.onError(error);
				}
			}
		});
	}
	
	/**
	 * Each control command publishes a fixed string on playerControl and does not check
	 * isConnected first.
	 */
	public void play() {
		if (isDebug()) 
			Log.d(TAG, " media player send play");
		application.publish(PLAYERCONTROL_EVENT, PLAY_CMD);
	}
	
	public void pause() {
		if (isDebug())  
			Log.d(TAG, " media player send pause");
		application.publish(PLAYERCONTROL_EVENT, PAUSE_CMD);
	}
	
	public void stop() {
		if (isDebug()) 
			Log.d(TAG, " media player send stop");
		application.publish(PLAYERCONTROL_EVENT, STOP_CMD);
	}
	
	public void forward() {
		if (isDebug()) 
			Log.d(TAG, " media player send forward");
		application.publish(PLAYERCONTROL_EVENT, FF_CMD);
	}
	
	public void rewind() {
		if (isDebug()) 
			Log.d(TAG, " media player send rewind");
		application.publish(PLAYERCONTROL_EVENT, RWD_CMD);
	}
	
	public void mute() {
		if (isDebug()) 
			Log.d(TAG, " media player send mute");
		application.publish(PLAYERCONTROL_EVENT, MUTE_CMD);
	}
	
	public void unMute() {
		if (isDebug()) 
			Log.d(TAG, " media player send unMute");
		application.publish(PLAYERCONTROL_EVENT, UNMUTE_CMD);
	}
	
	/**
	 * Converts to whole seconds with TimeUnit truncation, e.g. 90500 milliseconds becomes 90 and
	 * the command sent is seekTo:90; anything under one second becomes seekTo:0.
	 */
	public void seekTo(int value, TimeUnit unit) {
		long seconds = TimeUnit.SECONDS.convert(value, unit);
		if (isDebug()) 
			Log.d(TAG, " media player seek to " + seconds + " seconds");
		application.publish(PLAYERCONTROL_EVENT, SEEKTO_CMD + ":" + seconds);
	}
	
	/**
	 * The value is sent as-is after a colon, e.g. 30 gives setVolume:30.
	 */
	public void setVolume(int value) {
		if (isDebug()) 
			Log.d(TAG, "media player set volume to " + value);
		application.publish(PLAYERCONTROL_EVENT, SETVOLUME_CMD + ":" + value);
	}
	
	public void setOnConnectListener(Channel.OnConnectListener listener) {
		application.setOnConnectListener(listener);
	}

	public void setOnDisconnectListener(Channel.OnDisconnectListener listener) {
		application.setOnDisconnectListener(listener);
	}

	public void setOnClientConnectListener(Channel.OnClientConnectListener listener) {
		application.setOnClientConnectListener(listener);
	}

	public void setOnClientDisconnectListener(Channel.OnClientDisconnectListener listener) {
		application.setOnClientDisconnectListener(listener);
	}

	public void setOnReadyListener(Channel.OnReadyListener listener) {
		application.setOnReadyListener(listener);
	}
	
	public void setOnErrorListener(Channel.OnErrorListener listener) {
		application.setOnErrorListener(listener);
	}

	public void removeAllListeners() {
		application.removeAllListeners();		
	}
	
	/**
	 * Connects with no attributes and no result callback.
	 */
	public void connect() {
		connect(null);
	}
	
	public void connect(Result<Client> result) {
		connect(null, result);
	}
	
    public void connect(Map<String, String> attributes, Result<Client> result) {
    	application.connectToPlay(attributes, result);
    }
    
    /**
     * Both short forms pass true, asking the Application to stop the player on disconnect.
     */
    public void disconnect() {
    	application.disconnect(true, null);
    }
    
    public void disconnect(Result<Client> result) {
    	application.disconnect(true, result);
    }
    
    public void disconnect(boolean stopOnDisconnect, final Result<Client> resultCallback) {    	
    	application.disconnect(stopOnDisconnect, resultCallback);
    }
    
	/**
	 * Adapts channel messages to OnMediaPlayerListener, passing on only playerNotice events and
	 * ignoring every other event name.
	 */
	private class OnMediaPlayerMessageListener implements Channel.OnMessageListener {

		@Override
		public void onMessage(Message message) {
			if (isDebug())
				Log.d(TAG, "on message received " + message.getEvent());
			
			if (message.getEvent().equals(MEDIAPLAYER_NOTICE_EVENT)) {
				if (isDebug()) 
					Log.d(TAG, "on message playerNotice; " + message.getData().toString());
								
				JSONObject data = null;
				try {
					// The data must be a String holding JSON; if parsing fails, the error is
					// logged and the listener still receives null, so listeners must handle a null
					// argument.
					data = new JSONObject((String) message.getData());
				} catch (JSONException e) {
					Log.e(TAG, "cannot parse message data " + e.getMessage());
				}
				
				// A notice that arrives before any listener is stored is parsed and then dropped.
				if (mediaPlayerListener != null) {
					mediaPlayerListener.onMessage(data);
				}
			}
		}
	}
	
	/**
	 * Listener interface for view the current media player status and information send from the TV.
	 */
	public interface OnMediaPlayerListener {
	    /**
	     * Called when returning media player status instance information of the TV.
	     * 
	     * @param data contains information about current media player state. Majority of notices return the following:
	     *	{
	     *		'event':'playerNotice',
	     *		'Video state':'bufferingtstart', 'bufferingprogress:', 'bufferingcomplete', 'Video is cued', 'currentplaytime:', 'totalduration:', 'streamcompleted',
	     *		'from':'144401fe-a510-11e3-a805-001f5501d542'
	     *	} 
	     */
		public void onMessage(JSONObject data);
	}
	
	/**
	 * The event argument selects which channel event is subscribed, but only messages whose event
	 * is playerNotice reach the listener; each call adds another channel listener and replaces the
	 * stored OnMediaPlayerListener.
	 */
	public void addOnMessageListener(final String event, final OnMediaPlayerListener mediaPlayerListener) {
		this.mediaPlayerListener = mediaPlayerListener;
		application.addOnMessageListener(event, new OnMediaPlayerMessageListener());
	}
}
