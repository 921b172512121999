/*
 * Intercepts every URL a hosting WebView tries to load and either hands it to the system (mail,
 * dialer, intent: links, app and custom schemes), routes ordinary web links to a native viewer, or
 * treats command-scheme URLs as commands from the web app. A command URL is split on ":" into a
 * command name at index 1 and arguments from index 2 on, many of them Base64-encoded, and a
 * private helper for that command calls the AppApi callback, the downloads, access and thumbnail
 * singletons, or the session and string/config stores. Where a reply depends on the fragment role
 * fixed at construction, the main fragment answers through executeJs and the side fragment through
 * callNative. Long commands arrive in pieces through "multipart", are held in a per-instance map
 * until every piece is present, and then re-enter shouldOverrideUrlLoading as one decoded URL.
 */
package com.zalvitro.androidreader;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalvitro.androidreader.downloads.Access;
import com.zalvitro.androidreader.downloads.AccessManager;
import com.zalvitro.androidreader.downloads.Download;
import com.zalvitro.androidreader.downloads.DownloadsManager;
import com.zalvitro.androidreader.downloads.ThumbnailsManager;
import com.zalvitro.androidreader.fragments.BaseWebViewFragment.FragmentRole;
import com.zalvitro.androidreader.fragments.BaseWebViewFragment.SubFragmentRole;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsSettings;
import notifications.SessionNotifier;
import core.AppServices;
import utils.Base64Codec;
import utils.Base64Encoder;
import utils.ExternalLinkHelper;
import app.uri.FeatureFlags;
import utils.JsonEncoder;
import app.uri.QueryFilter;
import utils.ReaderSession;
import utils.ResourceStrings;
import utils.StringChecks;
import utils.StringUtils;

public class AppWebViewClient extends WebViewClient {

    /**
     * Receives every action this client takes; none of the handlers check it for null.
     */
    private AppApi callback;
    /**
     * Chooses the reply channel for role-dependent answers and gates all work in onPageFinished;
     * roles other than main and side get no acknowledgement or role-dependent reply.
     */
    private FragmentRole fragmentType;
    /**
     * Read by routeUrl and onPageFinished, so it decides whether plain web links open a new in-app
     * browser or load in place.
     */
    private SubFragmentRole subfragmentType;

    // Parts of multipart commands, keyed by their tag
    private Map commandBuffers = new HashMap();

    /**
     * Starts in the main subfragment role until setSubfragmentType is called.
     */
    public AppWebViewClient(AppApi callback, FragmentRole fragmentType) {
        this.callback = callback;
        this.fragmentType = fragmentType;
        this.subfragmentType = SubFragmentRole.MAIN_SUBFRAGMENT;
    }

    /**
     * Takes effect from the next URL or page load; earlier decisions are not revisited.
     */
    public void setSubfragmentType(SubFragmentRole subfragmentType) {
        this.subfragmentType = subfragmentType;
    }

