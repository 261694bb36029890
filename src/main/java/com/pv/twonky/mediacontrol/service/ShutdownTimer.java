/*
 * Background thread that waits a set time and then calls the listener's onTimeout, unless cancel()
 * arrives first and wakes it, in which case onCancel is called instead. mLock guards both the wait
 * and the claim on the single callback, so whichever of run() and cancel() claims first is the
 * only one to call the listener. The countdown begins when the thread is started, not when it is
 * built.
 */
package com.pv.twonky.mediacontrol.service;

import java.util.concurrent.TimeUnit;

public class ShutdownTimer extends Thread {

    public interface ShutdownTimerListener {
        void onTimeout();

        void onCancel();
    }

    private long mWaitTime = 0;
    /**
     * Set only by cancel(), under mLock; the wait loop rechecks it under the same lock before each
     * wait.
     */
    private Boolean mCancel = false;
    private final Object mLock = new Object();
    /**
     * The first caller of claimCallback sets this, and every later claim is refused.
     */
    private boolean mCallbackDone = false;
    private ShutdownTimerListener mListener;

    /**
     * The time is taken in milliseconds.
     */
    public ShutdownTimer(int time, ShutdownTimerListener listener) {
        this(time, TimeUnit.MILLISECONDS, listener);
    }

    public ShutdownTimer(int time, TimeUnit timeUnit, ShutdownTimerListener listener) {
        if (timeUnit != null) {
            // Converted once to milliseconds: 5 with SECONDS gives 5000.
            mWaitTime = timeUnit.toMillis(time);
        } else {
            throw new IllegalArgumentException("Time unit must not be null");
        }
        mCancel = false;
        this.mListener = listener;
    }

    @Override
    public void run() {
        super.run();
        // The deadline is fixed at start; a wait time of zero skips the loop and fires onTimeout
        // at once unless already cancelled.
        final long end = System.currentTimeMillis() + mWaitTime;

        // The loop repeats because wait can return early, on interrupt or spuriously; only cancel
        // or the deadline ends it.
        while (!mCancel && System.currentTimeMillis() < end) {
            try {
                synchronized (mLock) {
                    long remaining = end - System.currentTimeMillis();
                    // Testing mCancel under the lock before waiting means a notifyAll sent by
                    // cancel() cannot be missed between the loop test and the wait.
                    if (!mCancel && remaining > 0) {
                        mLock.wait(remaining);
                    }
                }
            } catch (InterruptedException ex) {
                // ignore
            }
        }

        // If cancel() has already claimed the callback, nothing is delivered here; otherwise the
        // callback runs on this timer thread.
        if (mListener != null && claimCallback()) {
            if (!mCancel) {
                mListener.onTimeout();
            } else {
                mListener.onCancel();
            }
        }
    }

    /**
     * May be called from any thread; when it wins the claim, onCancel runs on the calling thread.
     */
    public void cancel() {
        synchronized (mLock) {
            mCancel = true;
            mLock.notifyAll();
        }
        // Only one of run and cancel delivers a callback, so a listener receives it once.
        ShutdownTimerListener listener = this.mListener;
        if (listener != null && claimCallback()) {
            listener.onCancel();
        }
    }

    /**
     * Returns true to exactly one caller over the timer's life, which then owns delivery of the
     * callback.
     */
    private boolean claimCallback() {
        synchronized (mLock) {
            if (mCallbackDone) {
                return false;
            }
            mCallbackDone = true;
            return true;
        }
    }
}
