/*
 * Pages through one fragment per Eden app, followed by a photos page and then a music page. App
 * pages are built from the EdenDataManager app list, and each one shares the adapter's data
 * manager and provider. The page count follows EdenContentWrapperFragment's static app_count each
 * time it is read.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.multiscreen.msf20.fragments.EdenContentFragment;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentWrapperFragment;
import com.samsung.multiscreen.msf20.fragments.EdenMyAppsFragment;
import com.samsung.multiscreen.msf20.fragments.MyMusicFragment;
import com.samsung.multiscreen.msf20.fragments.MyPhotosFragment;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;

public class EdenContentBodyAdapter extends FragmentStatePagerAdapter {

    private static final String APP_PACKAGE = "org.volt.apps";
    private EdenDataManager edenDataManager;
    private EdenProvider edenProvider;

    public EdenContentBodyAdapter(FragmentManager fm, EdenDataManager edenDataManager, EdenProvider edenProvider) {
        super(fm);
        this.edenDataManager = edenDataManager;
        this.edenProvider = edenProvider;
    }

    @Override
    public int getCount() {
        // Eden apps count + My Photos and My Music tabs
        return EdenContentWrapperFragment.app_count + 2;
    }

    /**
     * Positions below app_count map to the app at the same index, the next position is photos, and
     * the one after that is music. For example, with app_count 3, positions 0 to 2 are apps, 3 is
     * photos and 4 is music. The app list must hold at least app_count entries.
     */
    @Override
    public Fragment getItem(int position) {
        if (position < EdenContentWrapperFragment.app_count) {
            EdenApp edenApp = edenDataManager.getEdenApps().get(position);
            // An app whose id equals APP_PACKAGE, ignoring case, gets the my-apps page instead of
            // a content page for that app.
            return
                    edenApp.getAppId().equalsIgnoreCase(APP_PACKAGE) ?
                            EdenMyAppsFragment.getInstance(edenDataManager, edenProvider) :
                            EdenContentFragment.getInstance(edenDataManager, edenProvider, edenApp);
        } else {
            if (position == EdenContentWrapperFragment.app_count) {
                return MyPhotosFragment.getInstance();
            } else {
                return MyMusicFragment.getInstance();
            }
        }
    }

    /**
     * Returning null means this adapter hands no saved page state to restoreState.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
