/*
 * Starts and stops the media library together with its local server, sharing a folder of small
 * generated files. The tests check run state, server naming, the address list, empty device lists,
 * and that dial listeners survive a restart. startWithServer and file are package-level helpers
 * that the renderer and server context tests also call, so they share this startup order: platform
 * init, library init, a started listener, then startWithServer. Every test stops the library in a
 * finally block so the next test begins from a stopped library.
 */
package com.pv.twonky.mediacontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pv.nmc.tm_nmc_common_j;
import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerAdapter;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.ShareSettings;
import com.pv.twonky.utils.PlatformUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The media library started with its local server the way TwonkyService starts it
 * (PlatformUtils.init, MediaControl.init, startWithServer with a share), then stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaControlTest {

    /** Starts the library with a local server sharing dir; returns once the server runs. */
    static void startWithServer(Context context, File dir) throws Exception {
        // PlatformUtils gets the host context before MediaControl.init, and getMediaServer is only
        // called after both.
        PlatformUtils.init(PlatformUtils.instance().hostContext(context));
        MediaControl.init(context);
        final CountDownLatch started = new CountDownLatch(1);
        // The listener is added before startWithServer, so a start event raised during that call
        // is not missed; the latch lets the helper wait for it.
        MediaControl.getMediaServer().addLocalServerListener(new LocalServerAdapter() {
            @Override
            public void onLocalServerStarted(LocalServer localServer) {
                started.countDown();
            }
        });
        // Only errors are logged, from the sources that getSources(0) returns.
        MediaControlSettings settings = new MediaControlSettings(MediaControlSettings.LogLevel.ERRORS,
                MediaControlSettings.LogSource.getSources(0));
        settings.setUserAgent("SEC_HHP_Phone");
        ShareSettings share = new ShareSettings();
        // One share with all three media flags set covers the whole given folder.
        share.addShare(dir.getPath(), true, true, true);
        assertTrue(MediaControl.startWithServer(context, settings, new LocalServerSettings("Phone", null, share)));
        // A true return from startWithServer is not enough; the helper also waits up to 10 seconds
        // for onLocalServerStarted before returning.
        assertTrue("local server started", started.await(10, TimeUnit.SECONDS));
    }

    /**
     * Creates dir if needed, writes size zero bytes to the named file in it and returns that file;
     * an existing file of that name is overwritten.
     */
    static File file(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    @Test
    public void startsWithLocalServerAndStops() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File share = new File(context.getFilesDir(), "media");
        file(share, "song.mp3", 300);
        startWithServer(context, share);
        try {
            assertEquals(MediaControl.RunState.RUNNING, MediaControl.getRunState());
            LocalServer server = MediaControl.getMediaServer();
            assertTrue(server.isRunning());
            // setName must report success, and getName must return the new name right away.
            assertTrue(server.setName("Living room phone"));
            assertEquals("Living room phone", server.getName());
            String addresses = MediaControl.ioCtl("GetServerAddresses", null);
            assertNotNull(addresses);
            assertTrue(addresses, addresses.matches("127\\.0\\.0\\.1:[0-9]+"));
        } finally {
            MediaControl.stop();
        }
        // After stop, the run state is STOPPED and the server object from getMediaServer reports
        // that it is not running.
        assertEquals(MediaControl.RunState.STOPPED, MediaControl.getRunState());
        assertFalse(MediaControl.getMediaServer().isRunning());
    }

    @Test
    public void listsNoClientDevicesWhenNoneKnown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File share = new File(context.getFilesDir(), "media");
        file(share, "song.mp3", 300);
        startWithServer(context, share);
        try {
            LocalServer server = MediaControl.getMediaServer();
            // With no devices known, both the supported and the discovered lists are empty rather
            // than null.
            assertTrue(server.getSupportedDevices().isEmpty());
            assertTrue(server.getDiscoveredDevices().isEmpty());
        } finally {
            MediaControl.stop();
        }
    }

    @Test
    public void dialListenersAreStillNotifiedAfterRestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File share = new File(context.getFilesDir(), "media");
        file(share, "song.mp3", 300);
        startWithServer(context, share);
        // A one-element array lets the anonymous listener increment a counter that the test then
        // reads.
        final int[] changes = new int[1];
        try {
            MediaControl.addDialDeviceListChangeListener(new DialDeviceListChangeListener() {
                @Override
                public void onDialDeviceListChanged() {
                    changes[0]++;
                }
            });
            // The listener is registered before restart, so a count of exactly 1 after the
            // notification shows it was carried over and was called once.
            assertTrue(MediaControl.restart());
            tm_nmc_common_j.notifyDialDevicesChanged();
            assertEquals(1, changes[0]);
        } finally {
            MediaControl.stop();
        }
    }
}
