/*
 * Stand-in for the health-record image service that app.checkup.ImageApiClient talks to. The records
 * service's cooperations API: linking a client ({clientId, clientUserId}) gives the pass code the user
 * enters in the records app, and with an access token an image ({imageName, imageData} in Base64) is
 * stored and handed back by id (its address, then its bytes). The check-up API: a user's bearer token
 * gives an access token, and the user's shot info (one row per exam-sheet photo: image id, upload time,
 * delete flag, processing status) is posted, listed and asked for by image. It keeps what it is sent
 * and answers from it. Paths: /records/cooperations[/data/images[/{id}[/content]]], /health/token,
 * /health/shotinfo, /health/images/{id}/status.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HealthRecordService {
    private static final String IMAGES = "/records/cooperations/data/images";

    private final Map<String, String> linkedClients = new LinkedHashMap<>();
    private final Map<String, String> accessTokens = new LinkedHashMap<>();
    /** image id to its owner's access token, and to its bytes */
    private final Map<String, String> imageOwners = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    /** a user's bearer token to that user's shot info, by image id */
    private final Map<String, Map<String, Map<String, String>>> shots = new LinkedHashMap<>();

    public void register(HttpServer server) {
        server.createContext("/records/cooperations", this::cooperations);
        server.createContext("/health/token", this::token);
        server.createContext("/health/shotinfo", this::shotInfo);
        server.createContext("/health/images/", this::imageStatus);
    }

    /** the bytes of a stored image, or null */
    public synchronized byte[] image(String imageId) {
        return images.get(imageId);
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header == null ? "" : header.replaceFirst("^Bearer(\\s|$)", "").trim();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void failure(HttpExchange exchange, String code, String message) throws IOException {
        LocalServer.answer(exchange, "{\"success\":false,\"errors\":[{\"error_code\":" + quote(code)
                + ",\"message\":" + quote(message) + "}]}");
    }

    private void cooperations(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] raw = LocalServer.body(exchange);
        String body = new String(raw, StandardCharsets.UTF_8);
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
            } else if (path.startsWith(IMAGES)) {
                images(exchange, path.substring(IMAGES.length()), body);
            } else {
                LocalServer.answer(exchange, 404, new byte[0]);
            }
        }
    }

    /** POST stores an image; /{id} gives its address to its owner; /{id}/content gives its bytes. */
    private void images(HttpExchange exchange, String rest, String body) throws IOException {
        String[] parts = rest.split("/");
        String id = parts.length > 1 ? parts[1] : "";
        if (parts.length > 2 && parts[2].equals("content") && images.containsKey(id)) {
            LocalServer.answer(exchange, 200, images.get(id));
            return;
        }
        String access = bearer(exchange);
        if (!accessTokens.containsValue(access)) {
            LocalServer.answer(exchange, 401, new byte[0]);
            return;
        }
        if (exchange.getRequestMethod().equals("POST") && id.isEmpty()) {
            String name = field(body, "imageName");
            String data = field(body, "imageData");
            if (name == null || data == null || data.isEmpty()) {
                LocalServer.answer(exchange, 400, new byte[0]);
                return;
            }
            String imageId = "img-" + (images.size() + 1);
            images.put(imageId, Base64.getDecoder().decode(data));
            imageOwners.put(imageId, access);
            LocalServer.answer(exchange, "{\"imageId\":" + quote(imageId) + "}");
        } else if (access.equals(imageOwners.get(id))) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            LocalServer.answer(exchange, "{\"imageUrl\":" + quote("http://" + host + IMAGES + "/" + id + "/content") + "}");
        } else {
            LocalServer.answer(exchange, 404, new byte[0]);
        }
    }

    /** A user's bearer token is exchanged for the same access token every time it is shown. */
    private void token(HttpExchange exchange) throws IOException {
        String bearer = bearer(exchange);
        synchronized (this) {
            if (bearer.isEmpty() || bearer.equals("null")) {
                LocalServer.answer(exchange, "{\"success\":false}");
                return;
            }
            String access = accessTokens.computeIfAbsent(bearer, b -> "access-" + (accessTokens.size() + 1));
            LocalServer.answer(exchange, "{\"success\":true,\"data\":{\"access_token\":\"" + access + "\"}}");
        }
    }

    /** POST (APPLI_ID, IMAGE_ID, UPLOAD_DATETIME, DELETE_FLG) records a photo; GET lists the user's. */
    private void shotInfo(HttpExchange exchange) throws IOException {
        String user = bearer(exchange);
        Map<String, String> form = LocalServer.params(exchange);
        synchronized (this) {
            if (user.isEmpty()) {
                failure(exchange, "E401", "no user token");
                return;
            }
            Map<String, Map<String, String>> mine = shots.computeIfAbsent(user, u -> new LinkedHashMap<>());
            if (exchange.getRequestMethod().equals("POST")) {
                String imageId = form.getOrDefault("IMAGE_ID", "");
                String uploaded = form.getOrDefault("UPLOAD_DATETIME", "");
                String deleted = form.getOrDefault("DELETE_FLG", "0");
                if (imageId.isEmpty() || uploaded.isEmpty() || !deleted.matches("\\d+")) {
                    failure(exchange, "E400", "IMAGE_ID, UPLOAD_DATETIME and a numeric DELETE_FLG are needed");
                    return;
                }
                Map<String, String> shot = mine.computeIfAbsent(imageId, i -> new LinkedHashMap<>());
                shot.put("appli_id", form.getOrDefault("APPLI_ID", ""));
                shot.put("image_id", imageId);
                shot.putIfAbsent("data_id", "");
                shot.putIfAbsent("status", "0");
                shot.putIfAbsent("status_datetime", "");
                shot.put("upload_datetime", uploaded);
                shot.put("delete_flg", deleted);
                LocalServer.answer(exchange, "{\"success\":true}");
                return;
            }
            StringBuilder list = new StringBuilder();
            for (Map<String, String> shot : mine.values()) {
                if (list.length() > 0) {
                    list.append(',');
                }
                list.append(json(shot));
            }
            LocalServer.answer(exchange, "{\"success\":true,\"data\":{\"shot_info\":[" + list + "]}}");
        }
    }

    /** GET /health/images/{id}/status: the processing status of one of the user's photos. */
    private void imageStatus(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String imageId = parts.length > 3 ? parts[3] : "";
        synchronized (this) {
            Map<String, Map<String, String>> mine = shots.get(bearer(exchange));
            Map<String, String> shot = mine == null ? null : mine.get(imageId);
            if (shot == null) {
                failure(exchange, "E404", "no such image");
                return;
            }
            LocalServer.answer(exchange, "{\"success\":true,\"data\":" + json(shot) + "}");
        }
    }

    private static String json(Map<String, String> shot) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> e : shot.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            out.append(quote(e.getKey())).append(':');
            out.append(e.getKey().equals("delete_flg") ? e.getValue() : quote(e.getValue()));
        }
        return out.append('}').toString();
    }
}
