/*
 * Checks how CheckedListAdapter reports taps in a three-option sorting list. Each test builds the
 * adapter with a callback that appends the tapped position to picked, then asserts that picked
 * holds exactly one position. One test rebinds a row view to another position by calling getView
 * directly; the other lets a real ListView lay out the rows and taps one of them.
 */
package com.samsung.smartview.ui.multimedia.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartviewad.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A sorting popup's list of options: tapping an option picks that option. */
@RunWith(ProgramBTestRunner.class)
public class CheckedListAdapterTest {

    /**
     * Collects every position the callback reports, in order. The tests compare its toString form,
     * such as "[2]", so a position reported twice would read "[1, 1]" and fail.
     */
    private final List<Integer> picked = new ArrayList<Integer>();

    private CheckedListAdapter options(Activity screen) {
        return new CheckedListAdapter(screen, R.layout.multimedia_sorting_popup_item, R.id.multi_media_popup_item_text,
                R.id.multi_media_popup_item_check_box, new String[] { "Title", "Artist", "Album" })
                .setCallback(new CheckedListAdapter.SortingPopupCallback() {
                    @Override
                    public void onSelected(int selectedPosition) {
                        picked.add(selectedPosition);
                    }
                });
    }

    @Test
    public void aRowReusedForAnotherOptionPicksThatOption() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(screen);
        CheckedListAdapter adapter = options(screen);

        // The list scrolls: the row that showed "Title" now shows "Album".
        View row = adapter.getView(0, null, list);
        // Passing the row built for position 0 as convertView reproduces recycling while
        // scrolling; the click must report 2, not the 0 the row was first bound to.
        row = adapter.getView(2, row, list);
        row.performClick();

        assertEquals("[2]", picked.toString());
    }

    @Test
    public void aTappedOptionIsPickedOnce() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(screen);
        list.setAdapter(options(screen));
        screen.setContentView(list);
        // Lets the list lay out its children, so getChildAt(1) returns a row rather than null.
        ProgramBScreens.run(200);

        ProgramBScreens.tap(screen, list.getChildAt(1));

        assertEquals("[1]", picked.toString());
    }
}
