package tv;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in TV's media renderer (a device, plain), started by StandInTv on
 * host:smartview.tv.dmrport (default 9197).
 * <ul>
 * <li>GET /description.xml: the device description (friendlyName is the TV's name, UDN, and the
 * control URLs of AVTransport and RenderingControl).</li>
 * <li>POST with SOAPACTION "urn:schemas-upnp-org:service:&lt;service&gt;:1#&lt;action&gt;", AVTransport:
 * SetAVTransportURI (CurrentURI, CurrentURIMetaData: DIDL-Lite whose dc:title is what the TV
 * reports playing), Play (fetches the URL and prints "TV: play &lt;url&gt; &lt;n&gt; bytes", then is
 * TRANSITIONING for a second, as a TV that buffers, before PLAYING; from pause it resumes), Pause, Stop, Seek (REL_TIME), GetTransportInfo, GetPositionInfo, GetMediaInfo,
 * X_GetStoppedReason, X_PlayerAppHint; RenderingControl: SetVolume, GetVolume. Times are
 * HH:MM:SS; the duration is the item's res@duration in its metadata, 00:00:00 when it has none.</li>
 * <li>On the TV's side: {@link #stopOnTv()} (typed "stop") ends playback as the TV's user does
 * (StoppedReason STOPPED_USER); {@link #takeOver()} (typed "takeover") has another device play
 * its video.</li>
 * </ul>
 * Each command is recorded by the TV (StandInTv.log) and printed as "TV: ...".
 */
public final class MediaRenderer {
    private static final Pattern ACTION = Pattern.compile("service:(\\w+):1#(\\w+)");
    /** How long the TV buffers a new item before it plays (ms). */
    private static final long BUFFERING = 1000;

    private final StandInTv tv;
    private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
    private String uri = "";
    private String metadata = "";
    private String state = "NO_MEDIA_PRESENT";
    private String stoppedReason = "STOPPED_NONE";
    private long positionMs;
    private long playingSince;
    private int volume = 50;

    private MediaRenderer(StandInTv tv) {
        this.tv = tv;
    }

    /** Serves the renderer of the TV on its host, port smartview.tv.dmrport. */
    static MediaRenderer start(StandInTv tv) throws IOException {
        MediaRenderer renderer = new MediaRenderer(tv);
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(tv.host), Integer.getInteger("smartview.tv.dmrport", 9197)));
        renderer.servers.add(server);
        StandInTv.serveAll(server, "tv-renderer", renderer::serve);
        return renderer;
    }

    /** The renderer stops answering (StandInTv.stop stops it too). */
    public void stop() {
        StandInTv.closeAll(servers);
    }

    /** A line typed to the standalone TV: "stop" or "takeover". */
    void command(String line) {
        if (line.equals("stop")) {
            stopOnTv();
        } else if (line.equals("takeover")) {
            takeOver();
        }
    }

    /** The TV's user stops playback on the TV. */
    public synchronized void stopOnTv() {
        positionMs = 0;
        state = "STOPPED";
        stoppedReason = "STOPPED_USER";
        tv.log("stopped on the TV");
    }

    /** Another device has the TV play its own video. */
    public synchronized void takeOver() {
        uri = "http://another-device.example/video.mp4";
        metadata = didl("Another device's video");
        positionMs = 0;
        playingSince = System.currentTimeMillis();
        state = "PLAYING";
        tv.log("another device plays " + uri);
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            LegacyTv.Request request = LegacyTv.read(s.getInputStream());
            OutputStream out = s.getOutputStream();
            if (request == null) {
                return;
            }
            if (request.method.equals("GET") && request.path.equals("/description.xml")) {
                LegacyTv.respond(out, 200, "text/xml; charset=\"utf-8\"", description());
                return;
            }
            Matcher action = ACTION.matcher(String.valueOf(request.headers.get("soapaction")));
            String result = action.find() ? act(action.group(1), action.group(2), request.body()) : null;
            if (result == null) {
                LegacyTv.respond(out, 500, "text/xml; charset=\"utf-8\"", envelope("<s:Fault><faultcode>s:Client</faultcode>"
                        + "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
                        + "<errorCode>401</errorCode><errorDescription>Invalid Action</errorDescription></UPnPError></detail></s:Fault>"));
            } else {
                LegacyTv.respond(out, 200, "text/xml; charset=\"utf-8\"", envelope("<u:" + action.group(2) + "Response xmlns:u=\""
                        + "urn:schemas-upnp-org:service:" + action.group(1) + ":1\">" + result + "</u:" + action.group(2) + "Response>"));
            }
        } catch (IOException e) {
            // client gone
        }
    }

    private String description() {
        String name;
        try {
            name = tv.description().getString("name");
        } catch (org.json.JSONException e) {
            name = "TV";
        }
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
                + "<minor>0</minor></specVersion><device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>" + escape(name) + "</friendlyName><modelName>Stand-in TV</modelName>"
                + "<UDN>uuid:" + java.util.UUID.nameUUIDFromBytes(("renderer " + name).getBytes(java.nio.charset.StandardCharsets.UTF_8))
                + "</UDN><serviceList>" + service("AVTransport") + service("RenderingControl") + "</serviceList></device></root>";
    }

    private static String service(String name) {
        return "<service><serviceType>urn:schemas-upnp-org:service:" + name + ":1</serviceType><serviceId>urn:upnp-org:serviceId:"
                + name + "</serviceId><controlURL>/upnp/control/" + name + "1</controlURL><eventSubURL>/upnp/event/" + name
                + "1</eventSubURL><SCPDURL>/" + name + ".xml</SCPDURL></service>";
    }

    /** Runs one action; its response arguments, or null for an action the TV does not have. */
    private synchronized String act(String service, String action, String body) throws IOException {
        if (state.equals("TRANSITIONING") && System.currentTimeMillis() >= playingSince) {
            state = "PLAYING";
        }
        switch (service + "#" + action) {
            case "AVTransport#SetAVTransportURI":
                uri = arg(body, "CurrentURI");
                metadata = arg(body, "CurrentURIMetaData");
                positionMs = 0;
                state = "STOPPED";
                tv.log("set " + uri + " \"" + title() + "\"");
                return "";
            case "AVTransport#Play":
                if (state.equals("PAUSED_PLAYBACK")) {
                    tv.log("resume at " + time(positionMs));
                } else if (!state.equals("PLAYING")) {
                    long n = fetch(uri);
                    tv.log("play " + uri + (n < 0 ? " failed" : " " + n + " bytes"));
                    if (n < 0) {
                        return null;
                    }
                }
                if (state.equals("PAUSED_PLAYBACK")) {
                    playingSince = System.currentTimeMillis();
                    state = "PLAYING";
                } else if (!state.equals("PLAYING") && !state.equals("TRANSITIONING")) {
                    playingSince = System.currentTimeMillis() + BUFFERING;
                    state = "TRANSITIONING";
                }
                return "";
            case "AVTransport#Pause":
                if (!state.equals("PLAYING")) {
                    return null;
                }
                positionMs = position();
                state = "PAUSED_PLAYBACK";
                tv.log("pause at " + time(positionMs));
                return "";
            case "AVTransport#Stop":
                positionMs = 0;
                state = "STOPPED";
                stoppedReason = "STOPPED_CP";
                tv.log("stop");
                return "";
            case "AVTransport#Seek":
                positionMs = millis(arg(body, "Target"));
                playingSince = Math.max(playingSince, System.currentTimeMillis());
                tv.log("seek to " + time(positionMs));
                return "";
            case "AVTransport#GetTransportInfo":
                return "<CurrentTransportState>" + state + "</CurrentTransportState><CurrentTransportStatus>OK"
                        + "</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
            case "AVTransport#GetPositionInfo":
                return "<Track>1</Track><TrackDuration>" + duration() + "</TrackDuration><TrackMetaData>" + escape(metadata)
                        + "</TrackMetaData><TrackURI>" + escape(uri) + "</TrackURI><RelTime>" + time(position()) + "</RelTime>"
                        + "<AbsTime>" + time(position()) + "</AbsTime><RelCount>0</RelCount><AbsCount>0</AbsCount>";
            case "AVTransport#GetMediaInfo":
                return "<NrTracks>" + (uri.isEmpty() ? 0 : 1) + "</NrTracks><MediaDuration>" + duration() + "</MediaDuration><CurrentURI>"
                        + escape(uri) + "</CurrentURI><CurrentURIMetaData>" + escape(metadata) + "</CurrentURIMetaData>";
            case "AVTransport#X_GetStoppedReason":
                return "<StoppedReason>" + stoppedReason + "</StoppedReason>";
            case "AVTransport#X_PlayerAppHint":
                tv.log("player hint " + arg(body, "UpnpClass"));
                return "";
            case "RenderingControl#SetVolume":
                volume = Integer.parseInt(arg(body, "DesiredVolume").trim());
                tv.log("volume " + volume);
                return "";
            case "RenderingControl#GetVolume":
                return "<CurrentVolume>" + volume + "</CurrentVolume>";
            default:
                return null;
        }
    }

    private long position() {
        return positionMs + (state.equals("PLAYING") ? System.currentTimeMillis() - playingSince : 0);
    }

    /** The title in the item's metadata, or "". */
    private String title() {
        return arg(metadata, "dc:title");
    }

    /** The duration of the item's resource in its metadata (res@duration), HH:MM:SS. */
    private String duration() {
        Matcher m = Pattern.compile("<res\\s[^>]*duration=\"([^\"]*)\"").matcher(metadata);
        return time(m.find() ? millis(m.group(1)) : 0);
    }

    /** Fetches the media as a TV does; the number of bytes, or -1 when it cannot be had. */
    private static long fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            long n = 0;
            byte[] buffer = new byte[16384];
            for (int r; (r = in.read(buffer)) > 0; ) {
                n += r;
            }
            return n;
        } catch (IOException e) {
            return -1;
        }
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static String didl(String title) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
                + "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"0\" parentID=\"-1\" restricted=\"1\">"
                + "<dc:title>" + escape(title) + "</dc:title><upnp:class>object.item.videoItem</upnp:class></item></DIDL-Lite>";
    }

    /** The unescaped text of the first element of this name, or "". */
    private static String arg(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? unescape(m.group(1)) : "";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** HH:MM:SS */
    private static String time(long ms) {
        return String.format("%02d:%02d:%02d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60);
    }

    private static long millis(String time) {
        String[] parts = time.trim().split("[:.]");
        return parts.length < 3 ? 0 : (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2])) * 1000;
    }
}
