/*
 * Robolectric tests that construct DownloadManager with the application context and check its
 * queues. One gives a category with no folder, one puts an .mkv file into the public Downloads
 * folder, and one closes the manager while a download waits on a local server that never answers.
 * The last test then builds a second manager and expects the interrupted download in its pending
 * queue.
 */
package com.pv.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The download manager's start: the queues restored from its settings, the completed queue rebuilt from the download folders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadManagerTest {

    @Test
    public void startsWithACategoryThatHasNoFolder() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Map.Entry<String, DownloadManager.CategoryInfo>> cats =
                new ArrayList<Map.Entry<String, DownloadManager.CategoryInfo>>();
        // The category is built with a null first argument to createCategoryInfo; construction
        // still succeeds and the completed queue stays empty.
        cats.add(new DownloadManager.CategoryInfoEntry("music", DownloadManager.createCategoryInfo(null, false)));
        DownloadManager manager = new DownloadManager(app, null, cats);
        assertEquals(0, manager.getQueue(DownloadManager.QUEUE_COMPLETED).count());
    }

    @Test
    public void completedMkvGetsTheMatroskaType() throws Exception {
        // Robolectric maps this to a sandbox folder that may not exist yet, hence mkdirs; the 16
        // zero bytes only make the file non-empty, and its extension is what sets the type.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "trip.mkv"));
        out.write(new byte[16]);
        out.close();
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication(), null, null);
        DownloadQueue completed = manager.getQueue(DownloadManager.QUEUE_COMPLETED);
        // start is never called, so the completed queue is rebuilt from the folder scan done by
        // the constructor.
        assertEquals(1, completed.count());
        assertEquals("video/x-matroska", completed.getItemAt(0).getContentType());
    }

    @Test
    public void downloadRunningAtCloseIsPendingAtTheNextStart() throws Exception {
        // Port 0 picks a free port, the backlog is 1, and only the loopback address listens; the
        // 10-second timeout makes accept throw instead of hanging if no request arrives.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
        // An active, connected Wi-Fi network is set on the shadow ConnectivityManager so the
        // manager sees a connection when the download is added.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the name a phone's Wi-Fi network has
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication(), null, null);
        manager.start();
        manager.addDownloadURL("http://127.0.0.1:" + server.getLocalPort() + "/clip.mp4", "clip.mp4", null);
        // accept returns once the download has connected; the server never answers, so the
        // download is still running at close.
        Socket request = server.accept(); // the download now waits for the answer
        // The manager is closed before the request socket, so close happens while the download is
        // in progress.
        manager.close();
        request.close();
        server.close();
        // A fresh manager reads the saved state, and the interrupted download is expected in its
        // pending queue.
        DownloadManager next = new DownloadManager(RuntimeEnvironment.getApplication(), null, null);
        assertEquals(1, next.getQueue(DownloadManager.QUEUE_PENDING).count());
    }
}