    /**
     * Returning true stops the WebView from loading the URL; false lets it load. Checks run in a
     * fixed order (mailto, tel, fb, intent, app scheme, custom scheme, non-command links, then
     * commands), so an earlier match wins.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A limit of -1 keeps trailing empty strings, so "x:cmd:" gives three tokens ("x", "cmd",
        // "") and an empty last argument still counts in the length checks below.
        String[] tokens = url.split(":", -1);

        if (tokens[0].equals("mailto")) {
            sendEmail(url);
            return true;
        }

        if (tokens[0].equals("tel")) {
            openDialer(url);
            return true;
        }

        // Parsing is done only after mailto and tel, which are handled from the raw string.
        Uri parsedUrl = Uri.parse(url);
        String host = parsedUrl.getHost();

        // Such links are consumed with no action at all.
        if (tokens[0].equals("fb") && host.contains("profile"))
            return true;

        if (tokens[0].equals("intent")) {
            try {
                // The page-built intent is given the BROWSABLE category and has its component and
                // selector cleared, so it resolves only through its action, data and categories
                // rather than a target named in the URL.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // Loading stops before the activity is launched so the WebView does not go on
                    // with the intent: URL.
                    view.stopLoading();
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // The fallback is used only when no activity matches and QueryFilter
                        // accepts it; otherwise nothing is shown.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null && QueryFilter.isHandledLink(fallbackUrl)) {
                            // load the fallback url, a web (http or https) link alone
                            view.loadUrl(fallbackUrl);
                        }
                    }
                }
            } catch (URISyntaxException e) {
                // malformed intent URI: ignore it
            }
            // Returned even when parsing failed, so an intent: URL is never loaded as a page.
            return true;
        }

        // open deep link
        String appScheme = view.getContext().getResources().getString(ResourceIds.appUrlScheme);
        // The app's own scheme is read from resources on every call and compared with the first
        // token only.
        if (tokens[0].equals(appScheme)) {
            callback.openUri(Uri.parse(url));
            return true;
        }

        String customScheme = view.getContext().getResources().getString(ResourceIds.customUrlScheme);
        // The non-empty check keeps an unset scheme resource from matching a URL that starts with
        // ":", whose first token is "".
        if (StringUtils.isNotEmpty(customScheme) && tokens[0].equals(customScheme)) {
            try {
                Intent intentView = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intentView);
            } catch (ActivityNotFoundException e) {
                // A short toast replaces the launch when no installed app takes the custom scheme.
                Toast.makeText(view.getContext(), ResourceIds.noActivityForUrl, Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        // Anything that is not a command of the web app (yudu: scheme)
        if (!tokens[0].equals("yudu")) {
            // Only routeUrl can make this branch return true; after ExternalLinkHelper.handle, and
            // for links QueryFilter does not accept, false is returned and the WebView loads the
            // URL.
            if (ExternalLinkHelper.canHandle(url))
                ExternalLinkHelper.handle(callback, url);
            else if (QueryFilter.isHandledLink(url))
                return routeUrl(url);
            return false;
        }

        // Acknowledge the command so the web app sends the next queued one
        if (fragmentType == FragmentRole.MAIN_FRAGMENT) {
            // The acknowledgement goes out before the command is parsed, for every command URL,
            // including short and unknown ones.
            callback.executeJs("AppApi.comms.sendNextQueuedCommand");
        } else if (fragmentType == FragmentRole.SIDE_FRAGMENT) {
            callback.callNative("AppApi.comms.sendNextQueuedCommand");
        }

        // Fewer than three tokens means no arguments, so "scheme:goHome" goes to
        // handleSimpleCommand("goHome"), while a bare scheme with one token returns false. URLs
        // containing "persistEditions" skip this branch even when short and always reach the
        // switch.
        if (tokens.length < 3 && !url.contains("persistEditions")) {
            // Commands without arguments
            if (tokens.length == 2)
                return handleSimpleCommand(view.getContext().getApplicationContext(), tokens[1]);

            // Only a single-token command URL gets here.
            return false;
        }

        // From here tokens[2] exists; cases that read tokens[3] or later index them directly and
        // require the web app to send that many parts.
        switch (tokens[1]) {
            case "gimmeKey": {
                trySendKey(tokens[2]);
                return true;
            }

            case "persistEditions": {
                // Handlers given a copied range see their first argument at index 0.
                persistEditionsData(Arrays.copyOfRange(tokens, 2, tokens.length));
                return true;
            }

            case "downloadRequest": {
                requestDownload(tokens[2]);
                return true;
            }

            case "downloadCancel": {
                cancelDownload(tokens[2]);
                return true;
            }

            case "downloadDelete": {
                deleteDownload(tokens[2]);
                return true;
            }

            case "updateDownloadedEdition": {
                updateDownloadedEdition(tokens[2]);
                return true;
            }

            case "restrictedWithFreePagesEditionRequest": {
                requestRestrictedEdition(Arrays.copyOfRange(tokens, 2, tokens.length));
                return true;
            }

            case "restrictedEditionRequest": {
                showCannotOpenEdition(Arrays.copyOfRange(tokens, 2, tokens.length));
                return true;
            }

            case "queueErrorMessage": {
                callback.queueErrorMessage(tokens[2]);
                return true;
            }

            case "latestEdition": {
                setLatestEdition(tokens[2]);
                return true;
            }

            case "selectCategory": {
                selectCategory(tokens[2]);
                return true;
            }

            case "goLatestEdition": {
                // The first argument is a Base64 user id and the second a numeric edition id.
                goLatestEdition(tokens[2], tokens[3]);
                return true;
            }

            case "requestFixedLayoutViewOpenLive": {
                requestLiveFixedLayout(tokens[2]);
                return true;
            }

            case "openArticleViewForLiveEdition": {
                String editionId = tokens[2];
                // The issue id is optional; when absent an empty string is encoded in its place so
                // both arguments are always sent.
                String issueId = tokens.length > 3 ? tokens[3] : "";
                callback.callNative("AppApi.articleView.openForLiveEdition",
                        Base64Encoder.encode(editionId), Base64Encoder.encode(issueId));
                return true;
            }

            case "saveThumbnail": {
                enqueueThumbnails(Arrays.copyOfRange(tokens, 2, tokens.length));
                return true;
            }

            case "updateDownloadsAccesses": {
                refreshDownloadAccess(tokens[2]);
                return true;
            }

            case "getLiveUrl": {
                storeLiveUrl(tokens[2]);
                return true;
            }

            case "goCategory": {
                goCategory(tokens[2]);
                return true;
            }

            case "startOpeningDownloadedEdition":
            case "startOpeningDownloadedEditionWithQueryString":
                // Both variants share one handler, which tells them apart by whether a fourth
                // token is present.
                openDownloadedEditionView(tokens);
                return true;

            case "postWeb": {
                // Arguments are the Base64 URL, Base64 POST body and a flag for clearing cookies.
                postUrl(tokens[2], tokens[3], tokens[4]);
                return true;
            }

            case "localisableStrings": {
                loadStringValues(tokens[2]);
                return true;
            }

            case "configValues": {
                // The config is loaded before the two flags are read, so the values just received
                // decide reauthentication and custom tabs.
                callback.setPreviewMode(true);
                loadConfigValues(tokens[2]);

                if (FeatureFlags.isEnabled("enableDeviceReauthentication")) {
                    callback.reauthenticateIfDue();
                }

                if (FeatureFlags.isEnabled("useCustomTabs")) {
                    callback.loadCustomTabs();
                }

                return true;
            }

            case "sendSessionData": {
                setSessionData(tokens[2]);
                return true;
            }

            case "editionList": {
                // Five tokens means an edition list at index 2 and categories at index 4, with
                // index 3 unused; any other count sends the list alone.
                if (tokens.length == 5)
                    openCategoryEdition(tokens[2], tokens[4]);
                else
                    sendEditionList(tokens[2]);
                return true;
            }

            case "editionListRetrieved": {
                // The payload is forwarded without decoding.
                callback.executeJs("AppApi.editionListRetrieved", tokens[2]);
                return true;
            }

            case "goEdition": {
                openEditionPage(Arrays.copyOfRange(tokens, 2, tokens.length));
                return true;
            }

            case "openEditionModal": {
                openEditionModal(Arrays.copyOfRange(tokens, 2, tokens.length));
                return true;
            }

            case "purchaseVerificationDone": {
                setOpeningState(tokens[2]);
                return true;
            }

            case "purchaseViewOpened": {
                savePosition(tokens[2], tokens[3]);
                return true;
            }

            case "setBillingData": {
                setDirectFlag(tokens[2], tokens[3]);
                return true;
            }

            case "setAppLockedState": {
                setLockedState(tokens[2]);
                return true;
            }

            case "openInAppBrowser": {
                // The split broke the payload on colons, so the remaining tokens are joined back
                // with ":" before decoding.
                String browserUrl = Base64Codec.decode(TextUtils.join(":", Arrays.copyOfRange(tokens, 2, tokens.length)));
                callback.openInAppBrowser(browserUrl);
                return true;
            }

            case "goWeb": {
                openPageLink(tokens[2]);
                return true;
            }

            case "goURI": {
                openContentPage(tokens[2]);
                return true;
            }

            case "openExternalUrl": {
                openExternalUrl(TextUtils.join(":", Arrays.copyOfRange(tokens, 2, tokens.length)));
                return true;
            }

            case "gaMessage": {
                // Only the fifth token is used; tokens 2 and 3 are ignored.
                trackGaMessage(tokens[4]);
                return true;
            }

            case "sidebar": {
                // Consumed with no action.
                return true;
            }

            case "modal": {
                showModal(Arrays.copyOfRange(tokens, 2, tokens.length));
                return true;
            }

            case "openArticleView": {
                // The whole command URL is forwarded to the side webview unchanged.
                callback.sendSideMessage(url);
                return true;
            }

            case "exitArticleView": {
                callback.sendSideMessage(url);
                return true;
            }

            case "exitedArticleView": {
                callback.sendMainMessage(url);
                // The main webview is told first, then shown.
                callback.showMainFragment();
                return true;
            }

            case "openInArticleFragment": {
                callback.openArticleView(Base64Codec.decode(tokens[2]));
                return true;
            }

            case "editionDownloadRequest": {
                requestEditionDownload(tokens[2]);
                return true;
            }

            case "goForgotPassword": {
                openForgotPassword(tokens[2]);
                return true;
            }

            case "goSubmitCredentials": {
                requestLogin(tokens[2], tokens[3]);
                return true;
            }

            case "readerCredentialsResponse": {
                relayLogin(Arrays.copyOfRange(tokens, 2, tokens.length));
                return true;
            }

            case "loginBoxShow": {
                showLoginBox(Arrays.copyOfRange(tokens, 2, tokens.length));
                return true;
            }

            case "loginBoxMessage": {
                showLoginMessage(tokens[2], tokens[3]);
                return true;
            }

            case "openInBrowser": {
                openUrlInBrowser(Base64Codec.decode(tokens[2]));
                return true;
            }

            case "tryPurchaseEdition": {
                requestPurchase(tokens[2]);
                return true;
            }

            case "openDownloadedEdition":
            case "openDownloadedEditionWithQueryString": {
                openDownloadedEdition(tokens);
                return true;
            }

            case "reloadMain": {
                reloadMainWithParams(tokens[2]);
                return true;
            }

            case "alertUpdateAvailable": {
                showUpdateModal(tokens[2]);
                return true;
            }

            case "goSamlSession": {
                // Success needs exactly four tokens and error exactly five; any other shape, or an
                // unknown status, sends the app home and shows the retry dialog with a generic
                // error.
                if (tokens.length == 4 && tokens[2].equals("success")) {
                    openSamlSession(tokens[3]);
                } else if (tokens.length == 5 && tokens[2].equals("error")) {
                    openSamlError(tokens[3], tokens[4]);
                } else {
                    callback.callNative("AppApi.magicLinks.goHome");
                    callback.showSessionDialog(ResourceStrings.get("samlLogin.retry"), "true");
                    callback.showSessionMessage(ResourceStrings.get("login.auth.genericError"));
                    callback.closeDrawer();
                }
                return true;
            }

            case "samlLoginBoxShow": {
                callback.showSessionDialog(tokens[2], tokens[3]);
                callback.closeDrawer();
                return true;
            }

            case "samlLoginBoxMessage": {
                showGenericError(tokens[2]);
                return true;
            }

            case "multipart": {
                // The WebView is passed along so the reassembled command is dispatched against the
                // same view.
                bufferMultipart(Arrays.copyOfRange(tokens, 2, tokens.length), view);
                return true;
            }

            case "clickDownloadingEdition": {
                showDownloadingModal(tokens[2]);
                return true;
            }

            case "getGaSetting": {
                sendGaSetting();
                return true;
            }

            case "editionRequest": {
                requestEdition(Arrays.copyOfRange(tokens, 2, tokens.length));
                return true;
            }

            case "categories": {
                handleCategories(tokens[2]);
                return true;
            }

            default:
                // Unknown commands are logged and consumed, never loaded.
                return logUnknownCommand(tokens[1]);
        }
    }

    /**
     * Checks run in order: online edition pages that are not PDFs load in the main view, then
     * links QueryFilter marks for the system browser, then PDFs, then everything else goes to a
     * new in-app browser. A PDF edition URL therefore skips the first branch and opens as a PDF
     * unless the system-browser check claims it first.
     */
    private boolean routeUrl(String url) {
        if (QueryFilter.isOnlineEditionUrl(url) && !QueryFilter.isPdfUrl(url)) {
            callback.loadUrl(url);
            return true;
        }

        if (QueryFilter.shouldOpenInSystemBrowser(url)) {
            openUrlInBrowser(url);
            return true;
        }

        if (QueryFilter.isPdfUrl(url)) {
            callback.openPdf(url);
            return true;
        }

        // Inside the in-app browser the page loads normally
        if (this.subfragmentType != SubFragmentRole.IN_APP_BROWSER_SUBFRAGMENT) {
            // Inside the in-app browser subfragment this step is skipped and false lets the link
            // load in place.
            callback.openInAppBrowser(url);
            return true;
        }

        return false;
    }

