package utils;

import org.json.JSONObject;

/**
 * The localised texts that the page sends with localisableStrings.
 */
public abstract class ResourceStrings {

    private static JSONObject strings = new JSONObject();

    public static void load(JSONObject json) {
        strings = json;
    }

    /**
     * @return the text, or the key itself when there is none.
     */
    public static String get(String key) {
        return strings.optString(key, key);
    }
}
