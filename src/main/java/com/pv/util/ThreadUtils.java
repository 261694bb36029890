package com.pv.util;

import com.pv.util.impl.ThreadUtilsImpl;

public class ThreadUtils {

	public static boolean isOnUiThread() {
		return ThreadUtilsImpl.isOnUiThread();
	}

	/**
	 * Posts the runnable to the UI thread (runs it inline when already there).
	 */
	public static void runOnUiThread(Runnable runner) {
		ThreadUtilsImpl.runOnUiThread(runner, false);
	}

	public static void runOnUiThread(Runnable runner, boolean synchronous) {
		ThreadUtilsImpl.runOnUiThread(runner, synchronous);
	}

	/**
	 * Sleeps; an interrupt ends the sleep early and is kept on the thread.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Waits on the lock, which the caller holds; an interrupt ends the wait.
	 */
	public static void wait(Object lock) {
		try {
			lock.wait();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
