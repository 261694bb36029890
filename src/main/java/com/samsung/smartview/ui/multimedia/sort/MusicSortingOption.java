package com.samsung.smartview.ui.multimedia.sort;

import java.util.HashMap;
import java.util.Map;

public enum MusicSortingOption {
	
	TRACK_OPT,
	ARTIST_OPT, 
	ALBUM_OPT, 
	GENRE_OPT, 
	FOLDER_OPT, 
	IN_ARTIST_OPT, 
	IN_ALBUM_OPT, 
	IN_GENRE_OPT, 
	IN_FOLDER_OPT,;
	
	/**
	 * Ids are ordinals, so reordering or inserting constants changes every later id.
	 */
	private static final Map<Integer,MusicSortingOption> map = new HashMap<Integer, MusicSortingOption>();

	static {
        for (MusicSortingOption t : values())
        	map.put(t.ordinal(), t);
    }
	
	public int getId() {
		return this.ordinal();
	}
	
	/**
	 * Returns null for an id outside 0 to 8.
	 */
	public static MusicSortingOption getById(int id) {
    	return map.get(id);
    }
}
