package util;

import com.google.gson.Gson;

/**
 * Reads the JSON text that the wrist band's decoded replies arrive as (app.sdk.BleEventReceiver
 * builds it) into the app's model classes.
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
