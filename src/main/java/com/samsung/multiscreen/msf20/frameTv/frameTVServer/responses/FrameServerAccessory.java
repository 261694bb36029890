/*
 * Carries one accessory entry from the frame server, namely a title, up to five image URLs and
 * three deeplink strings, and exposes it as a frame content item. Its content id and icon URL are
 * held apart from the public fields and are set only through the overridden setters.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses;

import android.graphics.Bitmap;

import com.samsung.multiscreen.msf20.multiscreen.eden.EdenIcon;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;

public class FrameServerAccessory extends FrameContentItem {

    public String index;
    public String item_title;
    public String item_image_url1;
    public String item_image_url2;
    public String item_image_url3;
    public String item_image_url4;
    public String item_image_url5;
    public String item_deeplink;
    public String item_deeplink55;
    public String item_deeplink65;
    /**
     * Transient, so serialization leaves them out. They are null until the setters are called.
     */
    private transient String mId;
    private transient String mUrl;
    private transient String deviceId;
    private transient Bitmap thumbnail;

    @Override
    public void setContentId(String id) {
        this.mId = id;
    }

    @Override
    public String getContentId() {
        return mId;
    }

    @Override
    public void setIconUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public String getIconUrl() {
        return mUrl;
    }

    @Override
    public EdenIcon.IconType getType() {
        return EdenIcon.IconType.frame;
    }

}
