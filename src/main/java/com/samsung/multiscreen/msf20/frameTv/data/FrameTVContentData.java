package com.samsung.multiscreen.msf20.frameTv.data;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for storing Frame TV content -  My Gallery, Art Store data.
 *
 * @param <T>
 */
public class FrameTVContentData<T> {

    /**
     * Use Frame TV data lists -my Galler, art Store data lists
     */
    private List<T> mFrameTVDataLists;

    /**
     * Constructor to initialize ArrayList.
     */
    public FrameTVContentData(List<T> mTVDataLists) {
        // Copies the given list, so later changes to the caller's list don't show here. A null
        // list makes addAll throw.
        mFrameTVDataLists = new ArrayList<T>();
        mFrameTVDataLists.addAll(mTVDataLists);
    }

    /**
     * Get FrameTV content data
     *
     * @return
     */
    public List<T> getFrameTVContentData() {
        // Returns the held list itself, so a caller's changes alter this object.
        return mFrameTVDataLists;
    }

    /**
     * Set FrameTV content data
     *
     * @param mFrameTVDataLists
     */
    public void setFrameTVContentData(List<T> mFrameTVDataLists) {
        // Stores the reference as given, without copying.
        this.mFrameTVDataLists = mFrameTVDataLists;
    }
}
