/*
 * Two pages: photos at position 0 and music at position 1, each fragment obtained from its
 * getInstance method.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.multiscreen.msf20.fragments.MyMusicFragment;
import com.samsung.multiscreen.msf20.fragments.MyPhotosFragment;

public class MultiMediaPagerAdapter extends FragmentStatePagerAdapter {

	public MultiMediaPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {

		switch(position) {

		case 0:
			return MyPhotosFragment.getInstance();
		case 1:
			return MyMusicFragment.getInstance();
		}

		// Any position other than 0 or 1 gives null, and getCount keeps the pager within those
		// two.
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
