/*
 * Checks that after MediaUtils builds thumbnails of the phone's photos, a bitmap can be fetched by
 * the path of a photo just added.
 */
package com.samsung.multiscreen.msf20.multimedia;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentValues;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.frameTv.FrameTestTv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;

/**
 * The thumbnails program A makes of the phone's photos.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaUtilsTest extends ConnectedProgram.FreshProcess {

    @Test
    public void photoThumbnailsAreCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // addPhoto returns the stored file's path; the empty ContentValues sets no width or height
        // for it.
        String path = FrameTestTv.addPhoto(app, "beach.jpg", new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB),
                System.currentTimeMillis(), new ContentValues());

        MediaUtils.createPhotoThumbnails(app);
        // The check runs straight after the build, so the thumbnail must already be in place when
        // the build call returns.
        assertNotNull("the photo's thumbnail", MediaUtils.getBitmap(path));
    }
}
