package com.samsung.multiscreen.msf20.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.multiscreen.msf20.fragments.LandscapeSingleItemFragment;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

/**
 * One fragment per media item. The state adapter discards off-screen fragments and keeps only
 * their saved state.
 */
public class LandscapeViewPagerAdapter extends FragmentStatePagerAdapter {
	private List<? extends Media> localMedia;
	LandscapeViewPagerOnClickListener listener;
	public LandscapeViewPagerAdapter(FragmentManager fm, List<? extends Media> media, LandscapeViewPagerOnClickListener listener) {
		super(fm);
		this.localMedia = media;
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("media", localMedia.get(position));
		bundle.putInt("position", position);
		LandscapeSingleItemFragment fragment = new LandscapeSingleItemFragment();
		fragment.setArguments(bundle);
		// The listener is not in the arguments, so only fragments created here receive it.
		fragment.setOnClickListener(listener);
		return fragment;
	}

	@Override
	public int getCount() {
		return localMedia.size();
	}
}
