/*
 * Adapts the platform MediaPlayer to the player interface. Each call goes to the one MediaPlayer
 * owned by the instance, and each listener setter wraps the caller's listener so that callbacks
 * report this adapter rather than the MediaPlayer. A prepared flag is set in the prepared callback
 * and cleared by prepareAsync and reset, so duration and position read as 0 until preparation
 * completes. Tracks, rate and aspect ratio are fixed: one audio track with id 0, no text tracks,
 * no rate change and a 1:1 sample aspect.
 */
package com.pv.pvpcsplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Creates the players of the PCS renderer. The player runs on the platform's MediaPlayer; it
 * offers one audio track and no text tracks.
 */
public class PVPCSPlayer implements PlayerInterface
{
    private static final String TAG = "PVPCSPlayer";

    /**
     * Shared by all players. CreatePlayer replaces it only with a non-null activity, while
     * setPlayerActivity replaces it with any value, null included.
     */
    private static Activity sActivity;

    private final Context mContext;
    private final MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Becomes true only in the callback that setOnPreparedListener installs, so that method must
     * be called, with null if no listener is wanted, or the flag stays false.
     */
    private boolean mPrepared;

    public static PlayerInterface CreatePlayer(Context context, Activity activity)
    {
        if (activity != null)
        {
            sActivity = activity;
        }
        return new PVPCSPlayer(context);
    }

    /** The activity the player shows its video in. */
    public static void setPlayerActivity(Activity activity)
    {
        sActivity = activity;
    }

    private PVPCSPlayer(Context context)
    {
        mContext = context;
    }

    public void setOnErrorListener(final OnErrorListener listener)
    {
        // A null listener clears the platform listener. Every platform error is reported as
        // MEDIA_ERROR_PLAYBACK_ERROR with the platform's what code as the extra, and the
        // platform's own extra code is dropped. The returned boolean tells the platform whether
        // the error was handled.
        mPlayer.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                return listener.onError(PVPCSPlayer.this, MEDIA_ERROR_PLAYBACK_ERROR, what);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener listener)
    {
        // Every info event becomes MEDIA_INFO_UNKNOWN, with the platform's what code passed along.
        mPlayer.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra)
            {
                return listener.onInfo(PVPCSPlayer.this, MEDIA_INFO_UNKNOWN, what);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener)
    {
        mPlayer.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent)
            {
                listener.onBufferingUpdate(PVPCSPlayer.this, percent);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener)
    {
        mPlayer.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                listener.onCompletion(PVPCSPlayer.this);
            }
        });
    }

    public void setOnTextMediaDataListener(OnTextMediaDataListener listener)
    {
        // no text tracks
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener)
    {
        mPlayer.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
            {
                // The sample aspect is always passed as 1:1, matching getVideoSarWidth and
                // getVideoSarHeight.
                listener.onVideoSizeChanged(PVPCSPlayer.this, width, height, 1, 1);
            }
        });
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener)
    {
        mPlayer.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp)
            {
                listener.onSeekComplete(PVPCSPlayer.this);
            }
        });
    }

    public void setOnPreparedListener(final OnPreparedListener listener)
    {
        // Unlike the other setters, this installs a callback even for a null listener, because the
        // callback must set the prepared flag.
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mPrepared = true;
                if (listener != null)
                {
                    listener.onPrepared(PVPCSPlayer.this, false);
                }
            }
        });
    }

    public void setDataSource(Bundle settings) throws IllegalArgumentException, IllegalStateException
    {
        // A null bundle, or one without the URI string, fails with IllegalArgumentException before
        // the platform player is touched.
        String url = settings == null ? null : settings.getString(PlayerSettingKey.URI_String);
        if (url == null)
        {
            throw new IllegalArgumentException("no url in settings");
        }
        setDataSource(url);
    }

    public void setDataSource(String path) throws IllegalArgumentException, IllegalStateException
    {
        setDataSource(Uri.parse(path));
    }

    public void setDataSource(Uri uri) throws IllegalArgumentException, IllegalStateException
    {
        try
        {
            mPlayer.setDataSource(mContext, uri);
        }
        catch (IOException e)
        {
            // An IOException from the platform is rethrown as IllegalArgumentException, with the
            // IOException kept as the cause.
            throw new IllegalArgumentException("cannot open " + uri, e);
        }
    }

    public void setDisplay(SurfaceView surfaceView)
    {
        setDisplay(surfaceView == null ? null : surfaceView.getHolder());
    }

    public void setDisplay(SurfaceHolder surfaceHolder)
    {
        mPlayer.setDisplay(surfaceHolder);
    }

    public void switchToTrack(int trackNumber) throws IllegalArgumentException, IllegalStateException
    {
        // Only track 0, the single audio track that getTrackInformation lists, is accepted, and
        // choosing it does nothing.
        if (trackNumber != 0)
        {
            throw new IllegalArgumentException("no track " + trackNumber);
        }
    }

    public TrackInfo[] getTrackInformation()
    {
        TrackInfo audio = new TrackInfo();
        audio.mTrackType = TrackInfo.TRACK_AUDIO;
        audio.mTrackId = 0;
        audio.mSelected = true;
        return new TrackInfo[] { audio };
    }

    public boolean isPlaying()
    {
        return mPlayer.isPlaying();
    }

    public void prepareAsync() throws IllegalStateException
    {
        // Cleared first so that duration and position read 0 until the new preparation reports
        // back.
        mPrepared = false;
        mPlayer.prepareAsync();
    }

    public void start() throws IllegalStateException
    {
        mPlayer.start();
    }

    public void pause() throws IllegalStateException
    {
        mPlayer.pause();
    }

    public int getDuration()
    {
        // Returns 0 before preparation instead of asking the platform player.
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public int getCurrentPosition()
    {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public void seekto(int msec) throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException
    {
        mPlayer.seekTo(msec);
    }

    public void reset()
    {
        mPrepared = false;
        mPlayer.reset();
    }

    public void setRate(int rate)
    {
        // Every rate, normal speed included, throws.
        throw new UnsupportedOperationException("trick play is not supported");
    }

    public int getVideoWidth()
    {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight()
    {
        return mPlayer.getVideoHeight();
    }

    public void setLooping(boolean bLoop)
    {
        mPlayer.setLooping(bLoop);
    }

    public boolean isLooping()
    {
        return mPlayer.isLooping();
    }

    public int getVideoSarWidth()
    {
        return 1;
    }

    public int getVideoSarHeight()
    {
        return 1;
    }

    public int getAudioSessionId()
    {
        return mPlayer.getAudioSessionId();
    }
}
