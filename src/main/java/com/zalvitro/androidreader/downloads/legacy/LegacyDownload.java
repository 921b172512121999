/*
 * Turns stored legacy downloads JSON into a map of Download objects keyed by edition id. Gson
 * parses the text into a map whose "downloads" entry maps numeric keys to LegacyDownload records.
 * Each record is turned into a Download by Download.createFromLegacyDownload. Malformed JSON, a
 * null parse result or a missing "downloads" entry give an empty map rather than null.
 */
package com.zalvitro.androidreader.downloads.legacy;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalvitro.androidreader.downloads.Download;
import com.zalvitro.androidreader.downloads.enums.AccessibilityType;
import com.zalvitro.androidreader.downloads.enums.DownloadState;

import java.lang.reflect.Type;
import java.util.HashMap;

import utils.Logger;

public class LegacyDownload {

    private static final String LOG_TAG = "LegacyDownload";
    private static final Gson gson = new Gson();
    private static final Type SERIALIZATION_TYPE =
            new TypeToken<HashMap<String, HashMap<Long, LegacyDownload>>>() { }.getType();
    private static final String DOWNLOADS_ATTRIBUTE = "downloads";

    private long key;
    /**
     * Gson fills fields on an instance made by the private no-arg constructor, so this default
     * stays when the JSON has no state field.
     */
    private DownloadState state = DownloadState.QUEUED;
    private String name;
    private boolean hasArticles;
    private String uri;
    private String progress;
    /**
     * Kept as the accessibility value when the JSON omits it.
     */
    private AccessibilityType accessibility = AccessibilityType.ACQUIRABLE;
    private String accessKey;
    private String liveUrl;

    private LegacyDownload() {
        // Hiding the empty constructor since those objects should
        // be created via the object parser
    }

    public static HashMap<Long, Download> getDownloadsMapFromLegacyJson(String json) {
        return convertToDownloads(parseLegacyJson(json));
    }

    private static HashMap<Long, Download> convertToDownloads(HashMap<Long, LegacyDownload> legacyDownloads) {
        HashMap<Long, Download> downloads = new HashMap<>();
        for (LegacyDownload legacyDownload : legacyDownloads.values()) {
            Download download = Download.createFromLegacyDownload(legacyDownload);
            // The new map is keyed by the built Download's edition id, not the JSON key. Records
            // that give the same id collapse into one, and which one survives depends on HashMap
            // iteration order.
            downloads.put(download.getEditionId(), download);
        }
        return downloads;
    }

    private static HashMap<Long, LegacyDownload> parseLegacyJson(String json) {
        HashMap<Long, LegacyDownload> downloads;
        try {
            HashMap<String, HashMap<Long, LegacyDownload>> parsed = gson.fromJson(json, SERIALIZATION_TYPE);
            downloads = parsed != null && parsed.get(DOWNLOADS_ATTRIBUTE) != null ? parsed.get(DOWNLOADS_ATTRIBUTE) : new HashMap<>();
        } catch (JsonSyntaxException ex) {
            Logger.log(LOG_TAG, "Could not parse Downloads JSON: " + ex);
            downloads = new HashMap<>();
        }
        return downloads;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public AccessibilityType getAccessibility() {
        return accessibility;
    }

    public boolean getHasArticles() {
        return hasArticles;
    }

    public long getKey() {
        return key;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public String getName() {
        return name;
    }

    public String getProgress() {
        return progress;
    }

    public DownloadState getState() {
        return state;
    }

    public String getUri() {
        return uri;
    }
}
