/*
 * Keeps a map of edition downloads keyed by edition id, stores it as JSON in app storage, and
 * moves each download through its states. addDownload queues a zip with the system
 * DownloadManager, and a per-download scheduler polls its progress every 500 ms. A finished zip is
 * unzipped into the edition directory and the zip is removed; removal deletes the files and drops
 * the entry. State changes go to the web layer as JSON through the activity, and errors become
 * error dialogs. setActivity must run before anything that queues, queries or reports. The map is
 * shared by caller threads, the cached pool and the polling schedulers.
 */
package com.zalvitro.androidreader.downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.zalvitro.androidreader.BaseActivity;
import com.zalvitro.androidreader.Reader;
import com.zalvitro.androidreader.StringIds;
import com.zalvitro.androidreader.downloads.enums.AccessibilityType;
import com.zalvitro.androidreader.downloads.enums.DownloadState;
import com.zalvitro.androidreader.downloads.legacy.LegacyDownload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import utils.FileStorage;
import utils.JsonEncoder;
import utils.Logger;
import app.uri.QueryFilter;
import utils.Unzipper;

/**
 * A one-constant enum, so INSTANCE is the sole manager and its constructor runs once, when the
 * enum class is initialized.
 */
public enum DownloadsManager {

    INSTANCE;

    private static final String TAG = "DownloadsManager";

    private static final Gson jsonStore = new Gson();

    /**
     * Null until setActivity runs; every push to the web layer, error dialog and string lookup
     * goes through it.
     */
    private BaseActivity activity;

    // Polling, unzipping and deleting threads read and change it at once.
    private Map downloads = new ConcurrentHashMap();

    /**
     * Taken from the activity in setActivity and used to queue, query and remove edition zip
     * downloads.
     */
    private DownloadManager downloadManager;

    private FileStorage fileStorage;

    /**
     * The TypeToken makes Gson read keys back as Long and values as Download rather than generic
     * maps, so hasDownload(Long) finds restored entries; save and load use the same type.
     */
    private Type downloadsType = new com.google.gson.reflect.TypeToken<ConcurrentHashMap<Long, Download>>() {}.getType();

    /**
     * Creates threads on demand and reuses idle ones for requestDownload and deleteDownloadAsync,
     * so file deletion runs off the caller's thread.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    DownloadsManager() {
        // Storage is fetched once, so Reader must already have its FileStorage when INSTANCE is
        // first touched.
        this.fileStorage = Reader.getFileStorage();
    }

    /**
     * An edition with no entry reports the AVAILABLE name in lower case; a known one reports its
     * own state string.
     */
    public String getDownloadState(Long editionId) {
        Download download = getDownload(editionId);

        if (download != null) {
            return download.getStateString();
        }

        return DownloadState.AVAILABLE.name().toLowerCase();
    }

    public void loadFromStorage() {
        // A non-empty map means data was already loaded or added, and reading the file again would
        // replace those live entries.
        if (!downloads.isEmpty()) { return; }

        String downloadsJson;
        try {
            downloadsJson = fileStorage.readText("downloadsManager.json");
        } catch (IOException exception) {
            // A missing file is the normal first-run case and shows no dialog; any other read
            // failure is reported. Either way the map stays as it was.
            if (!(exception instanceof FileNotFoundException)) {
                reportError(ErrorCode.CANNOT_LOAD_DATA);
            }
            return;
        }

        loadDownloads(downloadsJson);
    }


    /**
     * Returns "" unless the edition is UNZIPPED and storage can open it; callers treat "" as
     * nothing to show.
     */
    private String getEditionUrl(long editionId, boolean needsKey, boolean imagesOnly, String query) {
        String editionUrl = "";
        Download download = getDownload(editionId);

        // hasDownload is tested first, so the && stops before download is dereferenced when
        // getDownload returned null.
        if (hasDownload(editionId) && download.getState() == DownloadState.UNZIPPED) {
            try {
                editionUrl = fileStorage.openEdition(download, needsKey, imagesOnly, query);
            } catch (IOException exception) {
                reportError(ErrorCode.CANNOT_OPEN_EDITION);
            }
        }

        return editionUrl;
    }

    public String getLiveUrl(long editionId) {
        String editionUrl = "";
        if (hasDownload(editionId)) {
           editionUrl =  getDownload(editionId).getLiveUrl();
        }

        return editionUrl;
    }

