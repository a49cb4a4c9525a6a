/*
 * Stand-in for the health-record image service that app.checkup.ImageApiClient talks to: the
 * records service's cooperations API, where linking a client ({clientId, clientUserId}) gives the
 * pass code the user enters in the records app, and the check-up API's token, where a user's
 * bearer token gives an access token. It keeps the clients it has linked and the tokens it has
 * issued. Paths: /records/cooperations and /health/token.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HealthRecordService {
    private final Map<String, String> linkedClients = new LinkedHashMap<>();
    private final Map<String, String> accessTokens = new LinkedHashMap<>();

    public void register(HttpServer server) {
        server.createContext("/records/cooperations", this::cooperations);
        server.createContext("/health/token", this::token);
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private void cooperations(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(LocalServer.body(exchange), StandardCharsets.UTF_8);
        synchronized (this) {
            if (path.equals("/records/cooperations")) {
                String client = field(body, "clientId");
                String user = field(body, "clientUserId");
                if (client == null || user == null || user.isEmpty()) {
                    LocalServer.answer(exchange, 403, new byte[0]);
                    return;
                }
                String code = String.format("%06d", linkedClients.size() + 1);
                linkedClients.put(code, client + "/" + user);
                LocalServer.answer(exchange, "{\"code\":\"" + code + "\"}");
            } else {
                LocalServer.answer(exchange, 404, new byte[0]);
            }
        }
    }

    /** A user's bearer token is exchanged for the same access token every time it is shown. */
    private void token(HttpExchange exchange) throws IOException {
        String bearer = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
        synchronized (this) {
            if (bearer.isEmpty() || bearer.equals("null")) {
                LocalServer.answer(exchange, "{\"success\":false}");
                return;
            }
            String access = accessTokens.computeIfAbsent(bearer, b -> "access-" + (accessTokens.size() + 1));
            LocalServer.answer(exchange, "{\"success\":true,\"data\":{\"access_token\":\"" + access + "\"}}");
        }
    }
}
