package tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The HTTP part of the stand-in servers (PushServer, KpiServer, SearchServer): listening on
 * host:port with every request going to handle, the address, stop, and reading and answering a body.
 */
abstract class HttpStandIn {
    HttpServer server;

    /** Starts the server of standIn on host:port (0: any free port). */
    static <T extends HttpStandIn> T start(T standIn, String host, int port) throws IOException {
        standIn.server = HttpServer.create(new InetSocketAddress(host, port), 0);
        standIn.server.createContext("/", exchange -> standIn.handle(exchange));
        standIn.server.start();
        return standIn;
    }

    abstract void handle(HttpExchange exchange) throws IOException;

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            data.write(buffer, 0, n);
        }
        return data.toString("UTF-8");
    }

    static void answer(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length);
        OutputStream out = exchange.getResponseBody();
        out.write(content);
        out.close();
    }
}
