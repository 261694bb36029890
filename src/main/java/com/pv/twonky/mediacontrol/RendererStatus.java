package com.pv.twonky.mediacontrol;

/** The possible renderer statuses. */
public enum RendererStatus {

	/** Unknown renderer state. */
	UNKNOWN(-1), 
	
	/** The renderer device is playing media. */
	PLAYING(1),
	
	/** The renderer device is stopped. */
	STOPPED(0),
	
	/** The renderer device is transitioning, e.g. a track change. */
	TRANSITIONING(2),
	
	/** No media present on the renderer device. */
	NO_MEDIA_PRESENT(6),
	
	/** The renderer device has paused playing an item. */
	PAUSED_PLAYBACK(3),
	
	/** The renderer device is paused while recording. */
	PAUSED_RECORDING(4),
	
	/** The renderer device is recording. */
	RECORDING(5),
	
	/** The renderer has been detected. */
	DETECTED(16386),
	
	/** Renderer contact lost. */
	CONTACT_LOST(16385);
	
	/**
	 * Maps by numeric code, not by declaration order, so an ordinal must never be used as a code.
	 * A new constant needs its own case here, or its code comes back as UNKNOWN.
	 */
	static RendererStatus toRendererStatus(int code) {
		switch (code) {
		case -1: return UNKNOWN;
		case  0: return STOPPED;
		case  1: return PLAYING;
		case  2: return TRANSITIONING;
		case  3: return PAUSED_PLAYBACK;
		case  4: return PAUSED_RECORDING;
		case  5: return RECORDING;
		case  6: return NO_MEDIA_PRESENT;
		case 16385: return CONTACT_LOST;
		case 16386: return DETECTED;
		// Unmapped codes fall back to UNKNOWN, so this method never returns null.
		default: return UNKNOWN;
		}		
	}
	
	private final int mCode;
	
	private RendererStatus(int code) {
		mCode = code;
	}
	
	/** The renderer status code. */
	public int getCode() {
		return mCode;
	}
}
