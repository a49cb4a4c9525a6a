package util;

import com.google.gson.Gson;

/**
 * The JSON text that the wrist band's decoded frames are handed on as (read back with JsonUtil).
 */
public class IntArrayText {

    private static final Gson gson = new Gson();

    public static String toText(Object value) {
        return gson.toJson(value);
    }
}
