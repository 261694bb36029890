/*
 * Supplies one FrameTVMatteItemFragment per matte-color name to the ViewPager, all showing the
 * same item. When the list is empty it falls back to a single "none" page.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.utils.Log;

import java.util.List;

public class FrameTVMattePagerAdapter extends FragmentStatePagerAdapter {

    private final String TAG = "FrameTVMattePagerAdapter";

    private List<String> mMatteNameLists;

    private int mNumberOfItems;

    private int mPageIndex;

    private String mCategoryName;

    private int mSelctedItem;

    public FrameTVMattePagerAdapter(FragmentManager fragmentManager, List<String> matteNameLists,
                                    int pageIndex, String categoryName, int selctedItem) {
        super(fragmentManager);
        mMatteNameLists = matteNameLists;
        Log.d(TAG, "FrameTVMattePagerAdapter" + " number : " + mNumberOfItems);
        mPageIndex = pageIndex;
        mCategoryName = categoryName;
        mSelctedItem = selctedItem;
    }

    @Override
    public Fragment getItem(int pos) {
        // An empty or null list yields the "none" page, which fills the one page getCount reports
        // for an empty list.
        String matteName = mMatteNameLists != null && !mMatteNameLists.isEmpty() ?
                mMatteNameLists.get(pos) : "none";

        return FrameTVMatteItemFragment.getInstance(matteName, mPageIndex, mCategoryName, mSelctedItem);
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof FrameTVMatteItemFragment) {
            ((FrameTVMatteItemFragment) object).updateMatteColor();
        }

        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        // Never reports zero pages, so an empty list still shows one page.
        if (mMatteNameLists.size() == FrameTVConstants.INT_ZERO) {
            return FrameTVConstants.INT_ONE;
        }

        return mMatteNameLists.size();
    }
}
