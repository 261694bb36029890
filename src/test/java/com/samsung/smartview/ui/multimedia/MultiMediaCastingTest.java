package com.samsung.smartview.ui.multimedia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.SmartViewService;
import com.samsung.smartview.app.SmartViewServiceBinding;
import com.samsung.smartview.app.StandInTvs;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.service.discovery.DeviceDiscoveryService;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/** Multimedia job: a photo of the phone, tapped on the photo page, is played by the TV's renderer. */
@RunWith(ProgramBTestRunner.class)
public class MultiMediaCastingTest {

    private static void run(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void aTappedPhotoIsPlayedOnTheTv() throws Exception {
        String host = StandInTvs.legacyTv();
        StandInTvs.tv();
        StandInTvs.resetNativeDiscovery();
        CompanionApplication app = SmartViewServiceBinding.startApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(host));
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // A photo on the phone, as the camera would add it to the media store.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "stand-in.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, 4);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        File photo = new File(path);
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }

        // The TV as discovery found it and pairing stored it.
        DeviceDiscoveryService discovery = (DeviceDiscoveryService) app.getSystemService("com.samsung.companion.DISCOVERY_SERVICE");
        for (int i = 0; i < 100 && discovery.getDeviceRegistry().getDevices().isEmpty(); i++) {
            run(100);
        }
        TVINFO tv = discovery.getDeviceRegistry().getDevices().iterator().next();
        CompanionSharedPreferences paired = new CompanionSharedPreferences(app);
        paired.setEncryptionState(true);
        paired.setDeviceYear(String.valueOf(tv.m_nModelYear));
        paired.setDeviceIp(tv.m_szIP);
        paired.setDeviceUdn(tv.m_szMAC);
        paired.setDeviceName(tv.m_szName);
        paired.setDeviceModel(tv.m_szModelName);
        SmartViewService service = SmartViewServiceBinding.register();
        service.onStartCommand(new Intent(app, SmartViewService.class), 0, 1);

        ActivityController<MultiMediaActivity> mainScreen = Robolectric.buildActivity(MultiMediaActivity.class).setup();
        Activity main = mainScreen.get();
        GridView photos = (GridView) main.findViewById(R.id.multi_media_photo_grid_view);
        for (int i = 0; i < 100 && (photos.getAdapter() == null || photos.getChildCount() == 0); i++) {
            run(100);
        }
        assertTrue("no photo listed", photos.getChildCount() > 0);
        View thumb = photos.getChildAt(0).findViewById(R.id.multi_media_grid_item_thumb);
        thumb.performClick();

        TwonkyService twonky = (TwonkyService) app.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        final AtomicReference<String> url = new AtomicReference<String>("");
        for (int i = 0; i < 100 && url.get().isEmpty(); i++) {
            run(100);
            twonky.getMediaUrl(new MultiMediaControlHandler<String>() {
                @Override
                public void onResult(String result) {
                    url.set(result == null ? "" : result);
                }
            });
        }
        System.out.println("TV renderer plays " + url.get());
        assertTrue(url.get(), url.get().startsWith("http://"));
        mainScreen.destroy();
    }
}
