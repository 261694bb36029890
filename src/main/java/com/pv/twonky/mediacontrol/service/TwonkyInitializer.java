/*
 * AsyncTask that blocks in the background until the service reports its start-up state, then on
 * the UI thread tells the listener whether the stack started, passing on the service's error and
 * failure reason if not. Both the service and the listener are held through weak references, so
 * the task does not keep them alive; if either has been collected, the outcome is dropped.
 * waitForTwonky starts the task.
 */
package com.pv.twonky.mediacontrol.service;

import android.os.AsyncTask;
import android.os.Build;

import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.service.TwonkyBaseService.MediaControlInitState;

import java.lang.ref.WeakReference;

public class TwonkyInitializer extends AsyncTask<Void, Void, MediaControlInitState> {

    public interface TwonkyInitializerListener {
        void onTwonkyStarted();

        void onTwonkyNotStarted(MediaControlInitState startUpState,
                MediaControlResult startUpError, String lastLogMsgAsString);
    }

    /**
     * Read again in each callback; either may be collected while the background wait is running.
     */
    private WeakReference<TwonkyInitializerListener> mListenerRef = null;
    private WeakReference<TwonkyBaseService> mServiceRef = null;

    public TwonkyInitializer(TwonkyBaseService service, TwonkyInitializerListener listener) {
        mServiceRef = new WeakReference<TwonkyBaseService>(service);
        mListenerRef = new WeakReference<TwonkyInitializerListener>(listener);
    }

    @Override
    protected MediaControlInitState doInBackground(Void... params) {
        // Stays null when the service is already gone; onPostExecute then treats it as not
        // started.
        MediaControlInitState state = null;
        TwonkyBaseService service = mServiceRef.get();
        if (service != null) {
            state = service.waitForTwonkyToStart();
        }
        return state;
    }

    @Override
    protected void onPostExecute(MediaControlInitState startUpState) {
        super.onPostExecute(startUpState);
        TwonkyInitializerListener listener = mListenerRef.get();
        if (listener != null) {
            // Calling equals on the constant is null-safe, so a null state goes to the not-started
            // branch.
            if (MediaControlInitState.STARTED.equals(startUpState)) {
                listener.onTwonkyStarted();
            } else {
                // The error and the reason are read from the service at delivery time; if it has
                // been collected, the listener hears nothing.
                TwonkyBaseService service = mServiceRef.get();
                if (service != null) {
                    listener.onTwonkyNotStarted(startUpState, service.getStartupError(),
                            service.getFailedReason());
                }
            }
        }
    }

    public void waitForTwonky() {
        // From API 11 on, plain execute() runs tasks one after another, so the thread pool keeps
        // this long wait from holding up other tasks; earlier versions already run execute() on a
        // pool. Like any AsyncTask, this can only be started once.
        if (Build.VERSION.SDK_INT >= 11) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }
}
