/*
 * Stand-in for the medicine name server (AppConstants.medicineGetUrl) that the medicine search and
 * the pharmacy QR import ask: it keeps the medicines posted to it (form fields sales_name, maker,
 * hotcode, insulin_flg, yjcode, pmcode, rececode, genecode) and answers a search with a JSON array
 * of those whose sales name holds the keyword or, when a code is asked, whose code of that kind
 * matches.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MedicineSearchService {
    /** the fields of a medicine in the answer, in the app's order */
    private static final String[] FIELDS = { "sales_name", "maker", "hotcode", "insulin_flg", "yjcode", "pmcode" };
    /** query parameters that ask for one code of that name */
    private static final String[] CODES = { "hotcode", "yjcode", "pmcode", "rececode", "genecode" };

    private final List<Map<String, String>> medicines = new ArrayList<>();

    public void register(HttpServer server) {
        server.createContext("/medicine/medicinenames.aspx", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = LocalServer.params(exchange);
        if ("POST".equals(exchange.getRequestMethod())) {
            synchronized (medicines) {
                medicines.add(params);
            }
            LocalServer.answer(exchange, "OK");
            return;
        }
        StringBuilder answer = new StringBuilder("[");
        synchronized (medicines) {
            for (Map<String, String> medicine : medicines) {
                if (matches(medicine, params)) {
                    answer.append(answer.length() > 1 ? "," : "").append(toJson(medicine));
                }
            }
        }
        LocalServer.answer(exchange, answer.append("]").toString());
    }

    private static boolean matches(Map<String, String> medicine, Map<String, String> params) {
        for (String code : CODES) {
            if (params.containsKey(code)) {
                return params.get(code).equals(medicine.get(code));
            }
        }
        String name = medicine.getOrDefault("sales_name", "").toLowerCase();
        return name.contains(params.getOrDefault("keyword", "").toLowerCase());
    }

    private static String toJson(Map<String, String> medicine) {
        StringBuilder json = new StringBuilder("{");
        for (String field : FIELDS) {
            String value = medicine.getOrDefault(field, "").replace("\\", "\\\\").replace("\"", "\\\"");
            json.append(json.length() > 1 ? "," : "").append('"').append(field).append("\":\"").append(value).append('"');
        }
        return json.append('}').toString();
    }
}
