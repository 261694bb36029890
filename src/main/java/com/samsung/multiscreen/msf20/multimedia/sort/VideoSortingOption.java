/*
 * Video sort choices whose id is the declaration ordinal, from DATE_OPT as 0 to IN_FOLDER_OPT as
 * 3. Reordering constants changes the ids.
 */
package com.samsung.multiscreen.msf20.multimedia.sort;

import java.util.HashMap;
import java.util.Map;

public enum VideoSortingOption {
	
	DATE_OPT,
	TITLE_OPT,
	FOLDER_OPT,
	IN_FOLDER_OPT,;
	
	private static final Map<Integer,VideoSortingOption> map = new HashMap<Integer, VideoSortingOption>();

	static {
        for (VideoSortingOption t : values())
        	map.put(t.ordinal(), t);
    }
	
	public int getId() {
		return this.ordinal();
	}
	
	/**
	 * Returns null for any id outside 0 to 3.
	 */
	public static VideoSortingOption getById(int id) {
    	return map.get(id);
    }
}
