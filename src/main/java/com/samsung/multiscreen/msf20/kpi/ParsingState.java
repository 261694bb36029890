/*
 * Three parse states, each keyed in a static map by its ordinal so an int can be turned back into
 * the enum.
 */
package com.samsung.multiscreen.msf20.kpi;

import java.util.HashMap;
import java.util.Map;

public enum ParsingState {
	SUCCESS, IN_PROGRESS, FAILURE;

	private static final Map<Integer, ParsingState> map = new HashMap<Integer, ParsingState>();

	static {
		for (ParsingState pt : ParsingState.values()) {
			map.put(pt.getId(), pt);
		}
	}

	public int getId() {
		return ordinal();
	}

	public static ParsingState getById(int id) {
		// Returns null for an id outside 0 to 2.
		return map.get(id);
	}

}
