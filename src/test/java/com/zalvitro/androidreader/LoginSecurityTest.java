/*
 * Drives login, SAML, device-lock and navigation commands through an AppDriver and checks report
 * lines, dialog contents and activity state. Login and SAML dialogs are reached through
 * ShadowDialog.getLatestDialog and are read or filled through the view ids the app gives them.
 * Lock-screen state is set on the driver, and the activity lifecycle is cycled to make the app
 * check it again. The last tests follow deep links before and after configuration, and the order
 * in which the back key unwinds stacked views until the activity finishes.
 */
package com.zalvitro.androidreader;

import static com.zalvitro.androidreader.PageCommandsTest.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Login and SAML dialogs, device security, deep links and the back key. */
@RunWith(RobolectricTestRunner.class)
public class LoginSecurityTest {

    /**
     * Returns the message text only while that view is visible and null while it is hidden, so a
     * test can tell an empty message from no message.
     */
    static String message(Dialog dialog) {
        TextView text = dialog.findViewById(ViewIds.webViewContainer);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    @Test
    public void loginDialogCallsThePageWithWhatIsTyped() throws Exception {
        AppDriver app = new AppDriver();
        // The five encoded fields, joined by colons, are the title, the user hint, the password
        // hint, the neutral button label and the positive button label, as the checks below
        // confirm.
        String show = "yudu:loginBoxShow:" + String.join(":", b64("Log in"), b64("E-mail"), b64("Password"), b64("Forgot?"), b64("Go"));
        assertTrue(app.run(show).contains("dialog: title=Log in message=null positive=Go neutral=Forgot?"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The user and password fields are found by these ids as EditTexts.
        EditText user = dialog.findViewById(ViewIds.overflowButton);
        EditText password = dialog.findViewById(ViewIds.footerView);
        assertEquals("E-mail", user.getHint());
        assertEquals("Password", password.getHint());
        user.setText("ann");
        // The quote in the password checks that typed text is escaped when it is passed to the
        // page script.
        password.setText("p\"w");

        assertTrue(app.run("button neutral").contains("side: AppApi.session.resetPassword(\"ann\")"));
        assertTrue(app.run("button positive").contains("side: AppApi.session.login(\"ann\",\"p\\\"w\")"));
        // A message sent while the dialog is open is shown in it. Showing the dialog again while
        // it is open makes no new dialog, and loginBoxClose dismisses it.
        app.run("yudu:loginBoxMessage:" + b64("Wrong password") + ":true");
        assertEquals("Wrong password", message(dialog));
        assertTrue(app.run(show).stream().noneMatch(line -> line.startsWith("dialog:")));
        app.run("yudu:loginBoxClose");
        assertFalse(dialog.isShowing());

        // With a static login page there is no dialog: a message goes to the main page as a login
        // issue, marked info when the flag is false, and credential commands go straight to the
        // side view's session calls.
        app.run("yudu:configValues:" + b64("{\"useStaticLoginPage\":true}"));
        assertTrue(app.run("yudu:loginBoxMessage:" + b64("Check") + ":false").contains("main: onLoginIssue(\"Check\",\"info\")"));
        assertTrue(app.run("yudu:goSubmitCredentials:ann:pw").contains("side: AppApi.session.login(\"ann\",\"pw\")"));
        assertTrue(app.run("yudu:goForgotPassword:ann").contains("side: AppApi.session.resetPassword(\"ann\")"));
        assertTrue(app.run("yudu:readerNeedsCredentials").contains("side: AppApi.session.readerCredentialsRequest()"));
        assertTrue(app.run("yudu:readerCredentialsResponse:a:b").contains("main: wrapperAction.superLogin(\"a\",\"b\")"));
        assertTrue(app.run("yudu:superLogin").contains("side: AppApi.session.tryShowLoginUI(true)"));
    }

    @Test
    public void queuedErrorIsShownOnceAfterTheNextPageLoad() throws Exception {
        AppDriver app = new AppDriver();
        // A queued error waits for the next page load, is shown exactly once there, and is not
        // repeated on the load after.
        assertFalse(app.run("yudu:queueErrorMessage:Expired").contains("side: AppApi.session.displayErrorMessage(\"Expired\")"));
        List<String> loaded = app.run("yudu:goURI:" + b64("wrapper/home.html"));
        assertEquals(1, loaded.stream().filter(line -> line.equals("side: AppApi.session.displayErrorMessage(\"Expired\")")).count());
        assertFalse(app.run("yudu:goURI:" + b64("wrapper/help.html")).contains("side: AppApi.session.displayErrorMessage(\"Expired\")"));
    }

    @Test
    public void samlSessionResultsAndDialog() throws Exception {
        AppDriver app = new AppDriver();
        // Success and error results pass their fields on as strings; any other result goes home
        // and shows a retry dialog with the localised texts.
        assertTrue(app.run("yudu:goSamlSession:success:abc").contains("side: AppApi.saml.goSession(\"abc\")"));
        assertTrue(app.run("yudu:goSamlSession:error:42:denied").contains("side: AppApi.saml.goSessionError(\"42\",\"denied\")"));
        app.run("yudu:localisableStrings:" + b64("{\"samlLogin.retry\":\"Retry\",\"login.auth.genericError\":\"Failed\"}"));
        List<String> other = app.run("yudu:goSamlSession:cancelled");
        assertTrue(other.contains("side: AppApi.magicLinks.goHome()"));
        assertTrue(other.contains("dialog: title= message=null text=Failed positive=Retry"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Failed", message(dialog));
        // Retry calls onSessionAction with each of the three arguments as the text null.
        assertTrue(app.run("button positive").contains("side: AppApi.session.onSessionAction(\"null\",\"null\",\"null\")"));
        app.run("yudu:samlLoginBoxMessage:" + b64("Signing in"));
        assertEquals("Signing in", message(dialog));
        app.run("yudu:samlLoginBoxClose");
        assertFalse(dialog.isShowing());

        // samlLoginBoxShow opens a dialog with an empty title and no message.
        assertTrue(app.run("yudu:samlLoginBoxShow:Back:false").contains("dialog: title= message=null"));
    }

    @Test
    public void lockedStateAndForcedSecurity() throws Exception {
        AppDriver app = new AppDriver();
        // The locked state hides the toolbar, and unlocking brings back the plain toolbar.
        assertTrue(app.run("yudu:setAppLockedState:true").contains("toolbar: hidden"));
        assertTrue(app.run("yudu:setAppLockedState:false").contains("toolbar: title=Android Reader controls=[]"));

        // Without a secure lock screen, forced security shows its page and hides the toolbar; with
        // one, startup continues.
        List<String> insecure = app.run("yudu:handleForcedSecurity");
        assertTrue(insecure.contains("side: AppApi.showForcedSecurityPage()"));
        assertTrue(insecure.contains("toolbar: hidden"));
        app.lockScreen(true);
        assertTrue(app.run("yudu:handleForcedSecurity").contains("side: AppApi.continueStartup()"));

        app.lockScreen(false);
        // With forceDeviceAuthentication on, the check runs again when the activity is stopped and
        // resumed, and idle lets the posted work report before the lines are read.
        app.run("yudu:configValues:" + b64("{\"forceDeviceAuthentication\":true}"));
        app.controller.pause().stop().start().resume();
        app.idle();
        assertTrue(app.report().contains("side: AppApi.showForcedSecurityPage()"));
        app.lockScreen(true);
        app.controller.pause().stop().start().resume();
        app.idle();
        List<String> secured = app.report();
        assertTrue(secured.contains("side: AppApi.continueStartup()"));
        assertTrue(secured.contains("toolbar: title=Android Reader controls=[]"));
    }

    @Test
    public void reauthenticationAfterItsTime() throws Exception {
        AppDriver app = new AppDriver();
        // With a lock screen and a 60-second reauthentication time, the first configuration asks
        // for biometrics and hides the content until success, and a second configuration within
        // those 60 seconds asks nothing.
        app.lockScreen(true);
        String config = "yudu:configValues:" + b64("{\"enableDeviceReauthentication\":true,\"deviceReauthenticationTime\":\"60\"}");
        List<String> asked = app.run(config);
        assertTrue(asked.contains("biometric prompt: app.reauthenticate.title"));
        assertTrue(asked.contains("toolbar: title=Android Reader controls=[] content=hidden"));
        assertTrue(app.run("authenticate success").contains("toolbar: title=Android Reader controls=[]"));
        assertTrue(app.run(config).stream().noneMatch(line -> line.startsWith("biometric prompt")));

        // With the time at 0, the first failure falls back to the device credential screen and the
        // second closes the app.
        app.run("yudu:configValues:" + b64("{\"enableDeviceReauthentication\":true,\"deviceReauthenticationTime\":\"0\"}"));
        assertTrue(app.run("authenticate failure").stream().anyMatch(line -> line.contains("CONFIRM_DEVICE_CREDENTIAL")));
        assertTrue(app.run("authenticate failure").contains("app: closed"));
    }

    @Test
    public void deepLinksAndNotificationTaps() throws Exception {
        AppDriver app = new AppDriver();
        // Before any configuration, deep links load the wrapper index in the side view with query
        // parameters, and a missing page number becomes 1.
        assertTrue(app.run("intent androidreader://pageLink/editionId/12/pageNumber/3/")
                .contains("side: load file:///android_asset/content/wrapper/index.html?goToEditionListWithEdition=12&atPageNumber=3"));
        assertTrue(app.run("androidreader://pageLink/editionId/12/")
                .contains("side: load file:///android_asset/content/wrapper/index.html?goToEditionListWithEdition=12&atPageNumber=1"));
        assertTrue(app.run("intent androidreader://downloads").contains("side: load file:///android_asset/content/wrapper/index.html?goToTab=downloads"));

        // Once the app is configured, the same links become magicLinks calls, with the edition's
        // access states encoded.
        app.run("yudu:configValues:{}");
        assertTrue(app.run("intent androidreader://pageLink/editionId/12/").contains("side: AppApi.magicLinks.goEdition(12,1,\""
                + b64("available") + "\",\"" + b64("restricted") + "\")"));
        assertTrue(app.run("intent androidreader://downloads").contains("side: AppApi.magicLinks.goTab(\"" + b64("downloads") + "\")"));

        // An intent carrying an edition id asks for urgent data, and the edition opens only once
        // the stored editions include it; an empty set opens nothing.
        app.controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("editionId", "5"));
        app.idle();
        assertTrue(app.report().contains("side: AppApi.editions.urgentRequestData()"));
        assertTrue(app.run("yudu:persistEditions:false:u1:false:{}").stream().noneMatch(line -> line.contains("goEdition")));
        assertTrue(app.run("yudu:persistEditions:false:u1:false:" + b64("{\"5\":{\"editionId\":5}}"))
                .contains("side: AppApi.magicLinks.goEdition(5,1,\"" + b64("available") + "\",\"" + b64("restricted") + "\")"));
    }

    @Test
    public void backKeyInTheCodesOrder() throws Exception {
        AppDriver app = new AppDriver();
        // Home, help and an online edition load in the main view, then the in-app browser and the
        // side web view stack on top, so each back removes one layer.
        app.run("yudu:configValues:" + b64("{\"home-page\":\"home.html\",\"help-page\":\"help.html\",\"onlineEditionHost\":\"online.example.com\"}"));
        app.run("yudu:goURI:" + b64("home.html"));
        app.run("yudu:goURI:" + b64("help.html"));
        app.run("yudu:goWeb:" + b64("https://online.example.com/e/1"));
        app.run("yudu:openInAppBrowser:" + b64("https://example.com/"));
        app.run("yudu:showSideWebView");

        // First back shows the browser toolbar again, the second hides the toolbar for the
        // edition, and the third closes the edition and returns the main view to the help page.
        assertTrue(app.run("back").contains("toolbar: title=null controls=[prevButton, nextButton, shareButton, browserButton, downloadsButton]"));
        assertTrue(app.run("back").contains("toolbar: hidden"));
        List<String> edition = app.run("back");
        assertTrue(edition.contains("side: AppApi.viewState.closedEdition()"));
        assertTrue(edition.contains("main: load file:///android_asset/content/help.html"));
        app.run("yudu:openInArticleFragment:" + b64("https://example.com/a"));
        assertTrue(app.run("back").contains("side: AppApi.viewState.closedEdition()"));
        app.run("yudu:goSettings");
        app.run("yudu:purchaseViewOpened:1:" + b64("Buy"));
        // With a purchase view open over settings, the first back does not close it, the second
        // does, and the third goes home without finishing the activity.
        assertFalse(app.run("back").contains("main: AppApi.closePurchaseView()"));
        assertTrue(app.run("back").contains("main: AppApi.closePurchaseView()"));
        assertTrue(app.run("back").contains("side: AppApi.magicLinks.goHome()"));
        assertFalse(app.activity.isFinishing());

        app.run("yudu:goURI:" + b64("home.html"));
        app.run("yudu:goURI:" + b64("help.html"));
        // While the app is locked, back finishes the activity.
        app.run("yudu:setAppLockedState:true");
        app.run("back");
        assertTrue(app.activity.isFinishing());
    }
}