    /**
     * Returns true so that a command this client does not know is still kept from loading as a
     * page.
     */
    private boolean logUnknownCommand(String command) {
        Log.d("NotImplementedScheme", command);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Page-finished work runs for the main fragment only; the side fragment goes straight to
        // the superclass.
        if (this.fragmentType == FragmentRole.MAIN_FRAGMENT) {
            callback.onMainPageFinished(url);

            // Credentials are sent after the finish notice and on every page load of the main
            // view.
            callback.sendUserCredentials();

            if (this.subfragmentType == SubFragmentRole.IN_APP_BROWSER_SUBFRAGMENT) {
                callback.updateBrowserButtons();
            }

            // Error messages queued through the queueErrorMessage command are shown only once a
            // main page has finished.
            callback.showQueuedErrorMessage();
        }

        super.onPageFinished(view, url);
    }

    /**
     * Besides delivering the list, feeds it as download categories when both category flags are
     * on.
     */
    private void sendEditionList(String editionList) {
        callback.sendEditionList(editionList);

        if (FeatureFlags.isEnabled("enableCategoriesInDownloadsView")
                && FeatureFlags.isEnabled("enableCombinedDownloadsView")) {
            callback.setDownloadCategories(editionList);
        }
    }

    /**
     * Categories are saved only when categories-in-downloads is on and the combined view off, the
     * complement of the condition in sendEditionList, so categories reach the downloads view
     * through one path or the other.
     */
    private void handleCategories(String categories) {
        if (FeatureFlags.isEnabled("enableCategoriesInDownloadsView")
                && !(FeatureFlags.isEnabled("enableCombinedDownloadsView"))) {
            callback.saveCategories(categories);
        }

        AppServices appServices = AppServices.INSTANCE;
        // Pushed to the page and to native only when the categories menu is shown, or the
        // downloads view is shown under the same flag pair.
        if (appServices.isCategoriesMenuShown()
                || (appServices.isDownloadsViewShown()
                && (FeatureFlags.isEnabled("enableCategoriesInDownloadsView")
                && !(FeatureFlags.isEnabled("enableCombinedDownloadsView"))))) {
            // The page gets the still-encoded value as a quoted string, while native code gets it
            // decoded.
            callback.executeJs("AppApi.categoriesList", "\"" + categories + "\"");
            callback.setCategories(Base64Codec.decode(categories));
        }
    }

