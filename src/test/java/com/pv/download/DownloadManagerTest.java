package com.pv.download;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The download manager's start: the completed queue rebuilt from the download folders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadManagerTest {

    @Test
    public void startsWithACategoryThatHasNoFolder() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Map.Entry<String, DownloadManager.CategoryInfo>> cats =
                new ArrayList<Map.Entry<String, DownloadManager.CategoryInfo>>();
        cats.add(new DownloadManager.CategoryInfoEntry("music", DownloadManager.createCategoryInfo(null, false)));
        DownloadManager manager = new DownloadManager(app, null, cats);
        assertEquals(0, manager.getQueue(DownloadManager.QUEUE_COMPLETED).count());
    }

    @Test
    public void completedMkvGetsTheMatroskaType() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "trip.mkv"));
        out.write(new byte[16]);
        out.close();
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication(), null, null);
        DownloadQueue completed = manager.getQueue(DownloadManager.QUEUE_COMPLETED);
        assertEquals(1, completed.count());
        assertEquals("video/x-matroska", completed.getItemAt(0).getContentType());
    }
}
