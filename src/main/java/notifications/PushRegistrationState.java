/*
 * Compares the device's current push token and user identity with the values last saved in
 * preferences, to decide whether the server needs a fresh registration. The constructor snapshots
 * both sets, toJson builds the request body, and saveState stores the current values so that later
 * instances treat them as the baseline. The static helpers read and write a persisted flag that
 * marks a registration as still owed.
 */
package notifications;

import com.zalvitro.androidreader.Reader;

import org.json.JSONException;
import org.json.JSONObject;

import app.uri.FeatureFlags;
import app.uri.Preferences;
import utils.ReaderSession;
import utils.StringUtils;

public class PushRegistrationState {
  private String token;
  private String previousToken;
  private String username;
  private String lastUsername;
  private String subscriberToken;
  private String lastSubscriberToken;

  private String publication;
  private String appVersion;

  public PushRegistrationState(String token) {
    Preferences library = Reader.getLibrary();
    ReaderSession session = Reader.getSession();


    // Trimming keeps surrounding whitespace from making an unchanged token compare as new.
    this.token = token.trim();
    this.previousToken = library.getString("FirebaseInstanceId", "");

    this.username = session.getUsername(session.getUserId());
    this.lastUsername = library.getString("FirebaseLastRecordedUsername", "");

    this.subscriberToken = session.getSubscriberToken(session.getUserId());
    this.lastSubscriberToken = library.getString("FirebaseLastRecordedSubscriberToken", "");
  }

  public static String getRegistrationUrl() {
    String registerUrl = FeatureFlags.getString("notificationsRegistrationUrl", true);

    // A lookup that yields the key name itself is treated as unset, so callers receive null.
    if("notificationsRegistrationUrl".equals(registerUrl)) {
      registerUrl = null;
    }

    return registerUrl;
  }

  public static boolean isTokenNeedsUpdate() {
    return Reader.getLibrary().getBoolean("FirebaseInstanceIdTokenNeedsUpdate", false);
  }

  public static void setTokenNeedsUpdate(boolean needsUpdate) {
    Reader.getLibrary().putBoolean("FirebaseInstanceIdTokenNeedsUpdate", needsUpdate);
  }

  public void loadConfig() {
    this.publication = FeatureFlags.getString("publication", true);
    this.appVersion = "11.6.6.0";
  }

  public JSONObject toJson() {
    JSONObject object = new JSONObject();

    loadConfig();
    try {
      object.put("token", token);
      if (previousToken != null) {
        object.put("previousToken", previousToken);
      }
      object.put("nodeId", publication);

      // A non-empty subscriber token wins, and the username is sent only when there is no
      // subscriber token.
      if (StringUtils.isNotEmpty(subscriberToken)) {
        object.put("thirdPartySubscriberToken", subscriberToken);
      } else if (StringUtils.isNotEmpty(username)) {
        object.put("username", username);
      }

      if (StringUtils.isNotEmpty(appVersion)) {
        object.put("appVersionString", appVersion);
      }

    } catch (JSONException e) {
    }

    return object;
  }

  public boolean needsRegistration() {
    // Example: if the stored and current token are both abc and the username changed from a to b,
    // userChanged is true and registration is needed. An empty token registers only if it differs
    // from the stored one.
    boolean userChanged = !(username.equals(lastUsername) && subscriberToken.equals(lastSubscriberToken));

    return !token.equals(previousToken) || (StringUtils.isNotEmpty(token) && userChanged);
  }

  public void saveState() {
    Reader.getLibrary().putString("FirebaseInstanceId", token);
    Reader.getLibrary().putString("FirebaseLastRecordedUsername", username);
    Reader.getLibrary().putString("FirebaseLastRecordedSubscriberToken", subscriberToken);
  }
}
