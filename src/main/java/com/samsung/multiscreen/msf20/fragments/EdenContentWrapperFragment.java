/*
 * Hosts a tab strip above a ViewPager of content pages, with one tab per Eden app followed by tabs
 * that show photos and then music. newInstance stores the data manager and provider in static
 * fields and records app_count, which tells createTabs and the mini-player logic where the app
 * tabs end. onCreateView attaches the pager adapter, builds a custom view for each tab and
 * enlarges the selected one. A listener keeps tab sizes and the pager in step, and reselecting an
 * app tab launches that app on the connected device. onResume, clearFragment and resetFragment
 * replace the pager adapter when storage permission or the app data changes.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.adapters.EdenContentBodyAdapter;
import com.samsung.multiscreen.msf20.multiscreen.cache.CacheManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.presentation.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.presentation.IconHelper;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.multiscreen.wow.Util;
import com.samsung.multiscreen.msf20.views.AnimationHelper;
import com.samsung.multiscreen.msf20.views.EdenTileImageView;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;

public class EdenContentWrapperFragment extends Fragment implements ClearableFragment {
    ViewPager viewPagerBody;
    TabLayout tabLayout;

    DeviceManager deviceManager;
    EdenContentBodyAdapter edenContentBodyAdapter;
    private static EdenProvider edenProvider;
    private static EdenDataManager edenDataManager;
    /**
     * Tabs below app_count are app tabs, the tab at app_count is photos, and any later tab is
     * music; the photos tab also shows the mini player's play/pause button.
     */
    public static int app_count = 0;
    private static IconHelper iconHelper;

    /**
     * Checked once in onCreateView, so onResume can tell when permission was granted while the
     * fragment was away and rebuild the pages.
     */
    private boolean isStoragePermissionGranted;

    /**
     * Selected tabs use the larger sizes. The selected container is SELECTED_IMAGE_WIDTH +
     * SELECTED_IMAGE_PADDING wide, while the image inside stays SELECTED_IMAGE_WIDTH wide.
     */
    private static final int UNSELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_47dp_h);
    private static final int UNSELECTED_IMAGE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_75dp_w);
    private static final int SELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_53dp_h);
    private static final int SELECTED_IMAGE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_89dp_w);
    private static final int SELECTED_IMAGE_PADDING = ResourceUtils.getDimension(R.dimen.dimen_8dp_w);

    public EdenContentWrapperFragment() {}

    public static EdenContentWrapperFragment newInstance(EdenDataManager edenDataManager, EdenProvider edenProvider) {
        EdenContentWrapperFragment edenContentWrapperFragment = new EdenContentWrapperFragment();
        EdenContentWrapperFragment.edenDataManager = edenDataManager;
        EdenContentWrapperFragment.edenProvider = edenProvider;
        // Reads the app list right away, so edenDataManager must be non-null here or a
        // NullPointerException is thrown.
        app_count = edenDataManager.getEdenApps().size();
        return edenContentWrapperFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        deviceManager = DeviceManager.getInstance();
        isStoragePermissionGranted = true;

        if (!Util.isPermissionGranted(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            isStoragePermissionGranted = false;
        }
        // Kept in a static field, so the latest view creation sets the icon helper that
        // resetFragment later resets.
        iconHelper = IconHelper.getInstance(getContext(), edenProvider);
        View view = inflater.inflate(R.layout.fragment_content_wrapper, container, false);

        viewPagerBody = (ViewPager) view.findViewById(R.id.view_pager);
        edenContentBodyAdapter = new EdenContentBodyAdapter(getActivity().getSupportFragmentManager(), edenDataManager, edenProvider);
        viewPagerBody.setAdapter(edenContentBodyAdapter);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // setupWithViewPager creates the tabs from the adapter's pages, so createTabs has to run
        // after it to find them through getTabCount.
        tabLayout.setupWithViewPager(viewPagerBody);
        createTabs(tabLayout);
        // The listener is registered only after this line, so the first tab is given its selected
        // style directly.
        setTabSelected(tabLayout.getTabAt(0));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabSelected(tab);
                // If moving the pager fails, it falls back to the first page.
                try {
                    viewPagerBody.setCurrentItem(tab.getPosition());
                } catch(Exception e) {
                    Log.d("ContentWrapperFragment", "Something went wrong");
                    e.printStackTrace();
                    viewPagerBody.setCurrentItem(0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Only app tabs react to a reselect; reselecting photos or music does nothing. The
                // app is launched only when a connected device has an EdenProvider, and
                // setTabSelected runs again either way, which replays the shimmer animation.
                if(tab.getPosition() < edenDataManager.getEdenApps().size()) {
                    EdenApp edenApp = edenDataManager.getEdenApps().get(tab.getPosition());
                    if(deviceManager != null && deviceManager.isConnected() && deviceManager.getConnectedDevice().hasProvider(EdenProvider.class)) {
                        ((EdenProvider) deviceManager.getConnectedDevice().getProvider(EdenProvider.class)).launchEdenApp(edenApp);
                    }
                    setTabSelected(tab);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isStoragePermissionGranted) {
            if (Util.isPermissionGranted(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                isStoragePermissionGranted = true;

                // The current page index is saved so the new adapter reopens on the same page; for
                // example, if the pager was on page 2, page 2 is selected again.
                int index = viewPagerBody.getCurrentItem();
                edenContentBodyAdapter = new EdenContentBodyAdapter(getActivity().getSupportFragmentManager(), edenDataManager, edenProvider);
                viewPagerBody.setAdapter(edenContentBodyAdapter);
                setTabSelected(tabLayout.getTabAt(index));
                viewPagerBody.setCurrentItem(index);
            }
        }
    }

    /**
     * Each tab gets a RelativeLayout holding an image at the unselected size, with a full-size
     * centered text view laid over it.
     */
    private void createTabs(TabLayout tabLayout) {
        Context context = getContext();
        for (int index = 0; index < tabLayout.getTabCount(); index++) {

            RelativeLayout relativeLayout = new RelativeLayout(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UNSELECTED_IMAGE_WIDTH, UNSELECTED_IMAGE_HEIGHT);
            relativeLayout.setLayoutParams(layoutParams);

            EdenTileImageView imageView = new EdenTileImageView(context, false);
            RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(UNSELECTED_IMAGE_WIDTH, UNSELECTED_IMAGE_HEIGHT);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            imageView.setLayoutParams(rparams);

            TextView400 textView400 = new TextView400(context);
            RelativeLayout.LayoutParams rparams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            textView400.setLayoutParams(rparams2);
            textView400.setGravity(Gravity.CENTER);

            // For example, with 3 apps, tabs 0 to 2 show app icons, tab 3 shows the photos image
            // and label, and tab 4 or any later tab shows music.
            if(index < app_count) {
                setImageView(imageView, index);
            } else {
                if (index == app_count) {
                    imageView.setImageResource(R.drawable.my_photos);

                    textView400.setText(ResourceUtils.getString(R.string.MAPP_SID_MY_PHOTOS));
                    textView400.setTextColor(Color.WHITE);
                } else {
                    imageView.setImageResource(R.drawable.my_music);
                    textView400.setText(ResourceUtils.getString(R.string.COM_HTS_SID_MY_MUSIC));
                    textView400.setTextColor(Color.WHITE);
                }
            }

            // The image is added first so it becomes child 0, which setTabSelected and
            // setTabUnselected read back with getChildAt(0).
            relativeLayout.addView(imageView);
            relativeLayout.addView(textView400);
            tabLayout.getTabAt(index).setCustomView(relativeLayout);
        }
    }

    /**
     * Takes the icon from the first source that has it. A bitmap already on the app is copied into
     * the cache under its icon URL; otherwise a cached bitmap is copied back onto the app;
     * otherwise loading is handed to iconHelper.
     */
    private void setImageView(EdenTileImageView imageView, int index) {
        EdenApp edenApp = edenDataManager.getEdenApps().get(index);
        if(edenApp.getIcon() != null) {
            CacheManager.getInstance().addImage(edenApp.getIconUrl(), edenApp.getIcon());
            imageView.setImageBitmap(edenApp.getIcon());
            imageView.invalidate();
        } else if(CacheManager.getInstance().getImage(edenApp.getIconUrl()) != null) {
            Bitmap bitmap = CacheManager.getInstance().getImage(edenApp.getIconUrl());
            edenApp.setIconBitmap(bitmap);
            imageView.setImageBitmap(bitmap);
            imageView.invalidate();
        } else {
            iconHelper.loadImage(edenApp, imageView);
        }
    }

    /**
     * Enlarges the tab container and its image to the selected sizes, raises the container's
     * elevation on API 21 and up, turns on the image's select shadow and plays a scale shimmer
     * animation.
     */
    private void setTabSelected(TabLayout.Tab tab) {
        showHidePlayPauseFromMiniRemote(tab);
        RelativeLayout relativeLayout = ((RelativeLayout) tab.getCustomView());
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) relativeLayout.getLayoutParams());
        layoutParams.height = SELECTED_IMAGE_HEIGHT;
        layoutParams.width = SELECTED_IMAGE_WIDTH + SELECTED_IMAGE_PADDING;
        relativeLayout.setLayoutParams(layoutParams);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            relativeLayout.setElevation(5);
        }

        EdenTileImageView imageView = (EdenTileImageView)relativeLayout.getChildAt(0);
        imageView.setSelectShadow(true);
        RelativeLayout.LayoutParams layoutParams1 = ((RelativeLayout.LayoutParams) imageView.getLayoutParams());
        // Centering keeps the larger image in the middle of the container, which is wider by
        // SELECTED_IMAGE_PADDING.
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);

        layoutParams1.height = SELECTED_IMAGE_HEIGHT;
        layoutParams1.width = SELECTED_IMAGE_WIDTH;
        imageView.setLayoutParams(layoutParams1);
        AnimationHelper.startScaleShimmerAnimation(imageView, null);
    }

    /**
     * Puts back the container's unselected size, removes its elevation and turns off the image's
     * select shadow; the image's own layout params are left unchanged.
     */
    private void setTabUnselected(TabLayout.Tab tab) {
        RelativeLayout relativeLayout = ((RelativeLayout) tab.getCustomView());
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) relativeLayout.getLayoutParams());
        layoutParams.height = UNSELECTED_IMAGE_HEIGHT;
        layoutParams.width = UNSELECTED_IMAGE_WIDTH;
        relativeLayout.setLayoutParams(layoutParams);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            relativeLayout.setElevation(0);
        }

        EdenTileImageView imageView = (EdenTileImageView)relativeLayout.getChildAt(0);
        imageView.setSelectShadow(false);
    }

    /**
     * Replaces the pager adapter with a new one, but only once the view exists; app_count is not
     * recomputed here.
     */
    @Override
    public void clearFragment() {
        if (viewPagerBody != null) {
            edenContentBodyAdapter = new EdenContentBodyAdapter(getActivity().getSupportFragmentManager(), edenDataManager, edenProvider);
            viewPagerBody.setAdapter(edenContentBodyAdapter);
        }
    }

    /**
     * Falls back to the hosting MainActivity's data manager when the static one is null, and
     * recomputes app_count from the refreshed app list. iconHelper.reset runs even when the view
     * is missing, so onCreateView must have run first to set iconHelper.
     */
    public void resetFragment() {
        if (viewPagerBody != null) {
            if(edenDataManager == null) {
                edenDataManager = ((MainActivity)getActivity()).getEdenDataManager();
            }
            edenContentBodyAdapter = new EdenContentBodyAdapter(getActivity().getSupportFragmentManager(), edenDataManager, edenProvider);
            app_count = edenDataManager.getEdenApps().size();
            viewPagerBody.setAdapter(edenContentBodyAdapter);
        }
        iconHelper.reset();
    }

    /**
     * The activity must contain the mini_player_play_pause view. The button is visible only on the
     * photos tab, at position app_count, and hidden on every other tab.
     */
    private void showHidePlayPauseFromMiniRemote(TabLayout.Tab tab) {
        if(tab.getPosition() == app_count) {
            getActivity().findViewById(R.id.mini_player_play_pause).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.mini_player_play_pause).setVisibility(View.GONE);
        }
    }
}
