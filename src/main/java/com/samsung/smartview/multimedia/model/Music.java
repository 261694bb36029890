/*
 * Data holder for an audio track: a Media subclass adding album, artist and genre fields that can
 * be written to and rebuilt from an Android Parcel.
 */
package com.samsung.smartview.multimedia.model;

import android.os.Parcel;

/**
 * An audio track with its album, artist and genre.
 */
public class Music extends Media {

    private String albumId;
    private String albumName;
    private String artist;
    private String artistId;
    private String genre;

    public Music() {
    }

    /**
     * Reads the Media fields, then this class's fields in the order writeToParcel writes them.
     */
    public Music(Parcel in) {
        // Parcel reads are positional, so Media must consume its own fields first, exactly as
        // writeToParcel writes them first.
        super(in);
        // These five reads must follow the write order below; reordering or adding a field on one
        // side only shifts every later value into the wrong field.
        this.albumId = in.readString();
        this.albumName = in.readString();
        this.artist = in.readString();
        this.artistId = in.readString();
        this.genre = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Media's fields go first so that super(in) in the Parcel constructor reads them back
        // before this class's fields.
        super.writeToParcel(dest, flags);
        dest.writeString(albumId);
        dest.writeString(albumName);
        dest.writeString(artist);
        dest.writeString(artistId);
        dest.writeString(genre);
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
