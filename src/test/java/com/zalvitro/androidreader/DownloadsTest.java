/*
 * Drives the app through AppDriver commands and checks the report lines, the DownloadManager
 * requests and the files on disk across a download's life: request, completion or failure, unzip,
 * open, and delete or cancel. Each test starts its own driver. The request helper builds a
 * download command, and the edition helper writes a zip into the JUnit temporary folder; that
 * zip's path goes into a "downloaded" command as the finished file. Zip and thumbnail requests are
 * looked up by file names such as 12.zip. Edition state is read back from the DownloadsManager
 * singleton, which the tests expect to be "available" again after a delete, a cancel, a failure or
 * a damaged zip.
 */
package com.zalvitro.androidreader;

import static com.zalvitro.androidreader.PageCommandsTest.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Downloads, unzipping, opening from files, accesses and thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Holds the zips, thumbnails and folders made here, and JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a downloadRequest command whose encoded JSON carries the id, a name, an online URL, a
     * zip URL and a thumbnail URL, each derived from the id; for 12 the zip URL ends in 12.zip and
     * the thumbnail in 12.jpg. The extra text is spliced in before the closing brace, so it must
     * be empty or begin with a comma.
     */
    static String request(long editionId, String extra) {
        return "yudu:downloadRequest:" + b64("{\"editionId\":" + editionId + ",\"name\":\"Ed\",\"hasArticles\":true,\"url\":\"https://online.example.com/"
                + editionId + "\",\"wrapperZipUrl\":\"https://cdn.example.com/" + editionId + ".zip\",\"thumbUrl\":\"https://cdn.example.com/"
                + editionId + ".jpg\"" + extra + "}");
    }

    /** A zip of an edition's start pages, with as many more entries as given. */
    File edition(int entries) throws IOException {
        // Each entry has a distinct name, so the archive stays valid. The two start pages get a
        // minimal HTML body and the extra pageN entries stay empty, so edition(0) holds just the
        // two pages.
        File zip = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"index.html", "articles/index.html"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write("<html></html>".getBytes(StandardCharsets.UTF_8));
            }
            // The empty extra entries only add central directory records; the 300-entry archive
            // below uses them to give the size patch many records to change.
            for (int i = 0; i < entries; i++) {
                out.putNextEntry(new ZipEntry("page" + i));
            }
        }
        return zip;
    }

    @Test
    public void editionIsDownloadedUnzippedOpenedAndDeleted() throws Exception {
        AppDriver app = new AppDriver();
        // Report lines carry the download state as JSON quoted inside a string, hence the escaped
        // quotes in the match.
        assertTrue(app.run(request(12, ",\"key\":\"secret\"")).stream().anyMatch(line -> line.contains("\\\"editionId\\\":12") && line.contains("downloading")));
        assertEquals("https://cdn.example.com/12.zip", shadowOf(app.requestTo("12.zip")).getUri().toString());
        assertEquals("https://cdn.example.com/12.jpg", shadowOf(app.requestTo("12.jpg")).getUri().toString());

        // The two-entry zip is expected to report progress 50 on the way and to be in the unzipped
        // state on the line before the last.
        List<String> done = app.run("downloaded 12.zip " + edition(0));
        assertTrue(done.stream().anyMatch(line -> line.contains("\\\"progress\\\":\\\"50\\\"")));
        assertTrue(done.get(done.size() - 2).contains("\\\"state\\\":\\\"unzipped\\\""));
        // The destination is read back from the request: the zip is removed after unzipping, and
        // its contents land beside it in a folder named after the edition id.
        File zip = new File(shadowOf(app.requestTo("12.zip")).getDestination().getPath());
        assertFalse(zip.exists());
        assertTrue(new File(zip.getParentFile(), "12/articles/index.html").exists());

        // The edition is stored for user u1 as needing a key, so opening it appends the key from
        // the download request as a query parameter.
        app.run("yudu:persistEditions:false:u1:false:" + b64("{\"12\":{\"editionId\":12,\"needsKey\":true,\"accessibility\":\"purchased\"}}"));
        List<String> article = app.run("yudu:openDownloadedEdition:12:false:u1:article_view");
        assertTrue(article.contains("side: AppApi.viewState.articleViewDownloadOpened(12)"));
        assertTrue(article.stream().anyMatch(line -> line.startsWith("article: load file:") && line.endsWith("/12/articles/index.html?key=secret")));
        // With the flag true, the extra encoded parameters page=3 come after the key, followed by
        // imagesOnly=true.
        List<String> fixed = app.run("yudu:openDownloadedEdition:12:true:u1:fixed_layout_view:" + b64("page=3"));
        assertTrue(fixed.contains("side: AppApi.viewState.fixedLayoutViewDownloadOpened(12)"));
        assertTrue(fixed.stream().anyMatch(line -> line.startsWith("main: load file:") && line.endsWith("/12/index.html?key=secret&page=3&imagesOnly=true")));
        // The same edition opened for u2, a user the editions were not stored for, gets the
        // cannot-open UI instead.
        assertTrue(app.run("yudu:openDownloadedEdition:12:true:u2:fixed_layout_view").contains("side: AppApi.editions.displayCannotOpenEditionUI(12,true)"));
        assertTrue(app.run("yudu:getLiveUrl:12").contains("main: wrapperAction.storeLiveUrl(\"https://online.example.com/12\")"));

        // The deleting and deleted lines may start at the first or the second report line, so both
        // placements are accepted.
        List<String> deleted = app.run("yudu:downloadDelete:12");
        assertTrue(deleted.get(0).contains("deleting") && deleted.get(1).contains("deleted") || deleted.get(1).contains("deleting") && deleted.get(2).contains("deleted"));
        assertFalse(new File(zip.getParentFile(), "12").exists());
        assertEquals("available", com.zalvitro.androidreader.downloads.DownloadsManager.INSTANCE.getDownloadState(12L));
    }

    @Test
    public void encryptedDownloadCarriesItsKeyAndCanBeCancelled() throws Exception {
        AppDriver app = new AppDriver();
        // A content decryption key gives the zip URL an encCacheRand query parameter and gives the
        // request server-side-encryption customer-key headers carrying the same encoded key and
        // the AES256 algorithm.
        app.run(request(13, ",\"contentDecryptionKey\":\"" + b64("0123456789abcdef") + "\""));
        DownloadManager.Request request = app.requestTo("13.zip");
        assertTrue(shadowOf(request).getUri().toString().startsWith("https://cdn.example.com/13.zip?encCacheRand="));
        assertTrue(shadowOf(request).getRequestHeaders().contains(new Pair<>("x-amz-server-side-encryption-customer-key", b64("0123456789abcdef"))));
        assertTrue(shadowOf(request).getRequestHeaders().contains(new Pair<>("x-amz-server-side-encryption-customer-algorithm", "AES256")));

        assertTrue(app.run("yudu:downloadCancel:13").stream().anyMatch(line -> line.contains("\\\"editionId\\\":13") && line.contains("deleted")));
        // Once the download is cancelled, no request for the zip is found any more.
        assertEquals(null, app.requestTo("13.zip"));
        assertEquals("available", com.zalvitro.androidreader.downloads.DownloadsManager.INSTANCE.getDownloadState(13L));

        // A download that fails ends as a cancelled one does.
        app.run(request(19, ""));
        assertTrue(app.run("failed 19.zip").stream().anyMatch(line -> line.contains("\\\"editionId\\\":19") && line.contains("deleted")));
        assertEquals("available", com.zalvitro.androidreader.downloads.DownloadsManager.INSTANCE.getDownloadState(19L));
    }

    @Test
    public void unzipFailuresShowTheirAlertAndRemoveTheDownload() throws Exception {
        AppDriver app = new AppDriver();
        // A file holding plain text is no zip, so unzipping it shows the damaged-edition alert.
        File bad = folder.newFile();
        Files.write(bad.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        app.run(request(14, ""));
        assertTrue(app.run("downloaded 14.zip " + bad).contains("dialog: title=Cannot unpack the edition message=The downloaded edition is damaged. positive=OK"));
        assertEquals("available", com.zalvitro.androidreader.downloads.DownloadsManager.INSTANCE.getDownloadState(14L));

        // In the ZIP format each central directory record starts with the bytes 50 4b 01 02, and
        // the four bytes at offset 24 hold the entry's uncompressed size. Writing f0 ff ff ff
        // there makes each of the 300 empty pages claim 4294967280 bytes, which must give the
        // not-enough-space alert. The loop bound keeps i+3 inside the array.
        File huge = edition(300);
        try (RandomAccessFile file = new RandomAccessFile(huge, "rw")) {
            byte[] bytes = Files.readAllBytes(huge.toPath());
            for (int i = 0; i + 4 < bytes.length; i++) {
                if (bytes[i] == 0x50 && bytes[i + 1] == 0x4b && bytes[i + 2] == 1 && bytes[i + 3] == 2) {
                    file.seek(i + 24);
                    file.write(new byte[] {(byte) 0xf0, (byte) 0xff, (byte) 0xff, (byte) 0xff});
                }
            }
        }
        app.run(request(15, ""));
        assertTrue(app.run("downloaded 15.zip " + huge).contains("dialog: title=Cannot unpack the edition message=There is not enough free space to unpack this edition. positive=OK"));

        app.run(request(16, ""));
        // A folder given as the downloaded file gives the could-not-read alert rather than the
        // damaged one.
        assertTrue(app.run("downloaded 16.zip " + folder.newFolder()).contains("dialog: title=Cannot unpack the edition message=The downloaded edition could not be read. positive=OK"));
    }

    @Test
    public void updatesRefreshesAccessesAndThumbnails() throws Exception {
        AppDriver app = new AppDriver();
        app.run(request(17, ""));
        app.run("downloaded 17.zip " + edition(0));
        // Sixty zero bytes encode to eighty 'A' characters with no padding (60 / 3 × 4 = 80), the
        // text the refresh line must hold.
        File thumbnail = folder.newFile();
        Files.write(thumbnail.toPath(), new byte[60]);
        app.run("downloaded 17.jpg " + thumbnail);

        // Refreshing replays each stored download and its thumbnail to the main view, ends with a
        // done call, and hands the whole set to the side view.
        List<String> refresh = app.run("yudu:downloadRefresh");
        assertTrue(refresh.stream().anyMatch(line -> line.startsWith("main: AppApi.setUpDownload(") && line.contains("\\\"editionId\\\":17")));
        // in one line, as a JavaScript string needs it
        assertTrue(refresh.contains("main: AppApi.updateThumbnail(\"17\",\"" + "A".repeat(80) + "\")"));
        assertTrue(refresh.contains("main: AppApi.doneUpdatingDownloads()"));
        assertTrue(refresh.stream().anyMatch(line -> line.startsWith("side: AppApi.editions.processDownloadData(\"{") && line.contains("\\\"17\\\"")));

        // The request count rises by exactly one, and the new request is for 18, so only 18's
        // thumbnail is fetched; 17's was downloaded above.
        int before = app.downloads().getRequestCount();
        app.run("yudu:saveThumbnail:17:" + b64("https://cdn.example.com/17.jpg") + ":18:" + b64("https://cdn.example.com/18.jpg"));
        assertEquals(before + 1, app.downloads().getRequestCount());
        assertEquals("https://cdn.example.com/18.jpg", shadowOf(app.requestTo("18.jpg")).getUri().toString());

        // The access stored for 17 shows in the refreshed data, and updateDownloadsAccesses then
        // turns purchasable into restricted.
        app.run("yudu:persistEditions:false:u1:false:" + b64("{\"17\":{\"editionId\":17,\"accessibility\":\"purchasable\"}}"));
        assertTrue(app.run("yudu:downloadRefresh").stream().anyMatch(line -> line.contains("\\\"editionId\\\":17") && line.contains("\\\"accessibility\\\":\\\"purchasable\\\"")));
        app.run("yudu:updateDownloadsAccesses");
        assertTrue(app.run("yudu:downloadRefresh").stream().anyMatch(line -> line.contains("\\\"editionId\\\":17") && line.contains("\\\"accessibility\\\":\\\"restricted\\\"")));

        // Updating asks the side view to request the edition's download again, and the state
        // leaves unzipped.
        List<String> update = app.run("yudu:updateDownloadedEdition:17");
        assertTrue(update.contains("side: AppApi.editions.requestEditionDownload(17,true)"));
        assertNotEquals("unzipped", com.zalvitro.androidreader.downloads.DownloadsManager.INSTANCE.getDownloadState(17L));
    }
}
