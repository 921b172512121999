package app.uri;

import android.content.Context;
import android.content.SharedPreferences;

import preferences.EditionChoice;

/**
 * The app's stored preferences.
 */
public class Preferences {

    private final Context context;
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        this(context, "reader");
    }

    /** Stored in a file of that name; the web page reads only the "reader" file. */
    public Preferences(Context context, String name) {
        this.context = context;
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** The stored value as text, whatever its type; defaultValue where the key holds nothing. */
    public String getString(String key, String defaultValue) {
        Object value = preferences.getAll().get(key);
        return value != null ? String.valueOf(value) : defaultValue;
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public EditionChoice getEditionChoice() {
        return new EditionChoice(preferences);
    }

    /**
     * @return "tablet" for a screen of 600dp or more on its shorter side, else "phone".
     */
    public String getDeviceClassification() {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }
}
