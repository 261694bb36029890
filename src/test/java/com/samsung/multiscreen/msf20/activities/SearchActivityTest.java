package com.samsung.multiscreen.msf20.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import tv.SearchServer;

/**
 * Content search: the TV names the search server, the keyword goes there, the results with their
 * program info are listed, and a provider of a result launches the content on the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ConnectedProgram.FreshProcessAndTv {
    private SearchServer search;

    @Before
    public void startSearchServer() throws Exception {
        search = SearchServer.start("127.0.0.1", 0);
        System.setProperty("tv.gpmurl", search.url());
        System.setProperty("smartview.programinfo.url", search.url());
    }

    @After
    public void stopServers() {
        search.stop();
        System.clearProperty("tv.gpmurl");
        System.clearProperty("smartview.programinfo.url");
    }

    @Test
    public void searchResultLaunchesOnTheTv() throws Exception {
        final SearchActivity activity = openSearch();
        final Fragment[] results = {search(activity, "space")};
        // The stand-in TV is a 2017 set, which the program searches with the v4 request; the
        // program info of the two results is asked for in parallel.
        assertEquals("searchv4 keyword=space", search.requests().get(0));
        assertEquals(new HashSet<String>(Arrays.asList("programInfo id=p1001", "programInfo id=p1002")),
                new HashSet<String>(search.requests().subList(1, 3)));
        RecyclerView list = results[0].getView().findViewById(R.id.recycler_view);
        list.layout(0, 0, 1080, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, results[0].getView().findViewById(R.id.no_search_results).getVisibility());

        // The movie, offered by an Amazon provider, is launched with the Amazon deep link.
        int movie = title(list, 0).equals("Deep Space Rescue") ? 0 : 1;
        list.getChildAt(movie).findViewById(R.id.search_ll_single_row).performClick();
        final Fragment[] selected = new Fragment[1];
        ConnectedProgram.await("selected result", new Callable<Boolean>() {
            public Boolean call() {
                selected[0] = activity.getSupportFragmentManager().findFragmentByTag("SearchSelectedResultFragment");
                return selected[0] != null && selected[0].getView() != null;
            }
        });
        // Its details: genre, its own runtime (the server gives seconds) and year, and its provider's link lines.
        assertEquals("Action | 118min | 2015", ((TextView) selected[0].getView().findViewById(R.id.search_result_single_content_info))
                .getText().toString());
        RecyclerView providers = selected[0].getView().findViewById(R.id.search_providers_recycler_view);
        providers.layout(0, 0, 1080, 1000);
        assertEquals("Movie\nHD", ((TextView) providers.getChildAt(0).findViewById(R.id.search_provider_description)).getText().toString());
        providers.getChildAt(0).findViewById(R.id.search_provider_description).performClick();
        ConnectedProgram.awaitCommand("app launch 3201512006785 DEEP_LINK amazon --deepLinkParameter=#movie/content-p1002");
    }

    @Test
    public void searchWithoutResultsSaysSo() throws Exception {
        Fragment results = search(openSearch(), "zzzqqq");
        assertEquals(1, search.requests().size());
        TextView none = results.getView().findViewById(R.id.no_search_results);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(results.getString(R.string.SEARCH_NO_RESULTS), none.getText().toString());
    }

    /** Opens the search screen from the main screen's search key, once the TV has named the server. */
    private static SearchActivity openSearch() throws Exception {
        MainActivity main = ConnectedProgram.start();
        main.findViewById(R.id.rc_search).performClick();
        ConnectedProgram.awaitCommand("search info");
        Intent started = shadowOf(main).getNextStartedActivity();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        ConnectedProgram.await("search info from the TV", new Callable<Boolean>() {
            public Boolean call() {
                return SmartViewApplication.getInstance().getSearchInfo() != null;
            }
        });
        return activity;
    }

    /** Searches the keyword as typed in the search bar and returns the results screen. */
    private static Fragment search(final SearchActivity activity, String word) throws Exception {
        EditText keyword = activity.findViewById(R.id.search_edit_text);
        keyword.setText(word);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final Fragment[] results = new Fragment[1];
        ConnectedProgram.await("search results", new Callable<Boolean>() {
            public Boolean call() {
                results[0] = activity.getSupportFragmentManager().findFragmentByTag("SearchResultsFragment");
                return results[0] != null && results[0].getView() != null;
            }
        });
        return results[0];
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.search_results_content_name)).getText().toString();
    }
}
