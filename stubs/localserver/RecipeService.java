/*
 * The recipe service (RecipeApiClient, RecipeInfoActivity): recipes with their nutrients,
 * ingredients, steps and photo. A recipe is added by posting its JSON object to /recipes/v1/recipes
 * and a photo by posting its bytes to /recipes/v1/photos/<name>. GET /recipes/v1/recipes searches
 * by keyword in the title (any case) and by energy, carbohydrate and available carbohydrate ranges, or gives
 * the recipes of "ids", as {"pagination", "recipes"}; GET /recipes/v1/recipes/<id> answers
 * {"recipe"}.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecipeService {
    private final Map<String, String> recipes = new LinkedHashMap<>();
    private final Map<String, byte[]> photos = new LinkedHashMap<>();

    public void register(HttpServer server) {
        server.createContext("/recipes/v1/recipes", this::recipes);
        server.createContext("/recipes/v1/photos/", this::photos);
    }

    private synchronized void photos(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST")) {
            photos.put(name, LocalServer.body(exchange));
            LocalServer.answer(exchange, "{}");
        } else {
            byte[] photo = photos.get(name);
            LocalServer.answer(exchange, photo == null ? 404 : 200, photo == null ? new byte[0] : photo);
        }
    }

    /** The number before the unit of a nutrient's "value", e.g. 350 of "350 kcal"; null when absent. */
    static Double nutrient(String recipe, String name) {
        Matcher m = Pattern.compile("\"name\"\\s*:\\s*\"" + name + "\"\\s*,\\s*\"value\"\\s*:\\s*\"([0-9.]+)").matcher(recipe);
        return m.find() ? Double.valueOf(m.group(1)) : null;
    }

    private static boolean within(String recipe, String name, String min, String max) {
        Double value = nutrient(recipe, name);
        if (min.isEmpty() && max.isEmpty()) return true;
        return value != null && (min.isEmpty() || value >= Double.parseDouble(min)) && (max.isEmpty() || value <= Double.parseDouble(max));
    }

    private synchronized void recipes(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("POST")) {
            String recipe = new String(LocalServer.body(exchange), StandardCharsets.UTF_8).trim();
            recipes.put(MealSearchService.field(recipe, "id"), recipe);
            LocalServer.answer(exchange, "{}");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (!path.equals("/recipes/v1/recipes")) {
            String recipe = recipes.get(path.substring(path.lastIndexOf('/') + 1));
            LocalServer.answer(exchange, recipe == null ? 404 : 200, (recipe == null ? "" : "{\"recipe\":" + recipe + "}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> p = LocalServer.params(exchange);
        List<String> found = new ArrayList<>();
        if (p.containsKey("ids")) {
            for (String id : Arrays.asList(p.get("ids").split(","))) {
                if (recipes.containsKey(id)) found.add(recipes.get(id));
            }
        } else {
            for (String recipe : recipes.values()) {
                if (MealSearchService.matches(MealSearchService.field(recipe, "title"), p.getOrDefault("keyword", ""))
                        && within(recipe, "energy", p.getOrDefault("energy_min", ""), p.getOrDefault("energy_max", ""))
                        && within(recipe, "carbon", p.getOrDefault("carbohydrate_min", ""), p.getOrDefault("carbohydrate_max", ""))
                        && within(recipe, "computed_carbohydrate_available", p.getOrDefault("available_carbohydrate_min", ""), p.getOrDefault("available_carbohydrate_max", ""))) {
                    found.add(recipe);
                }
            }
        }
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        int per = MealSearchService.PER_PAGE;
        List<String> shown = found.subList(Math.min(found.size(), (page - 1) * per), Math.min(found.size(), page * per));
        LocalServer.answer(exchange, "{\"pagination\":{\"current_page\":" + page + ",\"per_page\":" + per + ",\"total_count\":" + found.size()
                + "},\"recipes\":[" + String.join(",", shown) + "]}");
    }
}
