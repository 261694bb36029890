package tv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in TV's art app (a device, plain): answers the art_app_request messages of channel
 * com.samsung.art-app from its own small state, with replies on d2d_service_message.
 * <p>
 * State: the TV's art (content id, category, matte, size, image bytes), the current artwork and
 * the recently set list, a preview flag, the frame settings and the membership. The TV holds two
 * photos (MY-C0002) and the Samsung collection (the SAM- artworks of ArtStoreServer's catalogue)
 * at start; a store artwork that is not on the TV can be previewed from that catalogue. No account
 * is signed in on the TV. Purchases and memberships stay in force: buy_content and subscribe
 * end with a checkout that the stand-in reports as failed, so nothing is ever purchased or
 * subscribed. A request for an unknown content id is answered with error -4 (file not found), an
 * unknown request with -9 (not supported API), stop_preview without a preview with -13, unsubscribe
 * with -8 (SSO login required). A preview
 * (preview_image, show_image) is answered at once and preview_started follows once it is drawn,
 * PREVIEW_DRAW_MILLIS later. Art added
 * or deleted is also told to every phone on the channel (image_added, image_deleted without id).
 * Each request is recorded by StandInTv ("TV: art &lt;request&gt;"); the state changes are
 * recorded as "TV: art ..." too.
 */
public class ArtApp implements StandInTv.ArtHandler {
    static final String REPLY_EVENT = "d2d_service_message";
    static final String PHOTOS_CATEGORY = "MY-C0002";
    static final String RECENTLY_SET_CATEGORY = "MY-C0003";
    /** How long the TV takes to draw a preview before it tells preview_started. */
    static final long PREVIEW_DRAW_MILLIS = 1000;
    static final String[] MATTES = { "none", "modern_polar", "shadowbox_polar", "shadowbox_antique", "panoramic_polar",
            "triptych_polar", "mix_polar", "squares_polar" };

    static {
        StandInTv.artHandler = new ArtApp();
    }

    /** One piece of art on the TV. */
    static class Art {
        final String contentId;
        final String categoryId;
        String matteId;
        final int width;
        final int height;
        final byte[] image;

        Art(String contentId, String categoryId, String matteId, int width, int height, byte[] image) {
            this.contentId = contentId;
            this.categoryId = categoryId;
            this.matteId = matteId;
            this.width = width;
            this.height = height;
            this.image = image;
        }
    }

    private final Map<String, Art> contents = new LinkedHashMap<String, Art>();
    private final List<String> recentlySet = new ArrayList<String>();
    private final Map<String, String> settings = new LinkedHashMap<String, String>();
    private int nextId = 3;
    private String currentArtwork;
    private boolean previewing;

    ArtApp() {
        contents.put("MY-F0001", new Art("MY-F0001", PHOTOS_CATEGORY, "none", 1920, 1080, image(1920 / 8, 1080 / 8, Color.ORANGE)));
        contents.put("MY-F0002", new Art("MY-F0002", PHOTOS_CATEGORY, "shadowbox_polar", 1080, 1920, image(1080 / 8, 1920 / 8, Color.CYAN)));
        for (String[] art : ArtStoreServer.ARTWORKS) {
            if (art[0].startsWith("SAM-")) {
                contents.put(art[0], new Art(art[0], art[3], "none", 3840, 2160,
                        image(160, 90, new Color(Integer.parseInt(art[4], 16)))));
            }
        }
        currentArtwork = "MY-F0001";
        settings.put("artmode_status", "on");
        settings.put("brightness", "0");
        settings.put("color_temperature", "0");
        settings.put("motion_timer", "15");
        settings.put("motion_sensitivity", "2");
        settings.put("btspeaker_setting", "off");
        settings.put("brightness_sensor_setting", "off");
    }

    /** The art state, for tests: content ids on the TV. */
    public synchronized List<String> contentIds() {
        return new ArrayList<String>(contents.keySet());
    }

    public synchronized String setting(String name) {
        return settings.get(name);
    }

    /** A setting changed on the TV itself (tests), e.g. art mode turned off by its remote. */
    public synchronized void setting(String name, String value) {
        settings.put(name, value);
    }

    public synchronized String currentArtwork() {
        return currentArtwork;
    }

    public static ArtApp get() {
        return (ArtApp) StandInTv.artHandler;
    }

    /** Puts the art app back in its start state (tests). */
    public static ArtApp reset() {
        ArtApp app = new ArtApp();
        StandInTv.artHandler = app;
        return app;
    }

    @Override
    public synchronized void handle(JSONObject request, byte[] payload, Peer peer) {
        try {
            String name = request.optString("request");
            String id = request.optString("id", null);
            JSONObject reply = new JSONObject();
            if (id != null) {
                reply.put("id", id);
            }
            switch (name) {
                case "get_api_version":
                    // This stub always reports version 2.03, whereas a real TV reports the version
                    // of the art app its own firmware carries, which differs between models.
                    send(peer, reply.put("event", "api_version").put("version", "2.03"), null);
                    break;
                case "get_sso_login_status":
                    send(peer, reply.put("event", "sso_login_status").put("is_logged_in", "no"), null);
                    break;
                case "get_content_list": {
                    JSONArray list = new JSONArray();
                    String category = request.optString("category_id", "");
                    for (Art art : contents.values()) {
                        if (category.isEmpty() || "null".equals(category) || category.equals(art.categoryId)) {
                            list.put(item(art).put("width", art.width).put("height", art.height));
                        }
                    }
                    for (String contentId : recentlySet) {
                        list.put(new JSONObject().put("content_id", contentId).put("category_id", RECENTLY_SET_CATEGORY)
                                .put("matte_id", matteOf(contentId)).put("width", 0).put("height", 0));
                    }
                    send(peer, reply.put("event", "content_list").put("content_list", list.toString()), null);
                    break;
                }
                case "get_thumbnail":
                    thumbnail(peer, reply, request);
                    break;
                case "get_thumbnail_list": {
                    JSONArray ids = request.optJSONArray("content_id_list");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        JSONObject one = new JSONObject().put("content_id", ids.getJSONObject(i).optString("content_id"));
                        thumbnail(peer, new JSONObject(reply.toString()), one);
                    }
                    break;
                }
                case "send_image":
                case "send_image_collage": {
                    if (payload == null || payload.length == 0) {
                        error(peer, request, "-7");
                        break;
                    }
                    BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(payload));
                    int width = decoded == null ? 0 : decoded.getWidth();
                    int height = decoded == null ? 0 : decoded.getHeight();
                    String contentId = String.format("MY-F%04d", nextId++);
                    Art art = new Art(contentId, PHOTOS_CATEGORY, request.optString("matte_id", "none"), width, height, payload);
                    contents.put(contentId, art);
                    peer.tv.log("art stored " + contentId + " " + width + "x" + height + " " + request.optString("file_type")
                            + " matte " + art.matteId);
                    send(peer, item(art).put("id", id).put("event", "image_added")
                            .put("width", String.valueOf(width)).put("height", String.valueOf(height)), null);
                    tell(peer, item(art).put("event", "image_added")
                            .put("width", String.valueOf(width)).put("height", String.valueOf(height)));
                    break;
                }
                case "preview_image":
                case "preview_image_collage":
                    if (payload == null || payload.length == 0) {
                        error(peer, request, "-7");
                        break;
                    }
                    previewing = true;
                    peer.tv.log("art previewing " + payload.length + " bytes matte " + request.optString("matte_id"));
                    send(peer, reply.put("event", "image_previewed"), null);
                    previewStarted(peer);
                    break;
                case "show_image": {
                    Art art = contents.get(request.optString("content_id"));
                    String contentId = art != null ? art.contentId : request.optString("content_id");
                    if (art == null && !inStore(contentId)) {
                        error(peer, request, "-4");
                        break;
                    }
                    previewing = true;
                    peer.tv.log("art showing " + contentId + " matte " + request.optString("matte_id", art != null ? art.matteId : "none"));
                    send(peer, reply.put("event", "image_showed").put("content_id", contentId), null);
                    previewStarted(peer);
                    break;
                }
                case "stop_preview":
                    if (!previewing) {
                        error(peer, request, "-13");
                        break;
                    }
                    previewing = false;
                    send(peer, reply.put("event", "preview_stopped"), null);
                    break;
                case "select_image": {
                    Art art = contents.get(request.optString("content_id"));
                    if (art == null) {
                        error(peer, request, "-4");
                        break;
                    }
                    boolean show = request.optBoolean("show", true);
                    currentArtwork = art.contentId;
                    recentlySet.remove(art.contentId);
                    recentlySet.add(0, art.contentId);
                    previewing = false;
                    peer.tv.log("art set " + art.contentId + (show ? " shown" : ""));
                    send(peer, item(art).put("id", id).put("event", "image_selected").put("is_shown", show ? "yes" : "no"), null);
                    break;
                }
                case "delete_image": {
                    Art art = contents.remove(request.optString("content_id"));
                    if (art == null) {
                        error(peer, request, "-4");
                        break;
                    }
                    forget(art.contentId);
                    peer.tv.log("art deleted " + art.contentId);
                    send(peer, reply.put("event", "image_deleted").put("content_id", art.contentId), null);
                    tell(peer, new JSONObject().put("event", "image_deleted").put("content_id", art.contentId));
                    break;
                }
                case "delete_image_list": {
                    JSONArray ids = request.optJSONArray("content_id_list");
                    JSONArray deleted = new JSONArray();
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        String contentId = ids.getJSONObject(i).optString("content_id");
                        if (contents.remove(contentId) != null) {
                            forget(contentId);
                            deleted.put(new JSONObject().put("content_id", contentId));
                        }
                    }
                    peer.tv.log("art deleted " + deleted);
                    send(peer, reply.put("event", "image_list_deleted").put("content_id_list", deleted.toString()), null);
                    break;
                }
                case "change_matte": {
                    Art art = contents.get(request.optString("content_id"));
                    if (art == null) {
                        error(peer, request, "-4");
                        break;
                    }
                    String matte = request.optString("matte_id", "");
                    if (matte.isEmpty() || "null".equals(matte)) {
                        error(peer, request, "-7");
                        break;
                    }
                    art.matteId = matte;
                    peer.tv.log("art matte " + art.contentId + " " + art.matteId);
                    send(peer, item(art).put("id", id).put("event", "matte_changed"), null);
                    break;
                }
                case "get_matte_list": {
                    JSONArray list = new JSONArray();
                    for (String matte : MATTES) {
                        list.put(new JSONObject().put("matte_id", matte));
                    }
                    send(peer, reply.put("event", "matte_list").put("matte_list", list.toString()), null);
                    break;
                }
                case "get_content_matte_list": {
                    JSONArray list = new JSONArray();
                    for (Art art : contents.values()) {
                        list.put(new JSONObject().put("content_id", art.contentId).put("matte_id", art.matteId));
                    }
                    send(peer, reply.put("event", "content_matte_list").put("content_matte_list", list.toString()), null);
                    break;
                }
                case "get_current_artwork": {
                    Art art = contents.get(currentArtwork);
                    if (art == null) {
                        error(peer, request, "-4");
                        break;
                    }
                    send(peer, item(art).put("id", id).put("event", "current_artwork"), null);
                    break;
                }
                case "get_purchased_content_list":
                    // Nothing is ever bought on this TV.
                    send(peer, reply.put("event", "purchased_content_list").put("content_list", "[]"), null);
                    break;
                case "buy_content":
                    // The checkout runs on the TV; the stand-in has no payment, so it fails.
                    peer.tv.log("art checkout " + request.optString("content_id") + " failed (not purchased)");
                    send(peer, new JSONObject().put("event", "buy_checkout_finished")
                            .put("content_id", request.optString("content_id")).put("status", "fail"), null);
                    break;
                case "get_subscription_user_details":
                    send(peer, reply.put("event", "subscription_user_details").put("rsp", new JSONObject()
                            .put("status", "ok").put("isSubscribed", "no")
                            .put("free_trial_available", "yes").put("cancel_status", "no").put("id", "ART-MEMBER-1M")
                            .put("title", "Art Store membership").put("currency", "USD").put("price", "4.99")
                            .put("display_currency", "$").put("display_price", "4.99").put("duration", "1M")
                            .put("renewal_date", "").put("description", "All artworks of the store").toString()), null);
                    break;
                case "get_subscription_list":
                    send(peer, reply.put("event", "subscription_list").put("rsp", new JSONObject().put("status", "ok")
                            .put("count", 1).put("update_dt", "20261201")
                            .put("subscription", new JSONArray().put(new JSONObject().put("id", "ART-MEMBER-1M")
                                    .put("title", "Art Store membership").put("currency", "USD").put("price", "4.99")
                                    .put("duration", "1M").put("index", 1).put("free_trial_duration", "1M")
                                    .put("update_dt", "20261201").put("display_currency", "$").put("display_price", "4.99")))
                            .toString()), null);
                    break;
                case "subscribe":
                    // The checkout runs on the TV; the stand-in has no payment, so it fails.
                    peer.tv.log("art subscribe " + request.optString("subscribe_id") + " checkout failed (not subscribed)");
                    send(peer, reply.put("event", "subscribe_requested").put("status", "ok"), null);
                    send(peer, new JSONObject().put("event", "subscription_checkout_finished")
                            .put("subscription_id", request.optString("subscribe_id")).put("status", "fail"), null);
                    break;
                case "unsubscribe":
                    // No account is signed in and nothing is subscribed: refused, the sign-in is required.
                    error(peer, request, "-8");
                    break;
                default:
                    if (!setting(peer, reply, request, name)) {
                        error(peer, request, "-9");
                    }
                    break;
            }
        } catch (JSONException | IOException e) {
            peer.tv.log("art failed: " + e);
        }
    }

    /**
     * get_/set_ of the frame settings. Replies carry the setting's name as event (a set:
     * "&lt;name&gt;_changed", art mode: "art_mode_changed" with status), value, min and max; the
     * motion timer lists its valid values.
     */
    private boolean setting(Peer peer, JSONObject reply, JSONObject request, String name) throws JSONException {
        boolean set = name.startsWith("set_");
        String key = name.replaceFirst("^(get|set)_", "");
        if (!(name.startsWith("get_") || set) || !settings.containsKey(key)) {
            return false;
        }
        if (set) {
            String value = request.optString("value", "");
            if (!valid(key, value)) {
                error(peer, request, "-7");
                return true;
            }
            settings.put(key, value);
            peer.tv.log("art setting " + key + " = " + value);
        }
        String value = settings.get(key);
        if (key.equals("artmode_status") && set) {
            reply.put("event", "art_mode_changed").put("status", value);
        } else {
            reply.put("event", set ? key + "_changed" : key).put("value", value);
        }
        if (key.equals("brightness") || key.equals("color_temperature")) {
            reply.put("min", "-5").put("max", "5");
        } else if (key.equals("motion_sensitivity")) {
            reply.put("min", "1").put("max", "3");
        } else if (key.equals("motion_timer")) {
            reply.put("valid_values", new JSONArray().put("off").put("15").put("30").put("60").put("120").put("240").toString());
        }
        send(peer, reply, null);
        return true;
    }

    private static boolean valid(String key, String value) {
        switch (key) {
            case "artmode_status":
            case "btspeaker_setting":
            case "brightness_sensor_setting":
                return value.equals("on") || value.equals("off");
            case "motion_timer":
                return value.equals("off") || value.matches("15|30|60|120|240");
            case "brightness":
            case "color_temperature":
                return value.matches("-?\\d+") && Math.abs(Integer.parseInt(value)) <= 5;
            case "motion_sensitivity":
                return value.matches("[123]");
            default:
                return false;
        }
    }

    private void thumbnail(Peer peer, JSONObject reply, JSONObject request) throws JSONException, IOException {
        Art art = contents.get(request.optString("content_id"));
        if (art == null) {
            error(peer, request, "-4");
            return;
        }
        send(peer, reply.put("event", "thumbnail").put("content_id", art.contentId), art.image);
    }

    private static boolean inStore(String contentId) {
        for (String[] art : ArtStoreServer.ARTWORKS) {
            if (art[0].equals(contentId)) {
                return true;
            }
        }
        return false;
    }

    private void forget(String contentId) {
        recentlySet.remove(contentId);
        if (contentId.equals(currentArtwork)) {
            currentArtwork = null;
        }
    }

    public synchronized String matteOf(String contentId) {
        Art art = contents.get(contentId);
        return art == null ? "none" : art.matteId;
    }

    private static JSONObject item(Art art) throws JSONException {
        return new JSONObject().put("content_id", art.contentId).put("category_id", art.categoryId).put("matte_id", art.matteId);
    }

    private static void error(Peer peer, JSONObject request, String code) throws JSONException {
        peer.tv.log("art error " + code + " for " + request.optString("request"));
        JSONObject error = new JSONObject().put("event", "error").put("error_code", code).put("request_data", request.toString());
        if (request.has("id")) {
            error.put("id", request.optString("id"));
        }
        send(peer, error, null);
    }

    /**
     * Tells that the preview is up on the TV (an event without request id). A TV answers the
     * request first and tells this once it has drawn the preview, a moment later; the phone parses
     * each message on its own thread, so both at once could reach its screen in either order.
     */
    private static void previewStarted(Peer peer) throws JSONException {
        try {
            Thread.sleep(PREVIEW_DRAW_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        send(peer, new JSONObject().put("event", "preview_started"), null);
    }

    /** Tells every phone on the art channel of a change of the TV's art (an event without request id). */
    private static void tell(Peer peer, JSONObject event) {
        for (Peer client : peer.tv.peers(StandInTv.ART_CHANNEL)) {
            send(client, event, null);
        }
    }

    private static void send(Peer peer, JSONObject reply, byte[] payload) {
        peer.send(REPLY_EVENT, reply.toString(), payload);
    }

    static byte[] image(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
