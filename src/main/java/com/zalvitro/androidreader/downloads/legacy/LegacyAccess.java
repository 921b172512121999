/*
 * Turns stored legacy accesses JSON into maps of Access objects. Gson parses the text into a map
 * whose "accesses" entry holds, for each string key, a list of LegacyAccess records.
 * convertToAccesses then builds, for each key, a map from edition id to the Access made by
 * Access.create. A JsonSyntaxException, a null parse result or a missing "accesses" entry all give
 * an empty map, so the public method does not return null.
 */
package com.zalvitro.androidreader.downloads.legacy;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalvitro.androidreader.downloads.Access;
import com.zalvitro.androidreader.downloads.enums.AccessibilityType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.Logger;

public class LegacyAccess {

    private static final String LOG_TAG = "LegacyAccess";
    private static final Gson gson = new Gson();
    /**
     * The TypeToken keeps the nested generic types that a plain class literal would lose. Of the
     * outer JSON attributes, only "accesses" is read.
     */
    private static final Type SERIALIZATION_TYPE =
            new TypeToken<HashMap<String, HashMap<String, List<LegacyAccess>>>>() { }.getType();
    private static final String ACCESSES_ATTRIBUTE = "accesses";

    private long editionId;
    private boolean needsAccessKey;
    private AccessibilityType accessibilityType;

    /**
     * Only Gson creates instances, filling the fields from the JSON.
     */
    private LegacyAccess() {
    }

    public static HashMap<String, HashMap<Long, Access>> getAccessesMapFromLegacyJson(String json) {
        return convertToAccesses(parseLegacyJson(json));
    }

    private static HashMap<String, HashMap<Long, Access>> convertToAccesses(
            HashMap<String, List<LegacyAccess>> legacyAccesses) {
        HashMap<String, HashMap<Long, Access>> accesses = new HashMap<>();
        for (Map.Entry<String, List<LegacyAccess>> legacyAccessPair : legacyAccesses.entrySet()) {
            HashMap<Long, Access> accessHashMap = new HashMap<>();
            for (LegacyAccess legacyAccess : legacyAccessPair.getValue()) {
                Access access = Access.create(legacyAccess.editionId,
                        legacyAccess.needsAccessKey, legacyAccess.accessibilityType);
                // Entries are keyed by edition id, so repeated ids under one key keep only the
                // last record. For example, ids 5, 7, 5 give two entries.
                accessHashMap.put(access.getEditionId(), access);
            }
            accesses.put(legacyAccessPair.getKey(), accessHashMap);
        }
        return accesses;
    }

    private static HashMap<String, List<LegacyAccess>> parseLegacyJson(String json) {
        HashMap<String, List<LegacyAccess>> accesses;
        try {
            HashMap<String, HashMap<String, List<LegacyAccess>>> parsed = gson.fromJson(json, SERIALIZATION_TYPE);
            accesses = parsed != null && parsed.get(ACCESSES_ATTRIBUTE) != null ? parsed.get(ACCESSES_ATTRIBUTE) : new HashMap<>();
        } catch (JsonSyntaxException ex) {
            Logger.log(LOG_TAG, "Could not parse Accesses: " + ex);
            accesses = new HashMap<>();
        }
        return accesses;
    }

    public AccessibilityType getAccessibilityType() {
        return accessibilityType;
    }

    public long getEditionId() {
        return editionId;
    }

    public boolean getNeedsAccessKey() {
        return needsAccessKey;
    }
}