    private String getArticlesUrl(long editionId, boolean needsKey, String query) {
        String articlesUrl = "";
        Download download = getDownload(editionId);

        // Articles also need the download to report getHasArticles; otherwise the result is "".
        if (hasDownload(editionId) && download.getState() == DownloadState.UNZIPPED && download.getHasArticles()) {
            try {
                articlesUrl = fileStorage.articlesPath(download, needsKey, query);
            } catch (IOException exception) {
                reportError(ErrorCode.CANNOT_OPEN_ARTICLE_VIEW);
            }
        }

        return articlesUrl;
    }

    public boolean openEditionView(Long editionId, Boolean needsKey, boolean imagesOnly, String query) {
        String editionUrl = getEditionUrl(editionId, needsKey, imagesOnly, query);

        // An empty URL means not unzipped or not openable, so nothing is loaded and the caller
        // gets false.
        if (editionUrl.isEmpty()) {
            return false;
        }

        activity.loadUrl(editionUrl);
        return true;
    }

    public boolean openArticles(Long editionId, boolean needsKey, String query) {
        String articlesUrl = getArticlesUrl(editionId, needsKey, query);

        if (articlesUrl.isEmpty()) {
            return false;
        }

        activity.openArticleView(articlesUrl);
        return true;
    }

    public void addDownload(Download download) {
        long editionId = download.getEditionId();

        // A duplicate edition id is ignored, so a running or finished download is never queued
        // twice.
        if (hasDownload(editionId)) { return; }

        // The entry is added only when the zip was queued; the map is saved whether or not it was.
        if (startDownload(download)) {
            downloads.put(editionId, download);
        }

        saveDownloads();
    }

    public void saveDownloads() {
        try {
            // The whole map is rewritten on each save, using downloadsType so the file reads back
            // with Long keys.
            String downloadsJson = jsonStore.toJson(downloads, downloadsType);
            fileStorage.writeText(downloadsJson, "downloadsManager.json");
        } catch (IOException exception) {
            reportError(ErrorCode.CANNOT_SAVE_DATA);
        }
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
        // Must run before any download work, since queuing, querying and removing all use this
        // system service.
        this.downloadManager = (DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void requestDownload(final Long editionId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Deletion runs first, with dialogs allowed; if it is refused (for example while
                // DOWNLOADING) the entry stays, but the native request below is still sent.
                removeDownload(editionId, false);
                activity.callNative("AppApi.editions.requestEditionDownload", editionId.toString(), "true");
            }
        });
    }

    /**
     * Replaces each stored download's accessibility with what AccessManager gives for this domain
     * and its edition id, then saves once for the whole pass.
     */
    public void updateAccessibility(String domain) {
        Iterator downloadIterator = downloads.entrySet().iterator();

        while (downloadIterator.hasNext()) {
            Map.Entry download = (Map.Entry) downloadIterator.next();

            Download editionDownload = (Download) download.getValue();

            AccessibilityType accessibility = AccessManager.INSTANCE.getAccess(domain, (Long) download.getKey()).getAccessibility();

            editionDownload.setAccessibility(accessibility);
        }

        saveDownloads();
    }

    /**
     * Sends each download and its thumbnail to the JS layer, then the done signal, then the whole
     * map as JSON encoded by JsonEncoder to the native layer.
     */
    public void syncDownloads() {
        Iterator downloadIterator = downloads.values().iterator();

        while (downloadIterator.hasNext()) {
            Download download = (Download) downloadIterator.next();

            callApi("AppApi.setUpDownload", download.toQuotedJson());

            String editionId = String.valueOf(download.getEditionId());

            ThumbnailsManager.INSTANCE.updateThumbnail(editionId);
        }

        callApi("AppApi.doneUpdatingDownloads");

        String downloadDataJson = jsonStore.toJson(downloads);

        String downloadDataEncoded = JsonEncoder.encode(downloadDataJson);

        callDownloadDataApi("AppApi.editions.processDownloadData", downloadDataEncoded);
    }

