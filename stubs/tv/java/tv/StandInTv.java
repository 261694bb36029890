/*
 * Imitates a TV for a phone-side remote-control library on a plain port and, when securePort is
 * above zero, a TLS port. Each accepted socket gets its own daemon thread, which reads one request
 * head: a plain HTTP request gets one JSON reply and the socket is closed, while a WebSocket
 * upgrade becomes a Peer in its channel's list until its readLoop returns. Peer messages come back
 * through onPeerMessage and are routed to the remote, gamepad, emit, eden, party or art handlers.
 * Those handlers share the command log, the paired tokens, the running-app flags, the keyboard
 * text and the party state.
 */
package tv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in TV (a device, plain) for the TV-link SDK com.samsung.multiscreen: one server on
 * host:port (http + ws, default 127.0.0.1:8001) and host:securePort (https + wss with a
 * self-signed key made at start, default 8002).
 * <ul>
 * <li>GET /api/v2/ answers the service description; its device fields come from system
 * properties read at each request: tv.name (tv.name.&lt;host&gt; names the TV on that host), tv.year (2017; model "17_STANDIN_UHD"),
 * tv.modelName, tv.frame (FrameTVSupport, false), tv.eden (EDEN_available, true),
 * tv.imeSync (ImeSyncedSupport, true), tv.gamepad (GamePadSupport, true), tv.voice (true),
 * tv.country (US), tv.wifiMac, tv.smartHub (true), tv.resolution.</li>
 * <li>GET/POST/DELETE /api/v2/applications/&lt;id&gt; and /api/v2/webapplication/: app state,
 * launch, stop.</li>
 * <li>WebSocket /api/v2/channels/&lt;id&gt;?name=&lt;base64&gt;[&amp;token=]: sends
 * ms.channel.connect {id, clients[, token]} and ms.channel.ready, relays ms.channel.emit between
 * clients, answers the ed.* requests on samsung.remote.control (the launcher's apps end with a cable box, "Cable TV",
 * whose channel tiles have action_type HTTP_REQUEST; ed.mvpd.tune {actionUrl} prints "TV: tune &lt;url&gt;"), takes ms.remote.control keys,
 * mouse, text and voice, ms.gamepad.control keys and moves, application start/stop calls, and
 * art_app_request on com.samsung.art-app, and the party app (org.volt.mycontents, channel PartyMode:
 * checkConnect, FirstClient, PartyModeList, printed as "TV: party ..."). On the secure port the remote control channel issues
 * a token (tv.refusePairing=true refuses with ms.channel.unauthorized, tv.pairingPending=true
 * leaves a new phone waiting as an unanswered prompt does).</li>
 * </ul>
 * Every command received is recorded (commands()) and printed as one line "TV: ...".
 * <p>
 * Extension hooks:
 * <ul>
 * <li>{@link #artHandler}: the art app. If a class tv.ArtApp exists it is loaded at start, and
 * its static initializer is expected to set StandInTv.artHandler; the handler gets each
 * art_app_request (data parsed as JSON, the binary payload or null, and the requesting Peer,
 * whose send(event, data, payload) replies, e.g. send("d2d_service_message", jsonText, null) -
 * the art app's data is JSON text (a String), as the phone parses it from text - and whose
 * tv.log(line) records a command).</li>
 * <li>tv.LegacyTv: if it exists, main calls its public static start(String host) (the older TV
 * paths on ports 8000 and 8080).</li>
 * </ul>
 */
public class StandInTv {
    /** The TV's art app: handles one art_app_request. See the class comment. */
    public interface ArtHandler {
        void handle(JSONObject request, byte[] payload, Peer peer);
    }

    public static volatile ArtHandler artHandler;

    public static final String REMOTE_CHANNEL = "samsung.remote.control";
    public static final String GAMEPAD_CHANNEL = "samsung.gamepad.control";
    public static final String ART_CHANNEL = "com.samsung.art-app";
    public static final String MEDIA_PLAYER_ID = "3201412000694";
    /** The party mode app (a shared music playlist on the TV) and its channel. */
    public static final String PARTY_ID = "org.volt.mycontents";
    public static final String PARTY_CHANNEL = "PartyMode";
    static final String API = "/api/v2/";
    static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    /** Installed apps: id, name, colour of the icon. */
    static final String[][] APPS = { { "11101200001", "Netflix", "e50914" }, { "111299001912", "YouTube", "ff0000" },
            { "3201512006785", "Prime Video", "00a8e1" }, { MEDIA_PLAYER_ID, "Media Player", "1428a0" },
            { PARTY_ID, "Party Mode", "8e24aa" } };

    /** The cable box's app in the TV's launcher, and its channels (number, name): tiles that tune over HTTP. */
    public static final String CABLE_ID = "stb.cable";
    static final String[][] CHANNELS = { { "7", "News 7" }, { "11", "Sports 11" } };

    public final String host;
    public final int port;
    public final int securePort;
    private final List<String> commands = new CopyOnWriteArrayList<String>();
    private final Map<String, List<Peer>> channels = new ConcurrentHashMap<String, List<Peer>>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Boolean> running = new ConcurrentHashMap<String, Boolean>();
    private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
    private final AtomicInteger tokenCounter = new AtomicInteger();
    /** The TV's media renderer (MediaRenderer), on smartview.tv.dmrport. */
    public MediaRenderer renderer;
    private volatile String imeText = "";
    /** Party mode state: the device that started the party and the playlist last sent (titles). */
    private volatile String partyHost;
    private final List<String> partyList = new CopyOnWriteArrayList<String>();

    private StandInTv(String host, int port, int securePort) {
        this.host = host;
        this.port = port;
        this.securePort = securePort;
    }

    /** Starts the TV (securePort 0: no https/wss). */
    public static StandInTv start(String host, int port, int securePort) throws IOException {
        try {
            Class.forName("tv.ArtApp");
        } catch (ClassNotFoundException e) {
            // no art app yet
        }
        StandInTv tv = new StandInTv(host, port, securePort);
        InetAddress address = InetAddress.getByName(host);
        tv.listen(new ServerSocket(), address, port, false);
        if (securePort > 0) {
            try {
                tv.listen(selfSignedContext(host).getServerSocketFactory().createServerSocket(), address, securePort, true);
            } catch (IOException e) {
                tv.stop();
                throw e;
            } catch (Exception e) {
                tv.stop();
                throw new IOException("TLS setup failed", e);
            }
        }
        try {
            tv.renderer = MediaRenderer.start(tv);
        } catch (IOException e) {
            tv.stop();
            throw e;
        }
        return tv;
    }

    public static void main(String[] args) throws Exception {
        String host = System.getProperty("smartview.tv.host", "127.0.0.1");
        StandInTv tv = start(host, Integer.getInteger("smartview.tv.port", 8001),
                Integer.getInteger("smartview.tv.securePort", 8002));
        System.out.println("TV: " + tv.description().getString("name") + " listening on " + host + ":" + tv.port
                + (tv.securePort > 0 ? " and " + host + ":" + tv.securePort + " (TLS)" : ""));
        try {
            Class.forName("tv.LegacyTv").getMethod("start", String.class).invoke(null, host);
        } catch (ClassNotFoundException e) {
            // no older TV paths
        }
        tv.console();
        new CountDownLatch(1).await();
    }

    private void listen(final ServerSocket server, InetAddress address, int port, final boolean secure) throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        servers.add(server);
        serveAll(server, "tv", socket -> serve(socket, secure));
    }

    /** Accepts connections until the server is closed, each served by serve on its own daemon thread ("name-connection"). */
    static void serveAll(final ServerSocket server, final String name, final Consumer<Socket> serve) {
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    Thread connection = new Thread(() -> serve.accept(socket), name + "-connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, name + "-accept-" + server.getLocalPort());
        accept.setDaemon(true);
        accept.start();
    }

    /** Closes every server (already closed ones too). */
    static void closeAll(List<ServerSocket> servers) {
        for (ServerSocket server : servers) {
            try {
                server.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    public void stop() {
        closeAll(servers);
        if (renderer != null) {
            renderer.stop();
        }
        for (List<Peer> peers : channels.values()) {
            for (Peer peer : peers) {
                peer.close();
            }
        }
    }

    /** Every command received so far, one line each (without the "TV: " prefix). */
    public List<String> commands() {
        return commands;
    }

    public void log(String line) {
        commands.add(line);
        System.out.println("TV: " + line);
    }

    public List<Peer> peers(String channel) {
        List<Peer> peers = channels.get(channel);
        return peers == null ? new ArrayList<Peer>() : peers;
    }

    // ---- what the TV shows, sent to the remote control clients

    /** The TV's keyboard opens (inputType "Default" or "Password") with text, as a focused text field does. */
    public void showKeyboard(String inputType, String text) {
        imeText = text;
        try {
            sendRemoteEvent("ms.remote.imeStart", new JSONObject().put("inputType", inputType)
                    .put("text", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))).put("caret", text.length()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void hideKeyboard() {
        sendRemoteEvent("ms.remote.imeEnd", new JSONObject());
    }

    /** The voice app's state: hide, recording, processing or standby. */
    public void voiceState(String state) {
        sendRemoteEvent("ms.voiceApp." + state, new JSONObject());
    }

    /** The TV asks the phone to register a card (ed.billing.update); the phone answers with ed.billing.result. */
    public void billingUpdate(String authURL, String successURL) {
        log("billing update " + authURL);
        try {
            sendRemoteEvent("ed.billing.update", new JSONObject().put("authURL", authURL).put("successURL", successURL));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void sendRemoteEvent(String event, JSONObject data) {
        for (Peer client : peers(REMOTE_CHANNEL)) {
            client.send(event, data, "host", null);
        }
    }

    /**
     * Console of main: "ime [Default|Password] [text]", "ime end", "voice recording|processing|hide|standby",
     * "billing authURL successURL", and the renderer's "stop" and "takeover".
     */
    private void console() throws IOException {
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split(" ", 3);
            if (words[0].equals("ime") && words.length > 1 && words[1].equals("end")) {
                hideKeyboard();
            } else if (words[0].equals("ime")) {
                showKeyboard(words.length > 1 ? words[1] : "Default", words.length > 2 ? words[2] : "");
            } else if (words[0].equals("voice") && words.length > 1) {
                voiceState(words[1]);
            } else if (words[0].equals("billing") && words.length > 2) {
                billingUpdate(words[1], words[2]);
            } else {
                renderer.command(line.trim());
            }
        }
    }

    // ---- description

    private static String prop(String key, String def) {
        return System.getProperty(key, def);
    }

    /** The service description at /api/v2/. */
    public JSONObject description() throws JSONException {
        String name = prop("tv.name." + host, prop("tv.name", "[TV] Stand-in TV"));
        int year = Integer.parseInt(prop("tv.year", "2017"));
        String id = "uuid:" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        String uri = "http://" + host + ":" + port + API;
        boolean voice = Boolean.parseBoolean(prop("tv.voice", "true"));
        String tokenAuth = String.valueOf(year >= 2017);
        JSONObject isSupport = new JSONObject();
        isSupport.put("DMP_available", "true");
        isSupport.put("EDEN_available", prop("tv.eden", "true"));
        isSupport.put("FrameTVSupport", prop("tv.frame", "false"));
        isSupport.put("ImeSyncedSupport", prop("tv.imeSync", "true"));
        isSupport.put("TokenAuthSupport", tokenAuth);
        isSupport.put("remote_available", "true");
        isSupport.put("remote_touchPad", "true");
        isSupport.put("remote_voiceControl", String.valueOf(voice));
        JSONObject device = new JSONObject();
        device.put("FrameTVSupport", prop("tv.frame", "false"));
        device.put("GamePadSupport", prop("tv.gamepad", "true"));
        device.put("ImeSyncedSupport", prop("tv.imeSync", "true"));
        device.put("OS", "Tizen");
        device.put("TokenAuthSupport", tokenAuth);
        device.put("VoiceSupport", String.valueOf(voice));
        device.put("countryCode", prop("tv.country", "US"));
        device.put("description", "Stand-in TV " + year);
        device.put("developerIP", "");
        device.put("developerMode", "0");
        device.put("duid", id);
        device.put("firmwareVersion", "T-STANDIN-" + year);
        device.put("id", id);
        device.put("ip", host);
        device.put("model", (year % 100) + "_STANDIN_UHD");
        device.put("modelName", prop("tv.modelName", "UN55STANDIN"));
        device.put("name", name);
        device.put("networkType", "wireless");
        device.put("resolution", prop("tv.resolution", "3840x2160"));
        device.put("smartHubAgreement", prop("tv.smartHub", "true"));
        device.put("ssid", prop("tv.ssid", "stand-in"));
        device.put("type", "Samsung SmartTV");
        device.put("udn", id);
        device.put("wifiMac", prop("tv.wifiMac", "02:00:00:00:00:01"));
        JSONObject service = new JSONObject();
        service.put("device", device);
        service.put("id", id);
        service.put("isSupport", isSupport.toString());
        service.put("name", name);
        service.put("remote", "1.0");
        service.put("type", "Samsung SmartTV");
        service.put("uri", uri);
        service.put("version", "2.0.25");
        return service;
    }

    // ---- connections

    private void serve(Socket socket, boolean secure) {
        try {
            socket.setTcpNoDelay(true);
            InputStream in = socket.getInputStream();
            String head = readHead(in);
            if (head == null) {
                socket.close();
                return;
            }
            String[] lines = head.split("\r\n");
            String[] request = lines[0].split(" ");
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
                }
            }
            String target = request.length > 1 ? request[1] : "/";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                openChannel(socket, in, path, query, headers, secure);
                return;
            }
            byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
            int off = 0;
            while (off < body.length) {
                int n = in.read(body, off, body.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            Object[] response = http(request[0], path, new String(body, StandardCharsets.UTF_8));
            byte[] content = String.valueOf(response[1]).getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + response[0] + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                    + content.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(content);
            out.flush();
            socket.close();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException e2) {
                // closed
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            matched = (b == '\r' || b == '\n') ? matched + 1 : 0;
            if (matched == 4) {
                return head.toString("ISO-8859-1").trim();
            }
            if (head.size() > 65536) {
                return null;
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                // not reachable for UTF-8
            }
        }
        return map;
    }

    /** {status line, body} of an HTTP request. */
    private Object[] http(String method, String path, String body) throws JSONException {
        if (path.equals(API) || path.equals("/api/v2")) {
            return new Object[] { "200 OK", description() };
        }
        if (path.startsWith("/remoteControl/imeInput/") && method.equals("POST")) {
            String text = new String(Base64.getDecoder().decode(path.substring("/remoteControl/imeInput/".length())),
                    StandardCharsets.UTF_8);
            imeText = text;
            log("password text " + text.length() + " chars");
            return new Object[] { "200 OK", new JSONObject() };
        }
        if (path.startsWith(API + "applications/")) {
            String id = path.substring((API + "applications/").length()).replace("/", "");
            String[] app = app(id);
            if (app == null) {
                return new Object[] { "404 Not Found", new JSONObject().put("message", "Not found: " + id) };
            }
            if (method.equals("POST") || method.equals("PUT")) {
                log("app launch " + id);
                running.put(id, true);
            } else if (method.equals("DELETE")) {
                log("app stop " + id);
                running.put(id, false);
            }
            return new Object[] { "200 OK", appInfo(app) };
        }
        if (path.startsWith(API + "webapplication")) {
            if (method.equals("POST") || method.equals("PUT")) {
                log("web app launch " + body);
                running.put(MEDIA_PLAYER_ID, true);
            } else if (method.equals("DELETE")) {
                log("web app stop");
                running.put(MEDIA_PLAYER_ID, false);
            }
            return new Object[] { "200 OK", appInfo(app(MEDIA_PLAYER_ID)) };
        }
        return new Object[] { "404 Not Found", new JSONObject().put("message", "Not found: " + path) };
    }

    private static String[] app(String id) {
        for (String[] app : APPS) {
            if (app[0].equals(id)) {
                return app;
            }
        }
        return null;
    }

    private JSONObject appInfo(String[] app) throws JSONException {
        boolean isRunning = Boolean.TRUE.equals(running.get(app[0]));
        JSONObject info = new JSONObject().put("id", app[0]).put("name", app[1]).put("running", isRunning)
                .put("visible", isRunning).put("version", "1.0");
        if (MEDIA_PLAYER_ID.equals(app[0])) {
            info.put("media_player", isRunning);
        }
        if (PARTY_ID.equals(app[0])) {
            info.put("partymode_enable", "true");
        }
        return info;
    }

    private void openChannel(Socket socket, InputStream in, String path, Map<String, String> query,
            Map<String, String> headers, boolean secure) throws Exception {
        OutputStream out = socket.getOutputStream();
        String key = headers.get("sec-websocket-key");
        if (!path.startsWith(API + "channels/") || key == null) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            socket.close();
            return;
        }
        String channel = URLDecoder.decode(path.substring((API + "channels/").length()), "UTF-8");
        String accept = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest((key + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        String name = query.get("name");
        if (name != null) {
            try {
                name = new String(Base64.getDecoder().decode(name), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // not Base64: keep as sent
            }
        }
        Peer peer = new Peer(this, UUID.randomUUID().toString(), channel, name, query, secure, socket, in);
        JSONObject connectData = new JSONObject();
        if (REMOTE_CHANNEL.equals(channel) && secure) {
            if (Boolean.getBoolean("tv.refusePairing")) {
                log("pairing refused " + name);
                peer.send("ms.channel.unauthorized", new JSONObject(), null, null);
                peer.close();
                return;
            }
            String token = query.get("token");
            if (Boolean.getBoolean("tv.pairingPending") && (token == null || !tokens.contains(token))) {
                // the TV's "allow this device?" prompt is left unanswered: nothing is sent
                log("pairing pending " + name);
                peer.readLoop();
                return;
            }
            if (token == null || !tokens.contains(token)) {
                token = String.valueOf(10000000 + Math.abs((channel + name + tokenCounter.incrementAndGet()).hashCode() % 90000000));
                tokens.add(token);
                log("paired " + name + " token " + token);
            }
            connectData.put("token", token);
        }
        List<Peer> peers = channels.get(channel);
        if (peers == null) {
            channels.putIfAbsent(channel, new CopyOnWriteArrayList<Peer>());
            peers = channels.get(channel);
        }
        for (Peer other : peers) {
            other.send("ms.channel.clientConnect", peer.toJson(), null, null);
        }
        peers.add(peer);
        log("connect " + channel + " " + name + (secure ? " (secure)" : ""));
        JSONArray clients = new JSONArray();
        clients.put(new JSONObject().put("id", "host").put("isHost", true).put("connectTime", 0)
                .put("attributes", new JSONObject()));
        for (Peer client : peers) {
            clients.put(client.toJson());
        }
        connectData.put("id", peer.id).put("clients", clients);
        peer.send("ms.channel.connect", connectData, null, null);
        peer.send("ms.channel.ready", new JSONObject(), null, null);
        if (REMOTE_CHANNEL.equals(channel)) {
            peer.send("ms.remote.touchEnable", new JSONObject(), "host", null);
        }
        if (PARTY_CHANNEL.equals(channel)) {
            // the party app asks each phone that joins who it is
            peer.send("checkConnect", "{}", "host", null);
        }
        peer.readLoop();
        peers.remove(peer);
        for (Peer other : peers) {
            other.send("ms.channel.clientDisconnect", peer.toJson(), null, null);
        }
        log("disconnect " + channel + " " + name);
    }

    // ---- messages

    void onPeerMessage(Peer peer, boolean binary, byte[] data) {
        try {
            JSONObject message;
            byte[] payload = null;
            if (binary) {
                int length = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
                message = new JSONObject(new String(data, 2, length, StandardCharsets.UTF_8));
                payload = new byte[data.length - 2 - length];
                System.arraycopy(data, 2 + length, payload, 0, payload.length);
            } else {
                message = new JSONObject(new String(data, StandardCharsets.UTF_8));
            }
            String method = message.optString("method");
            JSONObject params = message.optJSONObject("params");
            if (params == null) {
                params = new JSONObject();
            }
            Object id = message.opt("id");
            if (method.equals("ms.remote.control")) {
                remote(peer, params, payload);
            } else if (method.equals("ms.gamepad.control")) {
                gamepad(params);
            } else if (method.equals("ms.channel.emit")) {
                emit(peer, params, payload);
            } else if (method.endsWith("application.start")) {
                String app = params.optString("id", params.optString("url"));
                log((method.startsWith("ms.web") ? "web app launch " + params.optString("url") : "app launch " + app));
                running.put(method.startsWith("ms.web") ? MEDIA_PLAYER_ID : app, true);
                reply(peer, id, true);
            } else if (method.endsWith("application.stop")) {
                String app = params.optString("id", params.optString("url"));
                log("app stop " + app);
                running.put(method.startsWith("ms.web") ? MEDIA_PLAYER_ID : app, false);
                reply(peer, id, true);
            } else {
                log("unknown method " + method);
                if (id != null) {
                    peer.send(new JSONObject().put("id", id).put("error",
                            new JSONObject().put("code", 404).put("message", "Unknown method " + method)), null);
                }
            }
        } catch (Exception e) {
            log("bad message " + e);
        }
    }

    private static void reply(Peer peer, Object id, Object result) throws JSONException {
        if (id != null) {
            peer.send(new JSONObject().put("id", id).put("result", result), null);
        }
    }

    private void remote(Peer peer, JSONObject params, byte[] payload) throws JSONException {
        String type = params.optString("TypeOfRemote");
        String cmd = params.optString("Cmd");
        if (type.equals("SendRemoteKey")) {
            String key = params.optString("DataOfCmd");
            log("key " + key + " " + cmd);
            if (key.equals("KEY_BT_VOICE")) {
                // holding the voice key records; letting go processes, then the voice app hides
                if (cmd.equals("Press")) {
                    voiceState("recording");
                } else if (cmd.equals("Release")) {
                    voiceState("processing");
                    voiceState("hide");
                }
            }
        } else if (type.equals("ProcessMouseDevice")) {
            JSONObject position = params.optJSONObject("Position");
            if (cmd.equals("Move") && position != null) {
                log("mouse move " + position.optInt("x") + " " + position.optInt("y"));
            } else {
                log("mouse click " + cmd);
            }
        } else if (type.equals("SendInputString")) {
            String text = cmd;
            if ("base64".equals(params.optString("DataOfCmd"))) {
                text = new String(Base64.getDecoder().decode(cmd), StandardCharsets.UTF_8);
            }
            imeText = text;
            log("text " + text);
        } else if (type.equals("SendInputEnd")) {
            log("text end " + imeText);
            for (Peer client : peers(REMOTE_CHANNEL)) {
                client.send("ms.remote.imeEnd", new JSONObject(), "host", null);
            }
        } else if (type.equals("SendVoiceData")) {
            log("voice " + (payload == null ? 0 : payload.length) + " bytes");
        } else {
            log("remote " + params);
        }
    }

    private void gamepad(JSONObject params) {
        String type = params.optString("TypeOfRemote");
        if (type.equals("SendGamepadKey")) {
            log("gamepad key " + params.optString("DataOfCmd") + " " + params.optString("Cmd") + " " + params.optInt("Value"));
        } else {
            JSONObject position = params.optJSONObject("Position");
            log("gamepad move " + params.optString("Cmd") + " " + (position == null ? "" : position.optInt("x") + " " + position.optInt("y")));
        }
    }

    private void emit(Peer peer, JSONObject params, byte[] payload) throws Exception {
        String event = params.optString("event");
        Object data = params.opt("data");
        String to = params.optString("to", "broadcast");
        for (Peer other : peers(peer.channel)) {
            boolean toOther = other != peer && (to.equals("broadcast") || to.equals("all") || to.equals(other.id));
            if (toOther || (other == peer && to.equals("all"))) {
                JSONObject message = new JSONObject().put("event", event).put("data", data).put("from", peer.id);
                other.send(message, payload);
            }
        }
        if (!(to.equals("host") || to.equals("broadcast") || to.equals("all"))) {
            return;
        }
        if (event.equals("art_app_request")) {
            JSONObject request = data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data));
            log("art " + request.optString("request") + (payload != null ? " (" + payload.length + " bytes)" : ""));
            ArtHandler handler = artHandler;
            if (handler != null) {
                handler.handle(request, payload, peer);
            }
        } else if (event.startsWith("ed.")) {
            eden(peer, event, data instanceof JSONObject ? (JSONObject) data : new JSONObject());
        } else if (event.equals("playerControl")) {
            log("player " + data);
            peer.send("playerNotice", new JSONObject().put("event", "playerNotice").put("Video State", "command:" + data).toString(), null);
        } else if (event.equals("changeContent")) {
            log("play " + data);
        } else if (PARTY_CHANNEL.equals(peer.channel)) {
            party(event, data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data)));
        } else {
            String text = String.valueOf(data);
            log("message " + peer.channel + " " + event + " " + (text.length() > 200 ? text.substring(0, 200) + "..." : text));
        }
    }

    /** The party app: checkConnect answers, FirstClient names the party's host, PartyModeList replaces the playlist. */
    private void party(String event, JSONObject data) throws JSONException {
        if (event.equals("checkConnect")) {
            log("party checkConnect " + data.optString("devicename"));
        } else if (event.equals("FirstClient")) {
            if (partyHost == null) {
                partyHost = data.optString("devicename");
            }
            log("party first client " + data.optString("devicename") + ", host " + partyHost);
        } else if (event.equals("PartyModeList")) {
            JSONArray items = data.optJSONArray("listItems");
            List<String> titles = new ArrayList<String>();
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject media = items.getJSONObject(i).optJSONObject("media");
                titles.add(media == null ? "" : media.optString("title", media.optString("artist", media.optString("url"))));
            }
            partyList.clear();
            partyList.addAll(titles);
            log("party list " + data.optString("type") + " " + partyList.size() + " " + partyList);
        } else {
            log("party " + event + " " + data);
        }
    }

    private void eden(Peer peer, String event, JSONObject data) throws JSONException {
        if (event.equals("ed.edenApp.get")) {
            log("eden apps");
            JSONArray apps = new JSONArray();
            for (String[] app : APPS) {
                JSONArray section = new JSONArray();
                for (int i = 1; i <= 3; i++) {
                    section.put(new JSONObject().put("title", app[1] + " pick " + i).put("subtitle", "Episode " + i)
                            .put("icon", iconPath(app[0] + "_" + i)).put("appId", app[0]).put("appType", "native")
                            .put("action_type", "DEEP_LINK").put("action_play_url", "content-" + app[0] + "-" + i));
                }
                apps.put(new JSONObject().put("name", app[1]).put("appId", app[0]).put("appType", "native")
                        .put("icon", iconPath(app[0])).put("isLock", "false")
                        .put("accelerators", new JSONArray().put(new JSONObject().put("title", "Recommended").put("section", section))));
            }
            // the cable box's channels: a tap asks the TV to tune with an HTTP request (ed.mvpd.tune)
            JSONArray channels = new JSONArray();
            for (String[] channel : CHANNELS) {
                channels.put(new JSONObject().put("title", channel[1]).put("subtitle", "Channel " + channel[0])
                        .put("icon", iconPath(CABLE_ID + "_" + channel[0])).put("appId", CABLE_ID).put("appType", "stb")
                        .put("action_type", "HTTP_REQUEST").put("action_play_url", tuneUrl(channel[0])));
            }
            apps.put(new JSONObject().put("name", "Cable TV").put("appId", CABLE_ID).put("appType", "stb")
                    .put("icon", iconPath(CABLE_ID)).put("isLock", "false")
                    .put("accelerators", new JSONArray().put(new JSONObject().put("title", "Channels").put("section", channels))));
            peer.send(event, new JSONObject().put("apps", apps), null);
        } else if (event.equals("ed.installedApp.get")) {
            log("installed apps");
            JSONArray apps = new JSONArray();
            for (String[] app : APPS) {
                apps.put(new JSONObject().put("name", app[1]).put("appId", app[0]).put("appType", "native")
                        .put("icon", iconPath(app[0])).put("isLock", "false"));
            }
            peer.send(event, new JSONObject().put("apps", apps), null);
        } else if (event.equals("ed.apps.icon")) {
            String path = data.optString("iconPath");
            log("icon " + path);
            peer.send(event, new JSONObject().put("iconPath", path).put("imageBase64", icon(path)), null);
        } else if (event.equals("ed.searchInfo.get")) {
            log("search info");
            JSONObject description = description();
            JSONObject device = description.getJSONObject("device");
            JSONObject info = new JSONObject().put("gpmurl", prop("tv.gpmurl", "http://" + host + ":" + port + "/gpm/"))
                    .put("firmcode", device.getString("firmwareVersion")).put("lang", "en")
                    .put("atoken", "token-" + device.getString("duid").hashCode()).put("psid", "")
                    .put("modelid", device.getString("modelName")).put("screen", device.getString("resolution"))
                    .put("modelgroup", device.getString("model"));
            peer.send(event, new JSONObject().put("searchinfo", info), null);
        } else if (event.equals("ed.apps.launch")) {
            String appId = data.optString("appId");
            log("app launch " + appId + " " + data.optString("action_type") + " " + data.optString("deepLink", data.optString("metaTag"))
                    + (data.has("deepLink") && data.has("metaTag") ? " " + data.optString("metaTag") : ""));
            running.put(appId, true);
        } else if (event.equals("ed.mvpd.tune")) {
            log("tune " + data.optString("actionUrl"));
        } else {
            log("eden " + event + " " + data);
        }
    }

    /** The cable box's HTTP tune request for a channel: a channel tile's action_play_url, printed when ed.mvpd.tune asks for it. */
    public String tuneUrl(String channel) {
        return "http://" + host + ":" + port + "/stb/tune?channel=" + channel;
    }

    private static String iconPath(String id) {
        return "/opt/usr/apps/icons/" + id + ".png";
    }

    /** A small PNG in the app's colour (grey for unknown icons), Base64. */
    private static String icon(String path) {
        String colour = "808080";
        for (String[] app : APPS) {
            if (path.contains(app[0])) {
                colour = app[2];
            }
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(colour, 16)).getRGB();
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** A TLS context with a fresh self-signed RSA key, as TVs have. */
    private static SSLContext selfSignedContext(String host) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=" + host + ", O=Stand-in TV");
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + 365L * 86400000L), name, keyPair.getPublic());
        Certificate certificate = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256WithRSA").build(keyPair.getPrivate())));
        char[] password = "stand-in".toCharArray();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setKeyEntry("tv", keyPair.getPrivate(), password, new Certificate[] { certificate });
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
