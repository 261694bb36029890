package com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.FrameTestTv;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import tv.ArtApp;

/**
 * Job 16 on its screen: the matte screen of a photo on the TV previews the chosen matte on the
 * TV and saves it there.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTVMatteActivityTest extends ConnectedProgram.FreshProcess {

    @Test
    public void matteIsSavedOnTheTv() throws Exception {
        FrameTestTv.connect();
        // My collection as the Frame screen loads it: the photos on the TV.
        FrameTVContentsDataManager.initFrameContentItem();
        FrameTVContentsDataManager.reloadTVContents();
        final String photos = FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME;
        FrameTestTv.await("photos on the TV", () -> {
            List<FrameContentItem> items = FrameTVContentsDataManager.getContentItemList(1, photos);
            return items != null && items.size() == 2;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameTVMatteActivity.class)
                .putExtra("tab_position", 1).putExtra("pos key", 0).putExtra("category name key", photos);
        FrameTVMatteActivity activity = Robolectric.buildActivity(FrameTVMatteActivity.class, intent).setup().get();
        // Preview the selected matte on the TV, then save it.
        activity.findViewById(R.id.frametv_matte_preview).performClick();
        FrameTestTv.await("matte previewed", () -> FrameTestTv.tv().commands().stream().anyMatch(c -> c.startsWith("art showing MY-F0001 matte ")));
        String shown = FrameTestTv.tv().commands().stream().filter(c -> c.startsWith("art showing MY-F0001 matte ")).findFirst().get();
        String matte = shown.substring("art showing MY-F0001 matte ".length());
        // The preview is up on the TV when the screen offers to cancel it.
        FrameTestTv.await("preview shown", () -> activity.findViewById(R.id.frametv_preview_cancel_button).isShown());
        View save = activity.findViewById(R.id.frametv_send_matte_change);
        save.performClick();
        FrameTestTv.awaitCommand("art matte MY-F0001 " + matte);
        assertEquals(matte, ArtApp.get().matteOf("MY-F0001"));
    }
}
