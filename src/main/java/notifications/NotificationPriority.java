package notifications;

import android.app.NotificationManager;

import com.zalvitro.androidreader.StringIds;

/**
 * The notification channels, one per priority that a message's "notificationPriority" names.
 */
public enum NotificationPriority {

    LOW(StringIds.channelLowId, StringIds.channelLowName, StringIds.channelLowDescription,
            NotificationManager.IMPORTANCE_LOW, null),
    DEFAULT(StringIds.channelDefaultId, StringIds.channelDefaultName, StringIds.channelDefaultDescription,
            NotificationManager.IMPORTANCE_DEFAULT, "notification"),
    HIGH(StringIds.channelHighId, StringIds.channelHighName, StringIds.channelHighDescription,
            NotificationManager.IMPORTANCE_HIGH, "notification_high");

    private final int channelIdRes;
    private final int nameRes;
    private final int descriptionRes;
    private final int importance;
    private final String soundName;

    NotificationPriority(int channelIdRes, int nameRes, int descriptionRes, int importance, String soundName) {
        this.channelIdRes = channelIdRes;
        this.nameRes = nameRes;
        this.descriptionRes = descriptionRes;
        this.importance = importance;
        this.soundName = soundName;
    }

    public int getChannelIdRes() {
        return channelIdRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    public int getImportance() {
        return importance;
    }

    /**
     * @return the preference key that holds this priority's current channel id.
     */
    public String getTypeKey() {
        return "notificationChannel." + name();
    }

    /**
     * @return the name of a raw sound resource, or null for a silent channel.
     */
    public String getSoundName() {
        return soundName;
    }
}