    public void cancelDownload(long editionId) {
        if (!hasDownload(editionId)) { return; }

        Download download = getDownload(editionId);

        DownloadState state = download.getState();

        // Only a running system download is removed from DownloadManager and the map at once; in
        // any other state the cancelled flag is set, which stops an unzip in progress and makes
        // deleteEdition remove the edition directory.
        if (state == DownloadState.DOWNLOADING) {
            this.downloadManager.remove(download.getDownloadReference());
            download.setState(DownloadState.DELETED);
            // With a running scheduler this queues one last ProgressChecker, which sees DELETED,
            // skips the query and pushes the update before the scheduler stops.
            this.scheduleDownloadCheck(download);
            this.downloads.remove(editionId);
            this.saveDownloads();
        } else {
            download.setCancelled(true);
        }
    }

    public void removeDownload(Long editionId, boolean silentRemove) {
        Download download = (Download) downloads.get(editionId);

        if (download == null) { return; }

        // The entry is dropped only when deletion succeeds; on failure it stays with its earlier
        // state restored. silentRemove suppresses error dialogs.
        if (deleteEdition(download, silentRemove)) {
            downloads.remove(editionId);
        }


        saveDownloads();
    }
    
    public void deleteDownloadAsync(final Long editionId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                removeDownload(editionId, false);
            }
        });
    }


    public boolean hasDownload(Long editionId) {
        return downloads.containsKey(editionId);
    }

    public Download getDownload(Long editionId) {
        // Returns null for an edition with no entry.
        return (Download) downloads.get(editionId);
    }

    /**
     * Each code selects the dialog title in reportErrorCode.
     */
    private enum ErrorCode {
        CANNOT_DOWNLOAD,
        CANNOT_UNZIP,
        CANNOT_DELETE,
        CANNOT_OPEN_EDITION,
        CANNOT_OPEN_ARTICLE_VIEW,
        CANNOT_SAVE_DATA,
        CANNOT_LOAD_DATA
    }

    /**
     * Runs every 500 ms on the download's scheduler while polling, or once when queued by
     * scheduleDownloadCheck.
     */
    private class ProgressChecker implements Runnable {

        private Download download;

        ProgressChecker(Download download) {
            this.download = download;
        }

        @Override
        public void run() {
            if (download.getState() == DownloadState.DOWNLOADING) {
                int progress = queryDownloadProgress(download.getDownloadReference());

                if (progress < 0) {
                    // failed, or removed outside the app: it ends as a cancelled download does
                    download.setState(DownloadState.DELETED);
                    // Stopping the scheduler ends polling, so a lost download is not queried
                    // again.
                    download.shutDownScheduler();
                    downloads.remove(download.getEditionId());
                    saveDownloads();
                } else if (progress == 100) {
                    // The progress is reset to "0" because the same field counts unzip progress
                    // next.
                    download.setState(DownloadState.DOWNLOADED);
                    download.setProgress("0");
                    saveDownloads();
                } else {
                    download.setProgress(String.valueOf(progress));
                }
            }
            // Pushed on every run, whatever the state, so the web layer sees the final state of a
            // cancelled or finished download too.
            pushDownloadUpdate(download);

            if (download.getState() == DownloadState.DOWNLOADED){
                // The unzip runs inside this check, on the scheduler's thread, and ends with
                // UNZIPPED or with the entry removed.
                unzipEdition(download);
            }
        }
    }


    /**
     * Example: 3,000,000 of 12,000,000 bytes gives 25.0, cast to 25. The cast truncates, so 99.9
     * reports 99 and only a full download reaches 100. An unknown total gives 0; a failed or
     * missing row gives -1.
     */
    private int queryDownloadProgress(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();

        query.setFilterById(downloadId);

        Cursor cursor = this.downloadManager.query(query);

        // -1 for a download that failed or is gone
        double progress = -1;

        // moveToFirst is false when DownloadManager has no row for this id, such as after the
        // download was removed.
        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED) {
            long progressSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // the total is -1 until the server tells it
            progress = totalSize > 0 ? ((double) progressSoFar * 100) / ((double) totalSize) : 0;
        }

        // The cursor is closed on every path, once its values are read.
        cursor.close();

        return (int) progress;
    }

    private boolean deleteEdition(Download download, boolean silentRemove) {
        DownloadState state = download.getState();

        // Refused while the state is DOWNLOADING (cancelDownload handles that) or already DELETED;
        // the caller then keeps the entry.
        if (state == DownloadState.DOWNLOADING || state == DownloadState.DELETED) {
            return false;
        }

        // DELETING is pushed first, so the web layer shows the removal while files are deleted;
        // this state is also what loadDownloads resumes from.
        download.setState(DownloadState.DELETING);

        pushDownloadUpdate(download);


        if (!deleteEditionFiles(download, silentRemove)) {
            // The earlier state is restored so the entry stays usable and removal can be tried
            // again.
            download.setState(state);
            pushDownloadUpdate(download);
            return false;
        }

        // The directory is deleted only for an unzipped edition, one resumed from DELETING, or a
        // cancelled one; other states have only the zip.
        if (state == DownloadState.UNZIPPED ||
                state == DownloadState.DELETING || download.isCancelled()) {

            try {
                fileStorage.deleteFile(fileStorage.editionDir(download.getEditionId()));
            } catch (IOException exception) {
                if (!silentRemove) {
                    reportError(ErrorCode.CANNOT_DELETE);
                }

                download.setState(state);

                pushDownloadUpdate(download);

                return false;
            }
        }

        download.setState(DownloadState.DELETED);

        pushDownloadUpdate(download);

        return true;
    }

    /**
     * Deletes only the edition zip; returns false, with a dialog unless silent, when that fails.
     */
    private boolean deleteEditionFiles(Download download, boolean silentRemove) {
        try {
            fileStorage.deleteFile(fileStorage.editionZip(download.getEditionId()));
        } catch (IOException exception) {
            if (!silentRemove) {
                reportError(ErrorCode.CANNOT_DELETE);
            }
            return false;
        }

        return true;
    }

    /**
     * Returns false only when the zip path cannot be resolved; after that the request is always
     * queued and polling started.
     */
    private boolean startDownload(Download download) {
        File downloadDestinationFile;

        try {
            downloadDestinationFile = fileStorage.editionZip(download.getEditionId()) ;
        } catch (IOException exception) {
            reportError(ErrorCode.CANNOT_DOWNLOAD);
            return false;
        }

        String url;
        // A download with a content key gets its URL passed through QueryFilter.addCacheRandom;
        // one without a key uses the URL as is.
        if (StringUtils.isNotEmpty(download.getContentDecryptionKey())) {
            url = QueryFilter.addCacheRandom(download.getWrapperZipUrl());
        } else {
            url = download.getWrapperZipUrl();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The thumbnail is queued with the zip; enqueueThumbnail skips it when the file already
        // exists.
        ThumbnailsManager.INSTANCE.enqueueThumbnail(String.valueOf(download.getEditionId()), download.getThumbUrl());

        if (StringUtils.isNotEmpty(download.getContentDecryptionKey())) {
            this.addEncryptionHeaders(request, download);

        }

        // A notification is shown while downloading, but the item is kept out of the Downloads
        // app; the zip lands at editionZip, where polling and unzipping look for it.
        request.setTitle(getDownloadTitle())
                .setDescription(getDownloadDescription(download.getName()))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setVisibleInDownloadsUi(false)
                .setDestinationUri(Uri.parse(downloadDestinationFile.toURI().toString()));

        // The returned id is what queryDownloadProgress and cancelDownload use to find this
        // download.
        long downloadReference = downloadManager.enqueue(request);

        download.setDownloadReference(downloadReference);
        download.setDownloadDate(System.currentTimeMillis());
        download.setState(DownloadState.DOWNLOADING);

        // Polling starts only after the state is DOWNLOADING, since the checker queries progress
        // only in that state.
        startProgressPolling(download);

        return true;
    }

    private String getDownloadTitle() {
        return activity.getString(StringIds.downloadNotificationTitle);
    }

    private String getDownloadDescription(String editionName) {
        // The edition name is appended with no separator added.
        return activity.getString(StringIds.downloadNotificationDescription) + editionName;
    }

    /**
     * Runs on the polling thread. Space is checked first; the unzip listener stops when the
     * download is cancelled and pushes each progress value. An ArchiveException shows the
     * invalid-archive message and an IOException the storage-access one.
     */
    private void unzipEdition(Download download) {
        long editionId = download.getEditionId();

        boolean success;

        try {
            File editionZip = fileStorage.editionZip(editionId);

            if (!hasEnoughSpace(editionZip)) {
                handleUnzipFailure(download, StringIds.errorInsufficientSpace);
                return;
            }

            File editionDir = fileStorage.editionDir(editionId);

            success = Reader.getUnzipper().unzip(editionZip, editionDir, new Unzipper.ProgressListener() {
                @Override
                public boolean isCancelled() {
                    return download.isCancelled();
                }

                @Override
                public void onProgress(int progress) {
                    download.setProgress(String.valueOf(progress));
                    pushDownloadUpdate(download);
                }
            });
        } catch (IOException | archive.ArchiveException exception) {
            int errorMessageReference = exception instanceof archive.ArchiveException ?
                    StringIds.errorInvalidArchive : StringIds.errorStorageAccess;

            handleUnzipFailure(download, errorMessageReference);
            return;
        }

        // A false result from the unzipper removes the edition silently, with no dialog.
        if (!success) {
            this.removeDownload(download.getEditionId(), true);
            return;
        }

        // The zip is no longer needed; a failure here is silent, and loadDownloads deletes a
        // leftover zip next time.
        this.deleteEditionFiles(download, true);

        download.setState(DownloadState.UNZIPPED);

        this.saveDownloads();
        // Lets the running scheduler do a final pushing check and then stop.
        this.scheduleDownloadCheck(download);
    }

    private boolean hasEnoughSpace(File downloadedZip) throws IOException, archive.ArchiveException {
        long availableSpace = fileStorage.availableSpace();
        long unzippedSize = Reader.getUnzipper().sizeOf(downloadedZip);

        // Strictly greater: 500 MB free for a 500 MB unzipped size fails the check.
        return availableSpace > unzippedSize;
    }

    private void handleUnzipFailure(Download download, int errorMessageReference) {
        this.reportErrorCode(ErrorCode.CANNOT_UNZIP, errorMessageReference);
        // Removal is silent because the dialog above already reported the failure; the scheduler
        // is stopped so polling does not continue after the entry is gone.
        this.removeDownload(download.getEditionId(), true);

        if (download.shouldShutDownScheduler()) {
            download.shutDownScheduler();
        }
    }

    private void pushDownloadUpdate(Download download) {

        // toQuotedJson gives the JSON as a quoted string so it passes as one JS argument.
        callApi("AppApi.updateDownload", download.toQuotedJson());
    }

    private void callApi(String functionName, String... arguments) {
        activity.executeJs(functionName, arguments);
    }

    private void callDownloadDataApi(String functionName, String... arguments) {
        activity.callNative(functionName, arguments);
    }

    private void reportError(ErrorCode errorCode) {
        reportErrorCode(errorCode, null);
    }

    private void reportErrorCode(ErrorCode errorCode, Integer messageReference) {
        int titleReference;

        // The default branch only satisfies definite assignment; each current code has its own
        // case.
        switch (errorCode) {
            case CANNOT_DOWNLOAD:
                titleReference = StringIds.errorCannotDownload;
                break;
            case CANNOT_UNZIP:
                titleReference = StringIds.errorCannotUnzip;
                break;
            case CANNOT_DELETE:
                titleReference = StringIds.errorCannotDelete;
                break;
            case CANNOT_LOAD_DATA:
                titleReference = StringIds.errorCannotLoadData;
                break;
            case CANNOT_SAVE_DATA:
                titleReference = StringIds.errorCannotSaveData;
                break;
            case CANNOT_OPEN_EDITION:
                titleReference = StringIds.errorCannotOpenEdition;
                break;
            case CANNOT_OPEN_ARTICLE_VIEW:
                titleReference = StringIds.errorCannotOpenArticleView;
                break;
            default:
                titleReference = StringIds.errorCannotDownload;
        }

        // With no message given, as from reportError, the generic message is shown.
        int actualMessageReference = (messageReference == null) ? StringIds.errorGenericMessage : messageReference;

        activity.showError(titleReference, actualMessageReference);
    }

    private void checkDownloadState(Download download) {
        DownloadState state = download.getState();

        // Resumes work after loading: DOWNLOADING and DOWNLOADED restart polling, so a DOWNLOADED
        // edition unzips on the first tick, and DELETING restarts deletion on the pool.
        if (state == DownloadState.DOWNLOADING || state == DownloadState.DOWNLOADED) {
            this.startProgressPolling(download);
        } else if (state == DownloadState.DELETING) {
            this.deleteDownloadAsync(download.getEditionId());
        }
    }

    private void scheduleDownloadCheck(Download download) {
        // A running scheduler gets one immediate checker before it stops; with no scheduler the
        // update is pushed directly.
        if (download.shouldShutDownScheduler()) {
            download.schedule(new ProgressChecker(download), 0, TimeUnit.SECONDS);
            download.shutDownScheduler();
        } else {
            this.pushDownloadUpdate(download);
        }
    }

    private void startProgressPolling(Download download) {
        // Any earlier scheduler is stopped first, so each download has one poller at a time.
        if (download.shouldShutDownScheduler()) {
            download.shutDownScheduler();
        }

        download.setScheduler(Executors.newScheduledThreadPool(1));

        // The first check runs at once, then every 500 ms, on a single thread.
        download.scheduleAtFixedRate(new ProgressChecker(download), 0, 500, TimeUnit.MILLISECONDS);
    }

    // Removes the leftover zip of an edition that has already been unzipped.
    private void scheduleFileDeletion(final Download download) {
        try {
            // Returns when there is no zip to remove; the deletion itself runs on an AsyncTask so
            // loading is not blocked by file work.
            if (!fileStorage.editionZip(download.getEditionId()).exists()) { return; }

            new AsyncTask<Download, Void, Void>() {
                @Override
                protected Void doInBackground(Download... downloads) {
                    deleteEditionFiles(downloads[0], true);
                    return null;
                }
            }.execute(download);
        } catch (IOException exception) {
            // Do nothing
        }
    }

    /**
     * A JSON syntax error falls back to the legacy parser, wrapped in a ConcurrentHashMap so
     * threads can share it.
     */
    private void loadDownloads(String downloadsJson) {
        try {
            downloads = (Map) jsonStore.fromJson(downloadsJson, downloadsType);
        } catch (JsonSyntaxException exception) {
            downloads = new ConcurrentHashMap(LegacyDownload.getDownloadsMapFromLegacyJson(downloadsJson));
        }
        // An empty file reads as null.
        if (downloads == null) { downloads = new ConcurrentHashMap(); }

        Iterator i = downloads.values().iterator();

        while (i.hasNext()) {
            Download download = (Download) i.next();
            checkDownloadState(download);

            // A date of 0 means unset; the download date is filled first because the release date
            // below is copied from it.
            if (download.getDownloadDate() == 0) {
                setDownloadDateFromFile(download);
            }

            if (download.getVersionReleaseDate() == 0) {
                download.setVersionReleaseDate(download.getDownloadDate());
            }

            // Unzipped editions can still have a zip left over when deletion failed after
            // unzipping.
            if (download.getState() == DownloadState.UNZIPPED) {
                scheduleFileDeletion(download);
            }
        }
    }

    private void setDownloadDateFromFile(Download download) {
        try {
            File editionDir = fileStorage.editionDir(download.getEditionId());
            // File.lastModified gives 0 for a missing directory, so the date then stays unset.
            download.setDownloadDate(editionDir.lastModified());
        } catch (IOException exception) {
            Logger.warn(TAG, String.format("Could not set download date for edition %d", download.getEditionId()));
        }
    }

    /**
     * Sends the algorithm name, the key string as stored, and, when it can be computed, a Base64
     * MD5 of the decoded key bytes.
     */
    private void addEncryptionHeaders(DownloadManager.Request request, Download download) {
        request.addRequestHeader("x-amz-server-side-encryption-customer-algorithm", "AES256");

        String encodedKey = download.getContentDecryptionKey();

        request.addRequestHeader("x-amz-server-side-encryption-customer-key", encodedKey);

        String md5 = this.getEncryptionKeyMd5(encodedKey);

        if (md5 != null) {
            request.addRequestHeader("x-amz-server-side-encryption-customer-key-MD5", md5);
        }
    }

    private String getEncryptionKeyMd5(String encodedKey) {
        try {
            // The key is Base64-decoded to raw bytes before hashing, and the 16-byte MD5 digest is
            // re-encoded with NO_WRAP so the header value has no line break; null is returned when
            // encoding or digest lookup fails.
            byte[] contentDecryptionKey = Base64.decode(encodedKey.getBytes("UTF-8"), Base64.DEFAULT);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(contentDecryptionKey);

            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Failed to decode string", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Failed to digest byte array", e);
        }

        return null;
    }
}
