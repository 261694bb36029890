/*
 * Stops the TV's renderer, starts the program, adds one photo, opens the photos tab and taps the
 * first cell. It then builds the slide-show activity from the intent that tap started. The test
 * ends once the latest toast equals the program's not-responding string. Each wait polls a
 * condition through ConnectedProgram.await, and addPhoto and findGrid are shared from
 * MediaMyPhotosFragmentTest.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.MediaSlideShowActivity;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentWrapperFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** With the TV's renderer not answering, no renderer is found and a photo's cast reports that the TV does not respond. */
@RunWith(RobolectricTestRunner.class)
public class MediaCastWithoutRendererTest extends ConnectedProgram.FreshProcessAndTv {

    @Test
    public void castReportsTheTvNotResponding() throws Exception {
        // The renderer is stopped before the program starts, so it is never there to be found.
        ConnectedProgram.tv().renderer.stop();
        final MainActivity main = ConnectedProgram.start();
        MediaMyPhotosFragmentTest.addPhoto(main, "beach.jpg");
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(EdenContentWrapperFragment.app_count);
        final RecyclerView[] grid = new RecyclerView[1];
        ConnectedProgram.await("photos grid", new Callable<Boolean>() {
            public Boolean call() {
                grid[0] = MediaMyPhotosFragmentTest.findGrid(main);
                return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() > 0;
            }
        });
        // Laying the grid out at 1080 by 2000 creates its child views, so getChildAt(0) is the
        // first photo's cell.
        grid[0].layout(0, 0, 1080, 2000);
        grid[0].getChildAt(0).findViewById(R.id.iv_photo).performClick();
        final Intent[] slideShow = new Intent[1];
        ConnectedProgram.await("slide show", new Callable<Boolean>() {
            public Boolean call() {
                // Each call takes the next started intent off the queue, so intents for other
                // activities are passed over. The slide-show intent is kept in slideShow[0] across
                // polls.
                Intent next = shadowOf(main).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && next.getComponent().getClassName().equals(MediaSlideShowActivity.class.getName())) {
                    slideShow[0] = next;
                }
                return slideShow[0] != null;
            }
        });
        // The slide show's setup is what tries the cast, so the toast is awaited only after it.
        Robolectric.buildActivity(MediaSlideShowActivity.class, slideShow[0]).setup();
        final String notResponding = main.getString(R.string.ACTION_ERROR_TV_NOT_RESPOND);
        ConnectedProgram.await("the TV not responding reported", new Callable<Boolean>() {
            public Boolean call() {
                return notResponding.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
