/*
 * Process-wide holder of two Media references, the current item and the next one, created lazily
 * by getInstance on its first call and shared by every caller afterwards.
 */
package com.samsung.smartview.multimedia.model;

public class MediaInformation {

    private static MediaInformation instance;

    private Media curMedia = null;
    private Media nextMedia = null;

    private MediaInformation() {
    }

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static MediaInformation getInstance() {
        if (instance == null) {
            instance = new MediaInformation();
        }

        return instance;
    }

    public Media getNextMedia() {
        return nextMedia;
    }

    public void setNextMedia(Media nextMedia) {
        this.nextMedia = nextMedia;
    }

    public Media getCurMedia() {
        return curMedia;
    }

    public void setCurMedia(Media curMedia) {
        this.curMedia = curMedia;
    }
}
