package com.samsung.multiscreen.msf20.fragments.Media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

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
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Cast videos: a video of the phone tapped in the "My videos" tab is played on the TV; tapping it
 * pauses and resumes it there, its seek bar seeks it, and Back stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMyVideosTest extends ConnectedProgram.FreshProcessAndTv {

    /** What the stand-in TV's renderer plays. */
    @Rule
    public final ConnectedProgram.Renderer renderer = new ConnectedProgram.Renderer();

    @Test
    public void tappedVideoIsPlayedPausedSeekedAndStoppedOnTheTv() throws Exception {
        final MainActivity main = ConnectedProgram.start();
        // A video in the phone's media store.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "trip.mp4");
        values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, 30000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.BUCKET_ID, "3");
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Movies");
        Uri uri = main.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = main.getContentResolver().query(uri, new String[] {MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File video = new File(cursor.getString(0));
            video.getParentFile().mkdirs();
            // As on a phone, the video's title is its file's name.
            ContentValues title = new ContentValues();
            title.put(MediaStore.Video.Media.TITLE, video.getName().replace(".mp4", ""));
            main.getContentResolver().update(uri, title, null, null);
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
        ActivityController<MediaSlideShowActivity> shown = Robolectric.buildActivity(MediaSlideShowActivity.class, slideShow[0]).setup();
        final MediaSlideShowActivity player = shown.get();
        awaitRenderer("(?s).*TV: play http://\\S+\\.mp4 \\d+ bytes.*");

        // The playing video (the page whose play sign is gone) tapped: paused on the TV; tapped
        // again: resumed.
        final View[] playing = new View[1];
        ConnectedProgram.await("the play sign gone", new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup pages = player.findViewById(R.id.landscape_view_pager);
                for (int i = 0; i < pages.getChildCount(); i++) {
                    if (pages.getChildAt(i).findViewById(R.id.iv_play).getVisibility() == View.GONE) {
                        playing[0] = pages.getChildAt(i).findViewById(R.id.single_image_view_pager);
                    }
                }
                return playing[0] != null;
            }
        });
        final View page = playing[0];
        page.performClick();
        awaitRenderer("(?s).*TV: pause at \\d\\d:\\d\\d:\\d\\d.*");
        ConnectedProgram.await("the play sign", new Callable<Boolean>() {
            public Boolean call() {
                return ((View) page.getParent()).findViewById(R.id.iv_play).getVisibility() == View.VISIBLE;
            }
        });
        page.performClick();
        awaitRenderer("(?s).*TV: resume at \\d\\d:\\d\\d:\\d\\d.*");
        // The seek bar dragged to the middle of the 30 s video.
        SeekBar seekBar = player.findViewById(R.id.landscape_video_seek_bar);
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        awaitRenderer("(?s).*TV: seek to 00:00:15.*");
        // Back leaves the player (the system then destroys it) and stops the video on the TV.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        shown.pause().stop().destroy();
        awaitRenderer("(?s).*TV: stop\\b.*");
    }

    private void awaitRenderer(final String line) throws Exception {
        ConnectedProgram.await(line, new Callable<Boolean>() {
            public Boolean call() {
                return renderer.toString().matches(line);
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
