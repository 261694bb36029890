package com.samsung.multiscreen.msf20.frameTv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * BitmapFactory.decodeFile as on a phone: it sets options.outMimeType, which the Frame screens read
 * after decoding a photo (FrameWrapper.sendImageData). Robolectric's legacy decodeFile leaves it
 * unset, its decodeStream sets it from the decoded image, so the file is decoded through the stream.
 * Robolectric's native graphics would set it too, but its native runtime has no linux/aarch64 build.
 */
@Implements(BitmapFactory.class)
public class ShadowDecodeFileMimeType extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(pathName)) {
            return decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
