package com.pv.twonky.mediacontrol;

import java.util.Set;

/** The available renderer actions. */
public enum RendererAction {
	
	/** No capability. */
	NONE(0x00, "None"),
	
	/** Play. */
	PLAY(0x01, "Play"),
	
	/** Stop. */
	STOP(0x02, "Stop"),
	
	/** Pause. */
	PAUSE(0x04, "Pause"),
	
	/** Seek. */
	SEEK(0x08, "Seek"),
	
	/** Next. */
	NEXT(0x10, "Next"),
	
	/** Previous. */
	PREVIOUS(0x20, "Previous"),
	
	/** Record. */
	RECORD(0x40, "Record"),
	
	/** Seek (X_DLNA). */
	SEEK_MILLIS(0x80, "X_DLNA_SeekTime"),
	
	/** Seek By Bytes (X_DLNA). */
	SEEK_BYTES(0x100, "X_DLNA_SeekByte"),
	
	/** Play Speed (X_DLNA). */
	PLAY_SPEED(0x200, "X_DLNA_PS");
	
	private final int mCode;
	private final String mActionName;
	
	private RendererAction(int code, String actionName) {
		mCode = code;
		mActionName = actionName;
	}
	
	/** The action name. */
	public String getActionName() {
		return mActionName;
	}

	/** Return an integer value representing the enum set given as parameter. */
	public static int toBits(Set<RendererAction> actions) {
		// A null or empty set yields 0, which equals the NONE code.
		int mask = 0x00;
		if (actions != null) for (RendererAction action:actions) {
			mask |= action.mCode;
		}
		// Either X_DLNA seek flag also sets the plain SEEK bit, so a caller testing SEEK sees
		// both. Example: {SEEK_BYTES} gives 0x100 | 0x08 = 0x108.
		if ((mask & SEEK_BYTES.mCode) != NONE.mCode || (mask &  SEEK_MILLIS.mCode) != NONE.mCode)
			mask |= SEEK.mCode;
		return mask;
	}
	
}