    /**
     * Its first argument goes to sendEditionList unchanged, then the categories are handled.
     */
    private void openCategoryEdition(String editionId, String categories) {
        sendEditionList(editionId);
        handleCategories(categories);
    }

    private void goCategory(String category) {
        // String arguments are quoted before callNative throughout this class, while numeric
        // edition ids are passed bare.
        callback.callNative("AppApi.magicLinks.goCategory", "\"" + category + "\""); // add some quotes
    }

    private void updateDownloadedEdition(String editionId) {
        // Re-requests the download for an existing id; a non-numeric id throws
        // NumberFormatException out of the handler.
        Long id = Long.parseLong(editionId);
        DownloadsManager.INSTANCE.requestDownload(id);
    }

    private void requestPurchase(String productId) {
        // The product id is passed to setTitle and nothing else happens here.
        callback.setTitle(productId);
    }

    /**
     * Opens settings and closes the drawer.
     */
    private void openSettings() {
        callback.showSettings();
        callback.closeDrawer();
    }

    private String buildAssetUrl(String uri) {
        return "file:///android_asset/content/" + Base64Codec.decode(uri);
    }

    private void openContentPage(String uri) {
        // load a content page
        String article = buildAssetUrl(uri);

        // The drawer is closed after the page is opened.
        callback.openMainPage(article);
        callback.closeDrawer();
    }

    private void openPageLink(String url) {
        String newURL = Base64Codec.decode(url);

        // Online edition URLs load in the main view through loadUrl, anything else through
        // openMainPage; the drawer closes in both cases.
        if (QueryFilter.isOnlineEditionUrl(newURL)) {
            callback.loadUrl(newURL);
        } else {
            callback.openMainPage(newURL);
        }

        callback.closeDrawer();
    }

