/*
 * Tests QueryFilter's static URL helpers under Robolectric, since some of them take
 * android.net.Uri. The first test sets, reads and removes query parameters. The second sorts links
 * into online-edition, PDF, internal, in-app and system-browser cases, loading the feature flags
 * first because they supply the online host. Links given to shouldLoadInApp are encoded with
 * PageCommandsTest.b64.
 */
package app.uri;

import static com.zalvitro.androidreader.PageCommandsTest.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import collectionimpl.LabelMapImpl;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryFilterTest {

    @Test
    public void queryParametersAreSetReadAndRemoved() {
        assertEquals("https://x.com/a?b=2&c=9", QueryFilter.setQueryParameter("https://x.com/a?b=1&c=9", "b", "2"));
        assertEquals("https://x.com/a?b=1&d=4", QueryFilter.setQueryParameter("https://x.com/a?b=1", "d", "4"));
        // For a repeated key, the first b takes the new value and the later b is dropped.
        assertEquals("https://x.com/a?b=2&c=9", QueryFilter.setQueryParameter("https://x.com/a?b=1&c=9&b=3", "b", "2"));
        String random = QueryFilter.getQueryParameter(QueryFilter.addCacheRandom("https://x.com/a?encCacheRand=old"), "encCacheRand");
        // The existing encCacheRand value, old, is replaced by an 11-character value.
        assertEquals(11, random.length());
        assertNotEquals(random, QueryFilter.getQueryParameter(QueryFilter.addCacheRandom("https://x.com/a"), "encCacheRand"));

        Set<String> state = Set.of("state");
        assertEquals("https://x.com/a?page=2", QueryFilter.removeQueryParameters("https://x.com/a?state=1&page=2", state));
        // Removing the only parameter drops the question mark too.
        assertEquals("https://x.com/a", QueryFilter.removeQueryParameters("https://x.com/a?state=1", state));
        // The second ? acts as a separator here, so the state after it is still removed.
        assertEquals("https://x.com/a?page=2", QueryFilter.removeQueryParameters("https://x.com/a?page=2?state=1", state));

        LabelMapImpl labels = new LabelMapImpl();
        labels.put(0, "owned");
        labels.put(1, "downloaded");
        assertEquals(1, QueryFilter.getViewIndex("https://x.com/?view=downloaded", "owned", labels.getIndexes()));
        // An unknown view falls back to the index of the default label: owned, 0.
        assertEquals(0, QueryFilter.getViewIndex("https://x.com/?view=other", "owned", labels.getIndexes()));
    }

    @Test
    public void linksAreSortedByTheirRules() throws Exception {
        FeatureFlags.load(new JSONObject("{\"onlineEditionHost\":\"online.example.com\"}"));
        assertTrue(QueryFilter.isOnlineEditionUrl("https://ONLINE.example.com/e"));
        assertFalse(QueryFilter.isOnlineEditionUrl("https://example.com/e"));
        assertTrue(QueryFilter.isPdfUrl("https://x.com/a.b/c.pdf?x=1"));
        // The .pdf check looks at the end of the path and ignores the query, but it is
        // case-sensitive.
        assertFalse(QueryFilter.isPdfUrl("https://x.com/c.PDF"));
        assertFalse(QueryFilter.isPdfUrl("https://x.com/c.pdf.html"));
        // A relative URI counts as internal, and so does the online-edition host.
        assertTrue(QueryFilter.isInternalUri(Uri.parse("content/page.html")));
        assertTrue(QueryFilter.isInternalUri(Uri.parse("https://online.example.com/e")));
        assertFalse(QueryFilter.isInternalUri(Uri.parse("https://example.com/e")));

        assertTrue(QueryFilter.shouldLoadInApp(b64("https://x.com/a")));
        assertFalse(QueryFilter.shouldLoadInApp(b64("https://x.com/a?yuduBrowser=system")));
        // openMain=true wins over yuduBrowser=inapp.
        assertFalse(QueryFilter.shouldLoadInApp(b64("https://x.com/a?openMain=true&yuduBrowser=inapp")));
        // yuduBrowser values are compared without regard to case.
        assertTrue(QueryFilter.shouldLoadInApp(b64("file:///a.html?yuduBrowser=InApp")));
        assertFalse(QueryFilter.shouldLoadInApp(b64("mailto:a@b.c")));
        // A string that isn't valid base64 gives false instead of throwing.
        assertFalse(QueryFilter.shouldLoadInApp("%%%"));

        assertTrue(QueryFilter.shouldOpenInSystemBrowser("https://x.com/a?openExternally=TRUE&yuduBrowser=inapp"));
        // When openExternally is present it decides alone: TRUE counts as true, but yes gives
        // false even beside yuduBrowser=system.
        assertFalse(QueryFilter.shouldOpenInSystemBrowser("https://x.com/a?openExternally=yes&yuduBrowser=system"));
        assertTrue(QueryFilter.shouldOpenInSystemBrowser("https://x.com/a?yuduBrowser=System"));
        assertFalse(QueryFilter.shouldOpenInSystemBrowser("mailto:a@b.c?yuduBrowser=system"));
        assertNull(QueryFilter.getQueryParameter("https://x.com/a", "view"));
    }
}
