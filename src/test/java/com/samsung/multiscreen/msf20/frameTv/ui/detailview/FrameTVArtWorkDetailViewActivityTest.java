package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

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

/**
 * Job 18 on its screen: an art store artwork that is not purchased offers "Buy"; buying starts
 * the checkout on the TV, which does not complete, so the artwork still offers "Buy".
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTVArtWorkDetailViewActivityTest extends ConnectedProgram.FreshProcess {

    @Test
    public void buyStartsTheCheckoutOnTheTvAndNothingIsBought() throws Exception {
        FrameTestTv.connect();
        // The store tab's "Landscapes" category (STORE-C0001), as the Frame screen opens it.
        FrameTestTv.await("store artworks", () -> {
            List<FrameContentItem> items = FrameTVContentsDataManager.getContentItemList(2, "STORE-C0001");
            return items != null && !items.isEmpty();
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameTVArtWorkDetailViewActivity.class)
                .putExtra("category name key", "STORE-C0001").putExtra("pos key", 0).putExtra("tab_position", 2)
                .putExtra("view type key", 3);
        FrameTVArtWorkDetailViewActivity activity =
                Robolectric.buildActivity(FrameTVArtWorkDetailViewActivity.class, intent).setup().get();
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
}
