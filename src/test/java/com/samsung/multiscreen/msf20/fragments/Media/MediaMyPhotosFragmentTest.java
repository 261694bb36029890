package com.samsung.multiscreen.msf20.fragments.Media;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.MediaSlideShowActivity;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentWrapperFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
 * on a TV whose address is not the phone's.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMyPhotosFragmentTest extends ConnectedProgram.FreshProcessAndTv {

    /** What the stand-in TV's renderer plays. */
    @Rule
    public final ConnectedProgram.Renderer renderer = new ConnectedProgram.Renderer();

    @Test
    public void chosenPhotoIsShownOnTheTv() throws Exception {
        // The phone is on the first TV's address and the program finds only a second TV, on the next address.
        String phone = ConnectedProgram.tv().host;
        byte[] next = InetAddress.getByName(phone).getAddress();
        next[3]++;
        StandInTv second = StandInTv.start(InetAddress.getByAddress(next).getHostAddress(), 8001, 8002);
        LegacyTv.start(second.host);
        System.setProperty("smartview.tv.host", second.host);
        try {
            castPhotos();
        } finally {
            System.setProperty("smartview.tv.host", phone);
            second.stop();
        }
    }

    private void castPhotos() throws Exception {
        final MainActivity main = ConnectedProgram.start();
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
        awaitPhotosPlayed(1);
        // The slide show steps through all three photos on the TV.
        gallery.findViewById(R.id.start_slideshow).performClick();
        awaitPhotosPlayed(3);
    }

    /** Waits until the TV's renderer has played this many different photos. */
    private void awaitPhotosPlayed(final int count) throws Exception {
        ConnectedProgram.await(count + " photos played by the TV's renderer", new Callable<Boolean>() {
            public Boolean call() {
                Set<String> played = new HashSet<String>();
                Matcher m = Pattern.compile("TV: play (http://\\S+\\.jpg) \\d+ bytes").matcher(renderer.toString());
                while (m.find()) {
                    played.add(m.group(1));
                }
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
        values.put(MediaStore.Images.Media.BUCKET_ID, "1");
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "DCIM");
        Uri uri = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = main.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        File photo = new File(path);
        photo.getParentFile().mkdirs();
        // A real JPEG (Robolectric's Bitmap.compress writes no image data), so that the program's
        // image loads succeed.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
    }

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
        return null;
    }
}
