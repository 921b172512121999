/*
 * A process-wide singleton that maps each domain to a map from edition id to Access, and persists
 * that map as encrypted JSON in accessManager.json. load reads and decrypts the file and passes
 * the text to loadFromJson, which falls back to the legacy parser on a syntax error. save
 * serializes and encrypts the whole map. mergeAccess replaces or folds in one domain's grants from
 * JSON and then saves. Because errors are reported through the stored activity, setActivity must
 * be called before any load or save that can fail.
 */
package com.zalvitro.androidreader.downloads;

import com.google.gson.reflect.TypeToken;
import com.zalvitro.androidreader.BaseActivity;
import com.zalvitro.androidreader.Reader;
import com.zalvitro.androidreader.ResourceIds;
import com.zalvitro.androidreader.downloads.legacy.LegacyAccess;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import utils.FileStorage;

public enum AccessManager {
    INSTANCE;

    private static final Gson gson = new Gson();

    private BaseActivity   activity;
    private FileStorage fileStore;
    private Type           accessesType;
    private Type           editionAccessType;

    /**
     * The outer key is the domain and the inner key the edition id. loadFromJson replaces the
     * whole map, while mergeAccess replaces one domain's entry at a time.
     */
    private HashMap<String, HashMap<Long, Access>> accesses = new HashMap<>();

    /**
     * The enum constructor runs once, on first use of INSTANCE, so Reader.getFileStorage must work
     * by then. The TypeTokens capture the nested generic types, which lets Gson rebuild HashMaps
     * with Long edition-id keys instead of its default map and key types.
     */
    AccessManager() {
        fileStore = Reader.getFileStorage();

        accessesType = new TypeToken<HashMap<String, HashMap<Long, Access>>>() {}.getType();
        editionAccessType = new TypeToken<HashMap<Long, Access>>() {}.getType();
    }


    public void loadFromJson(String json) {
        try {
            // A JsonSyntaxException means the text is not in the current map shape, so the catch
            // hands the same text to the legacy parser.
            accesses = gson.fromJson(json, accessesType);
        } catch (JsonSyntaxException e) {
            // Not the current format, fall back to the legacy one
            accesses = LegacyAccess.getAccessesMapFromLegacyJson(json);
        }
    }


    /**
     * Never returns null: a missing domain or a missing edition both yield the false access.
     * Example: the domain is stored but edition 42 is not, so editions.get(42L) is null and the
     * false access is returned. The long id is boxed to Long, matching the inner map's key type.
     */
    public Access getAccess(String domain, long editionId) {
        Access access = Access.createFalseAccess();

        HashMap<Long, Access> editions = accesses.get(domain);
        if (editions != null) {
            access = editions.get(editionId);

            if (access == null) {
                access = Access.createFalseAccess();
            }
        }

        return access;
    }

    public void load() {
        try {

            // FileNotFoundException is an IOException, so on a first run with no file the call
            // lands in the catch and is passed over silently.
            String serialisedAccess = fileStore.readText("accessManager.json");
            // The file holds ciphertext, so it must be decrypted before any JSON parsing.
            String unencrypted = Reader.getCrypto().decrypt(serialisedAccess);

            loadFromJson(unencrypted);
        } catch (IOException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            // A missing file just means nothing has been saved yet
            if (! (e instanceof FileNotFoundException)) {
                // Relies on setActivity having been called; with no activity set, this line throws
                // a NullPointerException.
                activity.showError(ResourceIds.accessLoadError, ResourceIds.errorTitle);
            }
        }
    }

    public void save() {
        try {
            // The whole map is encrypted and written on every save, not just the changed domain.
            String encrypted = Reader.getCrypto().encrypt(toJson());
            fileStore.writeText(encrypted, "accessManager.json");
        } catch (IOException | InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException | InvalidKeySpecException | BadPaddingException | InvalidKeyException e) {
            // Like load, this needs an activity to have been set to report the failure.
            activity.showError(ResourceIds.accessSaveError, ResourceIds.errorTitle);
        }
    }

    public void setActivity(BaseActivity inActivity) {
        activity = inActivity;
    }

    public String toJson() {
        return gson.toJson(accesses, accessesType);
    }


    public void mergeAccess(String domain, String json, boolean eliminateRemoved) {

        // Holds the domain's new grants keyed by edition id. This map becomes the stored map
        // itself when no merge takes place.
        HashMap<Long, Access> newAccesses = gson.fromJson(json, editionAccessType);

        HashMap<Long, Access> currentAccesses = accesses.get(domain);
        // If eliminateRemoved is false or the domain has no stored map, the else branch puts the
        // new map in place, dropping any old grants missing from json.
        if (eliminateRemoved && currentAccesses != null) {
            // Drop editions no longer granted unless they have been downloaded
            Iterator<Access> iterator = currentAccesses.values().iterator();
            // Iterator.remove lets entries be deleted while the map is walked, without a
            // ConcurrentModificationException. Example: stored {1,2,3}, new {2,4}, and edition 3
            // downloaded: 1 is removed and 3 kept, so after putAll the map is {2,3,4}.
            while (iterator.hasNext()) {
                long id = iterator.next().getEditionId();
                if (!newAccesses.containsKey(id) && !DownloadsManager.INSTANCE.hasDownload(id)) {
                    iterator.remove();
                }
            }
            // Grants in json overwrite stored ones that have the same edition id.
            currentAccesses.putAll(newAccesses);
            accesses.put(domain, currentAccesses);
        }
        else {
            accesses.put(domain, newAccesses);
        }

        // Persists after every merge, so a failed save is reported through the activity.
        save();
    }


}
