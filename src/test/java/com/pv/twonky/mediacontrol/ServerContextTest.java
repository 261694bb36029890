/*
 * Looks up local content the way the service resolves file paths. A shared file gets a bookmark
 * and a file outside the share gets none. A ServerContext moved to that bookmark exposes the media
 * type and the loaded metadata. The static TwonkyService.getURIFromPath and
 * getThumbnailURIFromPath are then checked against the local server's URL form. The library is
 * started through MediaControlTest's helper and stopped in finally.
 */
package com.pv.twonky.mediacontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.metadata.Metadata;
import com.samsung.smartview.service.twonky.TwonkyService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Local content lookup as the programs do it (TwonkyService.getURIFromPath and
 * getThumbnailURIFromPath): the bookmark of a local file, the server context moved to it and its
 * metadata; files outside the shares have no bookmark.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerContextTest {

    @Test
    public void looksUpLocalContent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File share = new File(context.getFilesDir(), "media");
        File photo = MediaControlTest.file(share, "beach.jpg", 1000);
        // This file sits in a folder beside the share rather than inside it, so the server has no
        // bookmark for it.
        File outside = MediaControlTest.file(new File(context.getFilesDir(), "private"), "secret.jpg", 10);
        MediaControlTest.startWithServer(context, share);
        try {
            String bookmark = MediaControl.getMediaServer().getLocalFileBookmark(photo.getPath());
            assertNotNull(bookmark);
            assertNull(MediaControl.getMediaServer().getLocalFileBookmark(outside.getPath()));

            ServerContext server = MediaControl.createServerContext();
            assertTrue(server.goBookmark(Bookmark.toBookmark(bookmark)));
            // Index 0 of the resource list describes the photo; index 1 has no resource URI for
            // this item, so extractMetadata returns null.
            assertEquals("Image", server.extractMetadata(MediaResource.RESOURCE_MEDIA_TYPE, 0));
            assertNull(server.extractMetadata(MediaResource.RESOURCE_URI, 1));
            Metadata metadata = server.loadMetadata();
            assertTrue(metadata instanceof MediaItemMetadata);
            // The title is the file name without its extension: beach from beach.jpg.
            assertEquals("beach", ((MediaItemMetadata) metadata).getTitle());
            server.close();

            String uri = TwonkyService.getURIFromPath(photo.getPath());
            assertTrue(uri, uri.matches("http://127\\.0\\.0\\.1:[0-9]+/media/[0-9]+\\.jpg"));
            String thumbnail = TwonkyService.getThumbnailURIFromPath(photo.getPath());
            // The thumbnail URI is the item URI with ?scale=orig appended.
            assertEquals(uri + "?scale=orig", thumbnail);
        } finally {
            MediaControl.stop();
        }
    }
}
