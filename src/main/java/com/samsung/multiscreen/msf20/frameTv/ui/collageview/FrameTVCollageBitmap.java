package com.samsung.multiscreen.msf20.frameTv.ui.collageview;

/**
 * One slot of a collage: the phone image path and the size in pixels it is loaded at.
 */
public class FrameTVCollageBitmap {

    private String mPath;
    private int mWidth;
    private int mHeight;

    public FrameTVCollageBitmap(String path, int width, int height) {
        mPath = path;
        mWidth = width;
        mHeight = height;
    }

    public String getPath() {
        return mPath;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
