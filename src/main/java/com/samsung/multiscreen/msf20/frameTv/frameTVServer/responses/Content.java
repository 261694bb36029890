/*
 * Holds one content record from the frame server as public string fields, plus billing info, and
 * plugs it into the shared content-item type with the frame icon type. The id and icon URL that
 * the base type reads come from setters, not from the public fields. Callers must therefore set
 * them separately; filling id or content_url alone does not change getContentId or getIconUrl.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses;

import android.graphics.Bitmap;

import com.samsung.multiscreen.msf20.frameTv.frameTVServer.serverDataProvider.FrameStoreProvider;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenIcon;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;

public class Content extends FrameContentItem {
    public String id;
    public String index;
    public String title;
    public String version;
    public String file_type;
    public String image_description;
    public String image_download_count;
    public String image_upload_date;
    public String artist_id;
    public String artist_name;
    public String artist_type;
    public String matte_type;
    public String cp_id;
    public String start_date;
    public String end_date;
    public String file_size_uncomp;
    public String content_url;
    public String content_checksum;
    public String large_thumbnail_url;
    public String large_thumbnail_checksum;
    public String low_thumbnail_url;
    public String low_thumbnail_checksum;
    public String content_width;
    public String content_height;
    public String curate_icon_url;
    public String curateId;
    public String curateName;
    public String masterkey_id;
    public String content_key;
    public FrameStoreProvider.BillingInfo billing_info;
    /**
     * These are marked transient so serialization skips them. They are assigned only through the
     * overridden setters below.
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

    @Override
    public String toString() {
        // Reports the setter-supplied id and URL, not the public id or content_url fields. Matte,
        // width and height come from inherited getters.
        return "Content{" +
                "contentId='" + getContentId() + '\'' +
                ", URL ='" + getIconUrl() + '\'' +
                ", matteID='" + getMatteID() + '\'' +
                ", width='" + getWidth() + '\'' +
                ", height='" + getHeight() + '\'' +
                '}';
    }
}
