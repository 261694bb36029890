/*
 * Feeds a ViewPager with one FrameTVCollageMatteItemFragment per page, each built from a page name
 * and the selected images. The step given to the constructor fixes which list backs the pager. In
 * MATTE_STEP_1 the pages are matte types, chosen by how many images were selected; in any other
 * step the pages are the colours of the matte type picked earlier. Only the list for the current
 * step is built, and getItem and getCount both branch on mStep to read that same list.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageMatteItemFragment;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.List;

public class FrameTVCollageMattePagerAdapter extends FragmentStatePagerAdapter {

    private final String TAG = FrameTVCollageMattePagerAdapter.class.getSimpleName();

    private List<String> mMatteNameLists;
    private List<String> mMatteColorNameLists;
    /**
     * Passed unchanged to every page fragment.
     */
    private ArrayList<Media> mSelectedImages;

    /**
     * Fixed at construction; decides which name list is built and which one is read.
     */
    private int mStep;

    public FrameTVCollageMattePagerAdapter(FragmentManager fragmentManager, ArrayList<Media> selectedImages, int step, String previousSelectedMatteType) {
        super(fragmentManager);

        mStep = step;

        // Only one list is created and the other stays null, so every later read has to branch on
        // mStep the same way.
        if (step == FrameTVCollageActivity.MATTE_STEP_1) {
            createMatteNameList(selectedImages.size());
        } else {
            createMatteColorNameList(previousSelectedMatteType);
        }
        mSelectedImages = selectedImages;
        Log.d(TAG, " selected Images: " + mSelectedImages.size());
    }

    @Override
    public Fragment getItem(int position) {
        // If building the fragment fails with an ExceptionInInitializerError, the error and its
        // cause are logged and a blank Fragment is returned, so the pager still gets a page.
        try {
            if (mStep == FrameTVCollageActivity.MATTE_STEP_1) {
                return FrameTVCollageMatteItemFragment.getInstance(mMatteNameLists.get(position), mSelectedImages);
            } else {
                return FrameTVCollageMatteItemFragment.getInstance(mMatteColorNameLists.get(position), mSelectedImages);
            }
        } catch (ExceptionInInitializerError e) {
            Log.d(TAG, "getItem: "+e.getMessage());
            Log.d(TAG, "getItem: "+e.getCause().getMessage());
            e.getCause().printStackTrace();
        }
        return new Fragment();
    }

    /**
     * The pager calls this for each live fragment when the data set changes; each matte item
     * fragment refreshes its matte colour and type in place and keeps its page through the default
     * result.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof FrameTVCollageMatteItemFragment) {
            ((FrameTVCollageMatteItemFragment) object).updateMatteColorAndMatteType();
        }
        //don't return POSITION_NONE, avoid fragment recreation.
        return super.getItemPosition(object);
    }

    /**
     * The page count comes from the list of the current step, so a matte type that matches no
     * colour group gives zero pages.
     */
    @Override
    public int getCount() {
        if (mStep == FrameTVCollageActivity.MATTE_STEP_1)
            return mMatteNameLists.size();
        else
            return mMatteColorNameLists.size();

    }

    //step1 list
    private void createMatteNameList(int size) {
        // Three selected images offer two layouts, squares and triptych; any other count offers
        // only mix. Example: size 2 gives a single page, mix.
        mMatteNameLists = new ArrayList<String>();

        //if 3 images
        if (size == 3) {
            mMatteNameLists.add("squares");
            mMatteNameLists.add("triptych");
        } else {
            mMatteNameLists.add("mix");
        }
        Log.d(TAG, "matte names: " + mMatteNameLists.size());
    }

    // add all colors to page lists that corresponds to the matte type
    private void createMatteColorNameList(String previousSelectedMatteType) {
        mMatteColorNameLists = new ArrayList<String>();

        // Matching is by prefix, so a type name that begins with squares, mix or triptych picks
        // that colour group; a name that matches none leaves the list empty.
        if (previousSelectedMatteType.startsWith("squares")) {
            mMatteColorNameLists.addAll(FrameTVConstants.mSquareMatteColors);
        } else if (previousSelectedMatteType.startsWith("mix")) {
            mMatteColorNameLists.addAll(FrameTVConstants.mMixedMatteColors);
        } else if (previousSelectedMatteType.startsWith("triptych")) {
            mMatteColorNameLists.addAll(FrameTVConstants.mTriptychMatteColors);
        }

        Log.d(TAG, "color names: " + mMatteColorNameLists.size());
    }

}
