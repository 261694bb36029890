/*
 * Plays audio and video on Android through MediaPlayer, as a local renderer that advertises its
 * supported protocol strings and reports progress through an inherited mutable state. Setting an
 * item creates a fresh MediaPlayer and prepares it asynchronously. play, pause, stop and seek
 * record a desired status and position, which the prepared, seek-complete, completion and error
 * callbacks act on once the player is ready. After start, a background PlayMonitor polls the
 * player and reports PLAYING only once the position advances, or reports an error on timeout. The
 * current player lives in an atomic reference and is mostly touched while holding the renderer's
 * monitor; release and seek-complete handling compare a player against the current one, so a
 * replaced player cannot tear down or restart its successor.
 */
package com.pv.twonky.localrenderer.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.FileUtils;
import com.pv.util.Log;
import com.pv.util.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Audio and video renderer on the Android platform, based on MediaPlayer.
 */
 
class AndroidRenderer extends LocalRendererVolumeEx
  implements SurfaceHolder.Callback {
  private static final String TAG = AndroidRenderer.class.getSimpleName();
  
  // the media player is shared between the listener callbacks, the monitor thread and callers,
  // so it is kept in an atomic reference
  private final AtomicReference<MediaPlayer> mPlayerAtomicReference = new AtomicReference<>(null);

  /**
   * Pending seek target in milliseconds, where 0 means none. It is applied by onPrepared or play()
   * through seekTo and cleared when playback starts. While paused it is also what
   * getPositionMillis reports.
   */
  private int mDesiredPosition;
  /**
   * Set by onPrepared and cleared whenever a new item is loaded or the player is released. It is
   * volatile because several readers check it without holding the lock.
   */
  private volatile boolean mPrepared;
  /**
   * What callers asked for, as distinct from the status reported in mutableState(). Callbacks
   * consult it to decide whether to start playback: for example, onPrepared starts playback only
   * when it is PLAYING.
   */
  private RendererStatus mDesiredStatus = RendererStatus.STOPPED;

  private final boolean mSupportDelayedSeeking;
  /**
   * The most recently started play monitor. killStartMonitor cancels it and nulls this field, but
   * only while the thread is still alive.
   */
  private PlayMonitor mStartingMonitorThread = null;
 
  /**
   * Last known video dimensions, updated by onPrepared, onVideoSizeChanged and setVideoSize. They
   * stay 0 until the player reports a size, and stay 0 for audio.
   */
  private int mVideoWidth = 0,
              mVideoHeight = 0;
  /**
   * Holder the player draws into; it may be null, in which case playback runs with no display
   * attached.
   */
  private SurfaceHolder mSurface = null;
  
  /**
   * The audio and video flags each add a resource and a set of accepted protocol strings. A
   * non-null holder is registered for surface callbacks before the initial NO_MEDIA_PRESENT status
   * is published.
   */
  public AndroidRenderer(boolean audio, boolean video, Context ctx, SurfaceHolder holder, String friendlyName) {
    super(ctx, friendlyName);
    
    mSupportDelayedSeeking = false;
    
    mSurface = holder;
    // Each entry uses the UPnP protocolInfo form "protocol:network:mime-type:additional-info",
    // with wildcards for the network and additional-info fields.
    if( audio ){      
      resources().add( LocalRenderer.Resource.AUDIO );      
      protocols().add( "http-get:*:audio/x-aac:*" );
      protocols().add( "http-get:*:audio/aac:*" );
      protocols().add( "http-get:*:audio/mp3:*" );
      protocols().add( "http-get:*:audio/mp4:*" );
      protocols().add( "http-get:*:audio/mpeg:*" );
      protocols().add( "http-get:*:audio/x-aiff:*" );
      protocols().add( "http-get:*:audio/x-flac:*" );
      protocols().add( "http-get:*:audio/x-mpegurl:*" );
      protocols().add( "http-get:*:audio/x-ms-wma:*" );
      protocols().add( "http-get:*:audio/x-quicktime:*" );
      protocols().add( "http-get:*:audio/x-wav:*" );
      protocols().add( "http-get:*:audio/wav:*" );
      protocols().add( "http-get:*:x-music/x-midi:*" );
      protocols().add( "http-get:*:audio/midi:*" );
      protocols().add( "http-get:*:audio/x-midi:*" );
      protocols().add( "http-get:*:audio/x-m4a:*" );
      protocols().add( "http-get:*:audio/3gpp:*" );
      protocols().add( "http-get:*:audio/ogg:*" );
      protocols().add( "http-get:*:applications/x-ogg:*" );
      protocols().add( "http-get:*:application/ogg:*" );
    }
    if( video ){
      resources().add( LocalRenderer.Resource.SCREEN );
      protocols().add( "http-get:*:video/avi:*" );
      protocols().add( "http-get:*:video/dvd:*" );
      protocols().add( "http-get:*:video/mpeg:*" );
      protocols().add( "http-get:*:video/mpeg2:*" );
      protocols().add( "http-get:*:video/mpeg3:*" );
      protocols().add( "http-get:*:video/mpeg4:*" );
      protocols().add( "http-get:*:video/mp4:*" );
      protocols().add( "http-get:*:video/3gpp:*" );
      protocols().add( "http-get:*:video/x-ms-asf:*" );
      protocols().add( "http-get:*:video/x-msvideo/:*" );
      protocols().add( "http-get:*:video/x-ms-wmv:*" );
      protocols().add( "http-get:*:video/x-ms-wvx:*" );
      protocols().add( "http-get:*:video/x-motion-jpeg:*" );
      protocols().add( "http-get:*:video/quicktime:*" );
      protocols().add( "http-get:*:video/x-matroska:*" );
      protocols().add( "http-get:*:video/x-m4v:*" );
    }
    if( holder != null ){
      holder.addCallback( this );
      // Older platforms need a push-buffer surface for MediaPlayer video; from Honeycomb on, the
      // platform sets the type itself, so the call is skipped.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
        holder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
      }
    }
    
    // this causes update of all items, need to be careful what happens before this
    notifyChanged( RendererStatus.NO_MEDIA_PRESENT, false );
  }
  
  /**
   * Every player created here reports to this renderer's listeners. Because of that, callbacks can
   * arrive from a player that has since been replaced, which is why some handlers compare the
   * player with the current reference.
   */
  private MediaPlayer createNewMP(){
    final MediaPlayer mp = new MediaPlayer();
    mp.setOnPreparedListener( mPreparedListener );
    mp.setOnVideoSizeChangedListener( mSizeChangedListener );
    mp.setOnCompletionListener( mCompletionListener );
    mp.setOnErrorListener( mErrorListener );
    mp.setOnBufferingUpdateListener( mBufferingUpdateListener );
    mp.setOnInfoListener( mOnInfoListener );
    mp.setOnSeekCompleteListener( mOnSeekCompleteListener );
    return mp;
  }

  /**
   * Returns 0 until the player has reported a size.
   */
  public int getVideoHeight(){
    return mVideoHeight;
  }
  
  public int getVideoWidth(){
    return mVideoWidth;
  }
  
  /**
   * A null view, or one without a holder, leaves mSurface null, and that null is also passed to
   * setDisplay, detaching any current player from its display. A valid holder is registered for
   * callbacks and attached immediately if a player exists.
   */
  public void setSurface( SurfaceView surface ){
    mSurface = null;
    SurfaceHolder holder = null;
    if( surface != null ){
      holder = surface.getHolder();
    }
    if( holder != null ){
      holder.addCallback( this );
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
        holder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
      }
      mSurface = holder;
    }
    
    // The lock keeps the player from being swapped or released between the get and the setDisplay
    // call.
    synchronized( this ){
      final MediaPlayer player = mPlayerAtomicReference.get();
      if( player != null ){
        player.setDisplay( mSurface );
      }
    }    
  }  
  
  /**
   * Attaches a newly created surface to the current player. With no player, the holder is not
   * remembered here; startPlayback attaches mSurface later instead.
   */
  @Override
  public synchronized void surfaceCreated( SurfaceHolder holder ){
    Log.d( TAG, "Surface created, data: " + ( holder == null ? "null" : holder.toString() ) );
    MediaPlayer player = mPlayerAtomicReference.get();
    if( player != null && holder != null ){
      player.setDisplay( holder );
      mSurface = holder;
    }
  }

  @Override
  public void surfaceChanged( SurfaceHolder holder, int format, int width, int height ){
    Log.d( TAG, "surface changed" );
  }

  /**
   * Detaches the player from the display before the surface goes away. mSurface is cleared only if
   * the destroyed holder is the one this renderer was using, so destroying an unrelated holder
   * keeps the current surface.
   */
  @Override
  public void surfaceDestroyed( SurfaceHolder holder ){
    Log.w( TAG, "surface destroyed" );
    synchronized( this ){
      final MediaPlayer player = mPlayerAtomicReference.get();
      if( player != null ){
        // setDisplay can throw IllegalStateException when the player is in a state that rejects
        // it; here the exception is only logged.
        try {
          player.setDisplay( null );
        } catch( IllegalStateException e ){
          Log.d(TAG, "Media Player returned exception but we should be able to ignore it.", e);
        }
      }
            
      if( holder.equals(mSurface) ){
        mSurface = null;
      }
    }
  }  
  
  /**
   * Runs once prepareAsync finishes. It records the size and duration, resets buffering to 0 and
   * marks the player prepared. It then either seeks to a pending position (playback then starts in
   * onSeekComplete) or starts playback when the desired status is PLAYING.
   */
  private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener(){
    @Override
    public void onPrepared(MediaPlayer mp ){
      synchronized( AndroidRenderer.this ){
      Log.d(TAG, "onPrepared()" );
      mVideoWidth = mp.getVideoWidth();
      mVideoHeight = mp.getVideoHeight();
      mutableState().setSize( mVideoWidth, mVideoHeight );
      mutableState().setBufferPercent( 0 );
      mutableState().setDuration( mp.getDuration() );
      mPrepared = true;      
      setVideoSize();
      
      final int desiredPosition = mDesiredPosition;
      // With a pending position, for example 30000 from playFromTimePosition(30000), playback is
      // not started here. onSeekComplete starts it if the status is still TRANSITIONING and the
      // desired status is PLAYING.
      if( desiredPosition > 0 ){
        try {
          Log.v( TAG, "need to do additional seeking" );          
          mp.seekTo( desiredPosition ); // see onSeekComplete for what happens next
        } catch( Exception e ){
          Log.d( TAG, "error seeking", e );
        }            
      } else {
        // at this point the media player is prepared, we can now start
        if( mDesiredStatus == RendererStatus.PLAYING ){
          startPlayback( mp );
        } else {
          // the desired status was changed before prepare completed,
          // so need to tell state updaters about the current status
          Log.v( TAG, "Renderer desired status was not PLAYING, so not starting playback yet. Renderer status was " + mDesiredStatus );
          // Pause or stop may have been requested while preparing; publishing the desired status
          // makes the reported status match it instead of staying TRANSITIONING.
          notifyChanged( mDesiredStatus, false );
        }
      }
      }
    }
  };
  
  /**
   * Unlike the other callbacks, this one is not synchronized. It stores the new size, schedules
   * the surface resize on the UI thread and fires a state change.
   */
  private final MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener(){
    @Override
    public void onVideoSizeChanged( MediaPlayer mp, int width, int height ){
      Log.v( TAG, "onVideoSizeChanged: " + width + "x" + height);
      mVideoWidth = width;
      mVideoHeight = height;      
      mutableState().setSize( mVideoWidth, mVideoHeight );
      setVideoSize();
      stateChanged();
    }
  };

  /**
   * At the end of media, a queued next item is loaded and the queue cleared. mDesiredStatus is
   * left unchanged, so if it was PLAYING, onPrepared for the new item starts it automatically.
   * Without a next item the player is released and STOPPED is reported without an error.
   */
  private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener(){
    @Override
    public void onCompletion( MediaPlayer mp ){
      synchronized( AndroidRenderer.this ){
      Log.d(TAG, "onCompletion()" );
      final MediaResource nextItem = mutableState().getNextItem();
      if( nextItem != null ){
        // continue with the next item
        setCurrentMediaItem( nextItem );
        setNextMediaItem( null );
      } else {
        
        // normal termination
        releaseMediaPlayer( mp, false/*no error*/ );
      }
      }
    }
  };
  
  /**
   * Returning true marks the error as handled, so MediaPlayer does not also call the completion
   * listener. The player is released with the error flag set.
   */
  private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener(){
    @Override
    public synchronized boolean onError( MediaPlayer mp, int what, int extra ){
      Log.v( TAG, "onError() what=" + what + ", extra=" + extra );
      onMediaPlayerError( mp );
      return true;
    }
  };
  
  /**
   * percent is what the player reports; it is stored as-is and published immediately.
   */
  private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener(){
    @Override
    public void onBufferingUpdate( MediaPlayer mp, int percent ){
      mutableState().setBufferPercent( percent );
      stateChanged();
    }
  };
  
  /**
   * Only resumes playback for the current player when a play request is still pending: status
   * TRANSITIONING with desired status PLAYING. A seek made during ongoing or paused playback
   * therefore does not call start again.
   */
  private final MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener(){ 
    @Override
    public void onSeekComplete(MediaPlayer mp ){
      Log.v( TAG, "onSeekComplete()");
      // have finished seeking, decide if should continue
      synchronized( AndroidRenderer.this ){
        final MediaPlayer newState = mPlayerAtomicReference.get();
        if( mp == newState && mutableState().getStatus() == RendererStatus.TRANSITIONING && mDesiredStatus == RendererStatus.PLAYING ){
          startPlayback( newState );
        } 
      }
    }    
  };
  
  /**
   * Info events are only logged; returning true tells the player the event was handled.
   */
  private final MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener(){
    @Override
    public boolean onInfo( MediaPlayer mp, int what, int extra ){
      Log.v(TAG, "onInfo: " + what + ", " + extra);
      return true;
    }
  };
  
  /**
   * Cancels any start monitor before releasing, so the monitor cannot report PLAYING or a second
   * error for the player being torn down.
   */
  private void onMediaPlayerError( MediaPlayer mp ){
    synchronized( this ){
      killStartMonitor();
      releaseMediaPlayer( mp, true/*error*/ );
    }
  }

  /**
   * Acts only when mp is the current player; a stale player is left alone so it cannot reset the
   * state of its replacement. When it acts, it resets desired status and position, releases the
   * player, clears the reference and the prepared flag, and then reports STOPPED, flagged as an
   * error when forcedStateOnError is true.
   */
  private void releaseMediaPlayer( MediaPlayer mp, boolean forcedStateOnError ){
    final MediaPlayer oldPlayer = mPlayerAtomicReference.get();
    if( mp == oldPlayer ){
      final RendererStatus status = mDesiredStatus = RendererStatus.STOPPED;
      mDesiredPosition = 0;
      if( mp != null ){
        Log.d( TAG, "releaseMediaPlayer() release" );
        mp.release();
      }
      // set the state before reporting the media player is gone
      if( !mPlayerAtomicReference.compareAndSet( oldPlayer, null ) ){
        Log.w( TAG, "releaseMediaPlayer() already replaced mediaplayer " + oldPlayer );
      }
      // Cleared before notifying so that the available actions computed in notifyChanged see the
      // player as unprepared.
      mPrepared = false;
      notifyChanged( status, forcedStateOnError );
    }
  }
  
  /**
   * Attaches the surface, clears the pending position, starts the monitor and then calls start. An
   * IllegalStateException from start releases the player with an error and yields INTERNAL_ERROR;
   * otherwise SUCCESS is returned, although PLAYING is only reported later by the monitor.
   */
  private MediaControlResult startPlayback( MediaPlayer mp ){
    Log.v( TAG, "startPlayback()" );
    try {
      // note the video can be sized many times as media is playing, so don't do it here
      synchronized( this ){
        try {
          if( mSurface != null ){
            mp.setDisplay( mSurface );
          }
        }catch( Exception e ){
          // escaping whatever happens here, this is a media player, can't depend on anything
          Log.w( TAG, e.toString() );
        }
      }
      mDesiredPosition = 0; // playing from the beginning allows song to replay
      Log.d( TAG, "startPlayback() start" );
      // The monitor is bound to the current player and its timer starts here, just before start is
      // called.
      startPlayStartMonitor();
      mp.start();
      Log.d( TAG, "startPlayback() started()" );
      return MediaControlResult.SUCCESS;
    } catch( IllegalStateException e ){
      Log.e( TAG, "Illegal MP state", e );
      onMediaPlayerError( mp );
    }
    return MediaControlResult.INTERNAL_ERROR;
  }
  
  /**
   * Releasing without the error flag leaves the reported status as STOPPED with no error.
   */
  @Override
  public synchronized void onDestroyed(){
    // close anything open
    MediaPlayer mp = mPlayerAtomicReference.get();
    if( mp != null ){
      releaseMediaPlayer( mp, false/*no error*/ );
    }
  }



  /**
   * Stores the item first so later checks, such as processDownloadable's, can tell whether it is
   * still current. Items with the "kar" extension are downloaded in the background and SUCCESS is
   * returned at once; others are loaded from their URL, and a null item unloads the player.
   */
  @Override
  public synchronized MediaControlResult setCurrentMediaItem( MediaResource item ){
    Log.d( TAG, "setCurrentMediaItem(" + item + ")" );
    mutableState().setCurrentItem( item );
    if( item != null ){
      final String extension = item.getMediaObjectMetadata().get( MediaItemMetadata.EXTENSION );
      if( ( extension != null ) && extension.equals( "kar" ) ){
        processDownloadable( item, extension );
        return MediaControlResult.SUCCESS;
      }
    }
    return processCurrentMediaItem( item, item != null ? item.getUrl() : null );
  }

  /**
   * Seeks only on a prepared player and returns FAILED before preparation. Any exception is routed
   * to the error listener, which releases the player. The long is cast to int, so only values up
   * to Integer.MAX_VALUE milliseconds keep their meaning.
   */
  @Override
  public MediaControlResult seekMillis( long timeMillis ){
    Log.v( TAG, "seekMillis() " + timeMillis );
    
    synchronized( this ){
      try {
        // can't do much until prepared
        if( !mPrepared ){
          return MediaControlResult.FAILED;
        }
        synchronized( this ){
          final MediaPlayer mp = mPlayerAtomicReference.get();
          if( mp != null ){
            Log.d( TAG, "seekMillis() seekTo " + timeMillis );
            mp.seekTo( (int)timeMillis ); // will be honored once media player is "prepared" (see media player state machine)
          } else {
            // Prepared but with no player, the target is only remembered, to be applied by play()
            // or onPrepared.
            mDesiredPosition = (int)timeMillis;
          }
        }
      } catch( Exception e ){
        Log.e( TAG, "error seeking", e );
        final MediaPlayer mp = mPlayerAtomicReference.get(); 
        mErrorListener.onError( mp, 0, 0 );
        return MediaControlResult.FAILED;
      }      
    }
    return MediaControlResult.SUCCESS;
  }

  /**
   * While paused with a pending target, the target itself is returned rather than the player's
   * position. Otherwise it returns 0 when the player is unprepared, missing, or throws
   * IllegalStateException, and the player's current position in every other case.
   */
  @Override
  public long getPositionMillis(){
    // return cached seek target while paused, else renderer stops when playing from a requested point
    if( mutableState().getStatus() == RendererStatus.PAUSED_PLAYBACK ){
      final int desiredPosition = mDesiredPosition;
      if( desiredPosition > 0 ){
        return desiredPosition;
      }
    }    
    if( !mPrepared ){
      return 0;
    }
    synchronized( this ){
      final MediaPlayer mp = mPlayerAtomicReference.get(); 
      if( mp == null ){
        return 0;
      }
      int pos = 0;
      try {
        pos = mp.getCurrentPosition();
      } catch( IllegalStateException e ){
        Log.w( TAG, "getPositionMillis() Illegal media player state", e );    
      }
      return pos;
    }
  }

  /**
   * Passes the current prepared flag to the state object, so available actions follow whether the
   * player can accept commands. The second argument is always false here.
   */
  private void updateAvailableActions(){
    final boolean prepared = mPrepared; 
    mutableState().updateAvailableActions( prepared, false );
  }
  
  /**
   * Always returns SUCCESS; the stored item is picked up by onCompletion when the current media
   * ends.
   */
  @Override
  public MediaControlResult setNextMediaItem( MediaResource item ){
    // Any different next item (or none) fires stateChanged; setting the same item again does not.
    final boolean changing = item != mutableState().getNextItem();
    mutableState().setNextItem( item );
    if( changing ){
      stateChanged();
    }
    return MediaControlResult.SUCCESS;
  }

  /**
   * Returns INVALID_PARAM without a current item. A missing player is rebuilt by reloading the
   * current item, and a failed reload is returned as-is. On success it records PLAYING as desired
   * and reports TRANSITIONING. An unprepared player is left for onPrepared to start.
   */
  @Override
  public MediaControlResult play(){        
    synchronized( this ){
      MediaControlResult result = MediaControlResult.SUCCESS;
      final MediaResource item = mutableState().getCurrentItem();          
      if( item == null ){
        Log.e( TAG, "no current item" );
        result = MediaControlResult.INVALID_PARAM;
      } else { 
        MediaPlayer mp = mPlayerAtomicReference.get();
        if( mp == null ){
          Log.e( TAG, "MediaPlayer is null" );
          result = setCurrentMediaItem( mutableState().getCurrentItem() );          
        }
        if( result == MediaControlResult.SUCCESS ){
          // playing supersedes paused state, it is always accepted without check
          // the current state during state changes, that is just too unreliable
          // don't add a check here without a VERY GOOD reason

          mDesiredStatus = RendererStatus.PLAYING;
          // confirmation of PLAYING is determined independently by the play monitor
          notifyChanged( RendererStatus.TRANSITIONING, false );
          
          // if prepare operation is running, this will be handled in the onPrepared handler
          
          if( mPrepared ){
            // With a pending position, this seeks and clears the target, and onSeekComplete starts
            // playback because the status is TRANSITIONING. Without one, it starts right away and
            // returns startPlayback's result.
            mp = mPlayerAtomicReference.get();
            if( mp != null ){
              final int desiredPosition = mDesiredPosition;
              if( desiredPosition > 0 ){
                mp.seekTo( desiredPosition ); // playback is started in onSeekComplete
                mDesiredPosition = 0;
              } else {
                result = startPlayback( mp );
              }
            }          
          }
        }
      }
      return result;
    }
  }
  
  /**
   * The target is set before play() so that onPrepared or play() seeks there first. For example,
   * 90000 resumes at 1:30. The int cast keeps only the low 32 bits of larger values.
   */
  @Override
  public MediaControlResult playFromTimePosition( long positionMillis ){
    mDesiredPosition = (int)positionMillis;
    return play();
  }

  /**
   * Turns an IllegalStateException from the player's isPlaying or pause into FAILED instead of
   * letting it escape to the caller.
   */
  @Override
  public MediaControlResult setPaused( boolean paused ){
    try {
      return doSetPaused( paused );
    } catch( IllegalStateException e ){
      Log.w( TAG, "Illegal media player state", e );    
      return MediaControlResult.FAILED;
    }
  }
  
  /**
   * Unpausing simply delegates to play(). Pausing needs a current item, a player and no error
   * state. It pauses the player only if it is actually playing, then reports PAUSED_PLAYBACK even
   * when the player was still preparing.
   */
  private MediaControlResult doSetPaused( boolean paused ){
    if( !paused ){
      return play();
    }
    else {
      final MediaResource item = mutableState().getCurrentItem();          
      if( item == null ){
        Log.e( TAG, "no current item" );
        return MediaControlResult.INVALID_PARAM;
      } else {
        synchronized( this ){
          final MediaPlayer mp1 = mPlayerAtomicReference.get();         
          if( mp1 == null ){
            Log.e( TAG, "MediaPlayer is null" );
            return MediaControlResult.FAILED;
          }
        }
        // mutableState() is read here without the lock, so the error state can change between this
        // check and the pause below.
        if( mutableState().hasError() ){
          Log.e( TAG, "cannot pause while in error state" );
          return MediaControlResult.FAILED;
        } 
        else {              
          synchronized( this ){
            final MediaPlayer mp = mPlayerAtomicReference.get();
            if( mp != null ){
              if( mp.isPlaying() ){
                Log.d( TAG, "doSetPaused() pause" );
                mp.pause();
              }
            }
          }
          // Downgrading the desired status is what keeps a pending prepare or seek from starting
          // playback after a pause. Other desired values, such as STOPPED, are left unchanged.
          if( mDesiredStatus == RendererStatus.PLAYING ){
            mDesiredStatus = RendererStatus.PAUSED_PLAYBACK;
          }
          notifyChanged( RendererStatus.PAUSED_PLAYBACK, false );
          return MediaControlResult.SUCCESS;
        }        
      } 
    }
  }

  /**
   * Needs a current item and a player, otherwise it returns TRANSITION_NOT_AVAILABLE.
   */
  @Override
  public MediaControlResult stop(){
    final MediaResource item = mutableState().getCurrentItem();
    if( item == null ){
      Log.e( TAG, "stop() no current item" );
      return MediaControlResult.TRANSITION_NOT_AVAILABLE;
    }
    synchronized( this ){
      MediaPlayer mp = mPlayerAtomicReference.get();
      if( mp == null ){
        Log.e( TAG, "stop() MediaPlayer is null" );
        return MediaControlResult.TRANSITION_NOT_AVAILABLE;
      }
    }
    
    synchronized( this ){
      MediaPlayer mp = mPlayerAtomicReference.get();
      if( mp != null ){
        // Only a player that is currently playing is stopped, released and cleared. A paused or
        // still-preparing player stays in the reference while status and desired status still
        // become STOPPED.
        if( mp.isPlaying() ){
          Log.d( TAG, "stop() stop" );
          mp.stop();
          mp.release();
          if( !mPlayerAtomicReference.compareAndSet( mp, null ) ){
            Log.w( TAG, "stop() already replaced mediaplayer " + mp );
          }
        }
      }  
    }
    // Setting mDesiredStatus to STOPPED also prevents a later onPrepared or onSeekComplete from
    // starting playback.
    notifyChanged( mDesiredStatus = RendererStatus.STOPPED, false );    
    return MediaControlResult.SUCCESS;
  }
  
  /**
   * On the UI thread, the surface is first sized to the full display. When the player reports a
   * non-zero video size, the surface is then shrunk to the largest even-sized box with the video's
   * aspect ratio. An IllegalStateException from the player is treated as a media player error.
   */
  private void setVideoSize(){
    final Runnable setVideoSizeRunnable = new Runnable(){
      @Override
      public void run(){
        final WindowManager wm = (WindowManager) mContext.getSystemService( Context.WINDOW_SERVICE );
        final DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics( outMetrics );
        final int width = outMetrics.widthPixels;        
        final int height = outMetrics.heightPixels;
        if( mSurface != null ){
          mSurface.setFixedSize( width, height );
        }
        synchronized( AndroidRenderer.this ){
        try {
            final MediaPlayer mp = mPlayerAtomicReference.get();
            if( mp != null ){
              mVideoWidth = mp.getVideoWidth();
              mVideoHeight = mp.getVideoHeight();

              if( mVideoWidth != 0 && mVideoHeight != 0 ){
                // fit the video into the display keeping its aspect ratio, using even dimensions
                int newWidth, newHeight;
                // For a 1080x1920 display and 1920x1080 video: 1920*1920 > 1080*1080, so width
                // leads. newWidth = (1081)&~1 = 1080, and newHeight = ((1080*1080)/1920 + 1)&~1 =
                // (607+1)&~1 = 608. An odd value rounds up, for example 1081 becomes 1082.
                if( mVideoWidth * height > width * mVideoHeight ){
                  newWidth = (width + 1) & ~1;
                  newHeight = (((mVideoHeight * newWidth) / mVideoWidth) + 1) & ~1;
                } else {
                  newHeight = (height + 1) & ~1;
                  newWidth = (((mVideoWidth * newHeight) / mVideoHeight) + 1) & ~1;
                }
                if( mSurface != null ){
                  mSurface.setFixedSize( newWidth, newHeight );
                }                
              }
            }
          } catch( IllegalStateException e ){
            Log.v( TAG, "illegal media player state", e );
            final MediaPlayer mp = mPlayerAtomicReference.get(); 
            onMediaPlayerError( mp );            
          }
        }
      }      
    };
    // Surface sizing must happen on the UI thread, while callers such as onPrepared run on player
    // callback threads.
    ThreadUtils.runOnUiThread( setVideoSizeRunnable );
  }
  
  /**
   * Runs once per startPlayback and is bound to the player that was current when it was created.
   * It polls every 500 ms. It reports PLAYING once the position moves past 0, or an error if the
   * time budget runs out first.
   */
  private class PlayMonitor extends Thread {
    /**
     * Budget for the player to claim it is playing. Once isPlaying() is true, the remaining budget
     * is capped by the shorter value below.
     */
    final public long MS_TO_WAIT_FOR_PLAY_TO_START = TimeUnit.SECONDS.toMillis( 60 ); // play() often takes a while and media player is not in playing state during this time
    final public long MS_TO_WAIT_AFTER_CLAIMS_TO_BE_PLAYING = TimeUnit.SECONDS.toMillis( 20 );
    long ms_to_wait = MS_TO_WAIT_FOR_PLAY_TO_START;
    long start = 0;
    /**
     * Volatile because cancel() is called from other threads while run() is looping.
     */
    volatile boolean isCancelled = false;
    StartState mStartState = StartState.NOT_STARTED;
    final MediaPlayer mMediaPlayer;
    private PlayMonitor( long millis, MediaPlayer mediaPlayer ) {
      start = millis;
      isCancelled = false;
      mMediaPlayer = mediaPlayer;
      mStartState = StartState.NOT_STARTED;
    }
    private void cancel(){
      Log.v( TAG, "startPlayStartMonitor cancelled" );
      isCancelled = true;
    }
    
    /**
     * Each poll runs under the renderer lock. The monitor quits silently when it is cancelled,
     * when its player was replaced or released, or when PLAYING is no longer desired. An interrupt
     * ends it without an error. A timeout or an IllegalStateException escaping the loop releases
     * the player with the error flag.
     */
    public void run() {
      try {
        long loopTimeMillis = 500;
        boolean timedOut = true;
        while( ( System.currentTimeMillis() - start ) < ms_to_wait ){
          Log.v(TAG, "PlayMonitor monitoring " + (System.currentTimeMillis()-start) + " vs " + ms_to_wait);
          synchronized( AndroidRenderer.this ){
            final MediaPlayer ref = mPlayerAtomicReference.get();
            if( ref != null 
                && !isCancelled
                && mMediaPlayer == ref 
                && mDesiredStatus == RendererStatus.PLAYING 
                ){
              switch( mStartState ){
                // There is no break, so after isPlaying() flips to true the same poll also checks
                // the position in the PLAYING case.
                case NOT_STARTED:{
                  // check for playing first, the position is checked afterwards
                  try {
                    if( mMediaPlayer.isPlaying() ){
                      mStartState = StartState.PLAYING;
                      final long now = System.currentTimeMillis();                      
                      // The remaining budget shrinks rather than resets. For example, playing
                      // after 5 s gives min(20000, 55000) = 20000, while playing after 50 s gives
                      // min(20000, 10000) = 10000. start then restarts the clock.
                      ms_to_wait = Math.min( MS_TO_WAIT_AFTER_CLAIMS_TO_BE_PLAYING, ms_to_wait-(now-start) );
                      start = now;
                      Log.v( TAG, "now media player thinks media is playing, shorter timeout " + ms_to_wait );
                    }
                  } catch( IllegalStateException e ){
                    Log.w( TAG, "startPlayStartMonitor IllegalStateException caught" );
                  }
                }
                case PLAYING:{
                  int pos = 0;
                  try {
                    pos = ref.getCurrentPosition();
                  } catch( IllegalStateException e ){
                    Log.w( TAG, "getPositionMillis() Illegal media player state", e );    
                  }
                  // A position of 0, including when getCurrentPosition threw, means start is not
                  // confirmed yet, and polling continues.
                  if( pos > 0 ){
                    mStartState = StartState.PLAYING_CONFIRMED;
                    Log.i( TAG, "Renderer is now playing" );
                    notifyChanged( RendererStatus.PLAYING, false );
                    return;
                  }
                }
              }
            } else {
              Log.w( TAG, "startPlayStartMonitor bailing out as playback no longer possible" );
              return;
            }
          }
          try {
            sleep( loopTimeMillis );
          } catch( InterruptedException ignore ){ 
            // Interruption is not counted as a timeout, so no error is reported.
            timedOut = false;
            break;
          }
        }
        if( timedOut ){
          Log.w( TAG, "Renderer prepare timed out" );
          onMediaPlayerError( mMediaPlayer );
        }
      } catch( IllegalStateException e ){
        Log.w( TAG, "Renderer threw illegal state exception", e );
        onMediaPlayerError( mMediaPlayer );        
      }
    }
  };
  
  /**
   * Progress of a PlayMonitor: NOT_STARTED until isPlaying() is true, PLAYING until the position
   * advances, and PLAYING_CONFIRMED once PLAYING has been reported.
   */
  private enum StartState {
    NOT_STARTED,
    PLAYING,
    PLAYING_CONFIRMED
  }
 
  /**
   * The monitor is created and stored under the lock but started outside it. Its first poll then
   * waits for the lock, so it cannot run while startPlayback's caller still holds the renderer
   * lock.
   */
  private void startPlayStartMonitor(){
    // watches that playback really starts, otherwise reports an error
    PlayMonitor running = null;
    synchronized( this ){
      mStartingMonitorThread = new PlayMonitor( System.currentTimeMillis(), mPlayerAtomicReference.get() );
      running = mStartingMonitorThread;
    }
    running.start();
  }
    
  /**
   * Always begins by marking the player unprepared and cancelling the monitor. A null filename
   * releases the player and forces STOPPED with errors cleared. Otherwise a new player replaces
   * the old one before the old is reset and released, and prepareAsync runs with its data source.
   * Any exception reports through the error listener and returns FAILED.
   */
  private synchronized MediaControlResult processCurrentMediaItem( MediaResource item, String filename ){
    Log.v( TAG, "processCurrentMediaItem with mDesiredStatus " + mDesiredStatus );      
    mPrepared = false;
    killStartMonitor();
    
    try {
      if( filename == null ){
        final MediaPlayer previousMP = mPlayerAtomicReference.getAndSet( null );
        if( previousMP != null ){
          previousMP.release();
        }
        mDesiredStatus = RendererStatus.STOPPED;
        mutableState().setStatus( RendererStatus.STOPPED ); // force this
        // clear media-specific error state.
        mutableState().setErrorWithStatus( false, RendererErrorStatus.OK );
      } else {
        // The new player is installed before the old one is released, so callbacks still arriving
        // from the old player fail the identity checks in release and seek-complete handling.
        MediaPlayer previousMP = mPlayerAtomicReference.getAndSet( createNewMP() );
        if( previousMP != null ){
          try {
            previousMP.reset();
            previousMP.release();
          }catch( Throwable t ){
            Log.v( TAG, "processCurrentMediaItem() problem releasing the previous player" );
          }
        }
        final MediaPlayer mp = mPlayerAtomicReference.get();
        mp.setDataSource( filename );
        Log.d( TAG, "calling MediaPlayer.prepareAsync()" );          
        mp.prepareAsync();
        // When the inherited isPlaying() reports true, the new item should keep playing: desired
        // becomes PLAYING and onPrepared will start it.
        if( isPlaying() ){
          mDesiredStatus = RendererStatus.PLAYING;
          notifyChanged( RendererStatus.TRANSITIONING, false );
        } 
        // else will be prepared at some point, based on timing
      }

      updateAvailableActions();
      stateChanged();
    } catch( Exception e ){
      Log.e( TAG, "error setting data source", e );
      // Passing the current player, which is the one just installed, makes releaseMediaPlayer
      // release it and report the error.
      mErrorListener.onError( mPlayerAtomicReference.get(), 0, 0 );
      return MediaControlResult.FAILED;
    }
    return MediaControlResult.SUCCESS;
  }

  /**
   * Cancellation only sets a flag. The thread sees it on its next poll, up to about 500 ms later,
   * and is not interrupted or joined.
   */
  private void killStartMonitor(){
    // kill the startPlayStartMonitor process
    if( mStartingMonitorThread != null ){
      if( mStartingMonitorThread.isAlive() ){
        mStartingMonitorThread.cancel();
        mStartingMonitorThread = null;
      }
    }
  }
  /**
   * The download runs on its own thread, so setCurrentMediaItem returns before any data arrives.
   * The file is copied in 4096-byte chunks and deleted after processCurrentMediaItem returns.
   */
  private void processDownloadable( final MediaResource item, final String mediaExtension ){  
    // the media is downloaded to a temporary .mid file and played from that file
    final Thread thread = new Thread(){
      public void run(){
        if( mediaExtension.equalsIgnoreCase( "kar" ) ){
          try {
            // The temp name comes from this renderer's hashCode() and the download thread's id,
            // so each download uses its own file path.
            final String tempFile = getTempFile( "-" + getId() + ".mid" );
            final InputStream inStream = new URL( item.getUrl()).openStream();
            try {
              final FileOutputStream outStream = new FileOutputStream( tempFile );
              try {
                final byte[] buffer = new byte[4096];
                int bytesRead;
                while( ( bytesRead = inStream.read( buffer ) ) >= 0 )
                  outStream.write( buffer, 0, bytesRead );
              } finally {
                outStream.close();
              }
            } finally {
              inStream.close();
            }
            synchronized( AndroidRenderer.this ){
              // The item may have been replaced during the download; only a still-current item is
              // loaded, so a late download cannot override a newer selection.
              if( mutableState().getCurrentItem() == item ){
                processCurrentMediaItem( item, tempFile );
              }
            }
            final File previousTempFile = new File( tempFile );
            if( !previousTempFile.delete() ){
              Log.w( TAG, "Was not able to delete file " + previousTempFile );
            }
          } catch( IOException e ){
            e.printStackTrace();
            // Download failures are reported as player errors only while the item is still
            // current; otherwise they are just printed.
            synchronized( AndroidRenderer.this ){
              if( mutableState().getCurrentItem() == item ){
                onMediaPlayerError( mPlayerAtomicReference.get() );
              }
            }
          }
        }
      }
    };
    thread.start();
  }
  
  /**
   * Builds a path in the "twonky" temp directory from hashCode() plus the suffix. For example,
   * hash 12345 and thread id 42 give "12345-42.mid".
   */
  private String getTempFile( String suffix ){
    final File tempDir = FileUtils.getTempDirectory( mContext, "twonky" );
    return tempDir + File.separator + hashCode() + suffix;
  }

  /**
   * Single place where status and error flag are published together. errorOccurred true maps to
   * ERROR_OCCURRED and false to OK. Available actions are recomputed before listeners are told, so
   * they see a consistent state.
   */
  private synchronized void notifyChanged( RendererStatus state, boolean errorOccurred ){
    final RendererErrorStatus errorState =  errorOccurred ? RendererErrorStatus.ERROR_OCCURRED : RendererErrorStatus.OK;
    
    mutableState().setStatus( state );
    mutableState().setErrorWithStatus( errorOccurred, errorState );
    updateAvailableActions();
    stateChanged();
  }
}
