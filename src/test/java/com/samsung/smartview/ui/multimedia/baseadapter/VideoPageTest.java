/*
 * Checks that the video page lists a video whose media store row has no size. The test inserts a
 * row with only its path, name, type and duration, pairs a TV and opens the video tab. It then
 * polls the grid until it has at least one child.
 */
package com.samsung.smartview.ui.multimedia.baseadapter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.StandInTvs;
import com.samsung.smartview.multimedia.model.util.AudioMediaStore;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartviewad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Video page: a video whose size the media store does not know is listed. */
@RunWith(ProgramBTestRunner.class)
public class VideoPageTest {

    @Test
    public void aVideoWithoutASizeIsListed() throws Exception {
        CompanionApplication app = StandInTvs.startWithMedia();
        AudioMediaStore.install(app);
        // No SIZE column is put, which is the case under test; the duration of 60000 ms makes the
        // video one minute long.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/");
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "stand-in.mp4");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, 60000);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        ProgramBScreens.pairWithDiscoveredTv(app);

        Activity main = Robolectric.buildActivity(MultiMediaActivity.class).setup().get();
        main.findViewById(R.id.txt_video).performClick();
        GridView videos = null;
        // Polls up to 100 rounds of 100 ms, about ten seconds in all. The grid is looked up again
        // on each round because it may not be in the layout until the video page is shown.
        for (int i = 0; i < 100 && (videos == null || videos.getChildCount() == 0); i++) {
            ProgramBScreens.run(100);
            videos = (GridView) main.findViewById(R.id.multi_media_grid_view);
        }
        assertTrue("no video listed", videos != null && videos.getChildCount() > 0);
    }
}
