/*
 * Casts one local file to a TV renderer through RendererContext and drives the playback controls,
 * asserting each state change. The library starts with the share first, and a context made before
 * the TV answers must have no renderers. StandInTv.start then brings the TV up at tvHost, and a
 * fresh context is made. The loop selects the renderer whose base URL contains that host, then
 * queues the file's bookmark from the local server and plays it asynchronously. Two latches wait
 * for the play result and for the playing event. The finally block stops the library and then the
 * TV, if it was started.
 */
package com.pv.twonky.mediacontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pv.twonky.metadata.DeviceMetadata;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.RendererMetadata;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.StandInTv;

/**
 * A local file cast to the TV the way TwonkyRenderStatusAdapter and TwonkyPlayMediaControl
 * do it: renderer context, the TV chosen by its base URL, the file's bookmark queued, played from
 * position 0 (state PLAYING), then volume, pause, seek, resume and stop; the renderer is the stand-in
 * TV's, found only once it answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RendererContextTest {

    @Test
    public void castsLocalFileToTv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File share = new File(context.getFilesDir(), "media");
        File video = MediaControlTest.file(share, "holiday.mp4", 4096);
        // Defaults to loopback unless the smartview.tv.host property names another host; the
        // renderer match and the URL checks below build on this value.
        String tvHost = System.getProperty("smartview.tv.host", "127.0.0.1");
        MediaControlTest.startWithServer(context, share);
        StandInTv tv = null;
        try {
            RendererContext none = MediaControl.createRendererContext();
            // A context created before the TV starts must be empty, so the later match cannot come
            // from an earlier device.
            assertEquals("no renderer while no TV answers", 0, none.getCount());
            tv = StandInTv.start(tvHost, 8001, 0);

            final CountDownLatch playing = new CountDownLatch(1);
            RendererContext renderer = MediaControl.createRendererContext();
            assertNotNull(renderer);
            renderer.enablePreloadNotifications(true, true);
            // The listener is added before playing, so the onRendererPlaying event counts down the
            // playing latch.
            renderer.addRendererStatusListener(new RendererStatusAdapter() {
                @Override
                public void onRendererPlaying(RendererContext context) {
                    playing.countDown();
                }
            });

            // the TV is the renderer whose base URL names the TV's host
            boolean found = false;
            // goIndex moves the context to each renderer in turn, and the loop stops at the first
            // match, which leaves the context on the TV for the calls below.
            for (int i = 0; i < renderer.getCount() && !found; i++) {
                renderer.goIndex(i);
                RendererMetadata device = renderer.loadDeviceMetadata();
                found = device != null && device.getValue(RendererMetadata.BASE_URL, 0).contains(tvHost + ":");
            }
            assertTrue("TV renderer found", found);
            assertEquals("[TV] Stand-in TV", renderer.loadDeviceMetadata().getValue(RendererMetadata.DEVICE_NAME, 0));
            assertTrue(renderer.isRendererOnline());

            // The bookmark is looked up by file path on the local server, and it is non-null only
            // because the file lies inside the share.
            String bookmark = MediaControl.getMediaServer().getLocalFileBookmark(video.getPath());
            assertNotNull(bookmark);
            assertTrue(renderer.addToQueue(Bookmark.toBookmark(bookmark)));
            assertTrue(renderer.setQueueItemMetadata("Title", 0, "Holiday"));
            // The queued item's PERSISTENT_BOOKMARK at index 0 must read back as the same string
            // that was queued.
            assertEquals(bookmark, renderer.extractQueueItemMetadata(MediaItemMetadata.PERSISTENT_BOOKMARK, 0));

            final AtomicReference<MediaControlResult> played = new AtomicReference<MediaControlResult>();
            final CountDownLatch done = new CountDownLatch(1);
            // The call's own result and the renderer's status change are checked separately: done
            // carries the async result and playing carries the onRendererPlaying event, each
            // awaited for up to 10 seconds.
            assertNotNull(renderer.playFromPositionAsync(0L, new AsyncListener<Object>() {
                @Override
                public void onAsyncResult(AsyncOperation operation, MediaControlResult result, Object data) {
                    played.set(result);
                    done.countDown();
                }
            }, 0L, PlayMode.CONSUME, PlayMode.NORMAL));
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals(MediaControlResult.SUCCESS, played.get());
            assertTrue(playing.await(10, TimeUnit.SECONDS));
            assertEquals(RendererStatus.PLAYING, renderer.getState().status);

            // the TV fetched the local server's URL of the file, and reports it and its title
            String url = renderer.extractMetadata(MediaItemMetadata.TRACK_URI, 0);
            assertTrue(url, url.matches("http://" + tvHost.replace(".", "\\.") + ":[0-9]+/media/.*\\.mp4"));
            // The TV's command log must show that it fetched that URL and received all 4096 bytes
            // written to the file.
            assertTrue(tv.commands().toString(), tv.commands().contains("play " + url + " 4096 bytes"));
            assertEquals("Holiday", renderer.extractMetadata(MediaItemMetadata.TITLE, 0));
            assertEquals(bookmark, renderer.extractMetadata(MediaItemMetadata.PERSISTENT_BOOKMARK, 0));

            // Each control must return true, and the state is read back at once: 30 percent
            // volume, PAUSED_PLAYBACK, position 00:00:05 after a 5000 ms seek, PLAYING again, then
            // STOPPED.
            assertTrue(renderer.setVolumePercent(30));
            assertEquals(30, renderer.getVolumePercent());
            assertTrue(renderer.pause());
            assertEquals(RendererStatus.PAUSED_PLAYBACK, renderer.getState().status);
            assertTrue(renderer.seekMillis(5000));
            assertEquals("00:00:05", renderer.getState().position);
            assertTrue(renderer.resume());
            assertEquals(RendererStatus.PLAYING, renderer.getState().status);
            assertTrue(renderer.stop());
            assertEquals(RendererStatus.STOPPED, renderer.getState().status);
            // why it stopped, asked the way TwonkyRenderStatusAdapter asks the TV
            SoapActionResponse reason = MediaControl.invokeSoapAction(
                    renderer.extractMetadata(DeviceMetadata.SERVICECONTROLURLPREFIX + "AVTransport", 0),
                    "SOAPACTION: \"urn:schemas-upnp-org:service:AVTransport:1#X_GetStoppedReason\"\r\n", "<s:Envelope/>");
            // The control URL is read from the metadata key SERVICECONTROLURLPREFIX plus
            // AVTransport, and the X_GetStoppedReason reply must carry StoppedReason STOPPED_CP
            // after the stop above.
            assertTrue(reason.getBody(), reason.getBody().contains("<StoppedReason>STOPPED_CP</StoppedReason>"));
            // After close the context reports isClosed; the library itself is still stopped in
            // finally.
            renderer.close();
            assertTrue(renderer.isClosed());
        } finally {
            MediaControl.stop();
            // tv stays null if a check fails before StandInTv.start, so it is stopped only when it
            // was created.
            if (tv != null) {
                tv.stop();
            }
        }
    }
}
