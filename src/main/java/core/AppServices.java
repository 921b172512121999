/*
 * A single-instance holder of the main fragment that answers screen-mode questions from the URL
 * its web view has loaded. Every check returns false before a fragment is registered or while its
 * web view is missing.
 */
package core;

import app.uri.FeatureFlags;

import com.zalvitro.androidreader.fragments.MainFragment;

/**
 * Tells what the main web view shows now, from the URL it has loaded.
 */
public enum AppServices {

    INSTANCE;

    private MainFragment mainFragment;

    public void register(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    private boolean showsEditionList(boolean downloadsOnly) {
        if (mainFragment == null || mainFragment.isWebViewMissing()) {
            return false;
        }
        String url = mainFragment.getCurrentUrl();
        // Matches by substring: a URL containing "editionList" counts as downloads mode when it
        // also contains "downloadsOnly", and as editions mode otherwise.
        return url != null && url.contains("editionList") && url.contains("downloadsOnly") == downloadsOnly;
    }

    public boolean isEditionsMode() {
        return showsEditionList(false);
    }

    public boolean isDownloadsMode() {
        return showsEditionList(true);
    }

    public boolean isCombinedDownloadsMode() {
        return isDownloadsMode() && FeatureFlags.isEnabled("enableCombinedDownloadsView") && !FeatureFlags.isEnabled("isPreview");
    }

    public boolean isCategoriesMenuShown() {
        return isEditionsMode();
    }

    public boolean isDownloadsViewShown() {
        return isDownloadsMode();
    }
}
