// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): the player. It decodes nothing: prepare() goes to
// BUFFERING then READY, the position follows the clock while playing, the duration is unknown.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.text.TextRenderer;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> mListeners = new CopyOnWriteArrayList<EventListener>();
    private VideoListener mVideoListener;
    private TextRenderer.Output mTextOutput;
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private long mPositionMs;
    private long mStartedAt = -1;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    /**
     * Only stored and never called here, while ExoPlayer reports the video size and first rendered
     * frame to it.
     */
    public void setVideoListener(VideoListener listener) {
        mVideoListener = listener;
    }

    /**
     * Only stored; ExoPlayer passes subtitle cues to it, this stub passes none.
     */
    public void setTextOutput(TextRenderer.Output output) {
        mTextOutput = output;
    }

    /**
     * Ignores the surface, as the other video setters do; ExoPlayer renders video to it.
     */
    public void clearVideoSurface() {
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void setVideoTextureView(TextureView textureView) {
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    public void setVideoSurface(Surface surface) {
    }

    /**
     * Always null here; ExoPlayer returns the current video format once one is known.
     */
    public Format getVideoFormat() {
        return null;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        mPositionMs = 0;
        mStartedAt = -1;
        setState(STATE_BUFFERING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : mListeners) {
                    l.onTimelineChanged(new Timeline(1), null);
                }
                setState(STATE_READY);
            }
        });
    }

    private void setState(int state) {
        syncPosition();
        mState = state;
        if (mState == STATE_READY && mPlayWhenReady) {
            mStartedAt = SystemClock.elapsedRealtime();
        }
        for (EventListener l : mListeners) {
            l.onPlayerStateChanged(mPlayWhenReady, mState);
        }
    }

    private void syncPosition() {
        if (mStartedAt >= 0) {
            mPositionMs += SystemClock.elapsedRealtime() - mStartedAt;
            mStartedAt = -1;
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady != playWhenReady) {
            mPlayWhenReady = playWhenReady;
            setState(mState);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        mPositionMs = positionMs;
        if (mStartedAt >= 0) {
            mStartedAt = SystemClock.elapsedRealtime();
        }
        for (EventListener l : mListeners) {
            l.onPositionDiscontinuity();
        }
    }

    @Override
    public void stop() {
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        syncPosition();
        mListeners.clear();
        mState = STATE_IDLE;
    }

    @Override
    public long getCurrentPosition() {
        return mStartedAt >= 0 ? mPositionMs + SystemClock.elapsedRealtime() - mStartedAt : mPositionMs;
    }

    @Override
    public long getDuration() {
        return C.TIME_UNSET;
    }
}
