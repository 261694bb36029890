package com.samsung.smartview.ui.multimedia;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.StandInTvs;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartviewad.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Multimedia: a photo of the phone, tapped on the photo page, is played by the TV's renderer. */
@RunWith(ProgramBTestRunner.class)
public class MultiMediaCastingTest {

    @Test
    public void aTappedPhotoIsPlayedOnTheTv() throws Exception {
        CompanionApplication app = StandInTvs.startWithMedia();

        // A photo on the phone, as the camera would add it to the media store.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "stand-in.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // 4 matches the four bytes written to the file below.
        values.put(MediaStore.Images.Media.SIZE, 4);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        // The inserted row gives the path where the provider expects the file. The cursor holds
        // that single row.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        File photo = new File(path);
        // The DCIM directory may not exist yet.
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }

        // The TV as discovery found it and pairing stored it.
        ProgramBScreens.pairWithDiscoveredTv(app);

        ActivityController<MultiMediaActivity> mainScreen = Robolectric.buildActivity(MultiMediaActivity.class).setup();
        Activity main = mainScreen.get();
        GridView photos = (GridView) main.findViewById(R.id.multi_media_photo_grid_view);
        // At most 100 rounds of 100 ms program time, 10 s in all, until the grid has an adapter
        // and at least one child view.
        for (int i = 0; i < 100 && (photos.getAdapter() == null || photos.getChildCount() == 0); i++) {
            ProgramBScreens.run(100);
        }
        assertTrue("no photo listed", photos.getChildCount() > 0);
        View thumb = photos.getChildAt(0).findViewById(R.id.multi_media_grid_item_thumb);
        thumb.performClick();

        // Looked up by its service name string and cast to TwonkyService.
        TwonkyService twonky = (TwonkyService) app.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        // Starts as "" so the loop runs at least once.
        final AtomicReference<String> url = new AtomicReference<String>("");
        // At most 100 rounds. Each advances 100 ms of program time, then asks for the URL again.
        for (int i = 0; i < 100 && url.get().isEmpty(); i++) {
            ProgramBScreens.run(100);
            twonky.getMediaUrl(new MultiMediaControlHandler<String>() {
                @Override
                public void onResult(String result) {
                    // A null result is stored as "", which keeps the loop polling and keeps
                    // isEmpty() from failing on null.
                    url.set(result == null ? "" : result);
                }
            });
        }
        System.out.println("TV renderer plays " + url.get());
        assertTrue(url.get(), url.get().startsWith("http://"));
        // Destroys the main screen once the URL is checked.
        mainScreen.destroy();
    }
}
