package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zalvitro.androidreader.Reader;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import com.google.android.gms.tasks.Task;

import app.uri.Preferences;

/**
 * This class registers the push token with the server and creates notification channels.
 */
public abstract class SessionNotifier {

  private static RequestQueue requestQueue;

  public static void initialize(final Context appContext) {
    // This flag is left set when no registration URL is configured or every retry failed.
    if (PushRegistrationState.isTokenNeedsUpdate()) {
      // A previous registration failed, so register again.
      registerWithFirebase(appContext.getApplicationContext());
    }

    // Notification channels exist only from API 26 (O), and createChannel uses
    // NotificationChannel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Create the default notification channel.
      createChannel(appContext.getApplicationContext(), NotificationPriority.DEFAULT);
    }

  }

  /**
   * Retrieves the {@code Uri} of a resource using its name.
   * @param context To actually resolve the resource
   * @param soundName Name of a raw resource
   * @return Uri of given sound resource, or the default notification sound if it does not exist
   */
  public static Uri getSoundUri(Context context, String soundName) {
    // getIdentifier returns 0 when no raw resource has this name.
    if(context.getResources().getIdentifier(soundName, "raw", context.getPackageName()) != 0) {
      return Uri.parse(String.format("android.resource://%s/raw/%s", context.getPackageName(), soundName));
    }
    else {
      return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }
  }

    /**
     * Push register
     * @param context Context whose application context is used
     */
    public static void register(Context context) {
        registerWithFirebase(context.getApplicationContext());
    }

  /**
   * Requests the current push token and sends it to the server.
   * @param context Context used for sending the token
   */
  static void registerWithFirebase(final Context context) {
    FirebaseMessaging.getInstance().getToken().addOnCompleteListener( result -> onTokenReceived(context, result) );
  }

  private static void onTokenReceived(final Context context, Task<String> tokenTask) {
    // If the task failed the token stays empty but is still passed on; needsRegistration decides
    // whether a request goes out.
    String token = "";
    if (tokenTask.isSuccessful()) {
      token = tokenTask.getResult();
    }
    sendTokenToServer(context, token);
  }

  /**
   * Sends notification push 'token' to server so that it can target this device for alerts.
   * @param context To use for sending token to server. Preferably Application Context rather than
   *                an Activity or Service
   * @param token 'Token' identifying this device to push notification provider.
   */
  public static void sendTokenToServer(final Context context, final String token) {
    // Send the registration, allowing up to 3 retries
    final PushRegistrationState state = new PushRegistrationState(token);
    // Three retries means at most four requests: 3, 2, 1, then 0 left before giving up.
    sendRegistration(context.getApplicationContext(), state, 3);
  }

  static void retryRegistration(Context context, PushRegistrationState state, int retries) {
    sendRegistration(context, state, retries);
  }

  private static void sendRegistration(final Context context, final PushRegistrationState state, final int retriesLeft) {

    // Nothing is sent when the token, username and subscriber token all match the last saved
    // values.
    if(!state.needsRegistration()) {
      return;
    }

    String registerUrl = PushRegistrationState.getRegistrationUrl();
    // Without a URL nothing can be sent, so the flag makes the next initialize try again.
    if(registerUrl == null) {
      PushRegistrationState.setTokenNeedsUpdate(true);
      return;
    }

    JSONObject object = state.toJson();
    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, registerUrl, object,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            // Only a "status" of OK, in any case, counts as success; a missing status is treated
            // as failure.
            if ("OK".equalsIgnoreCase(response.optString("status", ""))) {
              // success, store updated state (should only do this when we succeed)
              state.saveState();
              // State is saved only here, so a failed attempt is retried later against the same
              // previous values.
              PushRegistrationState.setTokenNeedsUpdate(false);
            } else {
              // failure, retry
              if (retriesLeft > 0) {
                // Each retry passes one fewer retry, so the chain always ends with the flag set or
                // the state saved.
                retryRegistration(context, state, retriesLeft - 1);
              } else {
                PushRegistrationState.setTokenNeedsUpdate(true);
              }
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (retriesLeft > 0) {
          retryRegistration(context, state, retriesLeft - 1);
        }
        else {
          PushRegistrationState.setTokenNeedsUpdate(true);
        }
      }
    });

    // Queue the request, on the one queue that all registrations share
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }
    requestQueue.add(request);
  }

  /**
   * Create and register a notification channel on the system for given {@link NotificationPriority} and
   * associate a sound to it.
   *
   * @param context Context to use for channel creation
   * @param channelConfig Configuration of the channel to create
   */
  public static void createChannel(Context context, NotificationPriority channelConfig) {

    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    if (notificationManager == null) return;

    String channelId = context.getString(channelConfig.getChannelIdRes());
    ChannelSetup.init();
    NotificationChannel notificationChannel = new NotificationChannel(channelId,
        context.getString(channelConfig.getNameRes()), channelConfig.getImportance());
    notificationChannel.setDescription(context.getString(channelConfig.getDescriptionRes()));

    // The sound is only set when the channel does not exist yet.
    if(notificationManager.getNotificationChannel(channelId) == null) {
      String channelTypeKey = channelConfig.getTypeKey();
      Preferences library = Reader.getLibrary();
      String previousChannelId = library.getString(channelTypeKey, null);
      // Delete the channel previously stored for this channel type.
      if(previousChannelId != null) {
        notificationManager.deleteNotificationChannel(previousChannelId);
      }
      // Storing the current id under the type key lets the next id change delete this channel.
      Reader.getLibrary().putString(channelTypeKey, channelId);

      android.media.AudioAttributes audioAttributes = null;
      Uri alarmSound = null;
      // With no sound name both stay null, and setSound(null, null) makes the channel silent.
      if (channelConfig.getSoundName() != null) {
        alarmSound = getSoundUri(context, channelConfig.getSoundName());
        audioAttributes = new AudioAttributes.Builder()
            .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();
      }
      notificationChannel.setSound(alarmSound, audioAttributes);
    }

    // Always called; for an existing id this only updates the name and description.
    notificationManager.createNotificationChannel(notificationChannel);
  }

}
