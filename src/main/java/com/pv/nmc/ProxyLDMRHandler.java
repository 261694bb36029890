/*
 * Base for handlers that each wrap one native instance, attached through enable to the renderer
 * number it is given, and that map handler instance numbers back to Java objects. enable puts the
 * object on a shared pending list for the length of the native call, then, on a zero result, files
 * it in a shared synchronized map keyed by handlerInstance. delete disables, unregisters and frees
 * it. getHandlerByNmcRef resolves a number by checking the map, then the pending list, then the
 * map again. Subclasses supply the playback queries and commands.
 */
package com.pv.nmc;

import com.pv.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class ProxyLDMRHandler {
	private static final String TAG = ProxyLDMRHandler.class.getSimpleName();
	private static Map<Integer, ProxyLDMRHandler> handlers = Collections
			.synchronizedMap(new HashMap<Integer, ProxyLDMRHandler>());
	/**
	 * Both enable and the lookup lock on this list itself, since a LinkedList alone gives no
	 * thread safety.
	 */
	private static List<ProxyLDMRHandler> enablingHandlers = new LinkedList<ProxyLDMRHandler>();
	private boolean enabledState;
	private int handlerInstance = -1;

	public int enable(int nmcInstance) {
		synchronized (enablingHandlers) {
			enablingHandlers.add(this);
		}
		int res = enable_(nmcInstance);
		if (res == 0) {
			Log.d(TAG, this + ": handler-instance: " + handlerInstance);
			// The key is read only after enable_ returns; on failure nothing is registered, but
			// the object still leaves the pending list below.
			handlers.put(handlerInstance, this);
		} else {
			Log.d(TAG, this + ": enable failed: " + res);
		}
		synchronized (enablingHandlers) {
			enablingHandlers.remove(this);
		}

		return res;
	}

	public int disable() {
		return disable_();
	}

	public int delete() {
		// Disables before unregistering and freeing; the result of disable is discarded and only
		// delete_'s code is returned.
		disable();
		handlers.remove(handlerInstance);
		return delete_();
	}

	protected void finalize() throws Throwable {
		delete_();
		super.finalize();
	}

	public boolean isEnabled() {
		return enabledState;
	}

	public String getLdmrPrivates() {
		return handlerInstance + ": " + isEnabled();
	}

	// -------------------- the following methods must be implemented by sub class
	public abstract int getPlayState();

	public abstract long getPositionMs();

	public abstract long getPositionBytes();

	public abstract int getVolumeDb();

	public abstract int getVolumePercent();

	public abstract boolean getMute();

	public abstract int getParentalRating();

	public abstract String[] getPlayinfo();

	public abstract String[] getNextPlayinfo();

	public abstract long getDurationMs();

	public abstract long getContentLength();

	public abstract String getProtocolInfo();

	public abstract int seekTime(long seconds);

	public abstract int seekBytes(long seek);

	public abstract int setMute(boolean value);

	public abstract int setPlayinfo(String encURL, String target);

	public abstract int setNextPlayinfo(String encURL, String target);

	public abstract String getProperty(String string, int i);

	public abstract int setProperty(String name, int i, String value);

	public abstract String ioctl(String command);

	public abstract int play();

	public abstract int stop();

	public abstract int setPause(boolean flag);

	public abstract int setVolumeDb(int db);

	public abstract int setVolumePercent(int percent);

	public abstract int skipToNext();

	public abstract int skipToPrev();

	public abstract int shutdown();

	// ----------------------------------- native methods
	private native int enable_(int nmcInstance);

	private native int disable_();

	private native int delete_();

	public static ProxyLDMRHandler getHandlerByNmcRef(int ref) {
		ProxyLDMRHandler handler = handlers.get(ref);
		// the instance may still be inside enable() and not yet registered
		if (handler == null) {
			synchronized (enablingHandlers) {
				for (ProxyLDMRHandler tmp : enablingHandlers) {
					// Matches the requested number against handlerInstance, not against the
					// renderer number passed to enable.
					if (tmp.handlerInstance == ref) {
						handler = tmp;
						break;
					}
				}
			}
		}
		// look up again in case it got registered in the meantime
		handler = handler != null ? handler : handlers.get(ref);
		// Null when the number is in neither the map nor the pending list.
		return handler;
	}
}
