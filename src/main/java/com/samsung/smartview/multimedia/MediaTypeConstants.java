package com.samsung.smartview.multimedia;

/**
 * Media types shared with the renderer; the value is the UPnP class sent in the player hint.
 */
public enum MediaTypeConstants {
    IMAGE("object.item.imageItem"),
    VIDEO("object.item.videoItem"),
    AUDIO("object.item.audioItem");

    private final String value;

    MediaTypeConstants(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
