/*
 * Names the photo sort choices and ties each to an integer id equal to its ordinal, so a stored id
 * maps back to its option.
 */
package com.samsung.smartview.ui.multimedia.sort;

import java.util.HashMap;
import java.util.Map;

public enum PhotoSortingOption {

    DATE_OPT,
    FOLDER_OPT,
    IN_FOLDER_OPT;

    private static final Map<Integer, PhotoSortingOption> map;

    static {
        map = new HashMap<Integer, PhotoSortingOption>();
        for (PhotoSortingOption photoSortingOption : values()) {
            map.put(photoSortingOption.ordinal(), photoSortingOption);
        }
    }

    public int getId() {
        return this.ordinal();
    }

    /**
     * Returns null for any id outside 0 to 2.
     */
    public static PhotoSortingOption getById(int id) {
        return map.get(id);
    }
}
