/*
 * Classifies media items as audio, video, image or playlist, taking each type's UPnP class prefix
 * from ObjectType and adding a numeric code; both lookups fall back to UNKNOWN.
 */
package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

public enum MediaType {
    
    AUDIO(1, "Audio", ObjectType.AUDIO.toUpnpClass()),
    VIDEO(4, "Video", ObjectType.VIDEO.toUpnpClass()),
    IMAGE(2, "Image", ObjectType.IMAGE.toUpnpClass()),
    PLAYLIST(0xFF, "Playlist", ObjectType.PLAYLIST.toUpnpClass()),
    UNKNOWN(8, "Unknown", "");
    
    /**
     * Returns the first constant, in declaration order, whose class is a prefix of the argument,
     * so "object.item.audioItem.musicTrack" gives AUDIO; null or empty input gives UNKNOWN.
     */
    public static MediaType fromUpnpClass(String upnpClass) {
        MediaType result = UNKNOWN;
        if (!TextUtils.isEmpty(upnpClass)) {
            for (MediaType type: values()) {
                if (upnpClass.startsWith(type.mUpnpClass)) {
                    result = type;
                    break;
                }
            }
        }
        return result;
    }
 
    /**
     * Exact, case-sensitive match on the display name, such as "Video"; anything else gives
     * UNKNOWN.
     */
    public static MediaType fromString(String pvType) {
        MediaType result = UNKNOWN;
        if (!TextUtils.isEmpty(pvType)) {
            for (MediaType type: values()) {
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
    private final int mPlaylistType;

    private MediaType(int playlistType, String pvClass, String upnpClass) {
        mPlaylistType = playlistType;
        mPvType = pvClass;
        mUpnpClass = upnpClass;
    }
    
    /**
     * Returns the first constructor argument, e.g. 0xFF for PLAYLIST.
     */
    public int getCode() {
        return mPlaylistType;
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
