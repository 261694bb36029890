/*
 * Maps UPnP object class strings and display names to object kinds, with UNKNOWN as the fallback
 * for both lookups; toString yields the display name, so fromString(t.toString()) returns t.
 */
package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

public enum ObjectType {
    
    RENDERER("Renderer", "renderer"),
    SERVER("Server", "server"),
    /**
     * Declaration order matters for fromUpnpClass: AUDIOBOOK precedes AUDIO, and ITEM and
     * DIRECTORY come after the more specific classes, so the first prefix match is the narrowest
     * one.
     */
    AUDIOBOOK("AudioBook", "object.item.audioItem.audioBook"),
    AUDIO("Audio", "object.item.audioItem"),
    IMAGE("Image", "object.item.imageItem"),
    VIDEO("Video", "object.item.videoItem"),
    ITEM("Item", "object.item"),
    MUSIC_ALBUM("Music Album", "object.container.album.musicAlbum"),
    PHOTO_ALBUM("Photo Album", "object.container.album.photoAlbum"),
    MUSIC_ARTIST("Music Artist Directory", "object.container.person.musicArtist"),
    GENRE("Genre Directory", "object.container.genre"),
    FOLDER("Folder", "object.container.storageFolder"),
    PLAYLIST("PlaylistDirectory", "object.container.playlistContainer"),
    AUDIOBOOK_DIRECTORY("AudioBook Directory", "object.container.audiobookContainer"),
    DIRECTORY("Directory", "object.container"),
    UNKNOWN("Unknown", "unknown");
    
    /**
     * Prefix match in declaration order: "object.item.textItem" gives ITEM and
     * "object.container.album" gives DIRECTORY; null, empty or unmatched input gives UNKNOWN.
     */
    public static ObjectType fromUpnpClass(String upnpClass) {
        ObjectType result = UNKNOWN;
        if (!TextUtils.isEmpty(upnpClass)) {
            for (ObjectType type: values()) {
                if (upnpClass.startsWith(type.mUpnpClass)) {
                    result = type;
                    break;
                }
            }
        }
        return result;
    }
 
    /**
     * Compares against display names such as "Music Album", exactly and case-sensitively.
     */
    public static ObjectType fromString(String pvType) {
        ObjectType result = UNKNOWN;
        if (!TextUtils.isEmpty(pvType)) {
            for (ObjectType type: values()) {
                if (pvType.equals(type.mPvType)) {
                    result = type;
                    break;
                }
            }
        }
        return result;
    }  
    
    private final String mUpnpClass;
    private final String mPvType;
    
    private ObjectType(String pvType, String upnpClass) {
        mPvType = pvType;
        mUpnpClass = upnpClass;
    }
    
    public String toUpnpClass() {
        return mUpnpClass;
    }
    
    /** {@inheritDoc} */
    @Override
    public String toString() {
        return mPvType;
    }
}
