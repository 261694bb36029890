/*
 * Exercises FrameProvider calls against the art-frame TV that FrameTestTv connects before each
 * test. Each call gets a callback that stores its outcome in a Reply, and waitFor polls that Reply
 * until it is done. The assertions then check the callback's event and data, the TV's command log,
 * and the art app's state read through ArtApp.get(). errorCodesBecomeMessages expects brightness 0
 * even though settingsGetAndSet sets it to -3, so the TV's state must not carry over between
 * tests.
 */
package com.samsung.multiscreen.msf20.multiscreen.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.samsung.multiscreen.msf20.ConnectedProgram;
import com.samsung.multiscreen.msf20.frameTv.FrameTestTv;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingsResponseData;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionUserResponse;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.FrameProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import tv.ArtApp;
import tv.StandInTv;

/**
 * The Frame TV features through FrameProvider (DMRProvider, its command queue and FrameWrapper)
 * against the stand-in art-frame TV's art app on channel com.samsung.art-app: what the TV
 * received and what came back to the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameProviderTvTest extends ConnectedProgram.FreshProcess {
    /**
     * Set again in connect() before each test; the tests read the TV's command log through it.
     */
    private static StandInTv tv;
    private static FrameProvider frame;

    /** One reply or error of a request. */
    static class Reply<T> {
        /**
         * Volatile, so that a write made on the callback's thread is visible to the thread polling
         * done().
         */
        volatile String event;
        volatile T data;
        volatile String error;
        volatile String errorEvent;

        /**
         * Done once an event or an error has arrived. The callbacks write data before event and
         * errorEvent before error, so when done() sees either flag, the value written before it is
         * visible as well.
         */
        boolean done() {
            return event != null || error != null;
        }
    }

    /** The art-frame TV connected, art channel open; the provider program A uses for it. */
    @Before
    public void connect() throws Exception {
        FrameTestTv.connect();
        // The DMRProvider is stored in a FrameProvider field, so it is a FrameProvider; if no
        // device is connected this throws NullPointerException.
        frame = DeviceManager.getInstance().getConnectedDevice().getProvider(DMRProvider.class);
        tv = FrameTestTv.tv();
    }

    /**
     * Adapts a Reply to FrameDataResponse: a response fills data and event, an error fills
     * errorEvent and error, and the request id is dropped.
     */
    static FrameDataResponse data(final Reply<List<FrameContentItem>> reply) {
        return new FrameDataResponse() {
            @Override
            public void onResponse(String requestId, String event, List<FrameContentItem> items) {
                reply.data = items;
                reply.event = event;
            }

            @Override
            public void onError(String requestId, String event, String message) {
                reply.errorEvent = event;
                reply.error = message;
            }
        };
    }

    /**
     * The same adapter as data(), for setting responses.
     */
    static FrameSettingResponse setting(final Reply<FrameSettingsResponseData> reply) {
        return new FrameSettingResponse() {
            @Override
            public void onResponse(String requestId, String event, FrameSettingsResponseData data) {
                reply.data = data;
                reply.event = event;
            }

            @Override
            public void onError(String requestId, String event, String message) {
                reply.errorEvent = event;
                reply.error = message;
            }
        };
    }

    /**
     * Blocks until the reply is done, using what as the label for FrameTestTv.await, and returns
     * the reply so calls can chain, as in waitFor(...).event.
     */
    static <T> Reply<T> waitFor(String what, Reply<T> reply) throws Exception {
        FrameTestTv.await(what, reply::done);
        return reply;
    }

    /** The art on the TV (my collection) is listed with category, matte and size. */
    @Test
    public void contentListListsTheArtOnTheTv() throws Exception {
        Reply<List<FrameContentItem>> reply = new Reply<>();
        frame.fetchContentItemsList("c1", null, data(reply));
        waitFor("content list", reply);
        assertEquals("content_list", reply.event);
        assertEquals(3, reply.data.size());
        FrameContentItem first = reply.data.get(0);
        assertEquals("MY-F0001", first.getContentId());
        assertEquals("MY-C0002", first.getCategoryId());
        assertEquals(1920, first.getWidth());
        assertTrue(tv.commands().contains("art get_content_list"));
    }

    /** A picture goes to the TV with its matte as binary payload, is previewed, set and deleted. */
    @Test
    public void sendPreviewSetAndDeleteAPicture() throws Exception {
        Reply<List<FrameContentItem>> added = new Reply<>();
        // A blank 64×36 bitmap is enough here, since the checks look only at the matte, the id and
        // the logged send.
        frame.saveCollageOnTV("s1", "modern_polar", Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888), data(added));
        waitFor("image added", added);
        assertEquals("image_added", added.event);
        // The id the TV assigns is reused below for select and delete.
        String contentId = added.data.get(0).getContentId();
        assertEquals("MY-F0003", contentId);
        assertEquals("modern_polar", added.data.get(0).getMatteID());
        // The image went out as binary data: the logged send ends with its byte count.
        assertTrue(tv.commands().stream().anyMatch(c -> c.startsWith("art send_image (") && c.endsWith("bytes)")));
        assertTrue(tv.commands().stream().anyMatch(c -> c.startsWith("art stored MY-F0003 ") && c.contains("JPEG matte modern_polar")));

        Reply<List<FrameContentItem>> previewed = new Reply<>();
        frame.previewCollageOnTV("p1", "shadowbox_polar", Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888), data(previewed));
        assertEquals("image_previewed", waitFor("preview", previewed).event);

        Reply<List<FrameContentItem>> selected = new Reply<>();
        frame.selectImageToTV("sel1", contentId, true, data(selected));
        assertEquals("image_selected", waitFor("select", selected).event);
        // The art app's current artwork shows that the select took effect on the TV, not only that
        // a reply came back.
        assertEquals(contentId, ArtApp.get().currentArtwork());
        assertTrue(tv.commands().contains("art set " + contentId + " shown"));

        Reply<List<FrameContentItem>> deleted = new Reply<>();
        frame.deleteImageFromTV("d1", contentId, data(deleted));
        assertEquals("image_deleted", waitFor("delete", deleted).event);
        assertEquals(contentId, deleted.data.get(0).getContentId());
        // Delete returns the deleted id and removes it from the art app's content.
        assertFalse(ArtApp.get().contentIds().contains(contentId));
    }

    /** The matte list comes back as items, and a matte change reaches the TV (matte before content id). */
    @Test
    public void matteListAndChange() throws Exception {
        Reply<List<FrameContentItem>> mattes = new Reply<>();
        frame.fetchMatteList("m1", data(mattes));
        waitFor("matte list", mattes);
        assertEquals("matte_list", mattes.event);
        assertEquals("none", mattes.data.get(0).getMatteID());
        Reply<List<FrameContentItem>> changed = new Reply<>();
        frame.changeMatteId("m2", "shadowbox_polar", "MY-F0001", data(changed));
        waitFor("matte changed", changed);
        assertEquals("matte_changed", changed.event);
        assertTrue(tv.commands().contains("art matte MY-F0001 shadowbox_polar"));
    }

    /** Settings are read with their range and set on the TV; valid_values words become 100. */
    @Test
    public void settingsGetAndSet() throws Exception {
        Reply<FrameSettingsResponseData> brightness = new Reply<>();
        frame.fetchBrightness("b1", setting(brightness));
        waitFor("brightness", brightness);
        assertEquals("brightness", brightness.event);
        // Value, min and max come back as strings: 0, within the range -5 to 5.
        assertEquals(Arrays.asList("0", "-5", "5"),
                Arrays.asList(brightness.data.getValue(), brightness.data.getMin(), brightness.data.getMax()));

        Reply<FrameSettingsResponseData> set = new Reply<>();
        // -3 lies inside that range, so the set succeeds and both the art app and the log show it.
        frame.setBrightness("b2", "-3", setting(set));
        waitFor("brightness set", set);
        assertEquals("brightness_changed", set.event);
        assertEquals("-3", ArtApp.get().setting("brightness"));
        assertTrue(tv.commands().contains("art setting brightness = -3"));

        Reply<FrameSettingsResponseData> timer = new Reply<>();
        frame.fetchMotionSensorTimer("t1", setting(timer));
        waitFor("motion timer", timer);
        assertEquals(Arrays.asList(100, 15, 30, 60, 120, 240), timer.data.getValidValues());
    }

    /** The TV's numeric error codes reach onError as the wrapper's messages, with the request name. */
    @Test
    public void errorCodesBecomeMessages() throws Exception {
        Reply<List<FrameContentItem>> missing = new Reply<>();
        // An id the TV does not hold; the error carries the request name, delete_image, as its
        // errorEvent.
        frame.deleteImageFromTV("e1", "MY-F9999", data(missing));
        waitFor("delete error", missing);
        assertEquals("delete_image", missing.errorEvent);
        assertEquals(FrameWrapper.FRAMERRR_FILE_NOT_FOUND, missing.error);

        Reply<FrameSettingsResponseData> invalid = new Reply<>();
        // 99 lies outside the range -5 to 5 read in settingsGetAndSet, so the TV refuses it and
        // brightness stays at 0.
        frame.setBrightness("e2", "99", setting(invalid));
        waitFor("invalid value", invalid);
        assertEquals(FrameWrapper.FRAMERRR_INVALID_PARAMETER, invalid.error);
        assertEquals("0", ArtApp.get().setting("brightness"));

        Reply<List<FrameContentItem>> noPreview = new Reply<>();
        // Stopping a preview that this test never started is an error.
        frame.stopPreviewOnTV("e3", data(noPreview));
        waitFor("stop preview error", noPreview);
        assertEquals(FrameWrapper.PREVIEW_NOT_STARTED, noPreview.error);
    }

    /** Checkout on the TV buys nothing and the membership stays unsubscribed. */
    @Test
    public void purchaseAndSubscriptionStayInForce() throws Exception {
        // The reply is not kept; the checkout's outcome is read from the TV's log instead.
        frame.purchaseContentInStore("buy1", "STORE-A0001", data(new Reply<>()));
        FrameTestTv.await("checkout", () -> tv.commands().contains("art checkout STORE-A0001 failed (not purchased)"));
        Reply<List<FrameContentItem>> purchased = new Reply<>();
        frame.fetchPurchasedContentList("pc1", data(purchased));
        waitFor("purchased list", purchased);
        // Nothing was bought, so the purchased list is empty.
        assertTrue(purchased.data.isEmpty());

        final Reply<List<FrameSubscription>> subscribe = new Reply<>();
        frame.subscribe("sub1", "ART-MEMBER-1M", new FrameSubscriptionResponse() {
            @Override
            public void onResponse(String requestId, String event, List<FrameSubscription> list, String status) {
                subscribe.data = list;
                // Event and status are joined with a space, so a single assertion checks both:
                // "subscribe_requested ok".
                subscribe.event = event + " " + status;
            }

            @Override
            public void onError(String requestId, String event, String message) {
                // Only error is set here, so errorEvent stays null in this callback and the next
                // one.
                subscribe.error = message;
            }
        });
        assertEquals("subscribe_requested ok", waitFor("subscribe", subscribe).event);

        final Reply<FrameSubscriptionUser> user = new Reply<>();
        frame.fetchSubscriptionUserDetails("u1", new FrameSubscriptionUserResponse() {
            @Override
            public void onResponse(String requestId, String event, FrameSubscriptionUser u, String status) {
                user.data = u;
                user.event = event;
            }

            @Override
            public void onError(String requestId, String event, String message) {
                user.error = message;
            }
        });
        waitFor("user details", user);
        assertNotNull(user.data);
        // The user is still unsubscribed after the request, has a free trial available, and
        // carries the id of the plan that was asked for.
        assertFalse(user.data.isSubscribed());
        assertTrue(user.data.isFreeTrialAvailable());
        assertEquals("ART-MEMBER-1M", user.data.getId());
    }
}
