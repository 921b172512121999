package utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's session: the JSON text that the page sends with sendSessionData, kept across
 * restarts. Its fields userId, username, password, sessionToken and subscriberToken are read
 * here; userId is the key under which the user's accesses are kept.
 */
public class ReaderSession {

    private static final String KEY = "sessionData";

    private final SharedPreferences store;
    private String sessionData;

    public ReaderSession(Context context) {
        store = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        reloadSession();
    }

    public void attach(Activity activity) {
        reloadSession();
    }

    public void reloadSession() {
        sessionData = store.getString(KEY, null);
    }

    public void setSessionData(String sessionData) {
        this.sessionData = sessionData;
        store.edit().putString(KEY, sessionData).apply();
    }

    public String getSessionData() {
        return sessionData;
    }

    public void clearSessionData() {
        sessionData = null;
        store.edit().remove(KEY).apply();
    }

    private static String field(String data, String name) {
        try {
            return new JSONObject(data).optString(name, "");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    /**
     * @return the current session's field, when the given value is the current one's of keyName.
     */
    private String fieldFor(String keyName, String key, String name) {
        String current = field(sessionData, keyName);
        return !current.isEmpty() && current.equals(key) ? field(sessionData, name) : "";
    }

    /**
     * @return the user key of the given session data.
     */
    public String getSessionUserId(String sessionData) {
        return field(sessionData, "userId");
    }

    public String getSessionToken() {
        return field(sessionData, "sessionToken");
    }

    public String getUserId() {
        return field(sessionData, "userId");
    }

    public String getUserId(String sessionToken) {
        return fieldFor("sessionToken", sessionToken, "userId");
    }

    public String getPassword(String sessionToken) {
        return fieldFor("sessionToken", sessionToken, "password");
    }

    public String getUsername(String userId) {
        return fieldFor("userId", userId, "username");
    }

    public String getSubscriberToken(String userId) {
        return fieldFor("userId", userId, "subscriberToken");
    }
}
