/*
 * Tracks playback of one renderer bookmark through a RendererContext and reports session start,
 * update and end to a listener. start closes any earlier context, opens a new one and goes to the
 * bookmark. It then reports the start at once if the renderer is already playing, and otherwise
 * arms a shutdown timer. The status listener cancels the timer when playback runs, re-arms it on
 * stop, and ends the session when the renderer is lost or has no media. end acts only once,
 * guarded by mState. mShutdownTimer is shared by the callbacks and the timer's onTimeout and
 * onCancel, and is guarded by the session's monitor.
 */
package com.pv.twonky.mediacontrol.service;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererState;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.mediacontrol.RendererStatusAdapter;
import com.pv.twonky.mediacontrol.RendererStatusListener;
import com.pv.util.Log;
import com.pv.wifi.PVWifiManager;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class BeamingSession {

    /**
     * Seconds, passed to ShutdownTimer with TimeUnit.SECONDS.
     */
    public static final int DEFAULT_SESSION_TIMEOUT_TIME = 60;
    private static final String TAG = BeamingSession.class.getSimpleName();

    private int mSessionTimeoutTime = DEFAULT_SESSION_TIMEOUT_TIME; // Default
                                                                    // timeout
                                                                    // time in
                                                                    // seconds
    private Bookmark mBookmark = null;
    private RendererContext mContext = null;
    private BeamingSessionListener mListener = null;
    private Timer mTimer = null;

    enum SessionState {
        NOT_STARTED, STARTED, ENDED
    }

    private SessionState mState = SessionState.NOT_STARTED;

    public BeamingSession(Bookmark bookmark, BeamingSessionListener listener) {
        mBookmark = bookmark;
        setListener(listener);
    }

    /**
     * timeout is in seconds and replaces the 60-second default.
     */
    public BeamingSession(Bookmark bookmark, BeamingSessionListener listener,
            int timeout) {
        this(bookmark, listener);
        setSessionTimeoutTime(timeout);
    }

    public void setListener(BeamingSessionListener listener) {
        mListener = listener;
    }

    public Bookmark getBookmark() {
        return mBookmark;
    }

    public BeamingSessionListener getListener() {
        return mListener;
    }

    /**
     * The STARTED check keeps repeated onRendererPlaying events from reporting the start twice.
     * With no listener, the state is left unchanged.
     */
    protected void notifyStartSession() {
        if (mListener != null && mState != SessionState.STARTED) {
            mState = SessionState.STARTED;
            mListener.onBeamingSessionStarted(mBookmark);
        }
    }

    /**
     * Sets ENDED only when a listener exists; end has already set it before calling this.
     */
    protected void notifyEndSession() {
        if (mListener != null) {
            mState = SessionState.ENDED;
            Log.v(TAG, "calling listener");
            mListener.onBeamingSessionEnded(mBookmark);
        }
    }

    protected void notifyUpdateSession() {
        if (mListener != null) {
            Log.v(TAG, "updating listener");
            mListener.onBeamingSessionUpdated(mBookmark);
        } else {
            Log.v(TAG, "listener was null");
        }

    }

    protected void acquireWifiLock() {
        // keeps the wifi lock active, so we don't lose the wifi
        Log.i(TAG, "acquiring wifi lock");
        PVWifiManager.getInstance().acquireWifiLock();
    }

    protected void releaseWifiLock() {
        Log.i(TAG, "releasing wifi lock");
        PVWifiManager.getInstance().releaseWifiLock();
    }

    /**
     * Shuts down the beaming session (releases the wifi lock and stops tracking
     * playback).
     */
    public synchronized void end() {

        Log.i(TAG, "Beaming session ended");
        if (mState != SessionState.ENDED) {
            mState = SessionState.ENDED;
            releaseWifiLock();

            if (mContext != null && !mContext.isClosed()) {
                mContext.removeRendererStatusListener(mRendererStatusListener);
                mContext.close();
                Log.v(TAG, "RendererContext is closed");
            }
            notifyEndSession();
        }
    }

    /**
     * With no listener there is nothing to report to, so end runs instead. That releases the wifi
     * lock and marks ENDED, but notifyEndSession calls nobody.
     */
    public void start() {
        Log.d(TAG, "start()");
        if (mContext != null && !mContext.isClosed()) {
            mContext.close();
        }

        if (mListener == null) {
            // no need to create a session, since the listener was already
            // cleared
            end();
            return;
        }

        // If no context is created, or goBookmark fails, no status listener is attached and no
        // timer is armed, so the session only ends through end.
        mContext = MediaControl.createRendererContext();
        if (mContext != null && mBookmark != null) {
            if (mContext.goBookmark(mBookmark)) {
                RendererState state = mContext.getState();
                if (state != null
                        && RendererStatus.PLAYING == state.status) {
                    notifyStartSession();
                } else {
                    mState = SessionState.NOT_STARTED;
                    // Not playing yet, so the session ends after the timeout unless playback
                    // starts first.
                    startShutdownTimer();
                }
                // Attached after the initial state check, so the state found at start is handled
                // directly above rather than by an event.
                mContext.addRendererStatusListener(mRendererStatusListener);
            }
        }

    }

    RendererStatusListener mRendererStatusListener = new RendererStatusAdapter() {

        @Override
        public void onRendererPlaying(RendererContext context) {
            Log.v(TAG, "onRendererPlaying");
            super.onRendererPlaying(context);
            stopShutdown();
            notifyStartSession();
        }

        @Override
        public void onRendererStopped(RendererContext context) {
            Log.v(TAG, "onRendererStopped");
            super.onRendererStopped(context);
            // If a timer is already armed, startShutdownTimer does nothing, so the countdown is
            // not restarted. With a 60-second timeout, stops at 0s and 30s still end the session
            // at 60s.
            startShutdownTimer();
        }

        @Override
        public void onRendererLost(RendererContext context, Bookmark renderer) {
            Log.v(TAG, "onRendererLost");
            super.onRendererLost(context, renderer);

            // if it is our renderer, end the session
            if (renderer != null) {
                // Compared with equals against the session's bookmark; loss of any other renderer
                // is ignored.
                if (renderer.equals(mBookmark)) {
                    Log.v(TAG, "lost the renderer that was being tracked");
                    BeamingSession.this.end();
                }
            }
        }

        @Override
        public void onRendererPausedPlayback(RendererContext context) {
            Log.v(TAG, "onRendererPausedPlayback");
            super.onRendererPausedPlayback(context);
        }

        @Override
        public void onRendererNoMediaPresent(RendererContext context) {
            Log.v(TAG, "onRendererNoMediaPresent");
            super.onRendererNoMediaPresent(context);
            // No media ends the session at once, without waiting for the timer.
            BeamingSession.this.end();
        }

        @Override
        public void onRendererMetadataChanged(RendererContext context) {
            Log.v(TAG, "onRendererMetadataChanged");
            super.onRendererMetadataChanged(context);
        }

        @Override
        public void onRendererStatusChanged(RendererContext context) {
            RendererState state = context.getState();
            Log.v(TAG,
                    "onRendererStatusChanged: " + (state != null ? state.status
                            : "null"));
            super.onRendererStatusChanged(context);
            if (state != null) {
                // Only PLAYING and TRANSITIONING cancel the timer. STOPPED just reports the update
                // here, because onRendererStopped arms the timer.
                switch (state.status) {
                case PLAYING:
                case TRANSITIONING:
                    // playback is active again, so stop the timer
                    stopShutdown();
                    // notify about the position update
                    notifyUpdateSession();
                    break;
                case PAUSED_PLAYBACK:
                    // notify about the position update
                    notifyUpdateSession();
                    break;
                case STOPPED:
                    // notify about the position update
                    notifyUpdateSession();
                    break;
                default:
                    // we are not aware of any other state
                    break;
                }
            }

        }

        @Override
        public void onRendererErrorStatusChanged(RendererContext context) {
            Log.v(TAG, "onRendererErrorStatusChanged: " + context.getState());
            super.onRendererErrorStatusChanged(context);
        }

    };

    //SHUTDOWN TIMER CODE

    private ShutdownTimer.ShutdownTimerListener mShutdownListener = new ShutdownTimer.ShutdownTimerListener() {
        @Override
        public void onTimeout() {
            // The reference is cleared under the lock before end, so a later start can arm a new
            // timer. end takes the lock itself.
            synchronized (BeamingSession.this) {
                mShutdownTimer = null;
            }
            Log.i(TAG, "Shutting now beaming session");
            end();
        }

        @Override
        public void onCancel() {
            synchronized (BeamingSession.this) {
                mShutdownTimer = null;
            }
            Log.i(TAG, "Shutdown cancelled");
        }
    };

    /**
     * Holds at most one timer. Its length is read from getSessionTimeoutTime when the timer is
     * created.
     */
    private void startShutdownTimer() {
        synchronized (this) {
            if (mShutdownTimer == null) {
                mShutdownTimer = new ShutdownTimer(getSessionTimeoutTime(),
                        TimeUnit.SECONDS, mShutdownListener);
                mShutdownTimer.start();
            }
        }
    }

    private void stopShutdown() {
        synchronized (this) {
            if (mShutdownTimer != null) {
                mShutdownTimer.cancel();
                // Cleared here as well as in onCancel, so the reference is gone as soon as cancel
                // returns, whenever onCancel runs.
                mShutdownTimer = null;
            }
        }
    }

    /**
     * Read and written only while holding the BeamingSession monitor.
     */
    private ShutdownTimer mShutdownTimer = null;

    // Listener

    public interface BeamingSessionListener {
        public void onBeamingSessionStarted(Bookmark bookmark);

        public void onBeamingSessionEnded(Bookmark bookmark);

        public void onBeamingSessionUpdated(Bookmark bookmark);
    }

    public int getSessionTimeoutTime() {
        return mSessionTimeoutTime;
    }

    /**
     * Applies to timers created after this call; a timer already running keeps its length.
     */
    public void setSessionTimeoutTime(int sessionTimeoutTime) {
        mSessionTimeoutTime = sessionTimeoutTime;
    }
}
