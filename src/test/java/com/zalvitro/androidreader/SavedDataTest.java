/*
 * Writes the downloads and access files into the app's files folder before starting an AppDriver.
 * It then checks what the app answers the page from them and what it writes back on stop. The
 * access file is encrypted with Reader.getCrypto in both directions. The read and write helpers
 * use UTF-8 and are shared with PageCommandsTest.
 */
package com.zalvitro.androidreader;

import static com.zalvitro.androidreader.PageCommandsTest.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloads and accesses saved across restarts, in the current and the legacy formats. */
@RunWith(RobolectricTestRunner.class)
public class SavedDataTest {

    /**
     * Overwrites any earlier file of that name.
     */
    static void write(String name, String text) throws Exception {
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void legacyFilesAreReadAndSavedAgainInTheCurrentFormat() throws Exception {
        // Files with no downloads or accesses in them, a legacy one or an empty one, hold none.
        write("downloadsManager.json", "{\"version\":{}}");
        write("accessManager.json", Reader.getCrypto().encrypt("{\"version\":{\"u1\":[]}}"));
        // The app must start from those files without failing. Then an empty downloads file must
        // not bring up an error dialog.
        new AppDriver();
        write("downloadsManager.json", "");
        assertTrue(new AppDriver().report().stream().noneMatch(line -> line.startsWith("dialog:")));

        // The legacy layout nests downloads under "downloads" and accesses, per user, under
        // "accesses".
        write("downloadsManager.json", "{\"downloads\":{\"20\":{\"key\":20,\"state\":\"unzipped\",\"name\":\"Old\",\"liveUrl\":\"https://online.example.com/20\"}}}");
        write("accessManager.json", Reader.getCrypto().encrypt("{\"accesses\":{\"u1\":["
                + "{\"editionId\":20,\"needsAccessKey\":false,\"accessibilityType\":\"purchased\"},"
                + "{\"editionId\":22,\"needsAccessKey\":false,\"accessibilityType\":\"purchased\"}]}}"));
        AppDriver app = new AppDriver();

        // A downloaded edition found at start is set up in the main view.
        assertTrue(app.report().stream().anyMatch(line -> line.startsWith("main: AppApi.setUpDownload(") && line.contains("\\\"editionId\\\":20")));
        assertTrue(app.run("yudu:getLiveUrl:20").contains("main: wrapperAction.storeLiveUrl(\"https://online.example.com/20\")"));
        // Edition 22 has an access but no download, so it reads as available and purchased.
        assertTrue(app.run("yudu:goLatestEdition:" + b64("u1") + ":22").contains("side: AppApi.magicLinks.goLatestEdition(22,\"" + b64("available") + "\",\"" + b64("purchased") + "\")"));

        // Merging with removal drops the accesses no longer granted, but not a downloaded edition's.
        app.run("yudu:persistEditions:false:u1:true:" + b64("{\"21\":{\"editionId\":21,\"accessibility\":\"purchased\"}}"));
        // Edition 20 keeps its purchased access because it is downloaded (state unzipped). Edition
        // 22 falls back to restricted.
        assertTrue(app.run("yudu:goLatestEdition:" + b64("u1") + ":20").contains("side: AppApi.magicLinks.goLatestEdition(20,\"" + b64("unzipped") + "\",\"" + b64("purchased") + "\")"));
        assertTrue(app.run("yudu:goLatestEdition:" + b64("u1") + ":22").contains("side: AppApi.magicLinks.goLatestEdition(22,\"" + b64("available") + "\",\"" + b64("restricted") + "\")"));

        // Stopping writes both files in the current layout: downloads keyed by edition id at the
        // top level, and accesses keyed by user id and stored encrypted, so no brace appears in
        // the file.
        app.controller.pause().stop();
        assertTrue(read("downloadsManager.json").startsWith("{\"20\":{"));
        String accesses = read("accessManager.json");
        assertFalse(accesses.contains("{"));
        assertTrue(Reader.getCrypto().decrypt(accesses).startsWith("{\"u1\":{"));

        // An access file that cannot be decrypted brings up exactly one error dialog at start.
        write("accessManager.json", "damaged");
        List<String> restarted = new AppDriver().report();
        assertTrue(restarted.contains("dialog: title=Could not load your access rights message=Please try again. positive=OK"));
        assertEquals(1, restarted.stream().filter(line -> line.startsWith("dialog:")).count());
    }
}
