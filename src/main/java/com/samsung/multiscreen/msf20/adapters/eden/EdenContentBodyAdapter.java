/*
 * Supplies the pages of a fragment pager: one page per entry in the data manager's app list,
 * followed by three fixed media pages for images, videos and music. The page count and the split
 * between app pages and media pages both come from the static
 * EdenContentWrapperFragment.app_count. That value must be set before the pager asks for pages,
 * and must not exceed the size of the app list.
 */
package com.samsung.multiscreen.msf20.adapters.eden;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pv.util.Log;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentBodyFragment;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentWrapperFragment;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenMyAppsFragment;
import com.samsung.multiscreen.msf20.fragments.Media.MediaMyMusicFragment;
import com.samsung.multiscreen.msf20.fragments.Media.MediaMyPhotosFragment;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.smartview.multimedia.model.util.MediaType;

public class EdenContentBodyAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = EdenContentBodyAdapter.class.getSimpleName();
    private static final String APP_PACKAGE = "org.volt.apps";
    private EdenDataManager edenDataManager;
    private EdenProvider edenProvider;


    public EdenContentBodyAdapter(FragmentManager fm, EdenDataManager edenDataManager, EdenProvider edenProvider) {
        super(fm);
        Log.d(TAG, "Constructor");
        this.edenDataManager = edenDataManager;
        this.edenProvider = edenProvider;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "getItem " + position);
        // Example with app_count 4: positions 0 to 3 are app pages, 4 shows images, 5 shows
        // videos, and 6 or above shows music.
        if (position < EdenContentWrapperFragment.app_count) {
            EdenApp item = edenDataManager.getEdenApps().get(position);
            // The app whose id equals APP_PACKAGE, ignoring case, gets the my-apps page instead of
            // a content page built for that app.
            if (item.getAppId().equalsIgnoreCase(APP_PACKAGE)) {
                return EdenMyAppsFragment.getInstance(edenDataManager, edenProvider);
            } else
                return EdenContentBodyFragment.getInstance(edenDataManager, edenProvider, item);
        } else if (position == EdenContentWrapperFragment.app_count) {
            return MediaMyPhotosFragment.getInstance(MediaType.IMAGE);
        } else if (position == EdenContentWrapperFragment.app_count + 1) {
            return MediaMyPhotosFragment.getInstance(MediaType.VIDEO);
        } else {
            return MediaMyMusicFragment.getInstance();
        }
    }

    @Override
    public int getCount() {
        // Three extra pages follow the apps, for images, videos and music.
        return EdenContentWrapperFragment.app_count + 3;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no saved fragment states to hand back on restore.
        return null;
    }
}
