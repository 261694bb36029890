/*
 * Pages the tab bodies of a fragment pager, creating a new content fragment for each page with its
 * tab position set before it is shown. The page count starts at three and drops by INT_TWO under
 * the China flag; otherwise it drops by INT_ONE unless the store tab is enabled.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.categoryview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;

public class FrameTVContentBodyAdapter extends FragmentStatePagerAdapter {

    private final int NUM_FRAMETV_TABS = 3;

    public FrameTVContentBodyAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // setTabPosition must run before the fragment's view is created, since onCreateView reads
        // the tab position.
        FrameTVContentFragment contentFragment = new FrameTVContentFragment();
        contentFragment.setTabPosition(position);
        return contentFragment;
    }

    @Override
    public int getCount() {
        return NUM_FRAMETV_TABS - (FrameTVConstants.CHINA_COUNTRY_CODE ? FrameTVConstants.INT_TWO
                : (FrameTVConstants.STORE_TAB_ENABLE ? 0 : FrameTVConstants.INT_ONE));
    }
}
