/*
 * Feeds a fragment pager with one full-screen detail page per item, using the artwork fragment for
 * artwork images and the single-photo fragment for every other type. The constructor stores its
 * lists and tab index in static fields. The page fragments then read their item back by position
 * through the static getters, so every page sees the lists of the most recently built adapter.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

/**
 * This is an adapter class for framing artwork detail view in Full screen.
 */
public class FrameTVArtWorkDetailAdapter extends FragmentStatePagerAdapter {

    /**
     * Static so pages can reach their item without a reference to the adapter; only one pair of
     * lists exists at a time.
     */
    private static List<Media> mMediaLists = null;
    private static List<FrameContentItem> mContentsLists = null;

    private static int mTabIndex;
    private int mImageType;

    public FrameTVArtWorkDetailAdapter(FragmentManager fm, List<FrameContentItem> contentsList, final int index, int id,List<Media> mMediaList) {
        super(fm);
        this.mContentsLists = contentsList;
        this.mTabIndex = index;
        this.mMediaLists = mMediaList;
        this.mImageType = id;
    }

    @Override
    public Fragment getItem(int position) {

        if(mImageType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE){
            return FrameTVArtWorkDetailFragment.getInstance(position,mImageType);
        }else{
            return FrameTVSinglePhotoDetailFragment.getInstance(position,mImageType);
        }
    }

    @Override
    public int getCount() {
        int count=0;
        // Phone images count media entries; artwork and any other type count content items. An
        // unset list gives zero pages.
        if (mImageType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE) {
            count = mMediaLists == null ? 0 : mMediaLists.size();
        } else {
            count = mContentsLists == null ? 0 : mContentsLists.size();
        }
        return count;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager rebuild all pages on a data-set change, so
        // after a removal shifts positions each page re-reads its item.
        return POSITION_NONE;
    }

    /**
     * Removes only the first item whose id matches. It does nothing on a null list or when nothing
     * matches, and it does not notify the pager.
     */
    public void removeContentLists(String contentId) {
        if (mContentsLists != null) {
        	for (int i = FrameTVConstants.FIRST_INDEX_VALUE; i < mContentsLists.size(); i++) {
				if (mContentsLists.get(i).getContentId().equals(contentId)){
					mContentsLists.remove(mContentsLists.get(i));
					return;
				}
			}    
        }      
    }

    protected static FrameContentItem getFrameContentItem(int position){
        return mContentsLists != null ? mContentsLists.get(position) : null;
    }

    protected static Media getSelectedMedia(int position) {
        return mMediaLists != null ? mMediaLists.get(position) : null;
    }

    protected static int getmTabIndex() {
        return mTabIndex;
    }

}
