package com.samsung.multiscreen.msf20.frameTv.ui.collageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTestTv;
import com.samsung.multiscreen.msf20.frameTv.ShadowDecodeFileMimeType;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageImageCropFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * The collage screens: from a phone photo opened on the Frame screen, the user makes a collage
 * of three phone photos (squares matte, one photo moved in its slot) and saves it on the TV; the
 * art app gets send_image with the collage as PNG payload. The photo files are decoded with their
 * type read, as on a phone (ShadowDecodeFileMimeType).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDecodeFileMimeType.class)
public class FrameTVCollageActivityTest extends ConnectedProgram.FreshProcess {

    @Test
    public void collageOfPhonePhotosIsSavedOnTheTv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three photos of the phone (red, green, blue, newest first), there when program A starts.
        addPhoto(app, "red.jpg", Color.RED, 3000);
        addPhoto(app, "green.jpg", Color.GREEN, 2000);
        addPhoto(app, "blue.jpg", Color.BLUE, 1000);
        MainActivity main = FrameTestTv.connect();
        // The Frame entry; My collection; the phone album's first photo.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.frametv_icon).performClick();
        FrameTVActivity frame = Robolectric.buildActivity(FrameTVActivity.class, started(main, FrameTVActivity.class)).setup().get();
        ((ViewPager) frame.findViewById(R.id.view_pager)).setCurrentItem(1); // the My collection tab
        View[] photoTile = new View[1];
        FrameTestTv.await("the phone album in my collection", () -> (photoTile[0] = tile(frame.getWindow().getDecorView(), "DCIM")) != null);
        photoTile[0].performClick();
        FrameTVSinglePhotoViewActivity photo = Robolectric.buildActivity(FrameTVSinglePhotoViewActivity.class,
                started(frame, FrameTVSinglePhotoViewActivity.class)).setup().get();
        photo.findViewById(R.id.more).performClick();
        ListView menu = FrameTestTv.list(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.collage_menu) {
                menu.performItemClick(null, i, i);
            }
        }
        ActivityController<FrameTVCollageActivity> screen = Robolectric.buildActivity(FrameTVCollageActivity.class,
                started(photo, FrameTVCollageActivity.class)).setup();
        FrameTVCollageActivity collage = screen.get();

        // The opened photo is picked; the user picks the other two (green, blue) in the grid.
        RecyclerView grid = collage.findViewById(R.id.rv_content_body);
        grid.findViewWithTag("1").performClick();
        grid.findViewWithTag("2").performClick();
        // Next: the layout (squares for three photos), its colour, the crop of each photo.
        View next = collage.findViewById(R.id.frametv_collage_next);
        next.performClick();
        FrameTestTv.await("layout step", () -> collage.findViewById(R.id.frametv_matte_type_recycler) != null);
        next.performClick();
        FrameTestTv.await("colour step", () -> collage.findViewById(R.id.frametv_matte_color_recycler) != null);
        next.performClick();
        View[] crop = new View[1];
        FrameTestTv.await("crop step", () -> (crop[0] = stepView(collage, FrameTVCollageImageCropFragment.class)) != null
                && ((FrameZoomImageView) crop[0].findViewById(R.id.photo_detail_collage3)).getDrawable() != null);
        // The first photo moved in its slot.
        View first = crop[0].findViewById(R.id.photo_detail_collage1);
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 20, 40, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 20, 40, 0));
        // The crop turned to landscape (full screen) and back, then Save.
        crop[0].findViewById(R.id.rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, collage.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        FrameTestTv.await("landscape crop", () -> crop[0].findViewById(R.id.frametv_crop_shell_land).isShown());
        crop[0].findViewById(R.id.collapse).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, collage.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        screen.configurationChange();
        FrameTestTv.await("portrait crop", () -> crop[0].findViewById(R.id.frametv_crop_shell).isShown());
        collage.findViewById(R.id.frametv_collage_save).performClick();
        FrameTestTv.await("collage saved", () -> collage.mSavedCollageContentId != null);
        String stored = FrameTestTv.tv().commands().stream().filter(c -> c.startsWith("art stored ")).findFirst().get();
        assertEquals("art stored " + collage.mSavedCollageContentId + " 3840x2160 PNG matte squares_black", stored);
        String request = FrameTestTv.tv().commands().stream().filter(c -> c.startsWith("art send_image (")).findFirst().get();
        assertTrue(request, request.matches("art send_image \\([1-9][0-9]* bytes\\)"));
        System.out.println("ART APP GOT: " + request + "; " + stored);
    }

    /** The view of the collage step shown by that fragment class, if shown. */
    private static View stepView(FrameTVCollageActivity collage, Class<?> step) {
        for (Fragment fragment : collage.getSupportFragmentManager().getFragments()) {
            if (step.isInstance(fragment) && fragment.isVisible()) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The first photo of the album row headed title. */
    private static View tile(View view, String title) {
        if (view instanceof TextView && view.getId() == R.id.frametv_header1 && title.contentEquals(((TextView) view).getText())) {
            for (View row = (View) view.getParent(); row != null; row = (View) row.getParent()) {
                View photos = row.findViewById(R.id.frametv_recycler_viewHorizontal);
                if (photos != null) {
                    return photos.findViewWithTag("0");
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View tile = tile(((ViewGroup) view).getChildAt(i), title);
            if (tile != null) {
                return tile;
            }
        }
        return null;
    }

    private static Intent started(Activity from, Class<?> activity) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(activity.getSimpleName() + " started", intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A photo in the phone's media store (the file written where the store puts it). */
    private static void addPhoto(Application app, String name, Color color, long taken) throws Exception {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        FrameTestTv.addPhoto(app, name, image, taken, new ContentValues());
    }
}
