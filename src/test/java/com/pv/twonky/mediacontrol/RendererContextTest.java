package com.pv.twonky.mediacontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pv.twonky.metadata.DeviceMetadata;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.RendererMetadata;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job B: a local file cast to the TV the way TwonkyRenderStatusAdapter and TwonkyPlayMediaControl
 * do it: renderer context, the TV chosen by its base URL, the file's bookmark queued, played from
 * position 0 (state PLAYING), then volume, pause, seek, resume and stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RendererContextTest {

    @Test
    public void castsLocalFileToTv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File share = new File(context.getFilesDir(), "media");
        File video = MediaControlTest.file(share, "holiday.mp4", 4096);
        MediaControlTest.startWithServer(context, share);
        try {
            final CountDownLatch playing = new CountDownLatch(1);
            RendererContext renderer = MediaControl.createRendererContext();
            assertNotNull(renderer);
            renderer.enablePreloadNotifications(true, true);
            renderer.addRendererStatusListener(new RendererStatusAdapter() {
                @Override
                public void onRendererPlaying(RendererContext context) {
                    playing.countDown();
                }
            });

            // the TV is the renderer whose base URL names the TV's host
            String tvHost = System.getProperty("smartview.tv.host", "127.0.0.1");
            boolean found = false;
            for (int i = 0; i < renderer.getCount() && !found; i++) {
                renderer.goIndex(i);
                RendererMetadata device = renderer.loadDeviceMetadata();
                found = device != null && device.getValue(RendererMetadata.BASE_URL, 0).contains(tvHost + ":");
            }
            assertTrue("TV renderer found", found);
            assertTrue(renderer.isRendererOnline());

            String bookmark = MediaControl.getMediaServer().getLocalFileBookmark(video.getPath());
            assertNotNull(bookmark);
            assertTrue(renderer.addToQueue(Bookmark.toBookmark(bookmark)));
            assertTrue(renderer.setQueueItemMetadata("Title", 0, "Holiday"));
            assertEquals(bookmark, renderer.extractQueueItemMetadata(MediaItemMetadata.PERSISTENT_BOOKMARK, 0));

            final AtomicReference<MediaControlResult> played = new AtomicReference<MediaControlResult>();
            final CountDownLatch done = new CountDownLatch(1);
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

            // the TV gets the local server's URL of the file, and the server serves the file
            String url = renderer.extractMetadata(MediaItemMetadata.TRACK_URI, 0);
            assertTrue(url, url.matches("http://127\\.0\\.0\\.1:[0-9]+/media/.*\\.mp4"));
            InputStream in = new URL(url).openStream();
            int n = 0;
            while (in.read() != -1) {
                n++;
            }
            in.close();
            assertEquals(4096, n);

            assertTrue(renderer.setVolumePercent(30));
            assertEquals(30, renderer.getVolumePercent());
            assertTrue(renderer.pause());
            assertEquals(RendererStatus.PAUSED_PLAYBACK, renderer.getState().status);
            assertTrue(renderer.seekMillis(5000));
            assertEquals(5000, renderer.getState().positionMs);
            assertTrue(renderer.resume());
            assertEquals(RendererStatus.PLAYING, renderer.getState().status);
            assertTrue(renderer.stop());
            assertEquals(RendererStatus.STOPPED, renderer.getState().status);
            // why it stopped, asked the way TwonkyRenderStatusAdapter asks the TV
            SoapActionResponse reason = MediaControl.invokeSoapAction(
                    renderer.extractMetadata(DeviceMetadata.SERVICECONTROLURLPREFIX + "AVTransport", 0),
                    "SOAPACTION: \"urn:schemas-upnp-org:service:AVTransport:1#X_GetStoppedReason\"\r\n", "<s:Envelope/>");
            assertTrue(reason.getBody(), reason.getBody().contains("<StoppedReason>STOPPED_CP</StoppedReason>"));
            renderer.close();
            assertTrue(renderer.isClosed());
        } finally {
            MediaControl.stop();
        }
    }
}
