package com.zalvitro.androidreader.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvitro.androidreader.BaseActivity;
import com.zalvitro.androidreader.ColorIds;
import com.zalvitro.androidreader.DrawableIds;
import com.zalvitro.androidreader.StringIds;

import utils.StringChecks;
import utils.StringUtils;

import java.util.Map;
import java.util.Set;

import notifications.SessionNotifier;

import notifications.NotificationPriority;

/**
 * Service that receives FCM messages.
 */
public class YuduFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Show a notification message to the user. Creates a notification channel on API 26+
     * for non-default priorities.
     *
     * @param notificationText The notification message text.
     * @param title            The title of the notification.
     * @param data             The click-intent data.
     */
    private void showNotification(String notificationText, String title, Map data) {
        if (StringUtils.isEmpty(notificationText)) {
            // Empty text is treated as a noop.
            return;
        }

        NotificationPriority priority = parsePriority(data);

        if (priority != NotificationPriority.DEFAULT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SessionNotifier.createChannel(getApplicationContext(), priority);
        }
        PendingIntent contentIntent = buildContentIntent(data);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), getString(priority.getChannelIdRes()))
                .setSmallIcon(DrawableIds.notificationIcon)
                        .setContentTitle(title==null? getString(StringIds.defaultNotificationTitle): title)
                        .setContentText(notificationText)
                        .setColor(ContextCompat.getColor(getApplicationContext(), ColorIds.textColor))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);

        // Before API 26 the sound is set on the notification itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && priority.getSoundName() != null) {
            Uri soundUri = SessionNotifier.getSoundUri(this, priority.getSoundName());
            notificationBuilder.setSound(soundUri);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Build a default message of edition/subscription release when only edition name is given.
     *
     * @param editionName        Name of the notifying edition.
     * @param isSubscription     Is the notifying subscription.
     * @return Default text message.
     */
    private String buildEditionMessage(String editionName, boolean isSubscription) {
        if (StringUtils.isNotEmpty(editionName)) {
            String prefixMessage = isSubscription
                    ? getString(StringIds.subscriptionReleaseMessage)
                    : getString(StringIds.editionReleaseMessage);

            // Try to replace %s with edition name, and if we fail just send the default message.
            try {
                return String.format(prefixMessage, editionName);
            } catch (Exception ignore) {

            }
        }
        return isSubscription
                ? getString(StringIds.defaultSubscriptionReleaseMessage)
                : getString(StringIds.defaultEditionReleaseMessage);

    }

    private PendingIntent buildContentIntent(Map data) {
        Intent intent = new Intent(this, BaseActivity.class);

        // Add all data items to the intent.
        if (data != null) {
            for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>) data.entrySet())) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        return PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Parse notification priority from data payload.
     *
     * @param data The data payload.
     * @return Notification priority of the message.
     */
    private NotificationPriority parsePriority(Map data) {
        try {
            return NotificationPriority.valueOf((String) data.get("notificationPriority"));
        } catch (IllegalArgumentException | NullPointerException ignore) {
            return NotificationPriority.DEFAULT;
        }
    }

    private void handleDataMessage(Map data) {
        String customBody = (String) data.get("customBody"),
                customTitle = (String) data.get("customTitle");
        String editionId = (String) data.get("editionId");
        if (editionId != null) {
            String editionName = (String) data.get("editionName");
            boolean isSubscription;
            String isSubscriptionStr = (String) data.get("isSubscriptionRelease");
            isSubscription = StringChecks.isTrue(isSubscriptionStr);

            if (StringUtils.isEmpty(customBody)) {
                customBody = buildEditionMessage(editionName, isSubscription);
            }

            if (StringUtils.isEmpty(customTitle)) {
                if (isSubscription) {
                    customTitle = getString(StringIds.subscriptionReleaseTitle);
                } else {
                    customTitle = getString(StringIds.editionReleaseTitle);
                }
            }
        } else if (StringUtils.isEmpty(customTitle)) {
            customTitle = getString(StringIds.generalNotificationTitle);
        }


        showNotification(customBody, customTitle, data);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            handleDataMessage(remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(String token) {
        SessionNotifier.sendTokenToServer(this, token);
    }

}
