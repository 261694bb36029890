package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
 * Jobs 15 and 18 on the artwork screen: an art store artwork that is not purchased offers "Buy",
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

    /** An artwork of the Samsung collection (The Frame Collection tab) is set on the TV. */
    @Test
    public void samsungCollectionArtworkIsSetOnTheTv() throws Exception {
        FrameTVArtWorkDetailViewActivity activity = open(0, "SAM-C0001");
        activity.findViewById(R.id.COM_TV_SID_SET_EFL).performClick();
        FrameTestTv.awaitCommand("art set SAM-S0001");
        assertEquals("SAM-S0001", ArtApp.get().currentArtwork());
    }
}
