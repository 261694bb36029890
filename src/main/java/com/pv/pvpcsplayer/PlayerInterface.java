package com.pv.pvpcsplayer;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Many members are not referenced inside this file, so the unused and weaker-access inspections
 * are silenced for the whole interface.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface PlayerInterface
{
    // Classes nested in an interface are implicitly public and static, and their fields here are
    // constants.
    class VERSION
    {
        /**
         * Only SDK_VERSION is numeric and can be compared. BUILD_VERSION is an opaque string.
         */
        public static final int SDK_VERSION        = 10;
        public static final String BUILD_VERSION   = "FSP_1.800.0.12_RC.e7198a3f8841d78addf3f20b32a535584f2b02a0.BOM14.pe_7.4.2017_13.27.53_+0300";
    }
    
    //Media Setting Key Definition
    class PlayerSettingKey
    {
        /**
         * Keys for the Bundle passed to setDataSource(Bundle). The suffix gives the value type,
         * for example putString for _String keys and putInt for _Int keys.
         */
        public static final String URI_String                = "PlayerSettingKey.URI_String";
        public static final String Password_String           = "PlayerSettingKey.Password_String";
        public static final String UserID_String             = "PlayerSettingKey.UserID_String";
        public static final String IsPDL_Int                 = "PlayerSettingKey.IsPDL_Int";
        public static final String EnableURLEncoding_Boolean = "PlayerSettingKey.EnableURLEncoding_Boolean";
        public static final String Bitrate_Int               = "PlayerSettingKey.Bitrate_Int";
        public static final String PeakBitrate_Int           = "PlayerSettingKey.PeakBitrate_Int";
        public static final String NumAutoRetry_Int          = "PlayerSettingKey.NumAutoRetry_Int";
        public static final String FreezeThreshold_Int       = "PlayerSettingKey.FreezeThreshold_Int";
        public static final String StreamType_Int            = "PlayerSettingKey.StreamType_Int";
        public static final String DownloadFileName_String   = "PlayerSettingKey.DownloadFileName_String";
        public static final String DownloadConfigFileName_String = "PlayerSettingKey.DownloadConfigFileName_String";
        public static final String MediaFormat_Int           = "PlayerSettingKey.MediaFormat_Int";
        /**
         * The stored key text (SwRenderer_String) differs from the field name. Always pass the
         * constant, never a string built from the field name.
         */
        public static final String Soft_Renderer_String      = "PlayerSettingKey.SwRenderer_String";
        public static final String CertPath_String           = "PlayerSettingKey.CertPath_String";
        public static final String AutoRetryWhenFail_Boolean = "PlayerSettingKey.AutoRetryWhenFail_Boolean";
        /**
         * The key text does not follow the field name either, so use the constant.
         */
        public static final String AutoLimitBitrateWhenStartFailed_Boolean = "PlayerSettingKey.AudiLimitBitrateWhenStartFailed_Boolean";
        /**
         * The key text is Authenticate_Info_String, not Auth_Info_String.
         */
        public static final String Auth_Info_String          = "PlayerSettingKey.Authenticate_Info_String";
        public static final String EnableMultichannelAacStripper_Boolean = "PlayerSettingKey.EnableMultichannelAacStripper_Boolean";
        public static final String AutoRetryWhenVideoFroze_Boolean = "PlayerSettingKey.AutoRetryWhenVideoFroze_Boolean";
        public static final String AutoRetryWhenAudioFroze_Boolean = "PlayerSettingKey.AutoRetryWhenAudioFroze_Boolean";
    }
    
    //Player Mode
    class PlayerMode
    {
        public static final int PlayerMode_PPB = 0;
        public static final int PlayerMode_PDL = 1;
    }
    
    //Media Format
    class MediaFormat
    {
        /**
         * Format_Unknown is 0, so an int left at its default reads as unknown rather than as a
         * real format.
         */
        public static final int Format_Unknown               = 0;
        public static final int Format_AppleLiveStreaming    = 1;
        public static final int Format_SmoothStreaming       = 2;
        public static final int Format_Mpeg2PPB              = 3;
        public static final int Format_Mpeg2Local            = 4;
	    /**
	     * Values run from 0 to 5 with no gaps. Add new formats at the end so existing numbers keep
	     * their meaning.
	     */
	    public static final int Format_Mpeg4Local  			 = 5;
    }
    
    interface OnTextMediaDataListener
    {
	    /**
	     * mp is the player that produced the data.
	     */
	    public void onTextMediaData(PlayerInterface mp, TextMediaData tmd);
    }
    
    interface TextMediaData
    {
        /**
         * Possible results of getTextMediaType().
         */
        public static final int MEDIA_TYPE_STRING = 0; 
        public static final int MEDIA_TYPE_IMAGE  = 1; 
        public static final int MEDIA_TYPE_CLEAR  = 2;
        
        
        /**
         * Get text media data string 
         * @return text media data string 
         */
		public String getTextString();
	
        /**
         * Get text media data bitmap 
         * @return text media data bitmap 
         */
		public Bitmap getBitmap();
		
        /**
         * Get text media type from available text media types 
         * @return text media type 
         */	
		public int getTextMediaType();
		
        /**
         * Get text media activation start time 
         * @return start time of text media activation  
         */		
		public int getStartTime();
		
        /**
         * Get text media activation end time 
         * @return end time of text media activation  
         */		
		public int getEndTime();
		    		
    }

    //Track Information class
    class TrackInfo
    {
        public String mLanguage;
        /**
         * A plain public field with no checks. It is expected to hold TRACK_AUDIO or TRACK_TEXT.
         */
        public int mTrackType;
        public int mTrackId;
        public boolean mSelected;

        /**
         * Both track types are nonzero, so a TrackInfo whose mTrackType was never set (0) matches
         * neither.
         */
        public static final int TRACK_AUDIO = 1; 
        public static final int TRACK_TEXT  = 2;
    }

    //Media Error Info Definition

	/**
	 * Unspecified media error
	 */
	public static final int MEDIA_ERROR_UNKNOWN = 1;

	/**
	 * No valid token can be acquired
	 */
	public static final int MEDIA_ERROR_LICENSE_NOT_AVAILABLE = 2;

	/**
	 * Initialization from the safe point failed.
	 */
	public static final int MEDIA_ERROR_INIT_FAILED = 3;

	/**
	 * seek ahead beyond buffering capabilities
	 */
	public static final int MEDIA_ERROR_SEEK_FAILED = 4;

	/**
	 * Generic playback error
	 */
	public static final int MEDIA_ERROR_PLAYBACK_ERROR = 5;

	/**
	 * Screen capturing coding was not turned on
	 */
	public static final int MEDIA_ERROR_SCREEN_CAPTURE_NOT_DISABLED = 6;

    /**
     * Screen mirroring is detected
     */
    public static final int MEDIA_ERROR_MIRRORING_DETECTED = 7;

	/**
	 * It is allowed to run in the presence of activity only
	 */
	public static final int MEDIA_ERROR_CONTEXT_ACTIVITY_REQUIRED = 8;

	/**
	 * Listener to be applied for variuos errors handling.
	 */
	interface OnErrorListener
	{
		/**
		 * what carries a MEDIA_ERROR_* code. Error and info codes overlap, since both start at 1,
		 * so the listener that fired tells them apart, not the number.
		 */
		boolean onError(PlayerInterface mp, int what, int extra);
	}

	/**
	 * Listener to be applied for various info notifications.
	 */
	interface OnInfoListener
	{
		/**
		 * what carries a MEDIA_INFO_* code. Here 1 means MEDIA_INFO_UNKNOWN, not
		 * MEDIA_ERROR_UNKNOWN.
		 */
		boolean onInfo(PlayerInterface mp, int what, int extra);
	}

	// Media Info Definition

	/**
	 * Unspecified media player info.
	 */
	public static final int MEDIA_INFO_UNKNOWN = 1;

	/**
	 * Report bitrate at which streamer pushes to download manager 
	 */
	public static final int MEDIA_INFO_BSS_Bitrate = 2;

	/**
	 * Report peak bitrate
	 */
	public static final int MEDIA_INFO_BSS_PeakBitrate = 3;

	/**
	 * Overflow generated by underlying buffering engine.
	 */
	public static final int MEDIA_INFO_Overflow = 4;

	/**
	 * Violation of interleaving.
	 */
	public static final int MEDIA_INFO_Poorly_Interleaved_Content = 5;

	/**
	 * Reported when content does not allow seek backward (seek to lesser time)
	 */
	public static final int MEDIA_INFO_Seek_Disabled = 6;

	/**
	 * Reported when demuxer will loop clip to the beginning. It happens if
	 * rebel mode was on, clip was underlowed, reached end of clip and decoder
	 * still repays pended frames
	 */

	public static final int MEDIA_INFO_Loop_To_Beginning = 7;

	/**
	 * Indicates that setting playback rate was ok 
	 */
	public static final int MEDIA_INFO_SETRATE_OK = 8;	

	/**
	 * Indicates that setting playback rate was denied by any reason  
	 */
	public static final int MEDIA_INFO_SETRATE_DENIED = 9;

	/**
	 * Indicates that parental rating was changed by operator's control 
	 */
	public static final int MEDIA_INFO_PARENTAL_RATING_CHANGED = 10;

	/**
	 * Indicates that corrupt stream data was truncated  
	 */
	public static final int MEDIA_INFO_CONTENT_TRUNCATED = 11;
		   
	/**
	 * Set the listener to be applied if error happened.
	 *
	 * @param listener The listener to set
	 */
	void setOnErrorListener(OnErrorListener listener);

	/**
	 * Set the listener to be applied if info available.
	 *
	 * @param listener The listener to set
	 */
	void setOnInfoListener(OnInfoListener listener);
	
	/**
	 * Called to update status in buffering a media stream received through
	 * progressive HTTP download. The received buffering percentage indicates
	 * how much of the content has been buffered or played. For example a
	 * buffering update of 80 percent when half the content has already been
	 * played indicates that the next 30 percent of the content to play has
	 * been buffered. The method is called back when the buffering level of the
	 * player changes.
	 */
	interface OnBufferingUpdateListener
	{
		/**
		 * @param percent The percentage (0-100) of the content that has been
		 *        buffered or played thus far
		 */
		void onBufferingUpdate(PlayerInterface mp, int percent);
	}
	
	/**
	 * Register a callback to be invoked when the status of a network stream's
	 * buffer has changed.
	 */
	void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
	
	/**
	 * Called when the end of a media source has been reached during playback.
	 */

	interface OnCompletionListener
	{
		/**
		 * @param mp the MediaPlayer that reached the end of the file
		 */
		void onCompletion(PlayerInterface mp);
	}
	
	/**
	 * Register a callback to be invoked when the end of a media source has been
	 * reached during playback.
	 * 
	 * @param listener the callback that will be run
	 */
	void setOnCompletionListener(OnCompletionListener listener);
	
	/**
	 * Called to indicate the video size
	 * 
	 * @param width the width of the video
	 * @param height the height of the video
	 * @param sarNum the numerator of the sample aspect ratio of the video
	 * @param sarDen the denominator of the sample aspect ratio of the video
	 */
	interface OnVideoSizeChangedListener
	{
		/**
		 * The display aspect ratio is (width * sarNum) / (height * sarDen). For example, 720x576
		 * with a 16:15 sample ratio displays as 768x576, which is 4:3. Square pixels arrive as
		 * 1:1.
		 */
		void onVideoSizeChanged(PlayerInterface mp, int width, int height, int sarNum, int sarDen);
	}
	
	// Registers the receiver for TextMediaData callbacks declared in OnTextMediaDataListener.
	void setOnTextMediaDataListener(OnTextMediaDataListener listener);
	
	/**
	 * Register a callback to be invoked when the video size is known or has
	 * changed.
	 * 
	 * @param listener the callback that will be run
	 */
	 void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	/**
	 * Interface definition of a callback to be invoked indicating the completion 
	 * of a seek operation.
	 */

	interface OnSeekCompleteListener
	{
		/**
		 * Called to indicate the completion of a seek operation.
		 *
		 * @param mp the MediaPlayer that issued the seek operation
		 */
		void onSeekComplete(PlayerInterface mp);
	}

	/**
	 * Register a callback to be invoked when a seek operation has been
	 * completed.
	 * 
	 * @param listener The callback that will be run
	 */

	void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	// Unlike the platform MediaPlayer listener, onPrepared takes an extra boolean, so platform
	// listener implementations cannot be used here.
	interface OnPreparedListener
	{
		void onPrepared(PlayerInterface mp, boolean isStartIntervalWithinReverseStreamingWindow);
	}
	
	// According to prepareAsync(), completion is reported through this listener only if one is
	// registered, so set it before calling prepareAsync().
	void setOnPreparedListener(OnPreparedListener listener);

	/**
	 * Takes a data source set of string key-values pairs as subset of PlayerSettingKey
	 * and sets it into the internal player engine.
	 * 
	 * @param settings settings set as string key-values pairs 
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 */
	void setDataSource(Bundle settings) throws IllegalArgumentException, IllegalStateException;

	/**
	 * Sets the data source (file-path or http URL) to use.
	 * 
	 * @param path the path of the file, or the http URL
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 */
	void setDataSource(String path) throws IllegalArgumentException, IllegalStateException;

	
	/**
	 * Sets the data source to use.
	 * @param uri address be fetched from
	 */
	void setDataSource(Uri uri) throws IllegalArgumentException, IllegalStateException;
	
	/**
	 * Sets the SurfaceView to be used for displaying video while playing
	 * media content. Either a SurfaceView or a SurfaceHolder needs be set.
	 * 
	 * @param surfaceView the SurfaceView to use
	 */
	void setDisplay(SurfaceView surfaceView);

	/**
	 * Sets the SurfaceHolder to be used for displaying video while playing
	 * media content. Either a SurfaceHolder or a SurfaceView needs be set.
	 * 
	 * @param surfaceHolder the SurfaceHolder to use
	 */
	void setDisplay(SurfaceHolder surfaceHolder);

	/**
	 * Switches to the given audio or text track.
	 * 
	 * @param trackNumber the track to switch to.
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 */
	void switchToTrack(int trackNumber) throws IllegalArgumentException, IllegalStateException ;
	
	/**
	 * Gets information about available Audio and text Tracks.
	 * 
	 * @return information about available Audio and text Tracks.
	 */
	TrackInfo[] getTrackInformation();
	
	/**
	 * Requests playing status.
	 * 
	 * @return true if playing
	 */
	boolean isPlaying();
	
	/**
	 * Prepares the player for playback, asynchronously. After setting the
	 * datasource the player goes to the 'Initialized' state. The player needs to
	 * be prepared prior playing. The preparation is done asynchronously. When
	 * the preparation completes, the player calls the OnPreparedListener if it
	 * is registered. The player then goes to the 'Prepared' state from which it
	 * is valid to call start().
	 * 
	 * @throws IllegalStateException
	 */
	void prepareAsync() throws IllegalStateException;
	
	/**
	 * Starts or resumes playback. If playback had previously been paused,
	 * playback will continue from where it was paused. If playback had been
	 * stopped, or never started before, playback will start at the beginning.
	 * 
	 * @throws IllegalStateException
	 */
	void start() throws IllegalStateException;
	
	/**
	 * Pauses playback. Call start() to resume. The player's state changes to
	 * 'Paused' once playback has been paused successfully. 
	 * 
	 * NOTE: a transition to pause state may arrive later.
	 * 
	 * @throws IllegalStateException if the player is Stopped, Initialized or Paused
	 */
	void pause() throws IllegalStateException;
	
	/**
	 * Gets the duration of the file.
	 * 
	 * @return total duration in milliseconds
	 */
	int getDuration();
	
	/**
	 * Gets the current playback position.
	 * 
	 * @return current playback position in milliseconds
	 */
	int getCurrentPosition();
	
    /**
     * Sets the playback to seek to the specified time.
     * 
     * @param msec specifies the time to seek to expressed in milliseconds
     */
	void seekto(int msec) throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException;
	
	/**
	 * Resets the MediaPlayer to its uninitialized state. After calling this
	 * method, you will have to initialize it again by setting the
	 * data source and calling prepare().
	 */
	void reset();

	/**
	 * Sets the media rate requested by the user.
	 */
	void setRate(int rate);

	
	/**
	 * Gets the width value of the video.
	 * 
	 * @return the width value of the video
	 */
	public int getVideoWidth();
	
	/**
	 * Gets the height value of the video.
	 * 
	 * @return the height value of the video
	 */
	public int getVideoHeight();

	/**
	 * Sets the looping state of media player
	 * 
	 * @param bLoop true to loop playback
	 */
	void setLooping(boolean bLoop);
	
	
	/**
	 * Gets the looping state of media player
	 * 
	 * @return looping state true of media player
	 */
	boolean isLooping();
	
	/**
	 * Retrieves the sample aspect ratio width of the video. 
	 * 
	 * @return sample aspect ratio width of the video. 
	 */
	public int getVideoSarWidth();

	/**
	 * Retrieves the sample aspect ratio height of the video. 
	 * 
	 * @return sample aspect ratio height of the video.
	 */
	public int getVideoSarHeight();
	
	/**
    * Returns the audio session id, so AudioEffect can use it.
    * @return audio_session_id value of audio session or -1
    */
	public int getAudioSessionId();
	
}//End of PlayerInterface
