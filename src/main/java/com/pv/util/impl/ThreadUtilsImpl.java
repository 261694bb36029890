/*
 * Runs a task on the main thread, inline when already there and otherwise posted through a
 * main-looper Handler, optionally blocking the caller until the task ends.
 */
package com.pv.util.impl;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtilsImpl {
  private static Handler handler = new Handler(Looper.getMainLooper());

  public static boolean isOnUiThread() {
    return Thread.currentThread() == Looper.getMainLooper().getThread();
  }

  public static void runOnUiThread(final Runnable runner, boolean synchronous) {
    if (isOnUiThread()) {
      runner.run();
    }
    else {
      if (synchronous) {
        // block the caller until the runnable has finished on the UI thread
        final Object lock = new Object();
        // Holding the lock while posting keeps the task from notifying before the caller waits,
        // since wait releases the lock.
        synchronized (lock) {
          handler.post(new Runnable() {
            public void run() {
              synchronized (lock) {
                try {
                  runner.run();
                }
                finally {
                  // In finally so the caller wakes even if the task throws.
                  lock.notifyAll();
                }
              }
            }
          });

          try {
            lock.wait();
          }
          catch (InterruptedException e) {
          }
        }
      }
      else {
        handler.post(runner);
      }
    }
  }
}
