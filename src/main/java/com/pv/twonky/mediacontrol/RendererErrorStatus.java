package com.pv.twonky.mediacontrol;

import java.util.HashMap;
import java.util.Map;

/**
 * An Enum that represents a renderer error status.
 */
public enum RendererErrorStatus {
	
	/** The renderer is ok. */
	OK("OK"),
	
	/** An error occurred. */
	ERROR_OCCURRED("ERROR_OCCURRED"),
	
	/** Playback was stopped from elsewhere. */
	ERROR_FOREIGN_STOP("ERROR_FOREIGN_STOP"),
	
	/** HDMI mirroring was detected. */
	ERROR_HDMI_MIRRORING_DETECTED("ERROR_HDMI_DETECTED"),
	
	/** An activity context is required. */
	ERROR_CONTEXT_ACTIVITY_REQUIRED("ERROR_CONTEXT_ACTIVITY_REQUIRED");
	
	private static Map<String, RendererErrorStatus> sMap = new HashMap<String, RendererErrorStatus>();
	
	static {
		for (RendererErrorStatus status : RendererErrorStatus.values()) {
			// Keys are the string codes, not the enum names. ERROR_HDMI_MIRRORING_DETECTED is
			// keyed by "ERROR_HDMI_DETECTED".
			sMap.put(status.mString, status);
		}
	}
	
	private String mString;
	
	/**
	 * An unknown or null code maps to OK, never null, so an unrecognized string reads as no error.
	 */
	static RendererErrorStatus getRendererErrorStatus(String string){
		RendererErrorStatus status = sMap.get(string);
		return status == null ? OK : status;
	}
	
	private RendererErrorStatus(String string) {
		mString = string;
	}
	
	/** Returns the renderer error status code. */
	public String getStringCode(){
		return mString;
	}
}
