/*
 * Drives the app with page commands, each a line of the form prefix:command:arguments passed to
 * AppDriver.run, and asserts on the lines the driver returns for the main and side web views, the
 * toolbar and dialogs. Arguments that may hold colons or JSON are sent Base64-encoded through b64.
 * Many tests send CONFIG first so that the home, edition list and downloads pages and the online
 * edition host are known. A restart is played by destroying the controller and building a new
 * AppDriver, and session data, category lists and choices are expected to survive it.
 */
package com.zalvitro.androidreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import screens.SettingsWebFragment;

/** The page's commands for settings, session, navigation, editions, modals and purchases. */
@RunWith(RobolectricTestRunner.class)
public class PageCommandsTest {

    /**
     * NO_WRAP keeps the encoded text free of line breaks, so a long argument stays on the single
     * command line; the other test classes import this helper too.
     */
    public static String b64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * A configValues command: goWeb to the onlineEditionHost named here hides the toolbar in later
     * tests, and the page names give the wrapper's home, edition list and downloads views.
     */
    static final String CONFIG = "yudu:configValues:" + b64("{\"home-page\":\"home.html\",\"editions-page\":\"editionList\","
            + "\"downloads-page\":\"downloadsOnly\",\"onlineEditionHost\":\"online.example.com\"}");

    @Test
    public void settingsFromThePage() throws Exception {
        AppDriver app = new AppDriver();
        app.run(CONFIG);
        // Maps the home page's toolbar title key to "Home", which the next goURI is expected to
        // show.
        app.run("yudu:localisableStrings:" + b64("{\"toolbar.title.home-page\":\"Home\"}"));

        assertTrue(app.run("yudu:goURI:" + b64("wrapper/home.html")).contains("toolbar: title=Home controls=[]"));
        // The device class comes back Base64-encoded, and Robolectric's default screen is expected
        // to count as a phone.
        assertTrue(app.run("yudu:classifyDevice").contains("side: AppApi.device.nativeClassification(\"" + b64("phone") + "\")"));
        assertTrue(app.run("yudu:getGaSetting:").contains("main: wrapperAction.setGASetting(false)"));
        app.run("yudu:gaMessage:event:x:pageView");
        // The tracker's log line carries the last colon-separated field of the gaMessage.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").stream().anyMatch(log -> log.msg.equals("Tracked: pageView")));

        // This second config turns on custom tabs with one internal tab. Moving from that tab to
        // home and closing the side view sets up the back press below.
        app.run("yudu:configValues:" + b64("{\"useCustomTabs\":true,\"customTabs\":[{\"src\":\"tab.html\",\"isExternal\":false}],\"home-page\":\"home.html\"}"));
        app.run("yudu:goURI:" + b64("tab.html"));
        app.run("yudu:goURI:" + b64("home.html"));
        app.run("yudu:hideSideWebView");
        // Back is expected to send the side view to the custom tab visited before home, with the
        // tab's path Base64-encoded.
        assertTrue(app.run("back").contains("side: AppApi.magicLinks.goCustomTab(\"" + b64("tab.html") + "\")"));
    }

    @Test
    public void badArgumentsAreCaught() throws Exception {
        AppDriver app = new AppDriver();
        app.run(CONFIG);
        // Neither bad JSON nor text that is not Base64 may throw. The earlier CONFIG still holds
        // afterwards, because a URL on its online host still hides the toolbar.
        app.run("yudu:configValues:" + b64("not json"));
        app.run("yudu:localisableStrings:%%%");

        assertTrue(app.run("yudu:goWeb:" + b64("https://online.example.com/e/1")).contains("toolbar: hidden"));
    }

