/*
 * Dismisses a dialog once a delay has passed, unless it is cancelled first. One Runnable is
 * created per handler and is posted by start and removed by cancel. Creating the handler ties it
 * to the current thread's Looper.
 */
package com.samsung.multiscreen.msf20.frameTv.ui;

import android.app.Dialog;
import android.os.Handler;
import android.util.Log;

public class TimedDialogHandler extends Handler {
    private static final String TAG = "TimedDialogHandler";

    private long mDelay;
    private final Dialog mDialog;
    private Runnable mRunnable;

    public TimedDialogHandler(Dialog dialog, long delay) {
        mDialog = dialog;
        mDelay = delay;

        mRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "run handler");
                if (mDialog != null && mDialog.isShowing()) {
                    Log.i(TAG, "removing dialog");
                    mDialog.dismiss();
                }
            }
        };
    }

    public void start() {
        postDelayed(mRunnable, mDelay);

        Log.i(TAG, "start delay - " + mDelay);
    }

    /**
     * Removes every pending post of the shared Runnable, so it also cancels repeated start calls.
     * It has no effect once the Runnable has run.
     */
    public void cancel() {
        removeCallbacks(mRunnable);

        Log.i(TAG, "cancel");
    }
}
