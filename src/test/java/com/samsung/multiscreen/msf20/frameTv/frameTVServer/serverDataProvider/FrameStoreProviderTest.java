/*
 * Checks FrameStoreProvider against the ArtStoreServer that FrameTestTv.connect brings up. Each
 * step has the same shape. A fresh Got holder is wrapped by callback and passed to one provider
 * call. The test waits on its done flag through await, then casts the stored response to that
 * call's response type and asserts on it. The store's request log, read through the shared static
 * field, shows which HTTP calls the provider made.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.serverDataProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.samsung.multiscreen.msf20.frameTv.FrameTestTv;
import com.samsung.multiscreen.msf20.frameTv.data.FrameStoreCallbackIf;
import com.samsung.multiscreen.msf20.frameTv.data.FrameStoreError;

import com.samsung.multiscreen.msf20.ConnectedProgram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.ArtStoreServer;

/**
 * The art store: FrameStoreProvider against the stand-in art store server, through the
 * whole sign-in of FrameAuthenticator (service domains, certificate request, token) and the store
 * calls with the token.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameStoreProviderTest extends ConnectedProgram.FreshProcess {
    /**
     * Set again by connect before every test. Tests read store.requests() from it to see which
     * HTTP calls the provider made.
     */
    private static ArtStoreServer store;

    /** What one store callback got. */
    static class Got {
        /**
         * The three fields are volatile because the callback may run on another thread while await
         * polls done. Since done is written last, a test that sees done true also sees err and
         * response.
         */
        volatile FrameStoreError err;
        volatile Object response;
        volatile boolean done;
    }

    /** The art-frame TV connected (its country is the store's country); the stand-in store. */
    @Before
    public void connect() throws Exception {
        FrameTestTv.connect();
        store = FrameTestTv.store();
    }

    /**
     * Every method of FrameStoreCallbackIf ends in got, so whichever callback the provider fires
     * fills the holder and sets done.
     */
    static FrameStoreCallbackIf callback(final Got got) {
        return new AbstractCallback() {
            @Override
            void got(FrameStoreError err, Object response) {
                got.err = err;
                got.response = response;
                got.done = true;
            }
        };
    }

    /**
     * Returns the same holder it was given, so a caller can wait and read in one expression.
     */
    static Got await(String what, Got got) throws Exception {
        FrameTestTv.await(what, () -> got.done);
        return got;
    }

    @Test
    public void storeCategoriesContentsAndArtists() throws Exception {
        FrameStoreProvider provider = FrameStoreProvider.getInstance(RuntimeEnvironment.getApplication());

        Got categories = new Got();
        provider.GetCategories(callback(categories));
        await("categories", categories);
        assertEquals(FrameStoreError.ERR_NONE, categories.err);
        FrameStoreProvider.GetCategoriesResponse list = (FrameStoreProvider.GetCategoriesResponse) categories.response;
        assertEquals(3, list.category.size());
        assertEquals("Landscapes", list.category.get(0).name.get(0).name);
        // containsAll ignores order and repeats, so this proves only that each of the four
        // requests was made at least once.
        assertTrue(store.requests().containsAll(Arrays.asList("GET /serviceDomains", "POST /sas/auth/csr",
                "POST /sas/auth/token", "GET /frame/categories")));

        Got ids = new Got();
        provider.GetCategoryContentIDs("STORE-C0001", callback(ids));
        await("content ids", ids);
        List<String> contentIds = new ArrayList<>();
        for (FrameStoreProvider.ContentID id : ((FrameStoreProvider.GetCategoryContentIDsResponse) ids.response).content) {
            contentIds.add(id.id);
        }
        // List equality checks order as well, so the server must return A0001 before A0002.
        assertEquals(Arrays.asList("STORE-A0001", "STORE-A0002"), contentIds);

        Got details = new Got();
        provider.GetContentDetails(FrameStoreProvider.DETAILS_REQUEST_TYPE_CONTENTS, "STORE-C0001", contentIds, callback(details));
        await("details", details);
        FrameStoreProvider.GetContentDetailsResponse contents = (FrameStoreProvider.GetContentDetailsResponse) details.response;
        assertEquals("Blue Hour", contents.list.get(0).title);
        assertEquals("Anna Berg", contents.list.get(0).artist_name);
        assertTrue(store.requests().contains("GET /frame/contents?ids=STORE-A0001,STORE-A0002"));

        Got artists = new Got();
        provider.GetArtists(callback(artists));
        await("artists", artists);
        assertEquals(2, ((FrameStoreProvider.GetArtistResponse) artists.response).artist.size());
    }

    /** The store's account answer names no purchase, so nothing counts as bought. */
    @Test
    public void accountInfoIsNeverValid() throws Exception {
        Got account = new Got();
        FrameStoreProvider.getInstance(RuntimeEnvironment.getApplication()).GetAccountInfo("STORE-C0001", callback(account));
        await("account", account);
        assertEquals(FrameStoreError.ERR_NONE, account.err);
        // A successful reply (ERR_NONE) can still be not valid. Here the server's answer names no
        // purchase, so isValid is false.
        assertFalse(((FrameStoreProvider.GetAccountInfoResponse) account.response).isValid());
    }

    /** Every callback method records into one place. */
    abstract static class AbstractCallback implements FrameStoreCallbackIf {
        /**
         * Receives only the error and the payload. Extra callback arguments such as a category id
         * or request type are dropped.
         */
        abstract void got(FrameStoreError err, Object response);

        /**
         * This callback has no payload, so a holder it fills gets a null response.
         */
        public void onInitAuthResult(FrameStoreError err) { got(err, null); }
        public void onGetCategories(FrameStoreError err, FrameStoreProvider.GetCategoriesResponse r) { got(err, r); }
        public void onGetCategoryContentIDs(FrameStoreError err, String id, FrameStoreProvider.GetCategoryContentIDsResponse r) { got(err, r); }
        public void onGetAllContentIDs(FrameStoreError err, FrameStoreProvider.GetCategoryContentIDsResponse r) { got(err, r); }
        /**
         * The int request type and the category name are discarded. A test that needs them must
         * check the request log instead.
         */
        public void onGetContentDetails(FrameStoreError err, int what, String category, FrameStoreProvider.GetContentDetailsResponse r) { got(err, r); }
        public void onGetAccountInfo(FrameStoreError err, FrameStoreProvider.GetAccountInfoResponse r) { got(err, r); }
        public void onGetPromotions(FrameStoreError err, FrameStoreProvider.GetPromotionsResponse r) { got(err, r); }
        public void onGetArtists(FrameStoreError err, FrameStoreProvider.GetArtistResponse r) { got(err, r); }
        public void onGetArtistContentIDs(FrameStoreError err, FrameStoreProvider.GetArtistContentIDsResponse r) { got(err, r); }
        public void onGetAccessories(FrameStoreError err, FrameStoreProvider.GetAccessoriesResponse r) { got(err, r); }
        public void onGetUserSubscriptionDetails(FrameStoreError err, FrameStoreProvider.GetUserSubscriptionDetailsResponse r) { got(err, r); }
        public void onGetAvailableSubscriptions(FrameStoreError err, FrameStoreProvider.GetAvailableSubscriptionsResponse r) { got(err, r); }
        public void onGetCountrySupport(FrameStoreError err, FrameStoreProvider.GetCountrySupportedResultDetail r) { got(err, r); }
    }
}
