/*
 * Media-type constants: the extra key and integer codes for image, video and audio.
 */
package com.samsung.smartview.util;

public interface MultiMediaType {
    String KEY_MEDIA = "mediaType";
    public static int MEDIA_IMAGE = 0;
    public static int MEDIA_VIDEO = 1;
    public static int MEDIA_AUDIO = 2;

}
