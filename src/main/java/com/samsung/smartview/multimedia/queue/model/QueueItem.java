/*
 * Wraps a Media with a string add timestamp and a play mode, makes it Parcelable and orders items
 * by add time. Equality and hash code come from the media alone, so the queue manager's contains
 * and remove calls treat two items with the same media as the same item, whatever their dates or
 * modes. The Parcel constructor reads fields in the exact order writeToParcel writes them.
 */
package com.samsung.smartview.multimedia.queue.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;

import java.util.Date;

public class QueueItem implements Parcelable, Comparable<QueueItem> {

    public static enum PlayMode {
        QUEUE_MODE,
        PUSH_MODE
    }

    /**
     * Captured at construction and written to the parcel so the reading side knows which Media
     * subclass to build.
     */
    private final MediaType type;
    private final Media media;
    /**
     * Parsed by compareTo as a decimal millisecond count, so it must hold digits only.
     */
    private String addDate;
    private final PlayMode playMode;

    public QueueItem(Media media, String addDate, PlayMode playMode) {
        this.media = media;
        this.addDate = addDate;
        this.playMode = playMode;
        this.type = media.getType();
    }

    public MediaType getType() {
        return media.getType();
    }

    public Media getMedia() {
        return media;
    }

    public String getAddDate() {
        return addDate;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public QueueItem setAddDate(String addDate) {
        this.addDate = addDate;
        return this;
    }

    @Override
    public String toString() {
        return media.getType() + "," + media.getName() + "," + media.getPath() + "," + addDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is addDate, type id, media fields, play-mode name; the Parcel constructor must read in
     * the same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(addDate);
        out.writeInt(type.getId());
        media.writeToParcel(out, flags);
        // The enum's default toString gives its name, which PlayMode.valueOf turns back into the
        // constant on read.
        out.writeString(playMode.toString());
    }

    public static final Creator<QueueItem> CREATOR
            = new Creator<QueueItem>() {

                @Override
                public QueueItem createFromParcel(Parcel in) {
                    return new QueueItem(in);
                }

                @Override
                public QueueItem[] newArray(int size) {
                    return new QueueItem[size];
                }
            };

    /**
     * Chooses the Media subclass from the type id: AUDIO reads a Music and every other type reads
     * an Image; a play-mode string that is not an enum name makes valueOf throw
     * IllegalArgumentException.
     */
    public QueueItem(Parcel in) {
        this.addDate = in.readString();
        this.type = MediaType.fromId(in.readInt());
        switch (type) {
            case VIDEO:
                media = new Image(in);
                break;
            case AUDIO:
                media = new Music(in);
                break;
            default:
                media = new Image(in);
                break;
        }
        playMode = PlayMode.valueOf(in.readString());
    }

    @Override
    public int compareTo(QueueItem another) {
        Date data1 = new Date(Long.parseLong(addDate));
        Date data2 = new Date(Long.parseLong(another.getAddDate()));
        return data1.compareTo(data2);

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof QueueItem)) {
            return false;
        } else {
            QueueItem item = (QueueItem) o;
            return media.equals(item.media);
        }

    }

    @Override
    public int hashCode() {
        return media.hashCode();
    }
}