    @Test
    public void sessionDataIsKeptAcrossRestarts() throws Exception {
        AppDriver app = new AppDriver();
        app.run("yudu:sendSessionData:" + b64("{\"userId\":\"u1\"}"));
        // Destroying the activity and building a new driver restarts the app, so the session data
        // must come back from storage.
        app.controller.pause().stop().destroy();
        app = new AppDriver();

        // Session data goes back to the page as raw JSON inside a JS string, with its quotes
        // escaped, not Base64.
        assertTrue(app.run("yudu:fetchSessionData").contains("side: AppApi.user.giveSessionData(\"{\\\"userId\\\":\\\"u1\\\"}\")"));
        app.run("yudu:removeSessionData");
        // After removal the call has no argument at all, not an empty string.
        assertTrue(app.run("yudu:fetchSessionData").contains("side: AppApi.user.giveSessionData()"));
    }

    @Test
    public void navigationCommands() throws Exception {
        AppDriver app = new AppDriver();
        app.run(CONFIG);
        // Each command without arguments maps onto the side view's magicLinks call of the same
        // name. The command is also the assertion message, so a failure names it.
        for (String command : new String[] {"goHome", "goToMyOwned", "goToMyDownloads", "goToMyEditions", "goHelp", "goLogin", "goLogout"}) {
            assertTrue(command, app.run("yudu:" + command).contains("side: AppApi.magicLinks." + command + "()"));
        }
        // An argument that is not encoded is passed through as a quoted string.
        assertTrue(app.run("yudu:goCategory:news").contains("side: AppApi.magicLinks.goCategory(\"news\")"));
        assertTrue(app.run("yudu:editionsGiveList").contains("side: AppApi.editions.giveList()"));
        assertTrue(app.run("yudu:confirmEditionListRetrieved").contains("side: AppApi.editions.confirmListRetrieved()"));
        // These two answers go to the main view, unlike the side-view calls above.
        assertTrue(app.run("yudu:startNoConnectionMode").contains("main: AppApi.startNoConnectionMode()"));
        assertTrue(app.run("yudu:editionListRetrieved:true").contains("main: AppApi.editionListRetrieved(true)"));

        app.run("yudu:goSettings");
        // goSettings swaps in the settings fragment but leaves the left drawer closed, and show or
        // hide of the side view opens or closes that drawer.
        assertTrue(app.activity.currentFragment instanceof SettingsWebFragment);
        assertFalse(app.activity.getDrawerLayout().isDrawerOpen(Gravity.LEFT));
        app.run("yudu:showSideWebView");
        assertTrue(app.activity.getDrawerLayout().isDrawerOpen(Gravity.LEFT));
        app.run("yudu:hideSideWebView");
        assertFalse(app.activity.getDrawerLayout().isDrawerOpen(Gravity.LEFT));

        // A URL on the configured online host loads in the main view with the toolbar hidden. Any
        // other host keeps the default title.
        List<String> online = app.run("yudu:goWeb:" + b64("https://online.example.com/e/1"));
        assertTrue(online.contains("main: load https://online.example.com/e/1"));
        assertTrue(online.contains("toolbar: hidden"));
        assertTrue(app.run("yudu:goWeb:" + b64("https://example.com/home.html")).contains("toolbar: title=Android Reader controls=[]"));
        // Wrapper paths resolve under the app's asset content folder, and their query string is
        // kept.
        assertTrue(app.run("yudu:goURI:" + b64("wrapper/index.html?editionList=1")).contains("main: load file:///android_asset/content/wrapper/index.html?editionList=1"));
        // reloadMain adds the JSON's pairs to the last loaded URL's query: {"view":"all"} turns
        // ...?editionList=1 into ...?editionList=1&view=all.
        assertTrue(app.run("yudu:reloadMain:" + b64("{\"view\":\"all\"}")).contains("main: load file:///android_asset/content/wrapper/index.html?editionList=1&view=all"));
    }

