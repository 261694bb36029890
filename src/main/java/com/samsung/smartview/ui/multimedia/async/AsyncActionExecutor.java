/*
 * Runs AsyncAction objects on AsyncTask's shared thread pool and records each started task under
 * the action's class name, so the tasks can later be cancelled one class at a time or all
 * together. Each submission wraps the action in an ExecutionTask. That task calls
 * action.onExecute(controller) on a worker thread and passes the result to action.onResult on the
 * UI thread. The progress variant also shows the UI progress view before the work starts and hides
 * it after a result or a cancel. Every public method locks activeTasks, so submits and terminates
 * from different threads do not interleave.
 */
package com.samsung.smartview.ui.multimedia.async;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.samsung.smartview.ui.AbstractUiController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AsyncActionExecutor {

    /**
     * Guarded by synchronizing on the map itself. Finished tasks are pruned from a list when another
     * action of the same class is submitted, and terminateTask or terminateAllTask removes lists.
     */
    private final Map<String, List<AsyncTask>> activeTasks = new HashMap<String, List<AsyncTask>>();
    private final AbstractUiController controller;

    public AsyncActionExecutor(AbstractUiController controller) {
        this.controller = controller;
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public <R> void submitAction(AsyncAction<R> action) {
        synchronized (activeTasks) {
            // The key is the class name, so every instance of one action class shares a single
            // list, and cancelling by name hits all of them.
            if (activeTasks.containsKey(action.getClass().getName())) {
                pruneFinished(activeTasks.get(action.getClass().getName()));
                // executeOnExecutor returns the task itself, and that task is what gets stored.
                // THREAD_POOL_EXECUTOR lets several actions run in parallel instead of one after
                // another.
                activeTasks.get(action.getClass().getName()).add(new ExecutionTask<R>(action, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
            } else {
                List<AsyncTask> list = new LinkedList<AsyncTask>();
                list.add(new ExecutionTask<R>(action, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                activeTasks.put(action.getClass().getName(), list);
            }
        }
    }
    
     /**
      * Same bookkeeping as submitAction, except that showProgress is true, so the progress view is
      * toggled around the work.
      */
     @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public <R> void submitActionWithProgress(AsyncAction<R> action) {
        synchronized (activeTasks) {
            if (activeTasks.containsKey(action.getClass().getName())) {
                pruneFinished(activeTasks.get(action.getClass().getName()));
                activeTasks.get(action.getClass().getName()).add(new ExecutionTask<R>(action, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
            } else {
                List<AsyncTask> list = new LinkedList<AsyncTask>();
                list.add(new ExecutionTask<R>(action, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                activeTasks.put(action.getClass().getName(), list);
            }
        }
    }
    
     /**
      * The name must equal action.getClass().getName(). The whole list is removed from tracking,
      * but only tasks in RUNNING status are cancelled.
      */
     public void terminateTask(String name){
    	 synchronized (activeTasks) {
             if(activeTasks.containsKey(name)) {
            	 List<AsyncTask> taskList = activeTasks.remove(name);
            	 for(AsyncTask task : taskList){
            		 // cancel(true) may interrupt the worker thread, and AsyncTask then calls
            		 // onCancelled instead of onPostExecute, so onResult is not delivered.
            		 if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) task.cancel(true);
            	 }
             }
         }
     }

    public void terminateAllTask() {
        synchronized (activeTasks) {
        	for(List<AsyncTask> tasks : activeTasks.values()){
        		for(AsyncTask task : tasks){
        			if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) task.cancel(true);
        		}
        	}
            // Clearing comes after the cancel loop, because iterating and clearing the same map at
            // once would fail.
            activeTasks.clear();
        }
    }
    
    

    /**
     * Runs only from the submit methods, with the lock already held. Iterator.remove is used so
     * removing entries during the loop does not throw ConcurrentModificationException.
     */
    private void pruneFinished(List<AsyncTask> tasks) {
        for (Iterator<AsyncTask> it = tasks.iterator(); it.hasNext();) {
            if (it.next().getStatus() == AsyncTask.Status.FINISHED) it.remove();
        }
    }

    /**
     * Non-static inner class, so every task reads the executor's controller.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private final class ExecutionTask<R> extends AsyncTask<Object, Void, R> {

        private final AsyncAction<R> action;
        private final boolean showProgress;

        private ExecutionTask(AsyncAction<R> action, boolean showProgress) {
            this.action = action;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
           // onPreExecute runs on the UI thread before doInBackground, so the spinner appears
           // before any work begins.
           if(showProgress) controller.getUI().setProgressViewState(true);                
        }

        @Override
        protected R doInBackground(Object... params) {
            // Runs off the UI thread, so onExecute must not touch views directly.
            return action.onExecute(controller);
        }

        @Override
        protected void onPostExecute(R result) {
            // The result is handed over first, then the progress view is hidden.
            action.onResult(result);
            if(showProgress) controller.getUI().setProgressViewState(false);                
        }

        @Override
        protected void onCancelled() {
            // Without this, a cancelled progress task would leave the spinner visible, since
            // onPostExecute never runs.
            if(showProgress) controller.getUI().setProgressViewState(false);
        }
    }
}
