package com.samsung.multiscreen.msf20.fragments.Media;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.MediaSlideShowActivity;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentWrapperFragment;
import com.samsung.smartview.multimedia.model.util.MediaType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Cast videos: a video of the phone tapped in the "My videos" tab is played on the TV. */
@RunWith(RobolectricTestRunner.class)
public class MediaMyVideosTest extends ConnectedProgram.FreshProcessAndTv {

    /** What the stand-in TV's renderer plays. */
    @Rule
    public final ConnectedProgram.Renderer renderer = new ConnectedProgram.Renderer();

    @Test
    public void tappedVideoIsPlayedOnTheTv() throws Exception {
        final MainActivity main = ConnectedProgram.start();
        // A video in the phone's media store.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "trip.mp4");
        values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.TITLE, "Trip");
        values.put(MediaStore.Video.Media.DURATION, 30000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.BUCKET_ID, "3");
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Movies");
        Uri uri = main.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = main.getContentResolver().query(uri, new String[] {MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File video = new File(cursor.getString(0));
            video.getParentFile().mkdirs();
            // Robolectric decodes no video frames: the file holds a picture, so that the grid's
            // thumbnail load succeeds (a failed load turns the tap into a message).
            ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", video);
        }

        // The videos tab follows the TV's app tabs and the photos tab.
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(EdenContentWrapperFragment.app_count + 1);
        final RecyclerView[] grid = new RecyclerView[1];
        ConnectedProgram.await("videos grid", new Callable<Boolean>() {
            public Boolean call() {
                grid[0] = videos(main);
                if (grid[0] == null || grid[0].getAdapter() == null || grid[0].getAdapter().getItemCount() == 0) {
                    return false;
                }
                grid[0].measure(1080, 2000);
                grid[0].layout(0, 0, 1080, 2000);
                return grid[0].getChildCount() > 0;
            }
        });
        grid[0].getChildAt(0).findViewById(R.id.img_video).performClick();
        final Intent[] slideShow = new Intent[1];
        ConnectedProgram.await("slide show", new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(main).getNextStartedActivity();
                if (next != null && next.getComponent().getClassName().equals(MediaSlideShowActivity.class.getName())) {
                    slideShow[0] = next;
                }
                return slideShow[0] != null;
            }
        });
        Robolectric.buildActivity(MediaSlideShowActivity.class, slideShow[0]).setup().get();
        ConnectedProgram.await("video played by the TV's renderer", new Callable<Boolean>() {
            public Boolean call() {
                return renderer.toString().matches("(?s).*TV: play http://\\S+\\.mp4 \\d+ bytes.*");
            }
        });
    }

    /** The grid of the videos tab: the photos fragment made for videos. */
    private static RecyclerView videos(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaMyPhotosFragment && f.getView() != null
                    && f.getArguments().getSerializable("media_type") == MediaType.VIDEO) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }
}
