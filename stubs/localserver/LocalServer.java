/*
 * Stand-in for the web servers that the app calls (the cloud account and sync service and the other
 * services, one handler class each in this folder), which cannot be had here: one small program on
 * the JDK's HTTP server. Each service keeps what it is sent and answers from what it holds. Tests
 * start it on 127.0.0.1 and point the app's own server setting at base(); for a run by hand:
 * java -cp target/classes localserver.LocalServer [port]
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class LocalServer {
    private final HttpServer server;
    private final List<Object> services = new ArrayList<>();

    public LocalServer(int port) throws IOException {
        this(port, null);
    }

    /** With a TLS context the same services answer over HTTPS, for the app's default https addresses. */
    public LocalServer(int port, SSLContext tls) throws IOException {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        server = tls == null ? HttpServer.create(address, 0) : HttpsServer.create(address, 0);
        if (tls != null) {
            ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls));
        }
        // the services, one line each
        keep(new CloudService()).register(server);
        keep(new SvtService()).register(server);
        keep(new FileService()).register(server);
        keep(new CarboListService()).register(server);
        keep(new MealSearchService()).register(server);
        keep(new RecipeService()).register(server);
        keep(new MedicineSearchService()).register(server);
        keep(new HealthRecordService()).register(server);
        server.start();
    }

    private <T> T keep(T service) {
        services.add(service);
        return service;
    }

    /** The running service of that class, to hand it data or read what it was sent. */
    public <T> T service(Class<T> type) {
        for (Object service : services) {
            if (type.isInstance(service)) {
                return type.cast(service);
            }
        }
        return null;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** scheme, host and port, the start of every address it answers */
    public String root() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + port();
    }

    /** host, port and path in the form of the app's demo server setting (PrefDemoUrl) */
    public String base() {
        return "127.0.0.1:" + port() + "/smart/";
    }

    public void stop() {
        server.stop(0);
    }

    /** the parameters of the query and of a form-encoded body */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(body(exchange), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    public static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void answer(HttpExchange exchange, String text) throws IOException {
        answer(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        LocalServer local = new LocalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving on http://" + local.base());
    }
}
