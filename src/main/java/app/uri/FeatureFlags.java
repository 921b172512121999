package app.uri;

import org.json.JSONObject;

/**
 * Feature flags and settings that the page sends with configValues.
 */
public abstract class FeatureFlags {

    private static JSONObject values = new JSONObject();

    public static void load(JSONObject json) {
        values = json;
    }

    public static boolean isEnabled(String key) {
        return values.optBoolean(key, false);
    }

    /**
     * @return the value, or the key itself when it is not set.
     */
    public static String getValue(String key) {
        return getString(key, true);
    }

    /**
     * @return the value, or null when it is not set.
     */
    public static String getString(String key) {
        return getString(key, false);
    }

    public static String getString(String key, boolean keyWhenMissing) {
        if (values.has(key) && !values.isNull(key)) {
            return String.valueOf(values.opt(key));
        }
        return keyWhenMissing ? key : null;
    }
}
