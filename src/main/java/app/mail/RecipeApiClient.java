package app.mail;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the recipe service (Basic auth, JSON): a keyword search with energy, carbohydrate and
 * available-carbohydrate ranges by page, and the recipes of a list of ids (the favourites). After
 * a call, responseCode holds the HTTP status (0 when the service could not be reached) and
 * responseJson the answer.
 */
public class RecipeApiClient {
    /** The recipe service's address, which the recipe detail screen reads as well. */
    public static String apiUrl = "https://api.recipes.example/v1/";

    public int responseCode;
    public String responseJson = "";

    public void search(String keyword, String energyMax, String energyMin, String carbMax, String carbMin,
                       String availableCarbMax, String availableCarbMin, String page) {
        get("recipes?keyword=" + encode(keyword) + "&energy_max=" + encode(energyMax) + "&energy_min=" + encode(energyMin)
                + "&carbohydrate_max=" + encode(carbMax) + "&carbohydrate_min=" + encode(carbMin)
                + "&available_carbohydrate_max=" + encode(availableCarbMax) + "&available_carbohydrate_min=" + encode(availableCarbMin)
                + "&page=" + encode(page));
    }

    public void fetchRecipes(String ids) {
        get("recipes?ids=" + encode(ids));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private void get(String path) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(apiUrl + path).openConnection();
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Authorization", "Basic " + SupportRequest.encodeCredentials());
            responseCode = conn.getResponseCode();
            InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            responseJson = in == null ? "" : SupportRequest.readStream(in);
        } catch (Exception e) {
            responseCode = 0;
            responseJson = "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
