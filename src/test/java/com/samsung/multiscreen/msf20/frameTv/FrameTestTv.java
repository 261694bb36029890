package com.samsung.multiscreen.msf20.frameTv;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import tv.ArtApp;
import tv.ArtStoreServer;
import tv.StandInKeyStore;
import tv.StandInTv;

/**
 * For the Frame tests: the stand-in TV of the screen tests (ConnectedProgram.tv()) reporting
 * itself as an art-frame TV (tv.frame=true), the stand-in art store (ArtStoreServer on
 * 127.0.0.1, a free port, reached through frame.provisioning.url) and the stand-in key store, and
 * program A started and connected to the TV, its Frame setup done.
 */
public final class FrameTestTv {
    private static ArtStoreServer store;
    private static MainActivity main;

    private FrameTestTv() {
    }

    /** The stand-in TV (an art-frame TV), the art store and the key store, started on first use. */
    public static synchronized StandInTv tv() throws IOException {
        System.setProperty("tv.frame", "true");
        if (store == null) {
            store = ArtStoreServer.start("127.0.0.1", 0);
            System.setProperty("frame.provisioning.url", store.baseUrl());
        }
        StandInKeyStore.install();
        return ConnectedProgram.tv();
    }

    public static ArtStoreServer store() throws IOException {
        tv();
        return store;
    }

    /**
     * Starts program A as the user does (ConnectedProgram.start) against the stand-in art-frame TV,
     * the art app afresh, and waits for the program's own Frame setup on connect: the art store
     * check, the art channel opened and the Frame entry shown on the main screen. Returns the main
     * screen. The program runs once in a process (closing its main screen ends the process), so a
     * later test in the same process finds it running and connected.
     */
    public static MainActivity connect() throws Exception {
        tv();
        // A fresh process has no local broadcast manager yet; one left from an earlier test posts
        // to that test's main looper, so the Frame broadcasts (preview_started, ...) would be lost.
        java.lang.reflect.Field lbm = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        ArtApp.reset();
        // A phone has an Android id: the art store knows the phone by it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "0123456789abcdef");
        if (main == null) {
            main = ConnectedProgram.start();
            await("the Frame entry on the main screen",
                    () -> main.findViewById(R.id.frametv_icon).getVisibility() == View.VISIBLE);
        }
        return main;
    }

    public static void await(String what, Callable<Boolean> condition) throws Exception {
        ConnectedProgram.await(what, condition);
    }

    public static void awaitCommand(String command) throws Exception {
        ConnectedProgram.awaitCommand(command);
    }

    /** The view with this id in the part of the screen that the user sees, if any. */
    public static View shown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first list view in this view or its children (a popup menu's list), if any. */
    public static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * A JPEG photo in the phone's media store, in the DCIM album (the file written where the store
     * puts it); values: further columns (may be empty). Returns the file's path.
     */
    public static String addPhoto(Application app, String name, BufferedImage image, long taken, ContentValues values)
            throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        byte[] jpeg = bytes.toByteArray();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        values.put(MediaStore.Images.Media.BUCKET_ID, "1");
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "DCIM");
        values.put(MediaStore.Images.Media.SIZE, jpeg.length);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), jpeg);
        return path;
    }
}
