/*
 * Starts a second TV whose address is the first TV's with the last byte raised by one, and lists
 * both hosts through system properties. With auto-connect off, castPhotos picks the Bedroom TV in
 * the device picker, adds three photos, opens the photos tab and taps the first one. It builds the
 * slide show, awaits one and then three distinct photo URLs in that TV's command log, and finally
 * requires that the first TV received no play command. addPhoto and findGrid are package-visible,
 * so MediaCastWithoutRendererTest reuses them.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.MediaSlideShowActivity;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentWrapperFragment;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import tv.LegacyTv;
import tv.StandInTv;

/**
 * Cast photos: a photo of the phone chosen in the photos grid is shown on the TV, then a slide show of all three,
 * on the second of two TVs, chosen in the picker, whose address is not the phone's.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMyPhotosFragmentTest extends ConnectedProgram.FreshProcessAndTv {

    @Test
    public void chosenPhotoIsShownOnTheTv() throws Exception {
        // Two TVs: the phone is on the first TV's address, and the picker's second TV is chosen.
        StandInTv first = ConnectedProgram.tv();
        byte[] next = InetAddress.getByName(first.host).getAddress();
        next[3]++;
        StandInTv second = StandInTv.start(InetAddress.getByAddress(next).getHostAddress(), 8001, 8002);
        LegacyTv.start(second.host);
        // Both hosts are given comma-separated, so the picker can list two TVs.
        System.setProperty("smartview.tv.hosts", first.host + "," + second.host);
        // The name carries a [TV] prefix, yet the picker below is searched for Bedroom alone.
        System.setProperty("tv.name." + second.host, "[TV] Bedroom");
        try {
            castPhotos(second);
            // Every command the first TV received is checked; any that starts with play fails the
            // test, and the message lists them all.
            assertTrue("the first TV played: " + first.commands(), first.commands().stream().noneMatch(c -> c.startsWith("play ")));
        } finally {
            // Done in finally so later tests in the same JVM neither see two hosts nor keep the
            // second TV running, even when the cast fails.
            System.clearProperty("smartview.tv.hosts");
            System.clearProperty("tv.name." + second.host);
            second.stop();
        }
    }

    private void castPhotos(StandInTv tv) throws Exception {
        // Auto-connect is turned off before launch, which is what leaves the device picker up for
        // the next wait to use.
        CompanionSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setAutoConnect(false);
        final MainActivity main = ConnectedProgram.launch();
        ConnectedProgram.await("the picker's second TV", new Callable<Boolean>() {
            public Boolean call() {
                DialogFragment picker = (DialogFragment) main.getFragmentManager().findFragmentByTag("deviceSelectFragment");
                // Null while the picker fragment or its view is not there yet, which skips the
                // loop and keeps the wait polling.
                ListView list = picker == null || picker.getView() == null ? null : (ListView) picker.getView().findViewById(R.id.lv_device_select);
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    if (((TextView) row.findViewById(R.id.tv_device_name)).getText().toString().equals("Bedroom")) {
                        // performItemClick returns true only when an item-click listener ran, so
                        // the wait ends once the choice is actually handled.
                        return list.performItemClick(row, i, 0);
                    }
                }
                return false;
            }
        });
        ConnectedProgram.await("connected to the second TV", new Callable<Boolean>() {
            public Boolean call() {
                // Any connected device satisfies this wait; which TV it is gets checked by the
                // play-command assertion on the first TV.
                return DeviceManager.getInstance().getConnectedDevice() != null;
            }
        });
        // Three photos in the phone's media store.
        for (String name : new String[] {"beach", "hill", "lake"}) {
            addPhoto(main, name + ".jpg");
        }

        // The photos tab follows the TV's app tabs.
        final ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(EdenContentWrapperFragment.app_count);
        final RecyclerView[] grid = new RecyclerView[1];
        ConnectedProgram.await("photos grid", new Callable<Boolean>() {
            public Boolean call() {
                grid[0] = findGrid(main);
                return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() > 0;
            }
        });
        grid[0].layout(0, 0, 1080, 2000);
        // The first cell is tapped, so the slide show opens on that photo.
        grid[0].getChildAt(0).findViewById(R.id.iv_photo).performClick();
        final Intent[] slideShow = new Intent[1];
        ConnectedProgram.await("slide show", new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(main).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && next.getComponent().getClassName().equals(MediaSlideShowActivity.class.getName())) {
                    slideShow[0] = next;
                }
                return slideShow[0] != null;
            }
        });
        MediaSlideShowActivity gallery = Robolectric.buildActivity(MediaSlideShowActivity.class, slideShow[0]).setup().get();
        // Setting up the slide show casts the tapped photo, so one distinct URL is awaited before
        // the slide show is started.
        awaitPhotosPlayed(tv, 1);
        // The slide show steps through all three photos on the TV.
        gallery.findViewById(R.id.start_slideshow).performClick();
        // Three distinct URLs are expected, one for each photo added above.
        awaitPhotosPlayed(tv, 3);
    }

    /** Waits until the TV's renderer has played this many different photos. */
    private void awaitPhotosPlayed(final StandInTv tv, final int count) throws Exception {
        ConnectedProgram.await(count + " photos played by the TV's renderer", new Callable<Boolean>() {
            public Boolean call() {
                Set<String> played = new HashSet<String>();
                // The whole command list is rescanned on each poll, and group 1 captures the jpg
                // URL of each play line.
                Matcher m = Pattern.compile("play (http://\\S+\\.jpg) \\d+ bytes").matcher(tv.commands().toString());
                while (m.find()) {
                    played.add(m.group(1));
                }
                // A set counts a photo played twice only once; at least count, not exactly, so
                // extra plays still pass.
                return played.size() >= count;
            }
        });
    }

    /** A photo in the phone's media store (the file is written where the store puts it). */
    static void addPhoto(MainActivity main, String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // Every photo added here shares bucket 1, while the music tests use bucket 2, so the two
        // kinds of rows stay in separate buckets.
        values.put(MediaStore.Images.Media.BUCKET_ID, "1");
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "DCIM");
        Uri uri = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        // The store chooses the file's path and returns it in DATA, so the file is written exactly
        // where the media row points.
        try (Cursor cursor = main.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        File photo = new File(path);
        // The DCIM folder may not exist yet, so it is created before the image is written.
        photo.getParentFile().mkdirs();
        // A real JPEG (Robolectric's Bitmap.compress writes no image data), so that the program's
        // image loads succeed.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
    }

    /**
     * Searches each top-level fragment's children before the fragment itself. It returns the
     * recycler_view of the first MediaMyPhotosFragment that has a view.
     */
    static RecyclerView findGrid(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof MediaMyPhotosFragment && child.getView() != null) {
                    return child.getView().findViewById(R.id.recycler_view);
                }
            }
            if (f instanceof MediaMyPhotosFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        // Null while no such fragment has a view yet; callers keep waiting on it.
        return null;
    }
}
