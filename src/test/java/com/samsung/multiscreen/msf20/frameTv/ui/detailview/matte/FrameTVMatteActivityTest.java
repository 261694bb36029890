package com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.FrameTestTv;
import com.samsung.multiscreen.msf20.frameTv.ShadowDecodeFileMimeType;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;

import java.util.List;

import tv.ArtApp;

/**
 * The matte screen of a photo on the TV previews the chosen matte on the
 * TV and saves it there. A phone photo is decoded with its type read, as on a phone
 * (ShadowDecodeFileMimeType).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDecodeFileMimeType.class)
public class FrameTVMatteActivityTest extends ConnectedProgram.FreshProcess {

    @Test
    public void matteIsSavedOnTheTv() throws Exception {
        // The TV must be connected before the contents are loaded, since the photos on the TV come
        // from it.
        FrameTestTv.connect();
        // My collection as the Frame screen loads it: the photos on the TV.
        FrameTVContentsDataManager.initFrameContentItem();
        FrameTVContentsDataManager.reloadTVContents();
        final String photos = FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME;
        // The reload answers asynchronously, so the test waits until the photos-on-TV category of
        // tab 1 holds exactly two items before opening the screen.
        FrameTestTv.await("photos on the TV", () -> {
            List<FrameContentItem> items = FrameTVContentsDataManager.getContentItemList(1, photos);
            return items != null && items.size() == 2;
        });
        // The extras select tab 1 and the item at position 0 of that category, which is the photo
        // the later commands name MY-F0001.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameTVMatteActivity.class)
                .putExtra("tab_position", 1).putExtra("pos key", 0).putExtra("category name key", photos);
        FrameTVMatteActivity activity = Robolectric.buildActivity(FrameTVMatteActivity.class, intent).setup().get();
        // Preview the selected matte on the TV, then save it.
        activity.findViewById(R.id.frametv_matte_preview).performClick();
        // The chosen matte is not fixed by the test, so it is read from the first preview command
        // the TV logged for MY-F0001.
        FrameTestTv.await("matte previewed", () -> FrameTestTv.tv().commands().stream().anyMatch(c -> c.startsWith("art showing MY-F0001 matte ")));
        String shown = FrameTestTv.tv().commands().stream().filter(c -> c.startsWith("art showing MY-F0001 matte ")).findFirst().get();
        // Stripping the fixed prefix leaves the matte id, e.g. "art showing MY-F0001 matte
        // modern_polar" gives "modern_polar".
        String matte = shown.substring("art showing MY-F0001 matte ".length());
        // The preview is up on the TV when the screen offers to cancel it.
        FrameTestTv.await("preview shown", () -> activity.findViewById(R.id.frametv_preview_cancel_button).isShown());
        // Save is clicked only after the cancel button shows, that is, once the preview is up.
        View save = activity.findViewById(R.id.frametv_send_matte_change);
        save.performClick();
        FrameTestTv.awaitCommand("art matte MY-F0001 " + matte);
        assertEquals(matte, ArtApp.get().matteOf("MY-F0001"));
    }

    /**
     * No matte: a 3840x2160 phone photo offers "none" first, and its preview is sent
     * to the TV.
     */
    @Test
    public void noMattePreviewOfALargePhotoReachesTheTv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BufferedImage photo = new BufferedImage(3840, 2160, BufferedImage.TYPE_INT_RGB);
        ContentValues size = new ContentValues();
        // The width and height are given to the media store so the photo reports 3840x2160 without
        // decoding.
        size.put(MediaStore.Images.Media.WIDTH, 3840);
        size.put(MediaStore.Images.Media.HEIGHT, 2160);
        FrameTestTv.addPhoto(app, "valley.jpg", photo, System.currentTimeMillis(), size);
        FrameTestTv.connect();
        // Building the local photos map groups the phone photos into device albums; the first
        // album name is what the screen opens.
        FrameTVContentsDataManager.generateLocalPhotosMap();
        String album = FrameTVContentsDataManager.getDevicePhotosCategoryNames().get(0);
        Intent intent = new Intent(app, FrameTVMatteActivity.class)
                .putExtra("tab_position", 1).putExtra("pos key", 0).putExtra("category name key", album);
        FrameTVMatteActivity activity = Robolectric.buildActivity(FrameTVMatteActivity.class, intent).setup().get();
        activity.findViewById(R.id.frametv_matte_preview).performClick();
        // Only the prefix and the "matte none" suffix are checked, so the photo id in the middle
        // of the command may be anything.
        FrameTestTv.await("preview on the TV", () -> FrameTestTv.tv().commands().stream()
                .anyMatch(c -> c.startsWith("art previewing ") && c.endsWith(" matte none")));
        // The preview is cancelled so the TV leaves it.
        View decor = activity.getWindow().getDecorView();
        // FrameTestTv.shown returns non-null once the given view is shown under the decor view, so
        // this waits for the cancel button.
        FrameTestTv.await("preview shown", () -> FrameTestTv.shown(decor, R.id.frametv_preview_cancel_button) != null);
        activity.findViewById(R.id.frametv_preview_cancel_button).performClick();
        // After the cancel, the preview button showing again marks the screen as back in its
        // matte-choice state.
        FrameTestTv.await("preview ended", () -> FrameTestTv.shown(decor, R.id.frametv_matte_preview) != null);
    }

    /**
     * The Modern matte: the crop screen of a phone photo previews it on the TV; after
     * the preview is cancelled, Save stores the photo with the matte on the TV and Exit closes it.
     */
    @Test
    public void modernMattePhotoIsCroppedAndStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BufferedImage photo = new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_RGB);
        ContentValues size = new ContentValues();
        size.put(MediaStore.Images.Media.WIDTH, 1920);
        size.put(MediaStore.Images.Media.HEIGHT, 1080);
        FrameTestTv.addPhoto(app, "lake.jpg", photo, System.currentTimeMillis(), size);
        FrameTestTv.connect();
        FrameTVContentsDataManager.generateLocalPhotosMap();
        String album = FrameTVContentsDataManager.getDevicePhotosCategoryNames().get(0);
        // The crop screen gets the matte id and the first photo of the album, passed as a
        // Parcelable extra.
        Intent intent = new Intent(app, FrameTVMatteCropActivity.class).putExtra("MATTE_CROP_SELECTED_MATTE", "modern_polar")
                .putExtra("MATTE_CROP_SELECTED_IMAGE", (Parcelable) FrameTVContentsDataManager.getmLocalPhotosMap(album).get(0));
        FrameTVMatteCropActivity crop = Robolectric.buildActivity(FrameTVMatteCropActivity.class, intent).setup().get();
        View decor = crop.getWindow().getDecorView();
        // The photo loads asynchronously, so preview is clicked only once the image view has a
        // drawable.
        FrameTestTv.await("photo loaded", () -> ((ImageView) crop.findViewById(R.id.photo_detail_collage1)).getDrawable() != null);

        crop.findViewById(R.id.frametv_mattecrop_preview).performClick();
        FrameTestTv.await("preview on the TV", () -> FrameTestTv.tv().commands().stream()
                .anyMatch(c -> c.startsWith("art previewing ") && c.endsWith(" matte modern_polar")));
        FrameTestTv.await("preview shown", () -> FrameTestTv.shown(decor, R.id.frametv_preview_cancel_button) != null);
        crop.findViewById(R.id.frametv_preview_cancel_button).performClick();
        FrameTestTv.await("preview ended", () -> FrameTestTv.shown(decor, R.id.frametv_mattecrop_preview) != null);

        crop.findViewById(R.id.frametv_send_matte_change).performClick();
        // Save after the cancelled preview must store the photo on the TV, logged with id MY-F0003
        // and ending with the chosen matte.
        FrameTestTv.await("photo stored on the TV", () -> FrameTestTv.tv().commands().stream()
                .anyMatch(c -> c.startsWith("art stored MY-F0003 ") && c.endsWith(" matte modern_polar")));
        crop.findViewById(R.id.frametv_artwork_exit).performClick();
        // isFinishing confirms that Exit closed the crop screen.
        assertTrue(crop.isFinishing());
    }
}