    private void setLatestEdition(String latestEdition) {
        callback.setLatestEdition(latestEdition);
    }

    private void savePosition(String percentage, String id) {
        // The percentage must be a whole number; a decimal or empty value throws
        // NumberFormatException.
        long perc = Long.parseLong(percentage);
        String articleId = Base64Codec.decode(id);

        callback.setPosition(perc, articleId);
    }

    private void setOpeningState(String id) {
        // Passes the id to shareText.
        callback.shareText(id);
    }

    private void showLoginMessage(String message, String flag) {
        // Any casing of "true" counts as an error; every other value, including "1", does not.
        boolean isError = flag.equalsIgnoreCase("true");
        String text = Base64Codec.decode(message);

        callback.showLoginMessage(text, isError);
    }

    private void setLockedState(String flag) {
        // Same parsing as showLoginMessage: "TRUE" locks, "yes" does not.
        boolean parsedFlag = flag.equalsIgnoreCase("true");

        callback.setDrawerLocked(parsedFlag);
    }

    private void setDirectFlag(String flag, String data) {
        // Boolean.parseBoolean also ignores case, so "True" and "true" both give true.
        boolean parsedFlag = Boolean.parseBoolean(flag);

        callback.applyOption(parsedFlag, data);
    }

    private void persistEditionsData(String[] tokens) {
        // Arguments are a delete flag, a key, a status flag and a Base64 value, read at fixed
        // positions, so fewer than four arguments throws.
        boolean doDelete = Boolean.parseBoolean(tokens[0]);
        String key = tokens[1];
        boolean actual = Boolean.parseBoolean(tokens[2]);
        String haveCookie = Base64Codec.decode(tokens[3]);

        // Status is reported before accesses are touched.
        callback.updateStatus(key, actual, haveCookie);

        // A decoded value shorter than three characters counts as no accesses; with two characters
        // the stored accessibility is cleared only when the delete flag is set.
        if (haveCookie.length() < 3) { // no accesses
            if (doDelete)
                DownloadsManager.INSTANCE.updateAccessibility("");

        } else { // accesses present
            DownloadsManager.INSTANCE.updateAccessibility(key);
            // A pending intent is handled only after accessibility has been updated and a sync
            // started.
            DownloadsManager.INSTANCE.syncDownloads();

            if (callback.hasPendingIntent()) {
                callback.handlePendingIntent();
            }
        }
    }

    private void postUrl(String encodedUrl, String encodedPostData, String clearCookies) {
        // Only the exact lowercase "true" clears cookies; "TRUE" does not, unlike the
        // case-insensitive flag parsers elsewhere in this class.
        boolean clear = clearCookies.equals("true");
        String url = Base64Codec.decode(encodedUrl);
        String postData = Base64Codec.decode(encodedPostData);

        callback.loadPostUrl(url, postData, clear);
        callback.closeDrawer();
    }

    private void showLoginBox(String[] tokens) {
        // Every argument is decoded separately, keeping their order.
        String[] texts = Base64Codec.decodeParts(tokens);
        callback.showLoginBox(texts);
        callback.closeDrawer();
    }

    private void showGenericError(String errorMessage) {
        String finalMessage = Base64Codec.decode(errorMessage);
        callback.showSessionMessage(finalMessage);
    }

    private void requestLogin(String username, String password) {
        callback.login(username, password);
    }

    private void relayLogin(String[] loginData) {
        for (int i = 0; i < loginData.length; i++) {
            // Quotes each value in place; the array is the copied range, so the original tokens
            // stay as they were.
            loginData[i] = "\"" + loginData[i] + "\"";
        }
        // The quoted values are handed to the page's login action.
        callback.executeJs("wrapperAction.superLogin", loginData);
    }

    private void openSamlSession(String session) {
        // Quoted like other string arguments.
        callback.callNative("AppApi.saml.goSession", "\"" + session + "\"");
    }

    private void openSamlError(String errorCode, String errorMessage) {
        // Code and message are each quoted separately.
        callback.callNative("AppApi.saml.goSessionError", "\"" + errorCode + "\"", "\"" + errorMessage + "\"");
    }

    private void openForgotPassword(String url) {
        callback.resetPassword(url);
    }

    private void trackGaMessage(String data) {
        callback.trackEvent(data);
    }

    private void sendGaSetting() {
        // The current analytics setting is sent as its string form, unquoted.
        callback.executeJs("wrapperAction.setGASetting", AnalyticsSettings.getCurrent().toString());
    }

    private void loadStringValues(String valuesData) {
        try {
            // On malformed JSON the error is logged and the previously loaded strings stay in use.
            JSONObject json = new JSONObject(Base64Codec.decode(valuesData));
            ResourceStrings.load(json);
        } catch (JSONException e) {
            Log.e("StringValues", "Failed to load the string values", e);
        }
    }

    private void loadConfigValues(String valuesData) {
        try {
            // On malformed JSON the old flags stay in force, and the configValues case then checks
            // those old flags.
            JSONObject json = new JSONObject(Base64Codec.decode(valuesData));
            FeatureFlags.load(json);
        } catch (JSONException e) {
            Log.e("ConfigValues", "Failed to load the config values", e);
        }
    }

