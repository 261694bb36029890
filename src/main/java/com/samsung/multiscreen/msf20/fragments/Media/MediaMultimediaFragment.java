/*
 * Hosts the media screen: a ViewPager filled by MediaContentPagerAdapter, plus a TabLayout whose
 * tabs get custom image-and-text tiles. onViewCreated builds the pager and tabs, styles the first
 * tab as selected, and links tab selection to page changes and tile height changes. Read-storage
 * permission is sampled in onCreateView. onResume rebuilds the adapter once if that permission has
 * been granted since, keeping the current page. clearFragment removes the pager's child views.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.Media.MediaContentPagerAdapter;
import com.samsung.multiscreen.msf20.fragments.ClearableFragment;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.views.AnimationHelper;
import com.samsung.multiscreen.msf20.views.EdenTileImageView;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;

public class MediaMultimediaFragment extends Fragment implements ClearableFragment {
    /**
     * Both heights are resolved once, in static initialisation, so ResourceUtils must be usable
     * when this class is first loaded.
     */
    private static final int UNSELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_41dp_h);
    private static final int SELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_50dp_h);
    private ViewPager viewPager;
    private MediaContentPagerAdapter pagerAdapter;
    /**
     * False means onResume should check again and rebuild the pager after a grant.
     */
    private boolean isStoragePermissionAllowed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_multimedia,container,false);
        isStoragePermissionAllowed = Util.isPermissionGranted(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a change from denied to granted triggers this, and setting the flag keeps it to one
        // rebuild. The current index is read before setAdapter and restored after, so the user
        // stays on the same page.
        if (!isStoragePermissionAllowed && Util.isPermissionGranted(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            isStoragePermissionAllowed = true;
            int currentItem = viewPager.getCurrentItem();
            pagerAdapter = new MediaContentPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentItem);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        pagerAdapter = new MediaContentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // setupWithViewPager creates the tabs from the adapter's pages, so createTabs has to run
        // after it to find tabs to decorate.
        tabLayout.setupWithViewPager(viewPager);
        createTabs(tabLayout);
        // Done by hand because the listener below is attached afterwards and never sees this
        // initial selection.
        setTabSelected(tabLayout.getTabAt(0));
        // Reaches into the host activity's layout, which must contain this id.
        getActivity().findViewById(R.id.mini_player_play_pause).setVisibility(View.VISIBLE);

        // Selecting a tab resizes both tiles and moves the pager. Reselecting does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabSelected(tab);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //do nothing
            }
        });

    }

    /**
     * Each tile is a RelativeLayout with the image at child index 0 and the text at index 1;
     * setTabSelected and setTabUnselected rely on that order. Index 0 is photos, 1 is videos, and
     * every later index gets the music tile.
     */
    private void createTabs(TabLayout tabLayout) {
        Context context = getContext();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            // layout root
            RelativeLayout rootLayout = new RelativeLayout(context);
            // Tiles start at the unselected height; only setTabSelected raises one.
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UNSELECTED_IMAGE_HEIGHT));

            // Image
            EdenTileImageView edenTileImageView = new EdenTileImageView(context, false, true);
            edenTileImageView.setImageBitmap(null);
            edenTileImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // Text
            TextView textView = new TextView400(context);
            textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);

            if (i == 0) {
                textView.setText(ResourceUtils.getString(R.string.MAPP_SID_MY_PHOTOS));
                textView.setTextColor(Color.WHITE);
                edenTileImageView.setImageResource(R.drawable.my_photos);
            } else if (i == 1) {
                edenTileImageView.setImageResource(R.drawable.my_videos);
                textView.setText(ResourceUtils.getString(R.string.MAPP_SID_EDEN_MY_VIDEOS));
                textView.setTextColor(Color.WHITE);
            } else {
                textView.setText(ResourceUtils.getString(R.string.COM_HTS_SID_MY_MUSIC));
                textView.setTextColor(Color.WHITE);
                edenTileImageView.setImageResource(R.drawable.my_music);
            }

            rootLayout.addView(edenTileImageView);
            rootLayout.addView(textView);
            tabLayout.getTabAt(i).setCustomView(rootLayout);
        }
    }

    /**
     * Raises both the tile and its image to the selected height, centres the image, clears the
     * shadow and starts the shimmer. The cast requires the custom view to sit in a parent that
     * gave it LinearLayout.LayoutParams.
     */
    private void setTabSelected(TabLayout.Tab tab) {
        RelativeLayout customViewLayout = (RelativeLayout) tab.getCustomView();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) customViewLayout.getLayoutParams();
        layoutParams.height = SELECTED_IMAGE_HEIGHT;
        customViewLayout.setLayoutParams(layoutParams);
        EdenTileImageView hasShadow = (EdenTileImageView) customViewLayout.getChildAt(0);
        hasShadow.setSelectShadow(false);

        // Modify Image size
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) hasShadow.getLayoutParams();
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageParams.height = SELECTED_IMAGE_HEIGHT;
        hasShadow.setLayoutParams(imageParams);
        AnimationHelper.startScaleShimmerAnimation(hasShadow, null);
    }

    /**
     * Only the container returns to the unselected height; the image keeps the params
     * setTabSelected gave it.
     */
    private void setTabUnselected(TabLayout.Tab tab) {
        RelativeLayout customViewLayout = (RelativeLayout) tab.getCustomView();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) customViewLayout.getLayoutParams();
        layoutParams.height = UNSELECTED_IMAGE_HEIGHT;
        customViewLayout.setLayoutParams(layoutParams);
        EdenTileImageView hasShadow = (EdenTileImageView) customViewLayout.getChildAt(0);
        hasShadow.setSelectShadow(false);

    }

    @Override
    public void clearFragment() {
        if(viewPager != null) {
            viewPager.removeAllViews();
        }
    }
}
