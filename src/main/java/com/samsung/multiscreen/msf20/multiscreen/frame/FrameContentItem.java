/*
 * Describes one art content item by content id, category id, matte id, width and height, and
 * exposes it as an EdenIcon of type frame. Its icon URL is the content id itself, so the EdenIcon
 * methods read and write contentId. The three-argument constructor leaves width and height at 0.
 */
package com.samsung.multiscreen.msf20.multiscreen.frame;

import com.samsung.multiscreen.msf20.multiscreen.eden.EdenIcon;

public class FrameContentItem implements EdenIcon {

    String contentId;
    String categoryId;
    String matteID;
    /**
     * Public as well as behind setters, so direct writes bypass setWidth and setHeight.
     */
    public long width;
    public long height;

    public FrameContentItem(String contentId, String categoryId, String matteID) {
        this.contentId = contentId;
        this.categoryId = categoryId;
        this.matteID = matteID;
    }

    public FrameContentItem(String contentId, String categoryId, String matteID, long width, long height) {
        this.contentId = contentId;
        this.categoryId = categoryId;
        this.matteID = matteID;
        this.width = width;
        this.height = height;
    }

    /**
     * Leaves every id null and the size 0; the fields are then filled through setters.
     */
    public FrameContentItem() {
    }


    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getMatteID() {
        return matteID;
    }

    public void setMatteID(String matteID) {
        this.matteID = matteID;
    }

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    @Override
    public String toString() {
        // Width and height are printed in quotes, like the ids, even though they are numbers.
        return "FrameContentItem{" +
                "contentId='" + contentId + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", matteID='" + matteID + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                '}';
    }

    /**
     * Returns the content id rather than a URL, so getIconUrl and getContentId always agree.
     */
    @Override
    public String getIconUrl() {
        return this.contentId;
    }

    /**
     * Writes contentId, which changes the value getContentId returns.
     */
    @Override
    public void setIconUrl(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public IconType getType() {
        return IconType.frame;
    }

}
