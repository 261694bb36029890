package tv;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the KPI hosts (config-prod.example and the log host its policy names), which cannot
 * be had. Serves, on 127.0.0.1:
 * <ul>
 * <li>GET .../logpolicyconfig: the log policy, in the form GetConfigurationFile parses: a
 * &lt;period val="yyyy-MM-ddTHH:mm:ss"/&gt; a day ahead, and a &lt;service name url queue_max
 * expiration loglevel&gt; per program (program A's "edenmobile", program B's "smartview_mobile")
 * whose &lt;event name loglevel/&gt; entries are the program's KPI events, each at level 1, and
 * whose url is this server's /log;</li>
 * <li>POST /log: a batch of log lines (the header S=service&amp;..., then &amp;t=..&amp;c=code&amp;e=event&amp;d={..}
 * per event), answered "OK".</li>
 * </ul>
 * Each event received is recorded (events()) and printed as one line "KPI: &lt;service&gt;
 * &lt;event&gt; &lt;code&gt; {&lt;data&gt;}"; each policy request as "KPI: policy". Point both programs at
 * it with -Dsmartview.kpi.config.url=http://127.0.0.1:PORT/openapi/dict/logpolicyconfig.
 */
public class KpiServer extends HttpStandIn {
    private static final Pattern EVENT = Pattern.compile("&c=([^&]*)&e=([^&]*)&v=[^&]*&d=(\\{.*?\\})(?=&si=|&t=|$)");

    private final List<String> events = new CopyOnWriteArrayList<String>();

    public static KpiServer start(String host, int port) throws IOException {
        return start(new KpiServer(), host, port);
    }

    public static void main(String[] args) throws Exception {
        String host = System.getProperty("smartview.tv.host", "127.0.0.1");
        KpiServer kpi = start(host, Integer.getInteger("smartview.kpi.port", 8092));
        System.out.println("KPI: listening on " + kpi.configUrl());
    }

    /** The address the programs' smartview.kpi.config.url setting takes. */
    public String configUrl() {
        return url() + "openapi/dict/logpolicyconfig";
    }

    /** Every event received so far, "service event code {data}" each. */
    public List<String> events() {
        return events;
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        int status = 200;
        String answer = "OK";
        String type = "text/plain";
        if (exchange.getRequestMethod().equals("GET") && path.endsWith("/logpolicyconfig")) {
            System.out.println("KPI: policy");
            answer = policy();
            type = "application/xml";
        } else if (exchange.getRequestMethod().equals("POST") && path.equals("/log")) {
            String service = body.startsWith("S=") ? body.substring(2, body.indexOf('&') > 0 ? body.indexOf('&') : body.length()) : "";
            Matcher m = EVENT.matcher(body);
            while (m.find()) {
                String line = service + " " + m.group(2) + " " + m.group(1) + " " + m.group(3);
                events.add(line);
                System.out.println("KPI: " + line);
            }
        } else {
            status = 404;
            answer = "";
        }
        answer(exchange, status, type + "; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private String policy() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<logpolicy>\n");
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        xml.append("<period val=\"").append(tomorrow).append("\"/>\n");
        xml.append(service("edenmobile"));
        for (com.samsung.multiscreen.msf20.kpi.SmartViewConstants.KPI_EVENT event
                : com.samsung.multiscreen.msf20.kpi.SmartViewConstants.KPI_EVENT.values()) {
            xml.append("<event name=\"").append(event.name).append("\" loglevel=\"1\"/>\n");
        }
        xml.append("</service>\n").append(service("smartview_mobile"));
        for (com.samsung.smartview.kpi.SmartViewConstants.KPI_EVENT event
                : com.samsung.smartview.kpi.SmartViewConstants.KPI_EVENT.values()) {
            xml.append("<event name=\"").append(event.name).append("\" loglevel=\"1\"/>\n");
        }
        return xml.append("</service>\n</logpolicy>\n").toString();
    }

    /** A service's opening tag: every event is posted as it comes (queue of 1), the rest each 10 s. */
    private String service(String name) {
        return "<service name=\"" + name + "\" url=\"" + url() + "log\" queue_max=\"1\" expiration=\"10\" loglevel=\"1\">\n";
    }
}
