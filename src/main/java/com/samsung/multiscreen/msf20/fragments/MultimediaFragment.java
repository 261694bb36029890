/*
 * Hosts a two-tab media browser: a ViewPager fed by MultiMediaPagerAdapter, and a TabLayout whose
 * tabs get custom tile views. onCreateView notes whether storage read permission is held. onResume
 * rebuilds the adapter once that permission appears later, keeping the current page. Selecting a
 * tab grows its tile, starts a shimmer and shrinks the other tab. clearFragment asks the adapter
 * to refresh.
 */
package com.samsung.multiscreen.msf20.fragments;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.MultiMediaPagerAdapter;
import com.samsung.multiscreen.msf20.multiscreen.wow.Util;
import com.samsung.multiscreen.msf20.views.AnimationHelper;
import com.samsung.multiscreen.msf20.views.EdenTileImageView;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;

public class MultimediaFragment extends Fragment implements ClearableFragment {

	/**
	 * Tab heights applied on unselect and on select.
	 */
	private final static int UNSELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_41dp_h);
	private final static int SELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_50dp_h);
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private MultiMediaPagerAdapter pagerAdapter;
    /**
     * False when READ_EXTERNAL_STORAGE was missing at view creation. onResume then rebuilds the
     * pages once after the permission is granted, and sets it back to true.
     */
    private boolean isStoragePermissionAllowed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_multimedia, container, false);
        isStoragePermissionAllowed = true;
        if(!Util.isPermissionGranted(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            isStoragePermissionAllowed = false;
        }

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
        // viewPager is set in onViewCreated, which runs before onResume. A new adapter replaces
        // the one built without access. The page index is saved first and restored after
        // setAdapter.
        if(!isStoragePermissionAllowed
                && Util.isPermissionGranted(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)){
            isStoragePermissionAllowed = true;
            int index = viewPager.getCurrentItem();
            pagerAdapter = new MultiMediaPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(index);
        }
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        pagerAdapter = new MultiMediaPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
		// setupWithViewPager creates the tabs from the adapter, so createTabs can walk
		// getTabCount.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setTabsFromPagerAdapter(pagerAdapter);

		// Custom views must exist before the select calls below cast getCustomView.
		createTabs(tabLayout);

		// Assumes at least two tabs, with tab 0 starting as selected.
		setTabSelected(tabLayout.getTabAt(0));
		setTabUnselected(tabLayout.getTabAt(1));

		// The mini player's play/pause control is in the activity's layout and is made visible
		// here.
		getActivity().findViewById(R.id.mini_player_play_pause).setVisibility(View.VISIBLE);

		// Selecting a tab also moves the pager; reselecting does nothing.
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

			}
		});

	}

	/**
	 * Gives each tab a RelativeLayout holding the tile image as child 0, which setTabSelected
	 * reads, and a centered label as child 1. Only indices 0 and 1 get text and art.
	 */
	private void createTabs(TabLayout tabLayout) {

		Context context = getContext();
		
		for(int i = 0; i < tabLayout.getTabCount(); i++){
			RelativeLayout relativeLayout = new RelativeLayout(context);

			EdenTileImageView imageView = new EdenTileImageView(context, false);
			imageView.setImageBitmap(null);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			TextView400 textView400 = new TextView400(context);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
			textView400.setLayoutParams(params);
			textView400.setGravity(Gravity.CENTER);
			if(i == 0){
                textView400.setText(ResourceUtils.getString(R.string.MAPP_SID_MY_PHOTOS));
				textView400.setTextColor(Color.WHITE);

				imageView.setImageResource(R.drawable.my_photos);
			} else if (i == 1) {
                textView400.setText(ResourceUtils.getString(R.string.COM_HTS_SID_MY_MUSIC));
                textView400.setTextColor(Color.WHITE);
				imageView.setImageResource(R.drawable.my_music);
			}

			relativeLayout.addView(imageView);
			relativeLayout.addView(textView400);
			tabLayout.getTabAt(i).setCustomView(relativeLayout);
		}
		
	}

	/**
	 * The cast needs the tab's parent to give LinearLayout params. The container and tile both
	 * grow to SELECTED_IMAGE_HEIGHT, with the tile centered, before the scale shimmer starts.
	 */
	private void setTabSelected(TabLayout.Tab tab){
		RelativeLayout view1 = (RelativeLayout) tab.getCustomView();
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) view1.getLayoutParams();
		params1.height = SELECTED_IMAGE_HEIGHT;
		view1.setLayoutParams(params1);
		EdenTileImageView tileImageView = (EdenTileImageView)view1.getChildAt(0);
        tileImageView.setSelectShadow(false);
		RelativeLayout.LayoutParams layouParams1 = (RelativeLayout.LayoutParams)tileImageView.getLayoutParams();
		layouParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		layouParams1.height = SELECTED_IMAGE_HEIGHT;
		tileImageView.setLayoutParams(layouParams1);
		AnimationHelper.startScaleShimmerAnimation(tileImageView, null);
	}

    /**
     * Only the container shrinks; the tile keeps the height it was given when last selected.
     */
    private void setTabUnselected(TabLayout.Tab tab){
		RelativeLayout view2 = (RelativeLayout) tab.getCustomView();
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) view2.getLayoutParams();
		params2.height = UNSELECTED_IMAGE_HEIGHT;
		view2.setLayoutParams(params2);
		EdenTileImageView tileImageView = (EdenTileImageView)view2.getChildAt(0);
        tileImageView.setSelectShadow(false);

	}

    @Override
    public void clearFragment() {
        // Guards on viewPager, so calls before onViewCreated do nothing.
        if (viewPager != null) {
            this.pagerAdapter.notifyDataSetChanged();
        }
    }
}
