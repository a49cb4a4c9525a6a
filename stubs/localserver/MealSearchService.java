/*
 * The meal-nutrition search service (MealSearch): menus with their shop and nutrients, found by a
 * keyword (any case) in the shop or menu name, ten to a page. A menu is added by posting its JSON object to
 * /meals/v1/meals; GET /meals/v1/meals?keyword=&page= answers
 * {"total_count", "total_page", "data": [menus]}.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MealSearchService {
    static final int PER_PAGE = 10;
    private final List<String> menus = new ArrayList<>();

    public void register(HttpServer server) {
        server.createContext("/meals/v1/meals", this::handle);
    }

    /** The text of a string field of a JSON object, "" when it has none. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    static boolean matches(String text, String keyword) {
        return text.toLowerCase().contains(keyword.toLowerCase());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("POST")) {
            menus.add(new String(LocalServer.body(exchange), StandardCharsets.UTF_8).trim());
            LocalServer.answer(exchange, "{}");
            return;
        }
        Map<String, String> p = LocalServer.params(exchange);
        String keyword = p.getOrDefault("keyword", "");
        List<String> found = new ArrayList<>();
        for (String menu : menus) {
            if (matches(field(menu, "store_name"), keyword) || matches(field(menu, "menu_name"), keyword)) found.add(menu);
        }
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        List<String> shown = found.subList(Math.min(found.size(), (page - 1) * PER_PAGE), Math.min(found.size(), page * PER_PAGE));
        LocalServer.answer(exchange, "{\"total_count\":" + found.size() + ",\"total_page\":" + ((found.size() + PER_PAGE - 1) / PER_PAGE)
                + ",\"data\":[" + String.join(",", shown) + "]}");
    }
}
