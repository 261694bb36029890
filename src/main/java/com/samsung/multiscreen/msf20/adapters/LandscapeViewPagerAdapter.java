/*
 * Pages through the media list, one LandscapeSingleItemFragment per item, passing the item and its
 * index as arguments. Fragments can be restored from saved state without getItem being called, so
 * instantiateItem gives every fragment it returns the click listener, whether new or restored.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.samsung.multiscreen.msf20.fragments.LandscapeSingleItemFragment;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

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
		// Media must be Parcelable to travel in the arguments bundle.
		bundle.putParcelable("media", localMedia.get(position));
		bundle.putInt("position", position);
		LandscapeSingleItemFragment fragment = new LandscapeSingleItemFragment();
		fragment.setArguments(bundle);
		// The listener is not in the arguments, so it is set here and again in instantiateItem.
		fragment.setOnClickListener(listener);
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Returns an existing or restored fragment, or one made by getItem.
		Object item = super.instantiateItem(container, position);
		if (item instanceof LandscapeSingleItemFragment) {
			((LandscapeSingleItemFragment) item).setOnClickListener(listener);
		}
		return item;
	}

	@Override
	public int getCount() {
		return localMedia.size();
	}
}
