package com.samsung.multiscreen.msf20.fragments.Eden;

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

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.adapters.eden.EdenContentBodyAdapter;
import com.samsung.multiscreen.msf20.fragments.ClearableFragment;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.presentation.IconLoader;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.AnimationHelper;
import com.samsung.multiscreen.msf20.views.EdenTileImageView;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;

/**
 * Fragment containing tabs of various Eden applications.
 */

public class EdenContentWrapperFragment extends Fragment implements ClearableFragment {

    private static final String TAG = EdenContentWrapperFragment.class.getSimpleName();
    EdenContentBodyAdapter edenContentBodyAdapter;
    ViewPager viewPagerBody;
    TabLayout tabLayout;
    /**
     * These statics are set by newInstance and shared by every instance; a later newInstance
     * overwrites them.
     */
    private static EdenDataManager edenDataManager;
    private static IconLoader iconHelper;
    private static EdenProvider edenProvider;
    DeviceManager deviceManager;
    public static final int UNSELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_47dp_h);
    public static final int UNSELECTED_IMAGE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_75dp_w);
    public static final int SELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_53dp_h);
    public static final int SELECTED_IMAGE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_89dp_w);
    public static final int SELECTED_IMAGE_PADDING = ResourceUtils.getDimension(R.dimen.dimen_8dp_w);
    /**
     * Number of Eden apps. Tabs below this index are apps; the next three are photos, videos and
     * music, in that order.
     */
    public static int app_count;
    private boolean isStoragePermissionGranted;


    /**
     * edenDataManager must be non-null here, because its app list size is read to set app_count.
     */
    public static EdenContentWrapperFragment newInstance(EdenDataManager edenDataManager, EdenProvider edenProvider) {
        EdenContentWrapperFragment fragment = new EdenContentWrapperFragment();
        EdenContentWrapperFragment.edenDataManager = edenDataManager;
        EdenContentWrapperFragment.edenProvider = edenProvider;
        app_count = edenDataManager.getEdenApps().size();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        deviceManager = DeviceManager.getInstance();
        // Remembered so onResume can rebuild the pages if the permission is granted while the app
        // is away.
        isStoragePermissionGranted = true;
        if (!Util.isPermissionGranted(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE))
            isStoragePermissionGranted = false;

        iconHelper = IconLoader.getInstance(getContext(), edenProvider);
        View rootView = inflater.inflate(R.layout.fragment_content_wrapper, container, false);

        viewPagerBody = (ViewPager) rootView.findViewById(R.id.view_pager);
        edenContentBodyAdapter = new EdenContentBodyAdapter(getActivity().getSupportFragmentManager(), edenDataManager, edenProvider);
        viewPagerBody.setAdapter(edenContentBodyAdapter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPagerBody);


        // Must run after setupWithViewPager, because the tabs it styles are created from the pager
        // adapter's pages.
        createTabs(tabLayout);

        // The first tab is styled directly because the listener below is not attached yet.
        setTabSelected(tabLayout.getTabAt(0));
        // The handler moves the pager itself. If that throws, it falls back to the first page.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabSelected(tab);
                try {

                    viewPagerBody.setCurrentItem(tab.getPosition());

                }catch (Exception e){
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

                // Reselecting an app tab launches that app on the connected device. Tabs at or
                // past app_count (photos, videos, music) do nothing here.
                if(tab.getPosition() < edenDataManager.getEdenApps().size())
                {
                    EdenApp app = edenDataManager.getEdenApps().get(tab.getPosition());

                    if(deviceManager != null && deviceManager.isConnected() && deviceManager.getConnectedDevice().hasProvider(EdenProvider.class))
                        deviceManager.getConnectedDevice().getProvider(EdenProvider.class).launchEdenApp(app);
                    setTabSelected(tab);

                    // Any isLock value other than the exact string "false", including null, opens
                    // the remote.
                    if(!"false".equals(app.getIsLock()))
                        ((MainActivity)getActivity()).showRemote(true);
                }

            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // If permission was granted while away, the adapter is rebuilt so the pages are recreated.
        // The position is read first because setAdapter resets the pager, then the tab styling and
        // page are restored.
        if(!isStoragePermissionGranted){
            if (Util.isPermissionGranted(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)){
                isStoragePermissionGranted = true;
                int currentPosition = viewPagerBody.getCurrentItem();
                edenContentBodyAdapter = new EdenContentBodyAdapter(getActivity().getSupportFragmentManager(), edenDataManager, edenProvider);
                viewPagerBody.setAdapter(edenContentBodyAdapter);
                createTabs(tabLayout);
                setTabSelected(tabLayout.getTabAt(currentPosition));
                viewPagerBody.setCurrentItem(currentPosition);
            }
        }
    }


    /**
     * Gives each tab a custom view: an image with a centered text overlay, both at the unselected
     * size. Indexes below app_count show app icons; app_count is photos, app_count+1 is videos,
     * and any later index is music. For example, with 4 apps, tabs 4, 5 and 6 are photos, videos
     * and music.
     */
    private void createTabs(TabLayout tabLayout) {

        Context context = getContext();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            RelativeLayout frameLayout = new RelativeLayout(context);
            FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(UNSELECTED_IMAGE_WIDTH, UNSELECTED_IMAGE_HEIGHT);
            frameLayout.setLayoutParams(frameLayoutParam);
            EdenTileImageView imageView = new EdenTileImageView(context, false, true);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(UNSELECTED_IMAGE_WIDTH, UNSELECTED_IMAGE_HEIGHT);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(imageParams);


            TextView400 textView = new TextView400(context);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(textParams);
            textView.setGravity(Gravity.CENTER);


            if (i < app_count) {
                setImageView(imageView, i);
            } else {

                if(i == app_count){
                    imageView.setImageResource(R.drawable.my_photos);
                    textView.setText(ResourceUtils.getString(R.string.MAPP_SID_MY_PHOTOS));
                    textView.setTextColor(Color.WHITE);
                }else if(i == app_count+1){
                    imageView.setImageResource(R.drawable.my_videos);
                    textView.setText(ResourceUtils.getString(R.string.MAPP_SID_EDEN_MY_VIDEOS));
                    textView.setTextColor(Color.WHITE);
                }else {
                    imageView.setImageResource(R.drawable.my_music);
                    textView.setText(ResourceUtils.getString(R.string.COM_HTS_SID_MY_MUSIC));
                    textView.setTextColor(Color.WHITE);
                }
            }

            frameLayout.addView(imageView);
            frameLayout.addView(textView);
            tabLayout.getTabAt(i).setCustomView(frameLayout);
        }

    }

    /**
     * position must be below app_count, since it indexes the Eden app list directly.
     */
    private void setImageView(EdenTileImageView imageView, int position){
        EdenApp edenApp = edenDataManager.getEdenApps().get(position);
        iconHelper.loadImage(edenApp, imageView, true);
    }

    /**
     * Enlarges the tab container and centers the image in it. The container is
     * SELECTED_IMAGE_PADDING wider than the image, which leaves half that padding on each side.
     */
    private void setTabSelected(TabLayout.Tab tab){
        Log.d(TAG, "setTabSelected");
        showHidePlayPauseFromMiniRemote(tab);
        RelativeLayout layout = (RelativeLayout) tab.getCustomView();
        // A new adapter makes the TabLayout remake its tabs and select one before createTabs gives them views.
        if (layout == null)
            return;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.height = SELECTED_IMAGE_HEIGHT;
        layoutParams.width = SELECTED_IMAGE_WIDTH+SELECTED_IMAGE_PADDING;
        layout.setLayoutParams(layoutParams);

        // setElevation is only available from API 21.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            layout.setElevation(5);
        }
        EdenTileImageView imageView = (EdenTileImageView)layout.getChildAt(0);
        imageView.setSelectShadow(true);
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageLayoutParams.height = SELECTED_IMAGE_HEIGHT;
        imageLayoutParams.width = SELECTED_IMAGE_WIDTH;
        imageView.setLayoutParams(imageLayoutParams);

        AnimationHelper.startScaleShimmerAnimation(imageView, null);
    }

    /**
     * Shrinks the container back to the unselected size, and drops its elevation and the selection
     * shadow.
     */
    private void setTabUnselected(TabLayout.Tab tab){
        RelativeLayout layout = (RelativeLayout) tab.getCustomView();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.height = UNSELECTED_IMAGE_HEIGHT;
        layoutParams.width = UNSELECTED_IMAGE_WIDTH;
        layout.setLayoutParams(layoutParams);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            layout.setElevation(0);
        }
        EdenTileImageView imageView = (EdenTileImageView)layout.getChildAt(0);

        imageView.setSelectShadow(false);
    }

    @Override
    public void clearFragment() {

        // The old page views are removed before a fresh adapter is set, so the pages are rebuilt
        // from scratch.
        if(viewPagerBody != null){
            edenContentBodyAdapter = new EdenContentBodyAdapter(getActivity().getSupportFragmentManager(), edenDataManager, edenProvider);
            viewPagerBody.removeAllViews();
            viewPagerBody.setAdapter(edenContentBodyAdapter);
            createTabs(tabLayout);
            setTabSelected(tabLayout.getTabAt(0));
        }
    }

    /**
     * Rebuilds the pages and recounts the apps. If no static data manager was set, it falls back
     * to the activity's.
     */
    public void resetFragment(){

        if(viewPagerBody != null){
            if(edenDataManager == null)
                edenDataManager = ((MainActivity)getActivity()).getEdenDataManager();

            edenContentBodyAdapter = new EdenContentBodyAdapter(getActivity().getSupportFragmentManager(), edenDataManager, edenProvider);

            app_count = edenDataManager.getEdenApps().size();
            viewPagerBody.removeAllViews();
            viewPagerBody.setAdapter(edenContentBodyAdapter);
            createTabs(tabLayout);
            setTabSelected(tabLayout.getTabAt(0));
        }
    }
    /**
     * The mini player's play/pause button is shown only when the selected tab is at index
     * app_count (photos); every other tab hides it.
     */
    private void showHidePlayPauseFromMiniRemote(TabLayout.Tab tab) {

        if(tab.getPosition() == app_count)
            getActivity().findViewById(R.id.mini_player_play_pause).setVisibility(View.VISIBLE);
        else
            getActivity().findViewById(R.id.mini_player_play_pause).setVisibility(View.GONE);

    }

}
