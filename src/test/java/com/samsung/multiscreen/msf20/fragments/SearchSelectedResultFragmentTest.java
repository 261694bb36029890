/*
 * Checks that a selected search result shown over the search screen is rebuilt from saved state
 * alone after a simulated new process. The test builds the search activity, parses program details
 * from JSON with Gson and commits the result fragment under a tag. It then saves the activity's
 * state and destroys it, clears the fragment class's non-final static fields, rebuilds the
 * activity from the saved bundle and reads the fragment's texts back by tag.
 */
package com.samsung.multiscreen.msf20.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.gson.Gson;
import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.SearchActivity;
import com.samsung.multiscreen.msf20.models.search.ProgramDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A selected search result shown over the search screen is shown again when the system
 * recreates the screen in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSelectedResultFragmentTest extends ConnectedProgram.FreshProcess {

    @Test
    public void selectedResultIsShownAgainAfterTheProcessIsRecreated() throws Exception {
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        ProgramDetails details = new Gson().fromJson("{\"rsp\":{\"program\":{\"title\":\"Deep Space Rescue\","
                + "\"genres\":[\"action\"],\"runtime\":7080,\"originalDate\":\"2015-06-30\",\"providers\":[]}}}", ProgramDetails.class);
        search.get().getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .add(SearchSelectedResultFragment.newInstance("space", details, null), "SearchSelectedResultFragment").commit();
        // The commit is asynchronous, so the main looper is idled to add the fragment before the
        // state is saved.
        shadowOf(Looper.getMainLooper()).idle();

        Bundle saved = new Bundle();
        // State is saved before the activity is destroyed, and this bundle is the only thing the
        // rebuilt activity receives.
        search.saveInstanceState(saved).pause().stop().destroy();
        // A new process: what the classes held in static fields is gone.
        for (Field field : SearchSelectedResultFragment.class.getDeclaredFields()) {
            // Static final fields are skipped because reflection cannot set them.
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup(saved).get();
        // This tag must match the one used when the fragment was added.
        Fragment shown = again.getSupportFragmentManager().findFragmentByTag("SearchSelectedResultFragment");
        assertEquals("Deep Space Rescue", ((TextView) shown.getView().findViewById(R.id.search_result_single_content_name)).getText().toString());
        // The expected info joins the capitalised genre, the runtime and the year: 7080 / 60 = 118
        // minutes, and 2015 comes from the original date.
        assertEquals("Action | 118min | 2015", ((TextView) shown.getView().findViewById(R.id.search_result_single_content_info)).getText().toString());
    }
}
