/*
 * Defines a fixed set of bookmark constants for well-known server containers and a lookup from
 * their exact text back to the constant. Each constant registers itself in a static map while the
 * class initializes, so lookup works as soon as the class is loaded. The private constructor means
 * no other instances exist, which is what lets equals rely on identity alone.
 */
package com.pv.twonky.mediacontrol;

import java.util.HashMap;
import java.util.Map;

/**
 * Bookmarks for well-known server containers.
 */
public final class WellKnownBookmark extends Bookmark {
    private static final long serialVersionUID = 1L;
    /**
     * Must be declared before the constants: static fields initialize in textual order, and each
     * constant's constructor puts itself into this map, which would still be null if it were
     * declared later.
     */
    private static final Map<String, WellKnownBookmark> sBookmarkMap = new HashMap<String, WellKnownBookmark>();
    public static final WellKnownBookmark MUSIC = new WellKnownBookmark(".,music");
    public static final WellKnownBookmark MUSIC_ALL = new WellKnownBookmark(".,music/all");
    public static final WellKnownBookmark MUSIC_PLAYLISTS = new WellKnownBookmark(".,music/playlists");
    public static final WellKnownBookmark MUSIC_GENRE = new WellKnownBookmark(".,music/genre");
    public static final WellKnownBookmark MUSIC_ARTISTS = new WellKnownBookmark(".,music/artists");
    public static final WellKnownBookmark MUSIC_ALBUMS = new WellKnownBookmark(".,music/albums");
    public static final WellKnownBookmark MUSIC_FOLDERS = new WellKnownBookmark(".,music/folders");
    public static final WellKnownBookmark MUSIC_RATING = new WellKnownBookmark(".,music/rating");
    public static final WellKnownBookmark MUSIC_ARTISTINDEX = new WellKnownBookmark(".,music/artistindex");
    public static final WellKnownBookmark MUSIC_ARTISTALBUM = new WellKnownBookmark(".,music/artistalbum");
    public static final WellKnownBookmark MUSIC_GENREARTISTALBUM = new WellKnownBookmark(".,music/genreartistalbum");
    public static final WellKnownBookmark MUSIC_AUDIOBOOKS = new WellKnownBookmark(".,music/audiobooks");
    public static final WellKnownBookmark PICTURES = new WellKnownBookmark(".,picture");
    public static final WellKnownBookmark PICTURES_ALL = new WellKnownBookmark(".,picture/all");
    public static final WellKnownBookmark PICTURES_PLAYLISTS = new WellKnownBookmark(".,picture/playlists");
    public static final WellKnownBookmark PICTURES_FOLDERS = new WellKnownBookmark(".,picture/folders");
    public static final WellKnownBookmark PICTURES_DATE = new WellKnownBookmark(".,picture/date");
    public static final WellKnownBookmark PICTURES_ALBUMS = new WellKnownBookmark(".,picture/albums");
    public static final WellKnownBookmark PICTURES_KEYWORDS = new WellKnownBookmark(".,picture/keywords");
    public static final WellKnownBookmark PICTURES_RATING = new WellKnownBookmark(".,picture/rating");
    public static final WellKnownBookmark VIDEO = new WellKnownBookmark(".,video");
    public static final WellKnownBookmark VIDEO_ALL = new WellKnownBookmark(".,video/all");
    public static final WellKnownBookmark VIDEO_PLAYLISTS = new WellKnownBookmark(".,video/playlists");
    public static final WellKnownBookmark VIDEO_GENRE = new WellKnownBookmark(".,video/genre");
    public static final WellKnownBookmark VIDEO_ACTORS = new WellKnownBookmark(".,video/actors");
    public static final WellKnownBookmark VIDEO_ALBUMS = new WellKnownBookmark(".,video/albums");
    public static final WellKnownBookmark VIDEO_SERIES = new WellKnownBookmark(".,video/series");
    public static final WellKnownBookmark VIDEO_FOLDERS = new WellKnownBookmark(".,video/folders");
    public static final WellKnownBookmark VIDEO_RATING = new WellKnownBookmark(".,video/rating");

    /**
     * Exact-text lookup; e.g. ".,music/all" returns MUSIC_ALL, and text that matches no constant
     * returns null.
     */
    public static WellKnownBookmark toWellKnownBookmark(String text) {
        return sBookmarkMap.get(text);
    }
    
    private WellKnownBookmark(String text) {
        // The Bookmark superclass is built from the text first; only then is the finished-enough
        // instance registered.
        super(text);
        // put returns the earlier mapping for the same key, so a non-null result means two
        // constants share one text; throwing during static initialization makes the whole class
        // fail to load.
        if (sBookmarkMap.put(text, this) != null) {
            throw new Error("Duplicate WellKnownBookmark String!!!");
        }
    }

    /**
     * Every well-known bookmark is a unique instance, so equality is identity.
     */
    @Override
    public boolean equals(Object other) {
        // Identity comparison also keeps equals consistent with whatever hashCode Bookmark
        // supplies, since only the same object counts as equal.
        return this == other;
    }
}
