package com.samsung.multiscreen.msf20.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.smartview.multimedia.model.Media;

/**
 * Extension of Media used for several purposes:
 * 1- Keep albumId value for VideosAlbums. Used when a video album shares its name with an album already listed
 * 2- Keep information about content inside album (only for videos)
 *
 */
public class CustomMedia extends Media {

    private String mediaAlbumId; // ID of the merged video album with the same name
    /**
     * Set to true when a later same-named video album was folded into this entry instead of being
     * listed on its own.
     */
    private boolean moreMediaExists;

    /**
     * Reads nothing from the parcel, so mediaAlbumId stays null and moreMediaExists stays false.
     */
    public CustomMedia (Parcel in) {
    }

    /**
     * Starts with mediaAlbumId null and moreMediaExists false; the merge code in MediaUtils sets
     * them.
     */
    public CustomMedia (Media media) {
        super(media);
    }

    public String getMediaAlbumId() {
        return mediaAlbumId;
    }

    public void setMediaAlbumId(String id) {
        mediaAlbumId = id;
    }

    public boolean isMoreMediaExists() {
        return moreMediaExists;
    }

    public void setMoreMediaExists(boolean moreMedia) {
        moreMediaExists = moreMedia;
    }

    // Parcelling part
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                public CustomMedia createFromParcel(Parcel in) {
                    return new CustomMedia(in);
                }

                public CustomMedia[] newArray(int size) {
                    return new CustomMedia[size];
                }
            };

}