    @Test
    public void editionListGoesToMainInChunks() throws Exception {
        AppDriver app = new AppDriver();
        // A list of 900003 characters is sent unencoded. It is expected to reach the main view in
        // two numbered calls.
        String list = "W".repeat(900000) + "XYZ";
        app.report();
        List<String> report = app.run("yudu:editionList:" + list);

        assertTrue(report.get(1).startsWith("main: AppApi.editionList(\"WWW"));
        // The last two arguments are the chunk's index and the chunk count: chunk 0 of 2.
        assertTrue(report.get(1).endsWith(",0,2)"));
        // The middle argument may be any number. The second chunk carries only the last three
        // characters, so the first one holds 900000.
        assertTrue(report.get(2).matches("main: AppApi.editionList\\(\"XYZ\",\"\",\\d+,1,2\\)"));
    }

    @Test
    public void categoriesAreStoredShownAndChosen() throws Exception {
        AppDriver app = new AppDriver();
        // Categories are enabled in the downloads view, and the list arrives while the
        // downloads-only edition list is showing.
        app.run("yudu:configValues:" + b64("{\"enableCategoriesInDownloadsView\":true}"));
        String categories = b64("[{\"key\":\"k1\",\"name\":\"News\",\"uri\":\"u1\"},{\"key\":\"k2\",\"name\":\"Sport\",\"uri\":\"u2\",\"isDefault\":true}]");
        app.run("yudu:goURI:" + b64("wrapper/index.html?editionList=1&downloadsOnly=1"));
        // The Base64 list is forwarded to the main view exactly as it was received.
        assertTrue(app.run("yudu:categories:" + categories).contains("main: AppApi.categoriesList(\"" + categories + "\")"));

        // The saved categoryList file must not hold the list in the Base64 form it arrived in, yet
        // after the restart the page gets that same Base64 back.
        assertFalse(SavedDataTest.read("categoryList").contains(categories));
        app.controller.pause().stop().destroy();
        app = new AppDriver();
        // After the restart, on the full edition list, loadCategoryList replays the stored list
        // and adds a category spinner to the toolbar. The spinner starts on the entry marked
        // isDefault.
        app.run("yudu:goURI:" + b64("wrapper/index.html?editionList=1"));
        List<String> report = app.run("yudu:loadCategoryList");
        assertTrue(report.contains("main: AppApi.categoriesList(\"" + categories + "\")"));
        assertTrue(report.contains("toolbar: title=Android Reader controls=[categorySpinner]"));
        Spinner spinner = app.activity.findViewById(ViewIds.categorySpinner);
        assertEquals("Sport", spinner.getSelectedItem());

        // Choosing by key moves the spinner to that key's name and gives the main view the Base64
        // key together with the category's uri.
        List<String> chosen = app.run("yudu:selectCategory:k1");
        assertEquals("News", spinner.getSelectedItem());
        assertTrue(chosen.contains("main: AppApi.nativeSelectCategory(\"" + b64("k1") + "\",\"u1\")"));
    }

    @Test
    public void persistedEditionsServeAWaitingNotification() throws Exception {
        // The deep link comes as an intent extra. It waits until editions are persisted, and then
        // the downloads tab opens in the side view.
        AppDriver app = new AppDriver(new Intent(Intent.ACTION_MAIN).putExtra("deepLink", "androidreader://downloads"));
        // Arguments after the command are a flag, the user id, a merge-with-removal flag and the
        // Base64 editions map keyed by edition id.
        List<String> report = app.run("yudu:persistEditions:false:u1:false:" + b64("{\"7\":{\"editionId\":7,\"accessibility\":\"purchased\"}}"));

        assertTrue(report.contains("side: load file:///android_asset/content/wrapper/index.html?goToTab=downloads"));
        // An edition that is not downloaded answers the download state "available" with its
        // persisted accessibility, both Base64-encoded.
        assertTrue(app.run("yudu:goLatestEdition:" + b64("u1") + ":7").contains("side: AppApi.magicLinks.goLatestEdition(7,\""
                + b64("available") + "\",\"" + b64("purchased") + "\")"));
    }

