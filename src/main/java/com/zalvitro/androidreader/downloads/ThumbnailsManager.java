/*
 * Downloads, stores and reports edition thumbnails as edition-id.jpg files in the app cache
 * directory. enqueueThumbnail hands a URL to the system DownloadManager unless the file already
 * exists. updateThumbnail reads the file back and sends it Base64-encoded to the web layer, or ""
 * when there is none. setActivity must be called first, since both paths use the activity.
 */
package com.zalvitro.androidreader.downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import files.FileUtils;

import com.zalvitro.androidreader.BaseActivity;
import com.zalvitro.androidreader.Reader;
import com.zalvitro.androidreader.StringIds;

import java.io.File;
import java.io.IOException;

import utils.Base64Codec;

public enum ThumbnailsManager {

    INSTANCE;

    private BaseActivity activity;

    /**
     * Rejects ids whose canonical path leaves the cache directory, so an id such as "../x" throws
     * IOException; the trailing separator keeps a sibling directory whose name starts with the
     * cache name from passing.
     */
    private File getThumbnailFile(String editionId) throws IOException {
        File appRoot = Reader.getFileStorage().cacheDir();
        File thumbFile = new File(appRoot, editionId + ".jpg");
        String rootPath = appRoot.getCanonicalPath();
        String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        if (!thumbFile.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid thumbnail path for edition: " + editionId);
        }
        return thumbFile;
    }

    public void enqueueThumbnail(String editionId, String url) {
        File destination;

        try {
            destination = getThumbnailFile(editionId);
        } catch (IOException exception) {
            // A rejected id just skips the thumbnail, with no error.
            return;
        }

        if (destination.exists()) { return; }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setTitle(activity.getString(StringIds.downloadNotificationTitle))
                .setDescription(activity.getString(StringIds.downloadNotificationDescription) + editionId)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setVisibleInDownloadsUi(false)
                .setDestinationUri(Uri.parse(destination.toURI().toString()));

        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        downloadManager.enqueue(request);
    }

    public void enqueueThumbnails(String... args) {
        // Arguments are id, Base64 URL pairs; integer division drops an odd trailing argument, so
        // 5 arguments give 2 pairs.
        for (int i = 0; i < args.length / 2; i++) {
            enqueueThumbnail(args[2 * i], Base64Codec.decode(args[2 * i + 1]));
        }
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void updateThumbnail(String editionId) {
        String result = "";

        try {
            File thumbFile = getThumbnailFile(editionId);
            if (thumbFile.exists()) {
                result = Base64.encodeToString(FileUtils.readBytes(thumbFile), Base64.NO_WRAP);
            }
        } catch (IOException exception) {
            Log.w("ThumbnailsManager", "Could not retrieve thumbnail for edition: " + editionId);
        } finally {
            // Runs in finally, so the web layer always gets an answer, "" on error or with no
            // file; both values are wrapped in double quotes as JS strings.
            activity.executeJs("AppApi.updateThumbnail", "\"" + editionId + "\"", "\"" + result + "\"");
        }
    }
}