    private void setSessionData(String base64Data) {
        // Stored decoded; fetchSessionData reads it back later.
        String sessionData = Base64Codec.decode(base64Data);
        Reader.getSession().setSessionData(sessionData);
    }

    private void sendSessionToPage() {
        String data = Reader.getSession().getSessionData();
        // A missing session is sent as an empty argument rather than JSON null.
        String argData = (data == null ? "" : JsonEncoder.encode(data));

        if (this.fragmentType == FragmentRole.MAIN_FRAGMENT) {
            callback.executeJs("AppApi.user.giveSessionData", argData);
        } else if (this.fragmentType == FragmentRole.SIDE_FRAGMENT) {
            callback.callNative("AppApi.user.giveSessionData", argData);
        }
    }

    private void requestDownload(String encodedDownload) {
        // The encoded download is parsed and queued in one step; parsing errors propagate.
        Download download = Download.createFromEncodedString(encodedDownload);
        DownloadsManager.INSTANCE.addDownload(download);
    }

    private void cancelDownload(String editionId) {
        Long id = Long.parseLong(editionId);
        DownloadsManager.INSTANCE.cancelDownload(id);
    }

    private void deleteDownload(String editionId) {
        Long id = Long.parseLong(editionId);
        // Deletion runs asynchronously, so the download may still exist when this returns.
        DownloadsManager.INSTANCE.deleteDownloadAsync(id);
    }

    private void refreshDownloadAccess(String userId) {
        // The no-argument form of this command passes an empty user id.
        DownloadsManager.INSTANCE.updateAccessibility(userId);
    }

    private void enqueueThumbnails(String... args) {
        try {
            // Only IllegalArgumentException is swallowed; any other failure propagates.
            ThumbnailsManager.INSTANCE.enqueueThumbnails(args);
        } catch (IllegalArgumentException e) {
            // invalid thumbnail arguments are ignored
        }
    }

    private void requestEdition(String[] tokens) {
        String id = tokens[0];
        String accessibility = tokens[1];

        // The optional third argument is re-encoded before forwarding, so three arguments produce
        // id, accessibility and encoded text, and two arguments produce just the first two.
        if (tokens.length >= 3) {
            String[] args = {id, accessibility, Base64Encoder.encode(tokens[2])};
            callback.callNative("AppApi.editions.requestEdition", args);
        } else {
            callback.callNative("AppApi.editions.requestEdition", id, accessibility);
        }
    }

    private void requestEditionDownload(String editionId) {
        callback.callNative("AppApi.editions.requestEditionDownload", editionId);
    }

    private void selectCategory(String categoryKey) {
        callback.selectCategory(categoryKey);
    }

    private void reloadMainWithParams(String params) {
        callback.reloadMainWithParams(params);
    }

    private void showModal(String[] tokens) {
        String[] texts = Base64Codec.decodeParts(tokens);
        callback.showModal(texts);
        callback.closeDrawer();
    }

    private void openEditionModal(String[] tokens) {
        String[] texts = Base64Codec.decodeParts(tokens);
        callback.showOpenEditionModal(texts);
        callback.closeDrawer();
    }

    private void trySendKey(String editionId) {
        callback.callNative("AppApi.editions.trySendKeyForId", editionId);
    }

    /**
     * The page is told only when the view actually opened; the result is also returned.
     */
    private boolean openFixedLayoutDownload(long editionId, boolean needsKey, boolean imagesOnly, String query) {
        boolean opened = DownloadsManager.INSTANCE.openEditionView(editionId, needsKey, imagesOnly, query);

        if (opened) {
            callback.callNative("AppApi.viewState.fixedLayoutViewDownloadOpened", Long.toString(editionId));
        }

        return opened;
    }

    private void requestLiveFixedLayout(String editionId) {
        callback.callNative("AppApi.editions.requestFixedLayoutViewOpenLive", editionId);
    }

    /**
     * Mirrors openFixedLayoutDownload for the article view.
     */
    private boolean openArticleDownload(Long editionId, boolean needsKey, String query) {
        boolean opened = DownloadsManager.INSTANCE.openArticles(editionId, needsKey, query);

        if (opened) {
            callback.callNative("AppApi.viewState.articleViewDownloadOpened", Long.toString(editionId));
        }

        return opened;
    }

    private void openEditionPage(String[] tokens) {
        String editionInfo = tokens[0];
        long editionId;

        try {
            // A non-numeric id is logged and the command dropped without reply.
            editionId = Long.parseLong(editionInfo);
        } catch (NumberFormatException e) {
            Log.e("goEdition", "Could not parse editionId", e);
            return;
        }

        String page;

        // The page is kept only when it is all digits: ("42", "7") sends page "7" and ("42",
        // "abc") sends "-1".
        if (tokens.length >= 2 && TextUtils.isDigitsOnly(tokens[1])) {
            page = tokens[1];
        } else {
            page = "-1";
        }

        String[] args = new String[4];
        args[0] = editionInfo;
        args[1] = page;

        String downloadState = DownloadsManager.INSTANCE.getDownloadState(editionId);

        // Accessibility is looked up for the user of the currently stored session, not a user sent
        // with the command.
        ReaderSession session = Reader.getSession();
        String sessionData = session.getSessionData();
        String userId = session.getSessionUserId(sessionData);
        Access access = AccessManager.INSTANCE.getAccess(userId, editionId);
        String accessibility = access.getAccessibilityString();

        // Download state and accessibility are encoded, while id and page go bare.
        args[2] = Base64Encoder.encode(downloadState);
        args[3] = Base64Encoder.encode(accessibility);

        callback.callNative("AppApi.magicLinks.goEdition", args);
    }

