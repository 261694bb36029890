/*
 * Names the video sort choices and ties each to an integer id equal to its ordinal, so a stored id
 * maps back to its option.
 */
package com.samsung.smartview.ui.multimedia.sort;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum for sort videos options
 */
public enum VideoSortingOption {

    DATE_OPT,
    TITLE_OPT,
    FOLDER_OPT,
    IN_FOLDER_OPT;

    private static final Map<Integer, VideoSortingOption> map;

    static {
        map = new HashMap<Integer, VideoSortingOption>();
        for (VideoSortingOption videoSortingOption : values()) {
            map.put(videoSortingOption.ordinal(), videoSortingOption);
        }
    }

    public int getId() {
        return this.ordinal();
    }

    /**
     * Returns null for any id outside 0 to 3; reordering the constants changes every id after the
     * move.
     */
    public static VideoSortingOption getById(int id) {
        return map.get(id);
    }
}
