/*
 * Data holder for a playlist: a Media subclass with an int id, a name and an int entry count; the
 * accessors use the PlID and Plsize spellings as they stand.
 */
package com.samsung.smartview.multimedia.model;

/**
 * A music playlist: id, name and number of entries.
 */
public class Playlist extends Media {

    private int plId;
    private String plName;
    /**
     * Entry count; it stays 0 until setPlsize is called.
     */
    private int plSize;

    public Playlist() {
    }

    public int getPlID() {
        return plId;
    }

    public void setPlID(int plId) {
        this.plId = plId;
    }

    public String getPlName() {
        return plName;
    }

    public void setPlName(String plName) {
        this.plName = plName;
    }

    public int getPlsize() {
        return plSize;
    }

    public void setPlsize(int plSize) {
        this.plSize = plSize;
    }
}
