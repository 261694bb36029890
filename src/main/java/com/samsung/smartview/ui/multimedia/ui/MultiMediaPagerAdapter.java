/*
 * Supplies the photo, video and music pages to a fragment pager, pairing each position with the
 * fragment from that class's getInstance() and a fixed tag. The caller records the visible page
 * with setCurrentIndex, and isBackPressHandled then asks only that page's fragment whether it
 * consumed the back press. Because getItemPosition returns POSITION_NONE, each
 * notifyDataSetChanged rebuilds the pages. An ArrayIndexOutOfBoundsException raised during that
 * refresh is logged with the current index instead of being thrown.
 */
package com.samsung.smartview.ui.multimedia.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.samsung.smartview.ui.multimedia.activity.BaseFragment;
import com.samsung.smartview.ui.multimedia.activity.MusicFragment;
import com.samsung.smartview.ui.multimedia.activity.PhotoFragment;
import com.samsung.smartview.ui.multimedia.activity.VideoFragment;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;

import java.util.logging.Logger;

/**
 * This class provide fragment which are use for view pager
 */
public class MultiMediaPagerAdapter extends CustomFragmentStatePagerAdapter {
	
    // Image/video/music
    private static final int PAGE_COUNT_MULTIMEDIA = 3;

    private static final Logger logger = Logger.getLogger(MultiMediaPagerAdapter.class.getName());

    /**
     * Page the user is on; it starts at 0 (photos) and changes only through setCurrentIndex.
     */
    private int index = 0;

    /**
     * Indexed by pager position, so its order must match the cases in getItem and
     * isBackPressHandled.
     */
    String[] fragmentTag= {"PhotoFragment", "VideoFragment", "MusicFragment"};

    /**
     * Provides the MultiMediaListAdapter which is set with the ListView of the PageFragments
     */
	public interface MediaAdapter {
        public MultiMediaBaseAdapterInterface getMediaAdapter();
    }

	public MultiMediaPagerAdapter(FragmentManager fm) {
		super(fm);
	}

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0, 1 or 2 yields null; getCount keeps the pager to these three.
        BaseFragment result = null;
        switch (position) {
            case 0:
                result = PhotoFragment.getInstance();
                break;
            case 1:
                result = VideoFragment.getInstance();
                break;
            case 2:
                result = MusicFragment.getInstance();
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public String getTag(int position) {
        String result;
        // Throws ArrayIndexOutOfBoundsException for a position outside 0 to 2.
        result = fragmentTag[position];
        return result;
    }

	@Override
	public int getCount() {
		return PAGE_COUNT_MULTIMEDIA;
	}
	
	/**
	 *  Always reports the item position as changed, so the view pager recreates its fragments
	 *  on notifyDataSetChanged().
	 */
	public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Checks if exist some fragment which can handle back press
     */
    public boolean isBackPressHandled() {
        boolean result = false;
        switch (index) {
            case 0:
                result = PhotoFragment.getInstance().isBackPressHandled();
                break;
            case 1:
                result = VideoFragment.getInstance().isBackPressHandled();
                break;
            case 2:
                result = MusicFragment.getInstance().isBackPressHandled();
                break;
            // An index outside 0 to 2 reports the back press as not handled.
            default:
                break;
        }
        return result;
    }

	@Override
	public void notifyDataSetChanged() {
		try {
			super.notifyDataSetChanged();
		} catch (ArrayIndexOutOfBoundsException e) {
			logger.warning("ArrayIndexOutOfBoundsException : " + index);
		}
	}

	public void setCurrentIndex(int index) {
		this.index = index;
	}
	
	public int getCurrentIndex() {
		return index;
	}

}
