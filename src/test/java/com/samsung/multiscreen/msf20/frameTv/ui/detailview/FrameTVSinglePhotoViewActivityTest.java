package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTestTv;
import com.samsung.multiscreen.msf20.frameTv.ShadowDecodeFileMimeType;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte.FrameTVMatteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import tv.ArtApp;

/**
 * A phone photo: the user opens a photo of the phone on the Frame photo screen, picks
 * a shadow box matte, previews it on the TV and saves it there (the photo is decoded, scaled and
 * sent with the matte), then sets it and deletes it from the TV. The photo file is decoded with its
 * type read, as on a phone (ShadowDecodeFileMimeType).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDecodeFileMimeType.class)
public class FrameTVSinglePhotoViewActivityTest extends ConnectedProgram.FreshProcess {

    @Test
    public void phonePhotoIsSentWithAMatteThenSetAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addPhoto(app, "harbour.jpg");
        MainActivity main = FrameTestTv.connect();
        main.findViewById(R.id.frametv_icon).performClick();
        FrameTVActivity frame = Robolectric.buildActivity(FrameTVActivity.class, last(main, FrameTVActivity.class))
                .setup().get();
        String album = FrameTVContentsDataManager.getDevicePhotosCategoryNames().get(0);

        // The phone's photo on the Frame photo screen; its menu's Matte.
        frame.launchFrameTVSinglePhotoViewActivity(1, 0, album, 1);
        Intent photoIntent = last(frame, FrameTVSinglePhotoViewActivity.class);
        FrameTVSinglePhotoViewActivity photo =
                Robolectric.buildActivity(FrameTVSinglePhotoViewActivity.class, photoIntent).setup().get();
        menu(app, photo, R.id.matte_menu);
        Intent matteIntent = last(photo, FrameTVMatteActivity.class);
        FrameTVMatteActivity matte = Robolectric.buildActivity(FrameTVMatteActivity.class, matteIntent).setup().get();

        // The user picks the shadow box matte in the list of mattes, previews it on the TV and saves it there.
        RecyclerView mattes = matte.findViewById(R.id.frametv_matte_color_recycler);
        mattes.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        mattes.layout(0, 0, 4000, 400);
        String shadowBox = matte.getString(R.string.COM_TV_SID_FRAMETV_SHADOWBOX_MATTE);
        View picked = null;
        for (int i = 0; i < mattes.getChildCount(); i++) {
            View item = mattes.getChildAt(i);
            if (shadowBox.equals(((TextView) item.findViewById(R.id.phot_detail_bottom_title)).getText().toString())) {
                picked = item.findViewById(R.id.photo_detail_bottom);
            }
        }
        assertNotNull("the shadow box matte offered", picked);
        picked.performClick();
        // Next: the matte's colours, whose preview shows it on the TV; then save.
        matte.findViewById(R.id.frametv_next_arrow).performClick();
        View colours = matte.findViewById(R.id.frametv_matte_color_fragment);
        FrameTestTv.await("matte colours", () -> FrameTestTv.shown(colours, R.id.frametv_matte_preview) != null);
        FrameTestTv.shown(colours, R.id.frametv_matte_preview).performClick();
        FrameTestTv.await("preview on the TV", () -> FrameTestTv.tv().commands().stream()
                .anyMatch(c -> c.startsWith("art previewing ") && c.contains(" matte shadowbox_")));
        // The preview is up on the TV when the screen offers to cancel it.
        FrameTestTv.await("preview shown", () -> matte.findViewById(R.id.frametv_preview_cancel_button).isShown());
        matte.findViewById(R.id.frametv_send_matte_change).performClick();
        FrameTestTv.await("photo stored on the TV", () -> FrameTestTv.tv().commands().stream()
                .anyMatch(c -> c.startsWith("art stored MY-F0003 ") && c.contains(" JPEG matte shadowbox_")));
        // The TV tells the Frame screen of the new photo, which it puts first in Photos on The Frame.
        String onTv = FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME;
        FrameTestTv.await("photo listed", () -> "MY-F0003".equals(
                FrameTVContentsDataManager.getContentItemList(1, onTv).get(0).getContentId()));
        String saved = matte.getString(R.string.MAPP_SID_FRAMETV_THE_PHOTO_HAS_BEEN_SAVED_TO_THE_FRAME);
        FrameTestTv.await("saved message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && saved.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FrameTestTv.await("matte screen closed", matte::isFinishing);
        shadowOf(photo).receiveResult(matteIntent, shadowOf(matte).getResultCode(), shadowOf(matte).getResultIntent());

        // Back on the photo screen, now showing the photos on the TV: set it, then delete it.
        photo.findViewById(R.id.frametv_single_photo_set).performClick();
        FrameTestTv.awaitCommand("art set MY-F0003");
        menu(app, photo, R.id.delete_menu);
        android.support.v7.app.AlertDialog delete = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        delete.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        FrameTestTv.awaitCommand("art deleted MY-F0003");
        assertFalse(ArtApp.get().contentIds().contains("MY-F0003"));
        // The title bar's Close goes back to the Frame screen.
        photo.findViewById(R.id.remote_pull_down).performClick();
        assertTrue(photo.isFinishing());
    }

    /** Opens the more menu of the photo screen and picks an item. */
    private static void menu(Application app, FrameTVSinglePhotoViewActivity photo, int item) {
        photo.findViewById(R.id.more).performClick();
        ListView menu = FrameTestTv.list(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** The last start of the given screen by the activity. */
    private static Intent last(Activity from, Class<?> activity) {
        Intent intent = null;
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (activity.getName().equals(next.getComponent().getClassName())) {
                intent = next;
            }
        }
        assertNotNull(activity.getSimpleName() + " started", intent);
        return intent;
    }

    /** A 1920x1080 photo in the phone's media store (the file written where the store puts it). */
    private static void addPhoto(Application app, String name) throws Exception {
        BufferedImage image = new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(30, 90, 160));
        g.fillRect(0, 0, 1920, 1080);
        g.setColor(Color.ORANGE);
        g.fillOval(760, 340, 400, 400);
        g.dispose();
        ContentValues size = new ContentValues();
        size.put(MediaStore.Images.Media.WIDTH, 1920);
        size.put(MediaStore.Images.Media.HEIGHT, 1080);
        FrameTestTv.addPhoto(app, name, image, System.currentTimeMillis(), size);
    }
}
