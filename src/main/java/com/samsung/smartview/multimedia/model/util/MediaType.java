/*
 * Lists the media kinds, each with a display word returned by toString and a short code that
 * getByShort looks up in a map filled once when the class loads. getId is the constant's ordinal,
 * and Media writes it to a Parcel and reads it back through fromId, so reordering the constants
 * changes the ids. Each thumbnail kind has the same display word as its base kind.
 */
package com.samsung.smartview.multimedia.model.util;

import java.util.HashMap;
import java.util.Map;

public enum MediaType {
    IMAGE("photo", "p"),
    AUDIO("music", "m"),
    VIDEO("video", "v"),

    IMAGE_THUMBNAIL("photo", "pth"),
    AUDIO_THUMBNAIL("music", "mth"),
    VIDEO_THUMBNAIL("video", "vth"),

    UNKNOWN("unknown", "u");

    /**
     * Filled by the static block below; it maps each short code to one constant, and all seven
     * codes differ.
     */
    private static final Map<String, MediaType> TYPE_BY_SHORT = new HashMap<String, MediaType>();

    static {
        for (MediaType t : values()) {
            TYPE_BY_SHORT.put(t.getShortCh(), t);
        }
    }

    private final String type;
    private final String shortCh;

    private MediaType(String type, String shortCh) {
        this.type = type;
        this.shortCh = shortCh;
    }

    /**
     * Returns null for a code that is not in the map; "pth", for example, gives IMAGE_THUMBNAIL.
     */
    public static MediaType getByShort(String shortCh) {
        return TYPE_BY_SHORT.get(shortCh);
    }

    public String getShortCh() {
        return this.shortCh;
    }

    @Override
    public String toString() {
        // Returns the display word, so IMAGE and IMAGE_THUMBNAIL both print as "photo".
        return this.type;
    }

    /**
     * Searches the map's values for a matching ordinal; there are seven constants, 0 through 6, so
     * fromId(7) returns null.
     */
    public static MediaType fromId(int id) {
        for (MediaType mt : TYPE_BY_SHORT.values()) {
            if (mt.getId() == id) {
                return mt;
            }
        }
        return null;
    }

    public int getId() {
        return this.ordinal();
    }
}
