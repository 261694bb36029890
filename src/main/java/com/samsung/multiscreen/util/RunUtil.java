package com.samsung.multiscreen.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs SDK work off and callbacks on the main thread.
 */
public class RunUtil {
	private static final ExecutorService background = Executors.newCachedThreadPool(daemonThreads("msf-background"));
	private static Handler handler;

	private RunUtil() {
	}

	private static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	/**
	 * Runs at once when called on the main thread, else posts to it.
	 */
	public static void runOnUI(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			getHandler().post(runnable);
		}
	}

	public static void runOnUIDelayed(Runnable runnable, long delayMillis) {
		getHandler().postDelayed(runnable, delayMillis);
	}

	public static void removeCallbacks(Runnable runnable) {
		getHandler().removeCallbacks(runnable);
	}

	public static void runInBackground(Runnable runnable) {
		background.execute(runnable);
	}

	/**
	 * Threads of the SDK's own pools: daemons, so they never keep the process alive.
	 */
	public static ThreadFactory daemonThreads(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, name);
				thread.setDaemon(true);
				return thread;
			}
		};
	}
}
