/*
 * Runs each submitted MultiMediaControl on AsyncTask's shared thread pool and keeps the started
 * tasks grouped by the control's fully qualified class name, so that one group or every group can
 * be cancelled later. An ExecutionTask calls the control's onExecute with the held service on a
 * pool thread, then passes the return value to onResult after it finishes. Every read or write of
 * the task map happens inside a block synchronized on that map. Entries leave the map only through
 * terminateControl or terminateAllControls, not when a task completes.
 */
package com.samsung.smartview.multimedia.control;

import android.os.AsyncTask;

import com.samsung.smartview.multimedia.MultiMediaService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public final class MultiMediaControlExecutor {

    private static final String CLASS_NAME = MultiMediaControlExecutor.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * Key is control.getClass().getName(); the list holds every task started for that class since
     * the key was last removed.
     */
    private final Map<String, List<AsyncTask>> activeTasks = new HashMap<String, List<AsyncTask>>();
    private final MultiMediaService mmService;

    public MultiMediaControlExecutor(MultiMediaService mmService) {
        this.mmService = mmService;
    }

    /**
     * Each call starts a new task at once, so submitting the same control class twice runs both
     * concurrently on the pool and keeps both in one list.
     */
    public <R> void submitControl(MultiMediaControl<R> control) {
        logger.info("submitControl: " + control.getClass().getName());

        synchronized (this.activeTasks) {
            if (this.activeTasks.containsKey(control.getClass().getName())) {
                // executeOnExecutor returns the same AsyncTask it starts, so the stored object is
                // the running task itself.
                this.activeTasks.get(control.getClass().getName()).add(new ExecutionTask<R>(control).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
            } else {
                List<AsyncTask> tasks = new LinkedList<AsyncTask>();
                tasks.add(new ExecutionTask<R>(control).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                this.activeTasks.put(control.getClass().getName(), tasks);
            }
        }
    }

    /**
     * controlId must be the fully qualified class name used as the key in submitControl, for
     * example the result of getClass().getName(); an unknown id does nothing.
     */
    public void terminateControl(String controlId) {
        logger.info("terminateControl: " + controlId);

        synchronized (this.activeTasks) {
            if (this.activeTasks.containsKey(controlId)) {
                for (AsyncTask task : this.activeTasks.remove(controlId)) {
                    // Only RUNNING tasks are cancelled, so finished tasks are skipped;
                    // cancel(true) also interrupts the pool thread, and AsyncTask then calls
                    // onCancelled rather than onPostExecute, so the control's onResult is not
                    // delivered.
                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                        task.cancel(true);
                    }
                }
            }
        }
    }

    public void terminateAllControls() {
        logger.info("terminateAllControls");

        synchronized (this.activeTasks) {
            for (List<AsyncTask> tasks : this.activeTasks.values()) {
                for (AsyncTask task : tasks) {
                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                        task.cancel(true);
                    }
                }
            }
            // The map is cleared only after the cancel loops, because clearing first would leave
            // nothing to iterate.
            this.activeTasks.clear();
        }
    }

    /**
     * Inner, not static, so doInBackground can reach the enclosing executor's mmService.
     */
    private final class ExecutionTask<R> extends AsyncTask<Object, Void, R> {
        private final MultiMediaControl<R> control;

        private ExecutionTask(MultiMediaControl<R> control) {
            this.control = control;
        }

        @Override
        protected R doInBackground(Object... params) {
            // Runs on a pool thread, so onExecute may block without holding up the UI thread.
            return this.control.onExecute(mmService);
        }

        @Override
        protected void onPostExecute(R result) {
            // AsyncTask calls this on the main thread, and only when the task was not cancelled.
            control.onResult(result);
        }
    }
}
