/*
 * Polls a list of TV addresses from a background daemon thread. Each round, probeUris rebuilds the
 * list from system properties and probe fetches each description. Changes to the services map are
 * reported as found or lost on the main thread. The thread field both marks the search as running
 * and names the current search thread, so stop clears it and a thread from an earlier start ends
 * its loop and drops its results. Start and stop listeners are also called on the main thread.
 */
package com.samsung.multiscreen;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.samsung.multiscreen.util.RunUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds TVs by asking the configured hosts for their service description (/api/v2/) every few
 * seconds while started: a TV that answers is reported found, one that stops answering lost.
 * The hosts come from the system property smartview.tv.host (comma separated, default
 * 127.0.0.1), the port from smartview.tv.port (default 8001).
 */
public class Search {
	private static final String TAG = "Search";
	static final String HOST_PROPERTY = "smartview.tv.host";
	static final String PORT_PROPERTY = "smartview.tv.port";
	static final int DEFAULT_PORT = 8001;
	static final int PROBE_INTERVAL = 5000;
	static final int PROBE_TIMEOUT = 2000;

	private final Context context;
	/**
	 * Keyed by the probe uri text, so each address yields at most one service. Guarded by this
	 * object's lock.
	 */
	private final Map<String, Service> services = new LinkedHashMap<String, Service>();
	private volatile Thread thread;
	private OnServiceFoundListener onServiceFoundListener;
	private OnServiceLostListener onServiceLostListener;
	private OnStartListener onStartListener;
	private OnStopListener onStopListener;

	Search(Context context) {
		this.context = context;
	}

	public boolean isSearching() {
		return thread != null;
	}

	public synchronized List<Service> getServices() {
		return new ArrayList<Service>(services.values());
	}

	static List<Uri> probeUris() {
		List<Uri> uris = new ArrayList<Uri>();
		int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
		for (String host : System.getProperty(HOST_PROPERTY, "127.0.0.1").split(",")) {
			if (!host.trim().isEmpty()) {
				uris.add(Uri.parse("http://" + host.trim() + ":" + port + "/api/v2/"));
			}
		}
		return uris;
	}

	public synchronized boolean start() {
		if (thread != null) {
			return false;
		}
		final Thread searchThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Loops only while this thread is still the registered one. stop nulls the field
				// and interrupts, which breaks the sleep.
				while (thread == Thread.currentThread()) {
					for (Uri uri : probeUris()) {
						probe(uri);
					}
					try {
						Thread.sleep(PROBE_INTERVAL);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}, "msf-search");
		// Assigned before start, so the new thread's first loop check already sees itself as
		// current.
		thread = searchThread;
		searchThread.setDaemon(true);
		searchThread.start();
		final OnStartListener listener = onStartListener;
		if (listener != null) {
			RunUtil.runOnUI(new Runnable() {
				@Override
				public void run() {
					listener.onStart();
				}
			});
		}
		return true;
	}

	private void probe(Uri uri) {
		String key = uri.toString();
		Service found = null;
		try {
			// The fetch runs outside the lock, so getServices, start and stop do not wait on a
			// probe that can take up to the 2000 ms timeout.
			found = Service.fetch(uri, PROBE_TIMEOUT);
		} catch (Error.Failure failure) {
			Log.v(TAG, "no TV at " + uri + ": " + failure.error.getMessage());
		}
		final Service service = found;
		final Service lost;
		synchronized (this) {
			// A probe that finishes after stop or a restart is dropped, so it cannot re-add a
			// service to a map that stop cleared.
			if (thread != Thread.currentThread()) {
				return;
			}
			if (service != null) {
				// A known service that answers again is not reported; only a change from absent to
				// present, or back, reaches a listener.
				if (services.containsKey(key)) {
					return;
				}
				services.put(key, service);
				lost = null;
			} else {
				lost = services.remove(key);
				if (lost == null) {
					return;
				}
			}
		}
		final OnServiceFoundListener foundListener = onServiceFoundListener;
		final OnServiceLostListener lostListener = onServiceLostListener;
		RunUtil.runOnUI(new Runnable() {
			@Override
			public void run() {
				if (service != null && foundListener != null) {
					foundListener.onFound(service);
				} else if (lost != null && lostListener != null) {
					lostListener.onLost(lost);
				}
			}
		});
	}

	public synchronized boolean stop() {
		Thread searchThread = thread;
		if (searchThread == null) {
			return false;
		}
		thread = null;
		searchThread.interrupt();
		// Clearing here reports no lost events for the services that were found.
		services.clear();
		final OnStopListener listener = onStopListener;
		if (listener != null) {
			RunUtil.runOnUI(new Runnable() {
				@Override
				public void run() {
					listener.onStop();
				}
			});
		}
		return true;
	}

	public void setOnServiceFoundListener(OnServiceFoundListener listener) {
		onServiceFoundListener = listener;
	}

	public void setOnServiceLostListener(OnServiceLostListener listener) {
		onServiceLostListener = listener;
	}

	public void setOnStartListener(OnStartListener listener) {
		onStartListener = listener;
	}

	public void setOnStopListener(OnStopListener listener) {
		onStopListener = listener;
	}

	public interface OnServiceFoundListener {
		void onFound(Service service);
	}

	public interface OnServiceLostListener {
		void onLost(Service service);
	}

	public interface OnStartListener {
		void onStart();
	}

	public interface OnStopListener {
		void onStop();
	}
}
