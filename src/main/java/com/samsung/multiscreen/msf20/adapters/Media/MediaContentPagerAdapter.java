/*
 * Supplies the media tab pager with its three pages: MediaMyPhotosFragment for images, then for
 * videos, and a music page. As a state pager it can destroy distant pages and rebuild them later
 * through getItem.
 */
package com.samsung.multiscreen.msf20.adapters.Media;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.multiscreen.msf20.fragments.Media.MediaMyMusicFragment;
import com.samsung.multiscreen.msf20.fragments.Media.MediaMyPhotosFragment;
import com.samsung.smartview.multimedia.model.util.MediaType;

/**
 * The three pages of the media tabs: photos, videos, music.
 */
public class MediaContentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must match the number of branches in getItem.
     */
    private static final int PAGE_COUNT = 3;

    public MediaContentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return MediaMyPhotosFragment.getInstance(MediaType.IMAGE);
        } else if (position == 1) {
            return MediaMyPhotosFragment.getInstance(MediaType.VIDEO);
        } else {
            return MediaMyMusicFragment.getInstance();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
