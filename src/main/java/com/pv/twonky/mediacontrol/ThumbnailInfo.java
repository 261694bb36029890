package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

import java.io.Serializable;

/**
 * Describes one thumbnail: its URL plus the original and scaled pixel sizes, all public and
 * mutable, with value-based equals and hashCode over those five fields. Instances are
 * Serializable, so they can be passed or stored by value.
 */
public class ThumbnailInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String url;
    public int originalWidth;
    public int originalHeight;
    public int scaledWidth;
    public int scaledHeight;

    public ThumbnailInfo() {
    }

    /**
     * Copies all five fields from other, which must not be null.
     */
    public ThumbnailInfo(ThumbnailInfo other) {
        this.url = other.url;
        this.originalWidth = other.originalWidth;
        this.originalHeight = other.originalHeight;
        this.scaledWidth = other.scaledWidth;
        this.scaledHeight = other.scaledHeight;
    }
    
    public ThumbnailInfo(String aUrl, int origWidth, int origHeight, int scaledWidth, int scaledHeight) {
        this.url = aUrl;
        this.originalWidth = origWidth;
        this.originalHeight = origHeight;
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    /**
     * Weighted sum of the four dimensions plus the URL's hash term; e.g. original 100x50 and
     * scaled 80x40 give 700 + 550 + 1040 + 680 = 2970 before the URL term is added.
     */
    @Override
    public int hashCode() {
        return originalWidth * 7 + originalHeight * 11
                + scaledWidth * 13 + scaledHeight * 17 
                + TextUtils.hashCode(url, 23);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Exact class comparison means an instance never equals a subclass instance, keeping
        // equals symmetric.
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        ThumbnailInfo ti = (ThumbnailInfo) other;
        // Checks the same five fields that hashCode uses, so equal objects always share a hash
        // code.
        if (originalWidth != ti.originalWidth
            || originalHeight != ti.originalHeight
            || scaledWidth != ti.scaledWidth
            || scaledHeight != ti.scaledHeight
            || ! TextUtils.areEqual(url, ti.url)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "{ThumbnailInfo " + url + " (" + originalWidth + "x" + originalHeight 
                + ")=>(" + scaledWidth + "x" + scaledHeight + ")}";
    }
}
