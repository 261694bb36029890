package com.samsung.smartview.multimedia.model;

/**
 * A music artist with the number of albums and tracks.
 */
public class Artist extends Media {

    private String albums;
    private String tracks;

    public Artist() {
    }

    public String getAlbums() {
        return albums;
    }

    public void setAlbums(String albums) {
        this.albums = albums;
    }

    public String getTracks() {
        return tracks;
    }

    public void setTracks(String tracks) {
        this.tracks = tracks;
    }
}
