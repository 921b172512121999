/*
 * Stores which of two answers the user chose, as one string under a single preferences key. Each
 * prefer call overwrites the other answer, so at most one check is true. Both checks are false
 * when nothing is stored.
 */
package preferences;

import android.content.SharedPreferences;

/**
 * The remembered answer of the open-edition dialog.
 */
public class EditionChoice {

    private static final String KEY = "editionChoice";
    private static final String DOWNLOAD = "download";
    private static final String OPEN_LIVE = "openLive";

    private final SharedPreferences preferences;

    public EditionChoice(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean isDownloadPreferred() {
        // A missing key gives null, which equals treats as no match.
        return DOWNLOAD.equals(preferences.getString(KEY, null));
    }

    public boolean isOpenLivePreferred() {
        return OPEN_LIVE.equals(preferences.getString(KEY, null));
    }

    public void preferDownload() {
        preferences.edit().putString(KEY, DOWNLOAD).apply();
    }

    public void preferOpenLive() {
        preferences.edit().putString(KEY, OPEN_LIVE).apply();
    }
}