    @Test
    public void editionCommandsAnswerThePage() throws Exception {
        AppDriver app = new AppDriver();
        app.run("yudu:sendSessionData:" + b64("{\"userId\":\"u1\"}"));
        app.run("yudu:persistEditions:false:u1:false:" + b64("{\"7\":{\"editionId\":7,\"accessibility\":\"restricted\"}}"));

        // The page number 3 is passed through, and the accessibility "restricted" comes from the
        // editions persisted above.
        assertTrue(app.run("yudu:goEdition:7:3").contains("side: AppApi.magicLinks.goEdition(7,3,\"" + b64("available") + "\",\"" + b64("restricted") + "\")"));
        assertTrue(app.run("yudu:restrictedEditionRequest:7:true").contains("side: AppApi.editions.displayCannotOpenEditionUI(7,true)"));
        assertTrue(app.run("yudu:restrictedWithFreePagesEditionRequest:7:false").contains("side: AppApi.editions.requestRestrictedWithFreePagesEdition(7)"));
        // With the flag true, the request becomes a download attempt whose second argument is
        // empty.
        assertTrue(app.run("yudu:restrictedWithFreePagesEditionRequest:7:true").contains("side: AppApi.editions.tryOpenRestrictedWithFreePagesDownload(7,\"\")"));
        // The accessibility goes through raw, while the trailing text is Base64-encoded.
        assertTrue(app.run("yudu:editionRequest:7:purchased:q").contains("side: AppApi.editions.requestEdition(7,purchased,\"" + b64("q") + "\")"));
        assertTrue(app.run("yudu:editionDownloadRequest:7").contains("side: AppApi.editions.requestEditionDownload(7)"));
        assertTrue(app.run("yudu:gimmeKey:7").contains("side: AppApi.editions.trySendKeyForId(7)"));
        assertTrue(app.run("yudu:requestFixedLayoutViewOpenLive:7").contains("side: AppApi.editions.requestFixedLayoutViewOpenLive(7)"));
        assertTrue(app.run("yudu:openArticleViewForLiveEdition:7:9").contains("side: AppApi.articleView.openForLiveEdition(\"" + b64("7") + "\",\"" + b64("9") + "\")"));
        assertTrue(app.run("yudu:clickDownloadingEdition:7").contains("side: AppApi.editions.showDownloadingModal(7)"));
        assertTrue(app.run("yudu:alertUpdateAvailable:7").contains("side: AppApi.editions.showUpdateAvailableModal(7)"));
        // No live URL is known for edition 7, so an empty string is stored.
        assertTrue(app.run("yudu:getLiveUrl:7").contains("main: wrapperAction.storeLiveUrl(\"\")"));
        assertTrue(app.run("yudu:startOpeningDownloadedEdition:7").contains("side: AppApi.editions.openDownloadedEditionInPreferredView(7)"));

        // The latestEdition payload is Base64 JSON whose userId is itself Base64-encoded.
        String latest = b64("{\"editionId\":\"7\",\"userId\":\"" + b64("u1") + "\"}");
        // The latest-edition deep link is served by the first latestEdition command only. The
        // repeat below must not open the edition again.
        app.run("intent androidreader://latest-edition");
        List<String> report = app.run("yudu:latestEdition:" + latest);
        assertTrue(report.contains("main: setLatestEdition(\"" + latest + "\")"));
        assertTrue(report.contains("side: AppApi.magicLinks.goLatestEdition(7,\"" + b64("available") + "\",\"" + b64("restricted") + "\")"));
        assertFalse(app.run("yudu:latestEdition:" + latest).stream().anyMatch(line -> line.contains("goLatestEdition")));
    }

