/*
 * Opens an archive as a ZipFile, either to add up its entries' sizes or to extract them under a
 * folder. A ZipException on opening becomes an ArchiveException, so a file that isn't a zip gives
 * callers that one error. Before each entry, extraction asks the listener whether to stop, and
 * after each entry it reports the share of entries done.
 */
package utils;

import archive.ArchiveException;

import files.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks downloaded edition archives: the listener follows the progress and may cancel it.
 */
public class Unzipper {

    public interface ProgressListener {
        boolean isCancelled();

        void onProgress(int progress);
    }

    private ZipFile open(File zip) throws IOException, ArchiveException {
        try {
            return new ZipFile(zip);
        } catch (ZipException e) {
            throw new ArchiveException("Not a zip archive: " + zip, e);
        }
    }

    /**
     * @return the uncompressed size of the archive's entries.
     */
    public long sizeOf(File zip) throws IOException, ArchiveException {
        try (ZipFile file = open(zip)) {
            long size = 0;
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                // An entry of unknown size reports -1, and clamping it to 0 keeps it from lowering
                // the total.
                size += Math.max(0, entries.nextElement().getSize());
            }
            return size;
        }
    }

    /**
     * Unzips the archive into the folder, reporting progress in percent.
     *
     * @return false when the listener cancelled it.
     */
    public boolean unzip(File zip, File dir, ProgressListener listener) throws IOException, ArchiveException {
        try (ZipFile file = open(zip)) {
            // The trailing separator stops a sibling folder from passing the prefix check: for the
            // folder /data/ed1, the root is /data/ed1/, which /data/ed12/x doesn't start with.
            String root = dir.getCanonicalPath() + File.separator;
            int count = file.size();
            int done = 0;
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                if (listener.isCancelled()) {
                    return false;
                }
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                // Canonical paths resolve "..", so an entry that would land outside the folder
                // ends the whole extraction with an exception.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new ArchiveException("Entry outside the folder: " + entry.getName(), null);
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // A file's folder may have no entry of its own, so its parent is created
                    // first.
                    target.getParentFile().mkdirs();
                    try (InputStream in = file.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                        FileUtils.copy(in, out);
                    }
                }
                // With 3 entries this reports 33, 66 and 100. An empty zip never enters the loop,
                // so count is never zero here.
                listener.onProgress(++done * 100 / count);
            }
            return true;
        }
    }
}
