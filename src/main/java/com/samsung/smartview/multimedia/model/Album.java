/*
 * Data holder for an album: a Media subclass adding artist, art path and song count, all kept as
 * strings behind unchecked getters and setters.
 */
package com.samsung.smartview.multimedia.model;

/**
 * A music album: its artist, album art path and number of songs.
 */
public class Album extends Media {

    private String artist;
    private String art;
    /**
     * Song count is text, so parse it before any arithmetic.
     */
    private String songs;

    public Album() {
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArt() {
        return art;
    }

    public void setArt(String art) {
        this.art = art;
    }

    public String getSongs() {
        return songs;
    }

    public void setSongs(String songs) {
        this.songs = songs;
    }
}