    @Test
    public void openEditionDialogRemembersTheChoice() throws Exception {
        AppDriver app = new AppDriver();
        // The arguments are title, message, remember label, then the Live, Download and Cancel
        // labels. The dialog puts Download on positive, Live on negative and Cancel on neutral.
        String modal = "yudu:openEditionModal:" + String.join(":", b64("Open"), b64("How?"), b64("Remember"), b64("Live"), b64("Download"), b64("Cancel"));
        assertTrue(app.run(modal).contains("dialog: title=Open message=How? positive=Download negative=Live neutral=Cancel"));
        // A cancel is not remembered, so the same modal shows its dialog again below.
        assertTrue(app.run("button neutral").contains("side: AppApi.openEditionModal.cancel()"));

        app.run(modal);
        // Tapping the progressBar view before choosing Live makes the choice stick. The third
        // modal then opens live at once and shows no dialog.
        app.run("tap progressBar");
        assertTrue(app.run("button negative").contains("side: AppApi.openEditionModal.openLive()"));

        List<String> remembered = app.run(modal);
        assertTrue(remembered.contains("side: AppApi.openEditionModal.openLive()"));
        assertFalse(remembered.stream().anyMatch(line -> line.startsWith("dialog:")));
    }

    @Test
    public void theBridgeAnswersStoredPreferencesAsText() throws Exception {
        AppDriver app = new AppDriver();
        app.permission(true);

        assertEquals("android", app.js("getPlatform"));
        // Stored preferences come back to the page as text, so a stored true reads "true".
        assertEquals("true", app.js("getPreferenceValue", "sideWebViewShownOnce"));
        // The push registration's own values (here its channel's id) stay out of the page's reach.
        assertNull(app.js("getPreferenceValue", "notificationChannel.DEFAULT"));
        // An unknown key gives null.
        assertNull(app.js("getPreferenceValue", "nothing"));
    }

    @Test
    public void modalsOfTwoAndThreeButtonsAnswerTheTappedIndex() throws Exception {
        AppDriver app = new AppDriver();
        // With two labels after title and message, the first goes on negative and the second on
        // positive. The page gets the tapped label's index, so negative answers 0.
        assertTrue(app.run("yudu:modal:" + String.join(":", b64("T"), b64("M"), b64("No"), b64("Yes"))).contains("dialog: title=T message=M positive=Yes negative=No"));
        assertTrue(app.run("button negative").contains("side: AppApi.modal.callActionWithIndex(0)"));

        // With three labels, neutral holds the first (index 0) and positive the third (index 2).
        app.run("yudu:modal:" + String.join(":", b64("T"), b64("M"), b64("A"), b64("B"), b64("C")));
        assertTrue(app.run("button neutral").contains("side: AppApi.modal.callActionWithIndex(0)"));
        app.run("yudu:modal:" + String.join(":", b64("T"), b64("M"), b64("A"), b64("B"), b64("C")));
        assertTrue(app.run("button positive").contains("side: AppApi.modal.callActionWithIndex(2)"));
    }

    @Test
    public void purchasesGoThroughTheUnpaidStandIn() throws Exception {
        AppDriver app = new AppDriver();
        app.run(CONFIG);
        app.run("yudu:goURI:" + b64("wrapper/index.html?editionList=1"));
        app.run("yudu:setBillingData:true:product");
        app.run("yudu:tryPurchaseEdition:7");
        // The purchase attempt is expected to leave billingChecked unset.
        assertEquals(Boolean.TRUE, app.activity.billingChecked == null);

        // The purchase view sets the toolbar to its Base64 title. Back closes it in the main view
        // and restores the default title.
        assertTrue(app.run("yudu:purchaseViewOpened:50:" + b64("Buy")).contains("toolbar: title=Buy controls=[]"));
        List<String> back = app.run("back");
        assertTrue(back.contains("main: AppApi.closePurchaseView()"));
        assertTrue(back.contains("toolbar: title=Android Reader controls=[]"));

        AlertDialog alert;
        // Verification finishing shows an alert whose single confirming button reads OK.
        app.run("yudu:purchaseVerificationDone:data");
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // postWeb's arguments are the Base64 URL, the Base64 body and a flag. With false, the body
        // is posted in the main view.
        assertTrue(app.run("yudu:postWeb:" + b64("https://example.com/buy") + ":" + b64("a=1") + ":false")
                .contains("main: load POST https://example.com/buy a=1"));
        // The post must stay inside the app, so no other activity is started.
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }
}
