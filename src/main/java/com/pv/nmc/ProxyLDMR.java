package com.pv.nmc;

import com.pv.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Proxy renderer backed by a native instance.<br/>
 * The playback side is implemented by {@link com.pv.nmc.ProxyLDMRHandler}.
 */
public abstract class ProxyLDMR {

	private static final String TAG = ProxyLDMR.class.getSimpleName();
	/**
	 * Enabled proxies keyed by native instance number, resolved by getProxyLdmrByNmcRef().
	 */
	private static Map<Integer, ProxyLDMR> ldmrs = Collections
			.synchronizedMap(new HashMap<Integer, ProxyLDMR>());
	/**
	 * Holds proxies while enable_() runs, so lookups find them before registration. Guarded by
	 * synchronizing on the list itself.
	 */
	private static List<ProxyLDMR> enablingLdmrs = new LinkedList<ProxyLDMR>();
	private boolean enabledState;
	private String rendererName;
	private String udn;
	/**
	 * Set to -1 in the constructor. Any other value comes from native code, because Java code here
	 * never assigns it.
	 */
	private int nmcInstance;

	/**
	 * Enables the native renderer instance.
	 * 
	 * @return zero on success.
	 */
	public int enable() {
		synchronized (enablingLdmrs) {
			enablingLdmrs.add(this);
		}
		int res = enable_();
		if (res == 0) {
			Log.d(TAG, this + ": nmc-instance: " + nmcInstance);
			ldmrs.put(nmcInstance, this);
		} else {
			Log.d(TAG, this + ": enable failed: " + res);
		}
		// The put happens before this removal, so during enable() the proxy is always in at least
		// one of the two collections.
		synchronized (enablingLdmrs) {
			enablingLdmrs.remove(this);
		}

		return res;
	}

	/**
	 * Disables the native renderer instance.
	 * 
	 * @return the native result code.
	 */
	public int disable() {
		return disable_();
	}

	/**
	 * Frees the native resources of this instance.
	 * 
	 * @note Calls disable() first.
	 * 
	 * @return the native result code.
	 */
	public int delete() {
		disable();
		// Unregister before delete_() so lookups no longer return this proxy once its native part
		// is freed. Handlers are not touched here.
		ldmrs.remove(nmcInstance);
		return delete_();
	}

	/**
	 * Finalize the instance.
	 */
	protected void finalize() throws Throwable {
		// The static map keeps registered proxies reachable, so this runs only for proxies removed
		// by delete() or never registered.
		delete_();
		super.finalize();
	}

	/**
	 * Enabled status.
	 * 
	 * @return true if the renderer is enabled.
	 */
	public boolean isEnabled() {
		return enabledState;
	}

	/**
	 * Constructor needs and keeps the renderer name and UDN.
	 * 
	 * @param name
	 *            Name of the renderer.
	 * @param udn
	 *            UDN of the renderer.
	 */
	public ProxyLDMR(String name, String udn) {
		// Throws Error, not an Exception. A null udn is accepted.
		if (name == null)
			throw new Error("rendererName must be provided.");
		synchronized (this) {
			rendererName = name;
			this.udn = udn;
		}
		nmcInstance = -1;
	}

	/**
	 * Returns a {@link com.pv.nmc.ProxyLDMRHandler} for the given renderer.
	 * 
	 * @param rendererName
	 *            Name of the renderer.
	 * @param udn
	 *            UDN of the renderer.
	 * @return A handler implementation.
	 */
	public abstract ProxyLDMRHandler getHandlerInstance(final String rendererName, final String udn);

	public void registerHandler(ProxyLDMRHandler h) {
		if (h != null) {
			// A handler registered before this proxy has a native instance is not enabled, and
			// nothing here enables it later. The enable() result is dropped.
			if (nmcInstance != -1) {
				h.enable(nmcInstance);
			}
		}
	}

	public void unregisterHandler(ProxyLDMRHandler h) {
		if (h != null) {
			// Deletes the handler outright: it disables it, removes it from the handler registry
			// and frees its native part. Null is ignored.
			h.delete();
		}
	}

	// -------------------- the following methods must be implemented by sub class

	public abstract int getVolumeDb();

	public abstract int getVolumePercent();

	public abstract int getMinVolumeDb();

	public abstract int getMaxVolumeDb();

	public abstract String getDeviceInfo();

	public abstract String getIconUrl(int index);

	public abstract byte[] getIcon(int index, int width);

	public abstract int getIconCount();

	public abstract int getIconWidth(int index);

	public abstract int getIconHeight(int index);

	public abstract String getIconMimeType(int index);

	// ----------------------------------- native methods
	private native int enable_();

	private native int disable_();

	private native int delete_();

	public native void enableLdmrAsUpnp();

	public native void disableLdmrAsUpnp();

	public native void eventStatus(int res, String state);

	public native void eventState(int res, int state);

	public native void eventDuration(int res, long durationMs);

	public native void eventVolume(int res, int volume, int maxVolume);

	public native void eventMute(int res, boolean newMuteState);

	public native void eventLoudness(int res, boolean newLoudnessState);

	public native void eventBrightness(int res, int newBrightness);

	public native void eventContrast(int res, int newContrast);

	public native void eventAvailableActions(int res, String strBitfield);

	public native void eventAvailableActionsBitfield(int res, int actionBitfield);

	public native void eventPlayinfo(int res, String Uri, String metaData);

	public native void eventNextPlayinfo(int res, String Uri, String metaData);

	public native void eventParentalRating(int res, int newParentalRate);

	public String getLdmrPrivates() {
		return rendererName + ": " + nmcInstance + ": " + isEnabled();
	}

	/**
	 * Returns null if no proxy with this number is registered or enabling.
	 */
	public static ProxyLDMR getProxyLdmrByNmcRef(int ref) {
		ProxyLDMR handler = ldmrs.get(ref);
		// the instance may still be inside enable() and not yet registered
		if (handler == null) {
			synchronized (enablingLdmrs) {
				for (ProxyLDMR tmp : enablingLdmrs) {
					if (tmp.nmcInstance == ref) {
						handler = tmp;
						break;
					}
				}
			}
		}
		// look up again in case it got registered in the meantime
		handler = handler != null ? handler : ldmrs.get(ref);
		return handler;
	}
}
