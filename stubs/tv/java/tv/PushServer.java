package tv;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push service (push-service.example), which cannot be had. Serves, on 127.0.0.1:
 * <ul>
 * <li>PUT /device/&lt;device id&gt; with {token, instanceId, timezone, deviceType, deviceId}: the
 * device registration of GCMRegistrationService, answered 201 Created;</li>
 * <li>POST /event with an analytics event (AnalyticsManager's content launches), answered with the
 * event.</li>
 * </ul>
 * Each request is recorded (requests()) and printed as one line "PUSH: &lt;method&gt; &lt;path&gt;
 * &lt;body&gt;". Point the program at it with -Dsmartview.push.url=http://127.0.0.1:PORT.
 */
public class PushServer extends HttpStandIn {
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    public static PushServer start(String host, int port) throws IOException {
        return start(new PushServer(), host, port);
    }

    public static void main(String[] args) throws Exception {
        String host = System.getProperty("smartview.tv.host", "127.0.0.1");
        PushServer push = start(host, Integer.getInteger("smartview.push.port", 8091));
        System.out.println("PUSH: listening on " + push.url());
    }

    /** The address the program's smartview.push.url setting takes. */
    @Override
    public String url() {
        String url = super.url();
        return url.substring(0, url.length() - 1);
    }

    /** Every request received so far, one line each (without the "PUSH: " prefix). */
    public List<String> requests() {
        return requests;
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        String line = method + " " + path + " " + body;
        requests.add(line);
        System.out.println("PUSH: " + line);
        int status;
        if (method.equals("PUT") && path.startsWith("/device/")) {
            status = 201;
        } else if (method.equals("POST") && path.equals("/event")) {
            status = 200;
        } else {
            status = 404;
            body = "{}";
        }
        answer(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
