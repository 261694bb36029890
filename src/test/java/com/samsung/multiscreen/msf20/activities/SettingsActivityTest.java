/*
 * SettingsActivity is built directly, and the test clicks its list entries in turn. For each entry
 * it idles the main looper so the click's posted work completes, then reads the page shown and
 * presses back. Terms and licences are checked by the first line of their text. The privacy entry
 * is checked by the URL loaded into the web view. The remote entry is checked by the stored
 * trackpad preference and the visibility of the check marks.
 */
package com.samsung.multiscreen.msf20.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings: version, terms (raw tos), licences (raw osl), privacy page, remote/trackpad choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends ConnectedProgram.FreshProcess {

    @Test
    public void settingsEntriesOpenTheirPages() {
        SmartViewApplication app = (SmartViewApplication) RuntimeEnvironment.getApplication();
        // The flag is set before the activity is built, so it is already true during the
        // activity's setup.
        app.mIsMainActivityCreated = true;
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.settings_version)).getText().toString());
        ListView list = activity.findViewById(R.id.settings_list_view);
        // The positions used below are 1 remote control, 2 privacy, 3 terms and 4 licences, all
        // within the six entries.
        assertEquals(6, list.getAdapter().getCount());

        // Terms of service (position 3) shows the raw tos text; back returns to the list.
        assertEquals("Terms of Service", open(activity, list, 3).split("\n")[0]);
        // Back must return to the list; the looper is idled so the visibility check sees the
        // finished change.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Open Source Licences", open(activity, list, 4).split("\n")[0]);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Privacy policy loads the policy page.
        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = activity.findViewById(R.id.webview);
        // Only the URL the web view was last asked to load is compared; no page is fetched.
        assertEquals("https://account.vendor.example/membership/pp", shadowOf(web).getLastLoadedUrl());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Remote control: choosing the d-pad stores it and moves the check mark.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Trackpad is chosen before d-pad so that the stored flag is seen to change both ways.
        activity.findViewById(R.id.trackpad_selection_rl).performClick();
        assertTrue(app.getSharedPreferences().getShowTrackPad());
        activity.findViewById(R.id.dpad_selection_rl).performClick();
        assertFalse(app.getSharedPreferences().getShowTrackPad());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dpad_check_mark).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.trackpad_check_mark).getVisibility());
    }

    /**
     * Requires the list to be hidden once the detail page opens, and returns the detail's whole
     * text; callers compare only its first line.
     */
    private static String open(SettingsActivity activity, ListView list, int position) {
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getVisibility());
        return ((TextView) activity.findViewById(R.id.settings_detailed_fragment_text_view)).getText().toString();
    }
}
