package com.samsung.multiscreen.msf20.frameTv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Frame screen lists the art on the TV (my collection) and the art
 * store's categories.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTVActivityTest extends ConnectedProgram.FreshProcess {

    static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), out);
        return out;
    }

    @Test
    public void browseShowsMyCollectionAndTheStore() throws Exception {
        MainActivity main = FrameTestTv.connect();
        // The user taps the Frame entry of the main screen.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.frametv_icon).performClick();
        Intent frame = shadowOf(main).getNextStartedActivity();
        assertEquals(FrameTVActivity.class.getName(), frame.getComponent().getClassName());
        FrameTVActivity activity = Robolectric.buildActivity(FrameTVActivity.class, frame).setup().get();
        FrameTestTv.awaitCommand("art get_content_list");
        FrameTestTv.await("store categories", () -> FrameTestTv.store().requests().contains("GET /frame/categories"));
        // The Frame Collection tab shows the store's collection category with its artwork, and my
        // collection's photos on the TV are fetched as thumbnails from the TV.
        FrameTestTv.await("collection shown", () -> texts(activity).containsAll(
                Arrays.asList("The Frame Collection", "Morning Light", "Carl Dahl", "Photos on The Frame")));
        FrameTestTv.awaitCommand("art get_thumbnail");
        System.out.println("SCREEN: " + texts(activity));
    }
}
