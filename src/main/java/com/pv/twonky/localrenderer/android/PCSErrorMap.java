/*
 * Maps integer error codes to enum constants through a static table built once from every
 * constant.
 */
package com.pv.twonky.localrenderer.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps PCS error codes to enum values.
 */
public enum PCSErrorMap {

	PCS_ERROR_Failure(-1),
	PCS_ERROR_MIRRORING_DETECTED(-65),
	PCS_ERROR_CONTEXT_ACTIVITY_REQUIRED(-66);
	
	static private Map<Integer,PCSErrorMap> sMap = new HashMap<Integer,PCSErrorMap>();
	
	static {
		for (PCSErrorMap el : PCSErrorMap.values()) {
			sMap.put(el.getCode(), el);
		}
	}
	
	static PCSErrorMap getPCSErrorMap(final int code) {
		final PCSErrorMap ret = sMap.get(Integer.valueOf(code));
		// Any code without a constant falls back to the failure constant; for example, -2 returns
		// PCS_ERROR_Failure, not null.
		return ret == null ? PCSErrorMap.PCS_ERROR_Failure : ret;
	}
	
	private final int mCode;

	PCSErrorMap(int code) {
		mCode = code;		
	}
	
	public int getCode() {
		return mCode;
	}
}
