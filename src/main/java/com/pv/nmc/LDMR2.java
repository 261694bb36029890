package com.pv.nmc;

import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Local renderer backed by a native instance.
 * 
 * Sub classes must implement the abstract methods.
 */
public abstract class LDMR2 {
	private static final String TAG = LDMR2.class.getSimpleName();;
	/**
	 * Registry of enabled renderers keyed by native instance number, read by getLdmrByNmcRef().
	 */
	private static Map<Integer, LDMR2> ldmrs = Collections.synchronizedMap(new HashMap<Integer, LDMR2>());
	/**
	 * Holds renderers only while enable_() runs, so a lookup can find them before they are put
	 * into ldmrs. Guarded by synchronizing on the list itself.
	 */
	private static final List<LDMR2> enablingLdmrs = new LinkedList<LDMR2>();
	/**
	 * Java code never assigns this, so its value comes only from the native side. It reads false
	 * until then.
	 */
	private boolean enabledState;
	private String rendererName;
	private String udn;
	/**
	 * Only the constructor assigns this in Java, to -1. Any value seen after enable_() comes from
	 * the native side.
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
		// Removal comes after the put, so during enable() the renderer is always in at least one
		// of the two collections. A failed enable registers nothing.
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
		// Unregister before delete_() so lookups stop returning the renderer before its native
		// resources are freed.
		ldmrs.remove(nmcInstance);
		return delete_();
	}

	/**
	 * Finalize the instance.
	 */
	protected void finalize() throws Throwable {
		// The static map keeps a registered renderer reachable, so this runs only after delete()
		// or for renderers that were never registered.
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
	public LDMR2(String name, String udn) {
		// Throws Error rather than an Exception, so catch (Exception) around construction does not
		// catch it. A null udn is accepted.
		if (name == null)
			throw new Error("rendererName must be provided.");
		synchronized (this) {
			rendererName = name;
			this.udn = udn;
		}
		// -1 marks that no native instance has been reported yet.
		nmcInstance = -1;
	}

	// -------------------- the following methods may be wrapped by sub class
	public int setProperty(String name, int index, byte[] value) {
		int res = MediaControlResult.FAILED.getResultCode();
		try {
			// Decodes the bytes as UTF-8 and hands the text to the String overload. A null array
			// throws NullPointerException.
			res = setProperty(name, index, new String(value, "UTF8"));
		} catch (UnsupportedEncodingException e) {
			// res keeps the failure code
		}

		return res;
	}

	// -------------------- the following methods must be implemented by sub class
	public abstract long getPositionMs();

	public abstract long getPositionBytes();

	public abstract int getVolumeDb();

	public abstract int getVolumePercent();

	public abstract int getMinVolumeDb();

	public abstract int getMaxVolumeDb();

	public abstract boolean hasVolumeControl();

	public abstract int seekTime(long seconds);

	public abstract int seekBytes(long seek);

	public abstract int getPlayState();

	public abstract boolean getMute();

	public abstract int setMute(boolean value);

	public abstract int getParentalRating();

	/**
	 * The trailing [] makes the return type String[].
	 */
	public abstract String getPlayinfo()[];

	public abstract String getNextPlayinfo()[];

	public abstract int setPlayinfo(String uri, byte[] didl);

	public abstract int setNextPlayinfo(String uri, byte[] didl);

	public abstract long getDurationMs();

	public abstract long getContentLength();

	public abstract int playFromPosition(long startPos, long endPos);

	public abstract String getDeviceInfo();

	public abstract String getIconUrl(int index);

	public abstract byte[] getIcon(int index, int width);

	public abstract int getIconCount();

	public abstract int getIconWidth(int index);

	public abstract int getIconHeight(int index);

	public abstract String getIconMimeType(int index);

	public abstract int stop();

	public abstract int play();

	public abstract int shutdown();

	public abstract int setPause(boolean value);

	public abstract int setVolumeDb(int decibel);

	public abstract int setVolumePercent(int percent);

	public abstract int skipToNext();

	public abstract int skipToPrev();

	public abstract String ioctl(String cmdData);

	public abstract String getProperty(String name, int index);

	public abstract int setProperty(String name, int index, String value);

	public abstract String getProtocolInfo();

	// ----------------------------------- native methods
	private native int enable_();

	private native int disable_();

	private native int delete_();

	public native void enableLdmrAsUpnp();

	public native void disableLdmrAsUpnp();

	public native void eventStatus(int res, String state);

	public native void eventState(int res);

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
		// Debug text, for example "name: -1: false" for a renderer not yet enabled.
		return rendererName + ": " + nmcInstance + ": " + isEnabled();
	}

	/**
	 * Returns null when no renderer with this number is registered or enabling. A renderer can
	 * move from the list into the map between the first get and the scan, which the second get
	 * catches.
	 */
	public static LDMR2 getLdmrByNmcRef(int ref) {
		LDMR2 ldmr = ldmrs.get(ref);
		// the instance may still be inside enable() and not yet registered
		if (ldmr == null) {
			synchronized (enablingLdmrs) {
				for (LDMR2 tmp : enablingLdmrs) {
					if (tmp.nmcInstance == ref) {
						ldmr = tmp;
						break;
					}
				}
			}
		}
		// look up again in case it got registered in the meantime
		ldmr = ldmr != null ? ldmr : ldmrs.get(ref);
		return ldmr;
	}
}