    private void goLatestEdition(String encodedUserId, String editionId) {
        long id = Long.parseLong(editionId);

        // Here the user id arrives Base64-encoded, unlike openDownloadedEdition, which takes it as
        // sent.
        String userId = Base64Codec.decode(encodedUserId);

        Access access = AccessManager.INSTANCE.getAccess(userId, id);
        String accessibility = access.getAccessibilityString();

        String downloadState = DownloadsManager.INSTANCE.getDownloadState(id);
        callback.goLatestEdition(id, accessibility, downloadState);
    }

    /**
     * Receives the full token array, command included: index 2 is the edition id, 3 the
     * images-only flag, 4 the user id, 5 the view type and 6 an optional Base64 query string.
     */
    private void openDownloadedEdition(String[] tokens) {
        String editionId = tokens[2];
        long id = Long.parseLong(editionId);

        boolean isImagesOnly = StringChecks.isTrue(tokens[3]);
        String userId = tokens[4];

        AccessManager accessManager = AccessManager.INSTANCE;
        Access access = accessManager.getAccess(userId, id);

        // An access with no positive edition id means the user may not open it, so the cannot-open
        // UI is shown instead.
        if (access.getEditionId() <= 0L) {
            callback.callNative("AppApi.editions.displayCannotOpenEditionUI", editionId, "true");
            return;
        }

        String queryString = null;

        if (tokens.length > 6) {
            queryString = tokens[6];
        }

        if (queryString != null) {
            queryString = Base64Codec.decode(queryString);
        }

        String viewType = tokens[5];

        // Any view type other than the two listed does nothing.
        switch (viewType) {
            case "article_view":
                openArticleDownload(id, access.getNeedsKey(), queryString);
                break;
            case "fixed_layout_view":
                openFixedLayoutDownload(id, access.getNeedsKey(), isImagesOnly, queryString);
                break;
        }
    }

    private void showCannotOpenEdition(String[] tokens) {
        // Only the first two arguments are forwarded; extra ones are dropped.
        String[] args = new String[2];
        args[0] = tokens[0];
        args[1] = tokens[1];

        callback.callNative("AppApi.editions.displayCannotOpenEditionUI", args);
    }

    private void sendEmail(String url) {
        // A SENDTO intent on the mailto URI lets mail apps take the address, wrapped in a chooser
        // titled from the loaded strings.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        String chooserTitle = ResourceStrings.get("native.sendToIntent.chooser.title");
        Intent chooser = Intent.createChooser(emailIntent, chooserTitle);
        callback.startActivityOrToast(chooser, ResourceIds.emailChooserRequest);
    }

