package tv;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the content search service a TV names in its search info (gpmurl) and for the
 * program-info service (programinfo.example), which cannot be had. Serves, on 127.0.0.1:
 * <ul>
 * <li>GET /searchv3 and /searchv4 (query keyword=...): {"rsp":{"tvcontent":[{"umd_program":{"id",
 * "poster":{"images":{"url"}}}}]}} for the catalogue programs whose title contains the keyword;</li>
 * <li>GET /programInfo (query id=...): {"rsp":{"program":{title, type, description, originalDate,
 * runtime (seconds), genres, providers:[{name, appId, providerImageUrl, links:[{contentId, desc1, desc2}]}]}}};</li>
 * <li>GET /images/...: the poster and provider images named above, each a plain grey placeholder PNG
 * (404 for any other name).</li>
 * </ul>
 * Each request is recorded (requests()) and printed as one line "SEARCH: ...". Point the TV at it
 * with -Dtv.gpmurl=http://127.0.0.1:PORT/ and the program at it with
 * -Dsmartview.programinfo.url=http://127.0.0.1:PORT/.
 */
public class SearchServer extends HttpStandIn {
    /**
     * Catalogue: id, title, type, genre, app id of the provider, provider name, runtime (minutes),
     * original date, the provider link's two lines (desc1, desc2).
     */
    static final String[][] PROGRAMS = {
            { "p1001", "Space Station Diaries", "series", "Documentary", "11101200001", "Netflix", "52", "2016-03-14", "Season 2", "Episode 5" },
            { "p1002", "Deep Space Rescue", "movie", "Action", "3201512006785", "Amazon Video", "118", "2015-11-20", "Movie", "HD" },
            { "p1003", "Cooking at Home", "series", "Food", "111299001912", "YouTube", "24", "2019-09-02", "Season 4", "Episode 12" } };

    private final List<String> requests = new CopyOnWriteArrayList<String>();

    public static SearchServer start(String host, int port) throws IOException {
        return start(new SearchServer(), host, port);
    }

    public static void main(String[] args) throws Exception {
        String host = System.getProperty("smartview.tv.host", "127.0.0.1");
        SearchServer search = start(host, Integer.getInteger("smartview.search.port", 8090));
        System.out.println("SEARCH: listening on " + search.url());
    }

    /** Every request received so far, one line each (without the "SEARCH: " prefix). */
    public List<String> requests() {
        return requests;
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String line = path.substring(path.lastIndexOf('/') + 1) + (query.containsKey("keyword") ? " keyword=" + query.get("keyword") : "")
                + (query.containsKey("id") ? " id=" + query.get("id") : "");
        requests.add(line);
        System.out.println("SEARCH: " + line);
        if (path.startsWith("/images/")) {
            if (!isImageName(path.substring("/images/".length()))) {
                answer(exchange, 404, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(Color.GRAY);
            g.fillRect(0, 0, 160, 90);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            answer(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        int status = 200;
        String body;
        try {
            if (path.endsWith("/searchv3") || path.endsWith("/searchv4")) {
                body = search(query.get("keyword")).toString();
            } else if (path.endsWith("/programInfo")) {
                JSONObject program = program(query.get("id"));
                body = program == null ? "{}" : new JSONObject().put("rsp", new JSONObject().put("program", program)).toString();
            } else {
                status = 404;
                body = "{}";
            }
        } catch (JSONException e) {
            status = 500;
            body = "{}";
        }
        answer(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject search(String keyword) throws JSONException {
        JSONArray found = new JSONArray();
        String word = keyword == null ? "" : keyword.toLowerCase(Locale.US);
        for (String[] p : PROGRAMS) {
            if (!word.isEmpty() && p[1].toLowerCase(Locale.US).contains(word)) {
                found.put(new JSONObject().put("umd_program", new JSONObject().put("id", p[0])
                        .put("poster", new JSONObject().put("images", new JSONObject().put("url", url() + "images/" + p[0] + ".png")))));
            }
        }
        return new JSONObject().put("rsp", new JSONObject().put("tvcontent", found));
    }

    private JSONObject program(String id) throws JSONException {
        for (String[] p : PROGRAMS) {
            if (p[0].equals(id)) {
                JSONObject link = new JSONObject().put("contentId", "content-" + p[0]).put("desc1", p[8]).put("desc2", p[9]);
                JSONObject provider = new JSONObject().put("name", p[5]).put("appId", p[4])
                        .put("providerImageUrl", url() + "images/" + p[4] + ".png").put("links", new JSONArray().put(link));
                return new JSONObject().put("title", p[1]).put("type", p[2]).put("description", p[1] + " (stand-in catalogue)")
                        .put("originalDate", p[7]).put("runtime", Integer.parseInt(p[6]) * 60).put("genres", new JSONArray().put(p[3]))
                        .put("providers", new JSONArray().put(provider));
            }
        }
        return null;
    }

    /** Whether name is one the catalogue hands out: a program's poster or its provider's image. */
    private static boolean isImageName(String name) {
        for (String[] p : PROGRAMS) {
            if (name.equals(p[0] + ".png") || name.equals(p[4] + ".png")) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    // keep the others
                }
            }
        }
        return map;
    }
}
