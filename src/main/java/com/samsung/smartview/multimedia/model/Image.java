package com.samsung.smartview.multimedia.model;

import android.os.Parcel;

/**
 * A photo or video with the bucket (folder) it belongs to.
 */
public class Image extends Media {

    private String bucketId;
    private String bucketName;

    public Image() {
    }

    public Image(Image other) {
        super(other);
        this.bucketId = other.bucketId;
        this.bucketName = other.bucketName;
    }

    /**
     * Reads the Media fields, then this class's fields in the order writeToParcel writes them.
     */
    public Image(Parcel in) {
        super(in);
        this.bucketId = in.readString();
        this.bucketName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(bucketId);
        dest.writeString(bucketName);
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }
}
