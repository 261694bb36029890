package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
 * The artwork screen: an art store artwork that is not purchased offers "Buy",
 * whose checkout on the TV does not complete; it shows its description and previews on the TV; an
 * artwork of the Samsung collection is set on the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTVArtWorkDetailViewActivityTest extends ConnectedProgram.FreshProcess {

    /** The detail screen of the first artwork of a category of a tab, as the Frame screen opens it. */
    static FrameTVArtWorkDetailViewActivity open(int tab, String category) throws Exception {
        FrameTestTv.connect();
        FrameTestTv.await("artworks of " + category, () -> {
            List<FrameContentItem> items = FrameTVContentsDataManager.getContentItemList(tab, category);
            return items != null && !items.isEmpty();
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameTVArtWorkDetailViewActivity.class)
                .putExtra("category name key", category).putExtra("pos key", 0).putExtra("tab_position", tab)
                .putExtra("view type key", 3);
        return Robolectric.buildActivity(FrameTVArtWorkDetailViewActivity.class, intent).setup().get();
    }

    @Test
    public void buyStartsTheCheckoutOnTheTvAndNothingIsBought() throws Exception {
        // The store tab's "Landscapes" category (STORE-C0001).
        FrameTVArtWorkDetailViewActivity activity = open(2, "STORE-C0001");
        Button buy = (Button) activity.findViewById(R.id.COM_TV_SID_SET_EFL);
        String buyText = activity.getString(R.string.COM_SID_BUY);
        assertEquals(buyText, buy.getText().toString());

        buy.performClick();
        FrameTestTv.awaitCommand("art checkout STORE-A0001 failed (not purchased)");
        FrameTestTv.await("checkout result", () -> true);
        assertEquals(buyText, buy.getText().toString());
        assertTrue(FrameTVContentsDataManager.getContentItemList(1,
                FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME) == null
                || FrameTVContentsDataManager.getContentItemList(1,
                FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME).isEmpty());
    }

    /** A store artwork shows its description and previews on the TV, which holds it only in the store. */
    @Test
    public void storeArtworkShowsItsDescriptionAndPreviewsOnTheTv() throws Exception {
        FrameTVArtWorkDetailViewActivity activity = open(2, "STORE-C0001");
        assertEquals("A lake at dusk, in deep blues.",
                ((TextView) activity.findViewById(R.id.frametv_artwork_detail)).getText().toString().trim());
        activity.findViewById(R.id.frametv_artwork_preview).performClick();
        FrameTestTv.await("preview on the TV", () -> FrameTestTv.tv().commands().stream()
                .anyMatch(c -> c.startsWith("art showing STORE-A0001 matte ")));
        FrameTestTv.await("previewing shown", () -> activity.findViewById(R.id.frametv_preview_cancel_button).isShown());
        assertEquals(activity.getString(R.string.MAPP_SID_FRAMETV_PREVIEWING_IMAGE_ON_THE_FRAME),
                ((TextView) activity.findViewById(R.id.frametv_purchase_text_line1)).getText().toString());
    }

    /**
     * A tap on a store artwork's picture opens its photo screen, which hides More: the title bar
     * still shows Back, the album name and Close side by side; Back asks for the TV's home, Close not.
     */
    @Test
    public void storeArtworkPhotoScreenShowsBackNameAndClose() throws Exception {
        FrameTVArtWorkDetailViewActivity activity = open(2, "STORE-C0001");
        ViewPager pager = activity.findViewById(R.id.frametv_center_image);
        pager.getChildAt(0).findViewById(R.id.photo_detail_bottom).performClick();
        Intent photoIntent = shadowOf(activity).getNextStartedActivity();
        for (boolean back : new boolean[] {true, false}) {
            FrameTVSinglePhotoViewActivity photo =
                    Robolectric.buildActivity(FrameTVSinglePhotoViewActivity.class, photoIntent).setup().get();
            View bar = photo.findViewById(R.id.remote_button_layout);
            bar.measure(View.MeasureSpec.makeMeasureSpec(1233, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(168, View.MeasureSpec.EXACTLY));
            bar.layout(0, 0, 1233, 168);
            View backButton = photo.findViewById(R.id.eden_tv_button);
            View name = photo.findViewById(R.id.frametv_category_name);
            View close = photo.findViewById(R.id.remote_pull_down);
            assertEquals(View.GONE, photo.findViewById(R.id.more).getVisibility());
            assertTrue("name after Back", name.getLeft() >= backButton.getRight() && name.getWidth() > 0);
            assertTrue("Close after the name", close.getLeft() >= name.getRight() && close.getRight() == 1233);
            (back ? backButton : close).performClick();
            assertTrue(photo.isFinishing());
            assertEquals(back, shadowOf(photo).getResultIntent().getBooleanExtra("eden request key", !back));
        }
    }

    /** An artwork of the Samsung collection (The Frame Collection tab) is set on the TV. */
    @Test
    public void samsungCollectionArtworkIsSetOnTheTv() throws Exception {
        FrameTVArtWorkDetailViewActivity activity = open(0, "SAM-C0001");
        activity.findViewById(R.id.COM_TV_SID_SET_EFL).performClick();
        FrameTestTv.awaitCommand("art set SAM-S0001");
        assertEquals("SAM-S0001", ArtApp.get().currentArtwork());
    }
}
