/*
 * Represents one promotion entry from the frame server, with cover and focus images, focus and
 * non-focus texts, link data and key ids, as a frame content item. The string focusable field
 * decides whether the entry may be focused. As in the other response types, the id and icon URL
 * reported to the base type are set separately from the public content_id field.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses;

import android.graphics.Bitmap;

import com.samsung.multiscreen.msf20.multiscreen.eden.EdenIcon;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;

public class FrameServerPromotion extends FrameContentItem {
    private static final int ENTRY_FOCUS_ALLOWED = 1;
    public String index;
    public String cover_image_url;
    public String cover_image_checksum;
    public String focus_image_url;
    public String focus_image_checksum;
    public String focusable;
    public String focus_text1;
    public String focus_text2;
    public String unfocusable_text1;
    public String unfocusable_text2;
    public String link_type;
    public String link_info;
    public String cover_text;
    public String masterkey_id;
    public String content_key;
    public String content_id;
    /**
     * Independent of the public content_id field. getContentId returns only what setContentId
     * stored.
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
        return "FrameServerPromotion{" + "contentId='" + getContentId() + '\'' + ", URL ='" + getIconUrl() + '\''
                + ", matteID='" + getMatteID() + '\'' + ", width='" + getWidth() + '\'' + ", height='" + getHeight()
                + '\'' + ", unfocusable_text1='" + unfocusable_text1 + '\'' + ", unfocusable_text2='"
                + unfocusable_text2 + '\'' + '}';
    }

    /**
     * Only a focusable value of 1 allows the entry to be selected.
     *
     * @return true if the entry can be focused
     */
    public boolean isFocusAllowed() {
        // Parses focusable on each call. "1" gives true, and any other integer such as "0" or "2"
        // gives false. A null, empty or non-numeric value throws NumberFormatException.
        return Integer.parseInt(this.focusable) == ENTRY_FOCUS_ALLOWED;
    }
}
