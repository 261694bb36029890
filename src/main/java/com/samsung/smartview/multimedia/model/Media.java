/*
 * Mutable description of one media item (image, audio, video or bucket entry) that can be sent
 * through an Android Parcel, copied field by field and compared by value. writeToParcel and the
 * Parcel constructor read and write the same fields in the same order, with the type stored as its
 * MediaType ordinal. The bitmap is held in memory only: it is never written to a Parcel, so an
 * item rebuilt from a Parcel has no bitmap. Setters of the original fields return this for
 * chaining, while those for title, duration, date and size return void.
 */
package com.samsung.smartview.multimedia.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.smartview.multimedia.model.util.MediaType;

import java.io.File;

public class Media implements Parcelable, Cloneable {

    private String fileName;
    private String serverId;
    private String thumb;
    private String count;
    private String name;
    private String path;
    private String id;

    /**
     * A new item counts as IMAGE until setType changes it.
     */
    private MediaType type = MediaType.IMAGE;
    private String dstUrl;
    private String dstUuid;
    /**
     * Not written to a Parcel, so it is lost on any Parcel round trip.
     */
    private Bitmap bitmap;

    private String duration;
    private String date;
    private String size;
    private String title;

    public Media() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding a field means changing both methods
     * together, or every later field is read from the wrong slot.
     */
    public Media(Parcel in) {
        this.fileName = in.readString();
        this.serverId = in.readString();
        this.thumb = in.readString();
        this.count = in.readString();
        this.name = in.readString();
        this.path = in.readString();
        this.id = in.readString();
        // fromId returns null when the stored ordinal matches no constant, so type can be null
        // here.
        this.type = MediaType.fromId(in.readInt());
        this.dstUrl = in.readString();
        this.dstUuid = in.readString();
        this.duration = in.readString();
        this.date = in.readString();
        this.size = in.readString();
        this.title = in.readString();
    }

    /**
     * shallow copy
     */
    public Media(Media media) {
        // Values are taken through the getters, so a subclass that overrides a getter changes what
        // is copied.
        this.fileName = media.getFileName();
        this.serverId = media.getServerId();
        this.thumb = media.getThumb();
        this.count = media.getCount();
        this.name = media.getName();
        this.path = media.getPath();
        this.id = media.getId();
        this.type = media.getType();
        this.dstUrl = media.getDstUrl();
        this.dstUuid = media.getDstUuid();
        this.bitmap = media.getBitmap();
        this.duration = media.getDuration();
        this.date = media.getDate();
        this.size = media.getSize();
        this.title = media.getTitle();
    }

    public String getId() {
        return this.id;
    }

    public Media setId(String id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getServerId() {
        return this.serverId;
    }

    public Media setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Cuts at the first dot, so "trip.2020.jpg" gives "trip" and ".nomedia" gives an empty string;
     * a null name throws a NullPointerException.
     */
    public String getSimpleName() {
        String withExt = getName();
        int idx = withExt.indexOf(".");
        if (idx != -1) {
            return withExt.substring(0, idx);
        } else {
            return withExt;
        }
    }

    public Media setName(String name) {
        this.name = name;
        return this;
    }

    public String getPath() {
        return this.path;
    }

    public Media setPath(String path) {
        this.path = path;
        return this;
    }

    public String getFileName() {
        return this.fileName;
    }

    public Media setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getThumb() {
        return this.thumb;
    }

    public Media setThumb(String thumb) {
        this.thumb = thumb;
        return this;
    }

    public String getCount() {
        return this.count;
    }

    public Media setCount(String count) {
        this.count = count;
        return this;
    }

    public MediaType getType() {
        return this.type;
    }

    public Media setType(MediaType type) {
        this.type = type;
        return this;
    }

    public String getDstUrl() {
        return dstUrl;
    }

    public Media setDstUrl(String dstUrl) {
        this.dstUrl = dstUrl;
        return this;
    }

    public String getDstUuid() {
        return dstUuid;
    }

    public Media setDstUuid(String dstUuid) {
        this.dstUuid = dstUuid;
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Media setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * type must be non-null here, because type.getId() is called on it; the write order must match
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(serverId);
        dest.writeString(thumb);
        dest.writeString(count);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(id);
        dest.writeInt(type.getId());
        dest.writeString(dstUrl);
        dest.writeString(dstUuid);
        dest.writeString(duration);
        dest.writeString(date);
        dest.writeString(size);
        dest.writeString(title);
    }

    /**
     * Android finds this field by its name when it rebuilds Media objects from a Parcel.
     */
    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }

    };


    /**
     * title takes no part in the comparison, so two items that differ only in title are equal;
     * bitmap is compared with Bitmap.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Media)) return false;

        Media media = (Media) o;

        if (bitmap != null ? !bitmap.equals(media.bitmap) : media.bitmap != null) return false;
        if (count != null ? !count.equals(media.count) : media.count != null) return false;
        if (date != null ? !date.equals(media.date) : media.date != null) return false;
        if (dstUrl != null ? !dstUrl.equals(media.dstUrl) : media.dstUrl != null) return false;
        if (dstUuid != null ? !dstUuid.equals(media.dstUuid) : media.dstUuid != null) return false;
        if (duration != null ? !duration.equals(media.duration) : media.duration != null)
            return false;
        if (fileName != null ? !fileName.equals(media.fileName) : media.fileName != null)
            return false;
        if (id != null ? !id.equals(media.id) : media.id != null) return false;
        if (name != null ? !name.equals(media.name) : media.name != null) return false;
        if (path != null ? !path.equals(media.path) : media.path != null) return false;
        if (serverId != null ? !serverId.equals(media.serverId) : media.serverId != null)
            return false;
        if (size != null ? !size.equals(media.size) : media.size != null) return false;
        if (thumb != null ? !thumb.equals(media.thumb) : media.thumb != null) return false;
        if (type != media.type) return false;

        return true;
    }

    /**
     * Mixes the same fields that equals compares, title excluded, in the usual 31 * result + h
     * pattern, so equal items always get equal hash codes.
     */
    @Override
    public int hashCode() {
        int result = fileName != null ? fileName.hashCode() : 0;
        result = 31 * result + (serverId != null ? serverId.hashCode() : 0);
        result = 31 * result + (thumb != null ? thumb.hashCode() : 0);
        result = 31 * result + (count != null ? count.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (dstUrl != null ? dstUrl.hashCode() : 0);
        result = 31 * result + (dstUuid != null ? dstUuid.hashCode() : 0);
        result = 31 * result + (bitmap != null ? bitmap.hashCode() : 0);
        result = 31 * result + (duration != null ? duration.hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (size != null ? size.hashCode() : 0);
        return result;
    }

    /**
     * Returns the file's last modified time in milliseconds, or -1 when nothing exists at path;
     * ImageUtil uses it on folder paths to date buckets.
     */
    public static long getFileDate(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.lastModified();
        } else {
            return -1;
        }

    }
}
