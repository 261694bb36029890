package tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the art store server and its provisioning and auth hosts (placeholder *.example
 * hosts that cannot be had): one small HTTP server on 127.0.0.1 (default port 8090) that answers
 * from its own small data. The app reaches it through -Dframe.provisioning.url=http://127.0.0.1:8090/
 * (FrameAuthenticator); the service domains it hands out point back at itself:
 * <ul>
 * <li>GET /serviceDomains?countryCode=&amp;serviceName=sas|frame - {rsp{stat, countryCode, serviceInfoList}}</li>
 * <li>POST /sas/auth/csr - the PEM certificate request signed with the server's own key (made at
 * start), POST /sas/auth/token -
 * an access token, AES-encrypted with the key text the app carries (property artstore.secKey,
 * default the app's placeholder text; no real key exists here)</li>
 * <li>GET /frame/categories, /frame/categories/&lt;id&gt;/contents, /frame/contents?ids=a,b,
 * /frame/artists, /frame/artists/&lt;id&gt;/contents, /frame/account/&lt;id&gt; (nothing purchased),
 * /frame/promotions, /frame/accessories, /frame/subscription/user (not subscribed),
 * /frame/subscriptions, /frame/country; every store call needs the duid and atoken headers</li>
 * <li>GET /images/&lt;content id&gt;.png - the artwork pictures (plain colour)</li>
 * </ul>
 * Every request is recorded (requests()) and printed as "ART STORE: &lt;method&gt; &lt;path&gt;".
 */
public class ArtStoreServer {
    static final String TOKEN = "standin-store-token";
    /** Artworks: id, title, artist id, category id, colour, description. */
    static final String[][] ARTWORKS = {
            { "STORE-A0001", "Blue Hour", "ART-001", "STORE-C0001", "3355aa", "A lake at dusk, in deep blues." },
            { "STORE-A0002", "Harbour", "ART-001", "STORE-C0001", "2277bb", "Boats resting in a quiet harbour." },
            { "STORE-A0003", "Red Field", "ART-002", "STORE-C0002", "bb3322", "A field of red in broad strokes." },
            { "SAM-S0001", "Morning Light", "ART-002", "SAM-C0001", "eeaa33", "Sunrise over the hills, in warm yellows." } };
    static final String[][] CATEGORIES = { { "STORE-C0001", "Landscapes" }, { "STORE-C0002", "Abstract" },
            { "SAM-C0001", "The Frame Collection" } };
    static final String[][] ARTISTS = { { "ART-001", "Anna Berg" }, { "ART-002", "Carl Dahl" } };

    private final HttpServer server;
    private java.security.KeyPair caKey;
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    private ArtStoreServer(HttpServer server) {
        this.server = server;
    }

    public static ArtStoreServer start(String host, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
        final ArtStoreServer store = new ArtStoreServer(http);
        http.createContext("/", exchange -> {
            try {
                store.handle(exchange);
            } catch (Exception e) {
                store.reply(exchange, 500, error("500", String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
        http.start();
        return store;
    }

    public static void main(String[] args) throws Exception {
        ArtStoreServer store = start(System.getProperty("smartview.tv.host", "127.0.0.1"), Integer.getInteger("artstore.port", 8090));
        System.out.println("ART STORE: listening on " + store.baseUrl());
    }

    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> requests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String line = method + " " + path + (query.containsKey("ids") ? "?ids=" + query.get("ids") : "");
        requests.add(line);
        System.out.println("ART STORE: " + line);
        byte[] body = readAll(exchange.getRequestBody());

        if (path.equals("/serviceDomains")) {
            String name = query.get("serviceName");
            String domain = baseUrl() + ("sas".equals(name) ? "sas/" : "frame/");
            reply(exchange, 200, new JSONObject().put("rsp", new JSONObject().put("stat", "ok")
                    .put("countryCode", query.get("countryCode")).put("serviceInfoList", new JSONArray()
                            .put(new JSONObject().put("serviceName", name).put("serviceDomain", domain)))));
        } else if (path.equals("/sas/auth/csr")) {
            byte[] pem = sign(body);
            exchange.getResponseHeaders().set("Content-Type", "application/x-pem-file");
            exchange.sendResponseHeaders(200, pem.length);
            exchange.getResponseBody().write(pem);
        } else if (path.equals("/sas/auth/token")) {
            long expires = System.currentTimeMillis() / 1000 + 3600;
            String expired = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ssZ", Locale.US).format(new Date(expires * 1000));
            reply(exchange, 200, new JSONObject().put("rsp", "ok").put("atoken", new JSONArray().put(new JSONObject()
                    .put("value", encrypt(TOKEN)).put("type", "bearer").put("expired", expired)
                    .put("expired_unixtime", String.valueOf(expires)))));
        } else if (path.startsWith("/images/")) {
            String id = path.substring("/images/".length()).replace(".png", "");
            String[] art = artwork(id);
            if (art == null) {
                reply(exchange, 404, error("404", "no image " + id));
                return;
            }
            byte[] png = ArtApp.image(160, 90, new Color(Integer.parseInt(art[4], 16)));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
        } else if (path.startsWith("/frame/")) {
            if (!TOKEN.equals(exchange.getRequestHeaders().getFirst("atoken"))
                    || exchange.getRequestHeaders().getFirst("duid") == null) {
                reply(exchange, 401, error("STORE_401", "invalid token"));
                return;
            }
            store(exchange, path.substring("/frame/".length()), query);
        } else {
            reply(exchange, 404, error("404", "unknown path " + path));
        }
    }

    private void store(HttpExchange exchange, String path, Map<String, String> query) throws IOException, JSONException {
        JSONObject rsp = new JSONObject().put("status", "ok");
        String[] parts = path.split("/");
        if (path.equals("categories")) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < CATEGORIES.length; i++) {
                int count = 0;
                for (String[] art : ARTWORKS) {
                    count += art[3].equals(CATEGORIES[i][0]) ? 1 : 0;
                }
                list.put(new JSONObject().put("id", CATEGORIES[i][0]).put("index", i + 1).put("order", String.valueOf(i + 1))
                        .put("type", CATEGORIES[i][0].startsWith("SAM-") ? "collection" : "store")
                        .put("content_count", String.valueOf(count)).put("update_date", "20261201")
                        .put("name", new JSONArray().put(new JSONObject().put("index", 1).put("lang_cd", "en_US").put("name", CATEGORIES[i][1]))));
            }
            rsp.put("count", list.length()).put("update_dt", "20261201").put("category", list);
        } else if (parts.length == 3 && parts[0].equals("categories") && parts[2].equals("contents")) {
            JSONArray list = new JSONArray();
            for (String[] art : ARTWORKS) {
                if (parts[1].equals("All") || art[3].equals(parts[1])) {
                    list.put(new JSONObject().put("index", String.valueOf(list.length() + 1)).put("id", art[0])
                            .put("version", "1").put("order", String.valueOf(list.length() + 1)));
                }
            }
            rsp.put("count", String.valueOf(list.length())).put("content", list);
        } else if (path.equals("contents")) {
            JSONArray list = new JSONArray();
            for (String id : query.getOrDefault("ids", "").split(",")) {
                String[] art = artwork(id);
                if (art != null) {
                    list.put(content(art, list.length() + 1));
                }
            }
            rsp.put("count", list.length()).put("list", list);
        } else if (path.equals("artists")) {
            JSONArray list = new JSONArray();
            for (String[] artist : ARTISTS) {
                list.put(new JSONObject().put("index", String.valueOf(list.length() + 1)).put("artist_id", artist[0])
                        .put("artist_name", artist[1]));
            }
            rsp.put("count", list.length()).put("artist", list);
        } else if (parts.length == 3 && parts[0].equals("artists") && parts[2].equals("contents")) {
            JSONArray list = new JSONArray();
            for (String[] art : ARTWORKS) {
                if (art[2].equals(parts[1])) {
                    list.put(new JSONObject().put("index", String.valueOf(list.length() + 1)).put("content_id", art[0])
                            .put("content_name", art[1]).put("category_type", art[0].startsWith("SAM-") ? "collection" : "store"));
                }
            }
            rsp.put("count", list.length()).put("artist_id", parts[1]).put("artist_name", artistName(parts[1])).put("contents", list);
        } else if (parts.length == 2 && parts[0].equals("account")) {
            // nothing has been bought
            rsp.put("count", "0").put("content", new JSONArray());
        } else if (path.equals("promotions")) {
            rsp.put("count", "1").put("version", "1").put("template_id", "T1").put("promotions", new JSONArray().put(new JSONObject()
                    .put("index", "1").put("content_id", "STORE-A0001").put("focusable", "1").put("link_type", "content").put("link_info", "STORE-A0001")
                    .put("cover_text", "New in the store").put("cover_image_url", baseUrl() + "images/STORE-A0001.png")));
        } else if (path.equals("accessories")) {
            rsp.put("count", 0).put("accessory", new JSONArray());
        } else if (path.equals("subscription/user")) {
            rsp.put("id", "ART-MEMBER-1M").put("title", "Art Store membership").put("price", "4.99").put("duration", "1M")
                    .put("renewal_date", "").put("currency", "USD").put("description", "All artworks of the store")
                    .put("isSubscribed", "no").put("free_trial_available", "yes");
        } else if (path.equals("subscriptions")) {
            rsp.put("count", "1").put("update_dt", "20261201").put("subscription", new JSONArray().put(new JSONObject()
                    .put("index", "1").put("id", "ART-MEMBER-1M").put("price", "4.99").put("title", "Art Store membership")
                    .put("duration", "1M").put("update_dt", "20261201").put("currency", "USD").put("free_trial_duration", "1M")));
        } else if (path.equals("country")) {
            rsp.put("result", String.valueOf(!"CN".equals(query.get("country"))));
        } else {
            reply(exchange, 404, error("404", "unknown store path " + path));
            return;
        }
        reply(exchange, 200, new JSONObject().put("rsp", rsp));
    }

    private JSONObject content(String[] art, int index) throws JSONException {
        String image = baseUrl() + "images/" + art[0] + ".png";
        return new JSONObject().put("id", art[0]).put("index", String.valueOf(index)).put("title", art[1]).put("image_description", art[5]).put("version", "1")
                .put("file_type", "JPEG").put("artist_id", art[2]).put("artist_name", artistName(art[2]))
                .put("matte_type", "shadowbox_polar").put("content_width", "3840").put("content_height", "2160")
                .put("large_thumbnail_url", image).put("low_thumbnail_url", image).put("content_url", image)
                .put("billing_info", new JSONObject().put("title", art[1]).put("product_id", art[0]).put("price", "19.99")
                        .put("currency", "USD"));
    }

    private static String[] artwork(String id) {
        for (String[] art : ARTWORKS) {
            if (art[0].equals(id)) {
                return art;
            }
        }
        return null;
    }

    private static String artistName(String id) {
        for (String[] artist : ARTISTS) {
            if (artist[0].equals(id)) {
                return artist[1];
            }
        }
        return "";
    }

    /** The token as FrameAuthenticator.AES_Decrypt reads it: AES/CBC, zero IV, zero-padded, Base64. */
    static String encrypt(String text) {
        try {
            byte[] key = System.getProperty("artstore.secKey", "SEC_KEY_PLACEHOLDER_000000000000").getBytes(StandardCharsets.UTF_8);
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            byte[] padded = new byte[(plain.length + 15) / 16 * 16];
            System.arraycopy(plain, 0, padded, 0, plain.length);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(cipher.doFinal(padded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("rsp", new JSONObject().put("stat", "fail")
                    .put("err", new JSONObject().put("code", code).put("msg", message)).put("desc", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void reply(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Signs the PEM certificate request with this server's own key: the client certificate, as PEM. */
    private synchronized byte[] sign(byte[] csrPem) throws IOException {
        try {
            if (caKey == null) {
                java.security.KeyPairGenerator rsa = java.security.KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(2048);
                caKey = rsa.generateKeyPair();
            }
            org.spongycastle.util.io.pem.PemObject pem = new org.spongycastle.util.io.pem.PemReader(
                    new java.io.StringReader(new String(csrPem, StandardCharsets.UTF_8))).readPemObject();
            org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequest csr =
                    new org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequest(pem.getContent());
            Date now = new Date();
            org.spongycastle.cert.X509CertificateHolder cert = new org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder(
                    new org.spongycastle.asn1.x500.X500Name("CN=Art Store Stand-in CA"), java.math.BigInteger.valueOf(now.getTime()),
                    now, new Date(now.getTime() + 365L * 24 * 3600 * 1000), csr.getSubject(), csr.getPublicKey())
                    .build(new org.spongycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate()));
            java.io.StringWriter out = new java.io.StringWriter();
            org.spongycastle.util.io.pem.PemWriter writer = new org.spongycastle.util.io.pem.PemWriter(out);
            writer.writeObject(new org.spongycastle.util.io.pem.PemObject("CERTIFICATE", cert.getEncoded()));
            writer.close();
            return out.toString().getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot sign the request: " + e, e);
        }
    }
}
