/*
 * Feeds links, commands and taps to an AppDriver and checks its report lines; each line names the
 * view or channel it came from, such as main, side, article, inappbrowser, intent, toast or
 * toolbar. The link tests decide, link by link, whether a link becomes an outside intent, a call
 * into a web view's script, or a load in the main, article or in-app browser view. The toolbar
 * tests follow which controls the toolbar shows as pages and views change, and what the category
 * spinner and segmented group send back to the main page. Many tests first run CONFIG, since the
 * host and page names it sets drive the routing.
 */
package com.zalvitro.androidreader;

import static com.zalvitro.androidreader.PageCommandsTest.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Spinner;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Links met by the web views, the in-app browser, the article view and the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class LinksToolbarTest {

    /**
     * Names online.example.com as the online edition host and sets the home and help pages; links
     * to that host open in the main view, and loads of the home page receive the user's
     * credentials.
     */
    static final String CONFIG = "yudu:configValues:" + b64("{\"onlineEditionHost\":\"online.example.com\",\"home-page\":\"home.html\","
            + "\"help-page\":\"help.html\",\"sendUserCredentialsToInAppPages\":true,\"enableCombinedDownloadsView\":true}");

    /**
     * Matches by prefix, since intent and toolbar lines go on with details that vary.
     */
    static boolean has(List<String> report, String start) {
        return report.stream().anyMatch(line -> line.startsWith(start));
    }

    /**
     * Runs pending main-looper work first, such as page-finished calls posted by DeviceWebView and
     * widget callbacks, so their lines reach the report.
     */
    static List<String> reportAfter(AppDriver app) {
        app.idle();
        return app.report();
    }

    @Test
    public void linksGoWhereTheirRulesSay() throws Exception {
        AppDriver app = new AppDriver();
        app.run(CONFIG);
        // Each scheme has its own outside intent: mail goes through a chooser, tel to the dialer,
        // intent: URIs to a browsable view in their own scheme, and other custom schemes to a
        // plain view.
        assertTrue(has(app.run("mailto:ann@example.com"), "intent: Intent { act=android.intent.action.CHOOSER"));
        assertTrue(has(app.run("tel:123"), "intent: Intent { act=android.intent.action.DIAL dat=tel:"));
        assertTrue(has(app.run("intent://scan/#Intent;scheme=zxing;end"), "intent: Intent { act=android.intent.action.VIEW cat=[android.intent.category.BROWSABLE] dat=zxing:"));
        assertTrue(has(app.run("readerlink://open"), "intent: Intent { act=android.intent.action.VIEW dat=readerlink:"));
        // The app's own scheme becomes a goTab call on the side view with the encoded host part,
        // and is never loaded as a page.
        List<String> deepLink = app.run("androidreader://downloads");
        assertTrue(deepLink.contains("side: AppApi.magicLinks.goTab(\"" + b64("downloads") + "\")"));
        assertFalse(has(deepLink, "side: load androidreader:"));
        // Store links and openExternally=true leave the app even when yuduBrowser asks for inapp,
        // and yuduBrowser=system leaves it too.
        assertTrue(has(app.run("https://play.google.com/store/apps/details?id=x"), "intent: Intent { act=android.intent.action.VIEW dat=https://play.google.com/"));
        assertTrue(has(app.run("https://example.com/a?openExternally=true&yuduBrowser=inapp"), "intent: Intent { act=android.intent.action.VIEW dat=https://example.com/"));
        assertTrue(has(app.run("https://example.com/a?yuduBrowser=system"), "intent: Intent { act=android.intent.action.VIEW dat=https://example.com/"));
        // A PDF opens in the bundled pdf.js viewer with its URL as the file parameter; any other
        // web page loads in the in-app browser.
        assertTrue(app.run("https://example.com/doc.pdf").contains("inappbrowser: load file:///android_asset/content/pdfjs/web/viewer.html?file=https://example.com/doc.pdf"));
        assertTrue(app.run("https://example.com/page").contains("inappbrowser: load https://example.com/page"));
        // Navigating further inside the in-app browser and opening a bundled asset in the side
        // view both return false from the driver's checks.
        WebView browser = app.webView(app.activity.inAppBrowserFragment);
        assertFalse(app.navigate(browser, "https://example.com/next"));
        assertFalse(app.side("file:///android_asset/content/wrapper/local.html"));

        // A link to the configured edition host opens in the main view and hides the toolbar.
        List<String> edition = app.run("https://online.example.com/e/1");
        assertTrue(edition.contains("main: load https://online.example.com/e/1"));
        assertTrue(has(edition, "toolbar: hidden"));
    }

    @Test
    public void withoutAnAppForTheLinkItsFallbackOrAToast() throws Exception {
        AppDriver app = new AppDriver();
        // With activity checking on, Robolectric finds no app for any intent, so each link must
        // fall back.
        shadowOf(app.activity.getApplication()).checkActivities(true);
        // The intent's browser_fallback_url is loaded in the side view, but a javascript: fallback
        // is not loaded at all.
        assertTrue(app.run("intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fscan;end").contains("side: load https://example.com/scan"));
        assertFalse(has(app.run("intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=javascript%3Aalert(1);end"), "side: load"));
        // Without a fallback the toast depends on the link: a general message, or a phone-specific
        // one for tel:.
        assertTrue(app.run("readerlink://open").contains("toast: No app can open this link."));
        assertTrue(app.run("tel:123").contains("toast: No phone app is installed."));
    }

    @Test
    public void commandsOpenTheirViews() throws Exception {
        AppDriver app = new AppDriver();
        app.run(CONFIG);
        // Each open command carries an encoded URL except openExternalUrl, whose plain URL is
        // passed on to the side view's script unchanged.
        assertTrue(app.run("yudu:openInAppBrowser:" + b64("https://example.com/a")).contains("inappbrowser: load https://example.com/a"));
        assertTrue(has(app.run("yudu:openInBrowser:" + b64("https://example.com/b")), "intent: Intent { act=android.intent.action.VIEW dat=https://example.com/"));
        assertTrue(app.run("yudu:openExternalUrl:https://example.com/c").contains("side: AppApi.utils.openExternalUrl(\"https://example.com/c\")"));
        List<String> article = app.run("yudu:openInArticleFragment:" + b64("https://example.com/d"));
        assertTrue(article.contains("article: load https://example.com/d"));
        assertTrue(has(article, "toolbar: hidden"));
        // Article view commands are forwarded whole, re-encoded, to the side view's handleMessage.
        assertTrue(app.run("yudu:openArticleView:1").contains("side: AppApi.handleMessage(\"" + b64("yudu:openArticleView:1") + "\")"));
        assertTrue(app.run("yudu:exitArticleView:1").contains("side: AppApi.handleMessage(\"" + b64("yudu:exitArticleView:1") + "\")"));

        // With an edition in the main view, exitedArticleView goes to the main page's
        // wrapperAction instead, and the main fragment stays current.
        app.run("yudu:goWeb:" + b64("https://online.example.com/e/1"));
        assertTrue(app.run("yudu:exitedArticleView:1").contains("main: wrapperAction.handleMessage(\"" + b64("yudu:exitedArticleView:1") + "\")"));
        assertEquals(app.activity.mainFragment, app.activity.currentFragment);
    }

    @Test
    public void multipartCommandIsHandledOnceAllPartsHaveCome() throws Exception {
        AppDriver app = new AppDriver();
        // The encoded command is cut after 8 characters into part 0 and part 1 of 2. Part 1
        // arrives first and does nothing; part 0 then completes message m1, so parts are joined by
        // index, not by arrival order.
        String command = b64("yudu:goHelp");
        assertFalse(app.run("yudu:multipart:m1:1:2:" + command.substring(8)).contains("side: AppApi.magicLinks.goHelp()"));
        assertTrue(app.run("yudu:multipart:m1:0:2:" + command.substring(0, 8)).contains("side: AppApi.magicLinks.goHelp()"));
    }

    @Test
    public void afterAPageLoadsInMain() throws Exception {
        AppDriver app = new AppDriver();
        app.run(CONFIG);
        // Because CONFIG sets sendUserCredentialsToInAppPages, loading the home page passes the
        // stored user id and password to the page.
        app.run("yudu:sendSessionData:" + b64("{\"userId\":\"u1\",\"password\":\"pw\",\"sessionToken\":\"t\"}"));
        assertTrue(app.run("yudu:goURI:" + b64("home.html")).contains("main: onUserCredentialsAvailable(\"u1\",\"pw\")"));

        // The latest-edition payload, with its user id encoded inside, is kept as received and
        // replayed to the home page when back leaves the online edition.
        String latest = b64("{\"editionId\":\"7\",\"userId\":\"" + b64("u1") + "\"}");
        app.run("yudu:latestEdition:" + latest);
        app.run("yudu:goWeb:" + b64("https://online.example.com/e/1"));
        List<String> back = app.run("back");
        assertTrue(back.contains("main: load file:///android_asset/content/home.html"));
        assertTrue(back.contains("main: setLatestEdition(\"" + latest + "\")"));
    }

    @Test
    public void inAppBrowserControls() throws Exception {
        AppDriver app = new AppDriver();
        app.run("yudu:openInAppBrowser:" + b64("https://example.com/1"));
        WebView browser = app.webView(app.activity.inAppBrowserFragment);
        // After a second page the browser can go back but not forward, and stepping back then
        // enables forward.
        app.navigate(browser, "https://example.com/2");
        assertTrue(app.activity.findViewById(ViewIds.prevButton).isEnabled());
        assertFalse(app.activity.findViewById(ViewIds.nextButton).isEnabled());

        app.run("tap prevButton");
        assertEquals("https://example.com/1", browser.getUrl());
        assertTrue(app.activity.findViewById(ViewIds.nextButton).isEnabled());
        app.run("tap nextButton");
        assertEquals("https://example.com/2", browser.getUrl());
        app.run("tap shareButton");
        assertEquals(1, shadowOf(browser).getReloadInvocations());
        // The browser button opens a web page outside the app but does nothing for a bundled asset
        // page.
        assertTrue(has(app.run("tap browserButton"), "intent: Intent { act=android.intent.action.VIEW dat=https://example.com/"));
        app.navigate(browser, "file:///android_asset/content/local.html");
        assertFalse(has(app.run("tap browserButton"), "intent:"));

        // The downloads button returns to the main fragment with the plain toolbar.
        assertTrue(has(app.run("tap downloadsButton"), "toolbar: title=Android Reader controls=[]"));
        assertEquals(app.activity.mainFragment, app.activity.currentFragment);
    }

    @Test
    public void toolbarFollowsThePageInMain() throws Exception {
        AppDriver app = new AppDriver();
        app.run(CONFIG);
        // A localised toolbar.title.help-page string titles the help page, while other pages keep
        // the app name.
        app.run("yudu:localisableStrings:" + b64("{\"toolbar.title.help-page\":\"Help\"}"));
        assertTrue(app.run("yudu:goURI:" + b64("help.html")).contains("toolbar: title=Help controls=[]"));
        assertTrue(app.run("yudu:goURI:" + b64("home.html")).contains("toolbar: title=Android Reader controls=[]"));
        // Tapping the toolbar toggles the drawer open and shut.
        assertTrue(app.run("tap toolbar").contains("toolbar: title=Android Reader controls=[] drawer=open"));
        assertTrue(app.run("tap toolbar").contains("toolbar: title=Android Reader controls=[]"));

        // An edition list with categories shows the category spinner, and the spinner comes back
        // after backing out of settings and of an article.
        app.run("yudu:goURI:" + b64("wrapper/index.html?editionList=1"));
        app.run("yudu:categories:" + b64("[{\"key\":\"k1\",\"name\":\"News\",\"uri\":\"u1\"},{\"key\":\"k2\",\"name\":\"Sport\",\"uri\":\"u2\"}]"));
        // back from settings, then from an article: the categories come back each time
        app.run("yudu:goSettings");
        assertTrue(app.run("back").contains("toolbar: title=Android Reader controls=[categorySpinner]"));
        app.run("yudu:openInArticleFragment:" + b64("file:///android_asset/content/article.html"));
        assertTrue(app.run("back").contains("toolbar: title=Android Reader controls=[categorySpinner]"));
        Spinner spinner = app.activity.findViewById(ViewIds.categorySpinner);
        // Selecting the second category sends its key encoded and its uri plain.
        spinner.setSelection(1);
        assertTrue(reportAfter(app).contains("main: AppApi.nativeSelectCategory(\"" + b64("k2") + "\",\"u2\")"));
        SegmentedButtonGroup segments = app.activity.findViewById(ViewIds.segmentedGroup);
        // Outside the combined downloads view, clicks on the segmented group send nothing.
        segments.getChildAt(1).performClick();
        assertFalse(reportAfter(app).contains("main: AppApi.goToCombinedDownloads(\"downloaded\")"));

        // With downloadsOnly and view=downloaded, the toolbar shows the segmented group with the
        // second segment selected, and choosing the first segment sends owned.
        List<String> combined = app.run("yudu:goURI:" + b64("wrapper/index.html?editionList=1&downloadsOnly=1&view=downloaded"));
        assertTrue(combined.contains("toolbar: title=Android Reader controls=[segmentedGroup]"));
        assertTrue(segments.getChildAt(1).isSelected());
        segments.getChildAt(0).performClick();
        assertTrue(reportAfter(app).contains("main: AppApi.goToCombinedDownloads(\"owned\")"));
    }
}