    private void openUrlInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Launch failures are left to startActivityOrToast.
        callback.startActivityOrToast(intent, ResourceIds.browserViewRequest);
    }

    private void showUpdateModal(String editionId) {
        callback.callNative("AppApi.editions.showUpdateAvailableModal", editionId);
    }

    private void showDownloadingModal(String editionId) {
        callback.callNative("AppApi.editions.showDownloadingModal", editionId);
    }

    private void requestRestrictedEdition(String[] accessibility) {
        String id = accessibility[0];
        boolean shouldTryDownload = Boolean.parseBoolean(accessibility[1]);

        // "true", in any case, takes the download path with an empty quoted argument; anything
        // else requests the edition online.
        if (shouldTryDownload) {
            callback.callNative("AppApi.editions.tryOpenRestrictedWithFreePagesDownload", id, "\"" + "" + "\"");
        } else {
            callback.callNative("AppApi.editions.requestRestrictedWithFreePagesEdition", id);
        }
    }

    private void openDialer(String url) {
        // ACTION_DIAL only fills in the dialer and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        callback.startActivityOrToast(intent, ResourceIds.dialerRequest);
    }

    private void openExternalUrl(String url) {
        // The URL is sent quoted and still in its raw, undecoded form.
        callback.callNative("AppApi.utils.openExternalUrl", "\"" + url + "\"");
    }

    private void storeLiveUrl(String editionId) {
        Long id = Long.parseLong(editionId);
        DownloadsManager downloads = DownloadsManager.INSTANCE;

        // The live URL is looked up for the numeric id and returned to the page as a quoted
        // string.
        String liveUrl = downloads.getLiveUrl(id);
        callback.executeJs("wrapperAction.storeLiveUrl", "\"" + liveUrl + "\"");
    }

    /**
     * Returns false at the first field StringUtils.isEmpty flags; bufferMultipart relies on this
     * to tell slots still waiting from received parts.
     */
    private boolean allFieldsValid(String[] fields) {
        for (String field : fields) {
            if (StringUtils.isEmpty(field)) {
                return false;
            }
        }
        return true;
    }

    private void bufferMultipart(String[] array, WebView view) {
        // Arguments are tag, zero-based offset, total part count and the part itself.
        String tag = array[0];
        int offset = Integer.parseInt(array[1]);
        int size = Integer.parseInt(array[2]);

        // The size comes from the first piece seen for a tag; later pieces with another size reuse
        // the existing array, so their offset must still be below that first size.
        if (!commandBuffers.containsKey(tag)) {
            commandBuffers.put(tag, new String[size]);
        }
        String[] buffer = (String[]) commandBuffers.get(tag);
        // A repeated offset overwrites the earlier piece.
        buffer[offset] = array[3];

        // once every part has arrived, the first one too, handle the joined command; its tag is
        // then free again
        if (allFieldsValid(buffer)) {
            // The entry is removed before dispatch so a nested multipart command may reuse the
            // tag. For example, with size 2, pieces at offset 1 then 0 complete the buffer on the
            // second call, and the two pieces joined in offset order are decoded as one URL.
            commandBuffers.remove(tag);
            String payload = Base64Codec.decode(TextUtils.join("", buffer));
            shouldOverrideUrlLoading(view, payload);
        }
    }

    private void openDownloadedEditionView(String[] tokens) {
        String editionId = tokens[2];

        // With a fourth token the query string is decoded and quoted before being sent.
        if (tokens.length > 3) {
            String argString = "\"" + Base64Codec.decode(tokens[3]) + "\"";
            callback.callNative("AppApi.editions.openDownloadedEditionInPreferredViewWithQueryString", editionId, argString);
        } else {
            callback.callNative("AppApi.editions.openDownloadedEditionInPreferredView", editionId);
        }
    }

    /**
     * Every path returns true: known commands, "ready" and "goLogin" through the final return, and
     * unknown ones through logUnknownCommand.
     */
    private boolean handleSimpleCommand(Context context, String command) {
        switch (command) {
            case "ready": {
                break;
            }

            case "loggedIn": {
                // Below Android 13 registration needs no runtime permission; from Android 13 it
                // happens only if POST_NOTIFICATIONS is already granted, and nothing asks for it
                // here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    SessionNotifier.register(context);
                } else {
                    if (callback.hasPermission(Manifest.permission.POST_NOTIFICATIONS)) {
                        SessionNotifier.register(context);
                    }
                }

                return true;
            }

            case "loggedOut": {
                // Log-out takes the same path as log-in.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    SessionNotifier.register(context);
                } else {
                    if (callback.hasPermission(Manifest.permission.POST_NOTIFICATIONS)) {
                        SessionNotifier.register(context);
                    }
                }

                return true;
            }

            case "loadCategoryList": {
                callback.loadSavedCategories();

                return true;
            }

            case "classifyDevice": {
                // The stored classification is encoded and sent through the channel that matches
                // this fragment's role.
                String classification = Reader.getPreferences().getDeviceClassification();

                if (this.fragmentType == FragmentRole.MAIN_FRAGMENT) {
                    callback.executeJs("AppApi.device.nativeClassification", Base64Encoder.encode(classification));
                } else if (this.fragmentType == FragmentRole.SIDE_FRAGMENT) {
                    callback.callNative("AppApi.device.nativeClassification", Base64Encoder.encode(classification));
                }

                return true;
            }

            case "handleForcedSecurity": {
                callback.checkForcedSecurity();

                return true;
            }

            case "editionsGiveList":
                callback.callNative("AppApi.editions.giveList");
                return true;

            case "showSideWebView":
                callback.openDrawer();
                return true;

            case "hideSideWebView":
                callback.closeDrawer();
                return true;

            case "downloadRefresh": {
                DownloadsManager.INSTANCE.syncDownloads();

                return true;
            }

            case "updateDownloadsAccesses":
                // Refreshes accessibility with an empty user id.
                refreshDownloadAccess("");
                return true;

            case "confirmEditionListRetrieved":
                callback.callNative("AppApi.editions.confirmListRetrieved");
                return true;

            case "startNoConnectionMode":
                callback.executeJs("AppApi.startNoConnectionMode");
                return true;

            case "fetchSessionData":
                sendSessionToPage();
                return true;

            case "goHome":
                callback.callNative("AppApi.magicLinks.goHome");
                return true;

            case "goToMyOwned":
                callback.callNative("AppApi.magicLinks.goToMyOwned");
                return true;

            case "goToMyDownloads":
                callback.callNative("AppApi.magicLinks.goToMyDownloads");
                return true;

            case "goToMyEditions":
                callback.callNative("AppApi.magicLinks.goToMyEditions");
                return true;

            case "goSettings": {
                openSettings();
                return true;
            }

            case "goLogin":
                callback.callNative("AppApi.magicLinks.goLogin");
                // Breaks instead of returning, which still ends at the final return true.
                break;

            case "goLogout":
                callback.callNative("AppApi.magicLinks.goLogout");
                return true;

            case "removeSessionData":
                // Clears the stored session, so a later fetchSessionData sends an empty argument.
                Reader.getSession().clearSessionData();
                return true;

            case "superLogin":
                callback.callNative("AppApi.session.tryShowLoginUI", "true");
                return true;

            case "readerNeedsCredentials":
                callback.callNative("AppApi.session.readerCredentialsRequest");
                return true;

            case "loginBoxClose":
                callback.closeLoginBox();
                return true;

            case "samlLoginBoxClose":
                callback.closeSessionDialog();
                return true;

            case "goHelp": {
                callback.callNative("AppApi.magicLinks.goHelp");
                return true;
            }

            default:
                return logUnknownCommand(command);
        }

        return true;
    }
}
