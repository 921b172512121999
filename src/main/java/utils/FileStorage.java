/*
 * Resolves and manages the app's files. Text data lives in internal storage. Each edition has a
 * zip and an unpacked folder, both named by its id, under the external "editions" folder.
 * openEdition and articlesPath turn that folder into a file URL for a start page, optionally with
 * the download's access key and an extra query. Methods needing external storage throw IOException
 * when it is unavailable.
 */
package utils;

import android.content.Context;
import android.net.Uri;

import app.uri.QueryFilter;

import com.zalvitro.androidreader.downloads.Download;

import files.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's files: saved data, edition zips and folders, thumbnails.
 */
public class FileStorage {

    private final Context context;

    public FileStorage(Context context) {
        this.context = context;
    }

    /**
     * @throws FileNotFoundException when nothing was saved under that name.
     */
    public String readText(String name) throws IOException {
        // Reads the whole file into memory before decoding it as UTF-8.
        return new String(FileUtils.readBytes(new File(context.getFilesDir(), name)), StandardCharsets.UTF_8);
    }

    public void writeText(String text, String name) throws IOException {
        // Creates or truncates the file; the stream is closed even when writing fails.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private File editionsRoot() throws IOException {
        File root = context.getExternalFilesDir("editions");
        // getExternalFilesDir returns null when shared storage is not currently available.
        if (root == null) {
            throw new IOException("No storage for editions");
        }
        return root;
    }

    public File editionZip(long editionId) throws IOException {
        // Example: edition 42 maps to editions/42.zip, and editionDir maps it to editions/42.
        return new File(editionsRoot(), editionId + ".zip");
    }

    public File editionDir(long editionId) throws IOException {
        return new File(editionsRoot(), String.valueOf(editionId));
    }

    public File cacheDir() throws IOException {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            throw new IOException("No storage for thumbnails");
        }
        return dir;
    }

    public long availableSpace() throws IOException {
        return editionsRoot().getUsableSpace();
    }

    /**
     * Deletes a file or a folder with all it holds; a missing file is no error.
     */
    public void deleteFile(File file) throws IOException {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // children go first because a non-empty folder cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // A path that does not exist is skipped rather than reported.
        if (file.exists() && !file.delete()) {
            throw new IOException("Could not delete " + file);
        }
    }

    /**
     * @return the file URL of the unzipped edition's fixed-layout start page.
     */
    public String openEdition(Download download, boolean needsKey, boolean imagesOnly, String query) throws IOException {
        String url = startPage(download, "index.html", needsKey, query);
        return imagesOnly ? QueryFilter.setQueryParameter(url, "imagesOnly", "true") : url;
    }

    /**
     * @return the file URL of the unzipped edition's article view.
     */
    public String articlesPath(Download download, boolean needsKey, String query) throws IOException {
        return startPage(download, "articles/index.html", needsKey, query);
    }

    private String startPage(Download download, String page, boolean needsKey, String query) throws IOException {
        File file = new File(editionDir(download.getEditionId()), page);
        // Checked before building the URL so a missing page fails here with its path.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.toString());
        }
        String url = Uri.fromFile(file).toString();
        if (needsKey) {
            url = QueryFilter.setQueryParameter(url, "key", download.getAccessKey());
        }
        if (StringUtils.isNotEmpty(query)) {
            // The query is appended as given, e.g. "page=3" becomes "?page=3" on a bare URL and
            // "&page=3" after a key parameter.
            url += (url.contains("?") ? "&" : "?") + query;
        }
        return url;
    }
}
