package com.zalvitro.androidreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.uri.FeatureFlags;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvitro.androidreader.downloads.DownloadsManager;
import com.zalvitro.androidreader.firebase.YuduFirebaseMessagingService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import utils.ResourceStrings;

/**
 * Runs the app as a device and the wrapper page do: starts Reader and BaseActivity, hands
 * URLs to the web views' clients, presses keys and buttons, and reports what the app did.
 */
public class AppDriver {

    private static final String[] CONTROLS = {"prevButton", "nextButton", "shareButton", "browserButton",
            "downloadsButton", "categorySpinner", "segmentedGroup"};

    public final ActivityController<BaseActivity> controller;
    public final BaseActivity activity;

    private int loadsSeen;
    private int dialogsSeen;
    private int toastsSeen;
    private String dialogShown;
    private Notification latestNotification;
    private BiometricPrompt promptSeen;
    private final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<>());

    public AppDriver() {
        this(new Intent(Intent.ACTION_MAIN));
    }

    /** Starts the app with the intent, as a launcher, a link or a notification does. */
    public AppDriver(Intent intent) {
        DeviceWebView.loads.clear();
        // A new process starts without the page's settings.
        FeatureFlags.load(new JSONObject());
        ResourceStrings.load(new JSONObject());
        controller = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Gives background work a moment, lets half a second pass on the main thread and draws a
     * frame, as animations need.
     */
    public void idle() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles ten times, as answers from background work and the network need. */
    private void idleASecond() {
        for (int i = 0; i < 10; i++) {
            idle();
        }
    }

    public WebView webView(Fragment fragment) {
        return (WebView) fragment.getView().findViewById(fragment == BaseActivity.getSideFragment(activity) ? ViewIds.headerView : ViewIds.listView);
    }

    /** The page in the side web view navigates to the URL. */
    public boolean side(String url) {
        return navigate(webView(BaseActivity.getSideFragment(activity)), url);
    }

    /** The page in the main web view navigates to the URL. */
    public boolean main(String url) {
        return navigate(webView(activity.mainFragment), url);
    }

    /** The page in the web view navigates to the URL: what the client leaves, the web view loads. */
    public boolean navigate(WebView view, String url) {
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        if (!handled) {
            view.loadUrl(url);
        }
        idle();
        return handled;
    }

    public void back() {
        activity.onBackPressed();
        idle();
    }

    public void intent(String uri) {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        idle();
    }

    public void button(String which) {
        int button = which.equals("positive") ? DialogInterface.BUTTON_POSITIVE
                : which.equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** The view with that ViewIds name in the dialog on screen, else in the activity. */
    public View find(String name) throws ReflectiveOperationException {
        int id = ViewIds.class.getField(name).getInt(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    /** Clicks the view with that ViewIds name; for the toolbar, its navigation button. */
    public void tap(String name) throws ReflectiveOperationException {
        View view = find(name);
        if (view instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) view;
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton && toolbar.getNavigationContentDescription().equals(toolbar.getChildAt(i).getContentDescription())) {
                    view = toolbar.getChildAt(i);
                }
            }
        }
        view.performClick();
        idle();
    }

    /** The user types the text into the field with that ViewIds name. */
    public void type(String name, String text) throws ReflectiveOperationException {
        ((TextView) find(name)).setText(text);
        idle();
    }

    /** The user picks entry N of the spinner, or taps segment N of the group, with that ViewIds name. */
    public void choose(String name, int position) throws ReflectiveOperationException {
        View view = find(name);
        if (view instanceof AdapterView) {
            ((AdapterView<?>) view).setSelection(position);
        } else {
            ((ViewGroup) view).getChildAt(position).performClick();
        }
        idle();
    }

    /** The user answers the permission request on screen; waits a second for what follows. */
    public void permission(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idleASecond();
    }

    /** The user taps the latest notification: Android hands its intent to the running activity. */
    public void tapNotification() {
        controller.newIntent(shadowOf(latestNotification.contentIntent).getSavedIntent());
        idle();
    }

    /** The side page calls the method of the page's bridge, yuduinterface, and gets its answer. */
    public Object js(String name, String... args) throws ReflectiveOperationException {
        Object bridge = shadowOf(webView(BaseActivity.getSideFragment(activity))).getJavascriptInterface("yuduinterface");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                Object answer = method.invoke(bridge, (Object[]) args);
                idle();
                return answer;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The device's DownloadManager, as Robolectric's shadow of it. */
    public ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The download request to the file of that name (12.zip, 12.jpg), or null. */
    public DownloadManager.Request requestTo(String name) {
        for (long id = 0; id < 1000; id++) {
            DownloadManager.Request request = downloads().getRequest(id);
            if (request != null && shadowOf(request).getDestination().getPath().endsWith("/" + name)) {
                return request;
            }
        }
        return null;
    }

    /**
     * The device's DownloadManager has finished the download to the file of that name
     * (12.zip, 12.jpg): the file is copied into place and the download marked done. Then, as
     * failed does, waits up to ten seconds until the app is done with an edition's zip.
     */
    public void downloaded(String name, String source) throws IOException {
        DownloadManager.Request request = requestTo(name);
        if (request != null) {
            File file = new File(shadowOf(request).getDestination().getPath());
            Files.copy(new File(source).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(request).setTotalSize(file.length());
            shadowOf(request).setBytesSoFar(file.length());
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
        awaitEdition(name);
    }

    /** The device's DownloadManager has given up the download to the file of that name (12.zip). */
    public void failed(String name) {
        shadowOf(requestTo(name)).setStatus(DownloadManager.STATUS_FAILED);
        awaitEdition(name);
    }

    private void awaitEdition(String name) {
        long editionId = name.endsWith(".zip") ? Long.parseLong(name.replace(".zip", "")) : -1;
        for (int i = 0; i < 100 && "downloading downloaded".contains(DownloadsManager.INSTANCE.getDownloadState(editionId)); i++) {
            idle();
        }
    }

    /** The device has, or has not, a secure lock screen. */
    public void lockScreen(boolean secure) {
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(secure);
        shadowOf(keyguard).setIsDeviceSecure(secure);
    }

    /** The user answers the biometric prompt, or else the device-credential screen, on screen. */
    public void authenticate(boolean success) {
        if (ShadowBiometricPrompt.getCurrentPrompt() != null) {
            if (success) {
                ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            } else {
                ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
            }
        } else {
            Intent credential = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(credential, success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
        idle();
    }

    /** Firebase delivers a message with this data (key=value&...) to the app's service. */
    public void message(String data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("reader@fcm.googleapis.com");
        for (String pair : data.split("&")) {
            message.addData(pair.split("=", 2)[0], Uri.decode(pair.split("=", 2)[1]));
        }
        Robolectric.buildService(YuduFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
        idle();
    }

    /**
     * Firebase gives the app a new token, which it keeps, as on a device, for getToken() to
     * answer from; waits a second for the registration's answers.
     */
    public void token(String token) throws ReflectiveOperationException {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        Method subtype = FirebaseMessaging.class.getDeclaredMethod("getSubtype");
        Field app = FirebaseMessaging.class.getDeclaredField("firebaseApp");
        Field metadata = FirebaseMessaging.class.getDeclaredField("metadata");
        Field store = FirebaseMessaging.class.getDeclaredField("store");
        Method senderId = metadata.getType().getDeclaredMethod("getDefaultSenderId", FirebaseApp.class);
        Method appVersion = metadata.getType().getDeclaredMethod("getAppVersionCode");
        Method save = store.getType().getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class);
        AccessibleObject.setAccessible(new AccessibleObject[] {subtype, app, metadata, store, senderId, appVersion, save}, true);
        save.invoke(store.get(null), subtype.invoke(messaging), senderId.invoke(null, app.get(messaging)), token, appVersion.invoke(metadata.get(messaging)));
        Robolectric.buildService(YuduFirebaseMessagingService.class).create().get().onNewToken(token);
        idleASecond();
    }

    /** side, main, article, inappbrowser or settings. */
    private static String viewName(WebView view) {
        return FragmentManager.findFragment(view).getClass().getSimpleName().replaceAll("(Web)?Fragment", "").toLowerCase();
    }

    /** A JavaScript call as the page sees it, or the URL loaded. */
    private static String describeLoad(String url) {
        int start = url.indexOf(") {");
        return url.startsWith("javascript:") && start > 0 ? url.substring(start + 3, url.length() - 2) : "load " + url;
    }

    /** What the app did since the last report. */
    public List<String> report() {
        List<String> lines = new ArrayList<>();
        List<Object[]> loads = new ArrayList<>(DeviceWebView.loads);
        for (Object[] load : loads.subList(loadsSeen, loads.size())) {
            lines.add(viewName((WebView) load[0]) + ": " + (load.length > 2 ? load[2] + " " + load[1] : describeLoad((String) load[1])));
        }
        loadsSeen = loads.size();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(dialogsSeen, dialogs.size())) {
            lines.add("dialog: " + (dialogShown = describeDialog(dialog)));
        }
        dialogsSeen = dialogs.size();
        // A dialog on screen whose text has changed is shown again.
        Dialog latest = ShadowDialog.getLatestDialog();
        String shown = latest != null && latest.isShowing() ? describeDialog(latest) : null;
        if (shown != null && !shown.equals(dialogShown)) {
            lines.add("dialog: " + (dialogShown = shown));
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            lines.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = ShadowToast.shownToastCount();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            lines.add("intent: " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        }
        for (Notification notification : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notificationsSeen.add(notification)) {
                latestNotification = notification;
                lines.add("notification: channel=" + notification.getChannelId() + " title=" + notification.extras.get(Notification.EXTRA_TITLE)
                        + " text=" + notification.extras.get(Notification.EXTRA_TEXT) + " tap=" + shadowOf(notification.contentIntent).getSavedIntent().getExtras());
            }
        }
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        if (prompt != null && prompt != promptSeen) {
            lines.add("biometric prompt: " + prompt.getTitle());
        }
        promptSeen = prompt;
        if (activity.isFinishing()) {
            lines.add("app: closed");
        }
        lines.add("toolbar: " + describeToolbar());
        return lines;
    }

    private static String text(View view) {
        return view instanceof TextView && view.getVisibility() == View.VISIBLE ? String.valueOf(((TextView) view).getText()) : null;
    }

    private static String describeDialog(Dialog dialog) {
        List<String> parts = new ArrayList<>();
        parts.add("title=" + text(dialog.findViewById(androidx.appcompat.R.id.alertTitle)));
        parts.add("message=" + text(dialog.findViewById(android.R.id.message)));
        String text = text(dialog.findViewById(ViewIds.webViewContainer));
        if (text != null) {
            parts.add("text=" + text);
        }
        if (dialog instanceof AlertDialog) {
            for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button view = ((AlertDialog) dialog).getButton(button);
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    parts.add((button == DialogInterface.BUTTON_POSITIVE ? "positive" : button == DialogInterface.BUTTON_NEGATIVE ? "negative" : "neutral") + "=" + view.getText());
                }
            }
        }
        return String.join(" ", parts);
    }

    public String describeToolbar() {
        String drawer = (activity.getDrawerLayout().isDrawerOpen(Gravity.LEFT) ? " drawer=open" : "")
                + (activity.findViewById(ViewIds.titleText).getVisibility() != View.VISIBLE ? " content=hidden" : "");
        if (activity.findViewById(ViewIds.toolbar).getVisibility() != View.VISIBLE) {
            return "hidden" + drawer;
        }
        ActionBar actionBar = activity.getSupportActionBar();
        boolean titleShown = (actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0;
        List<String> visible = new ArrayList<>();
        for (String name : CONTROLS) {
            try {
                if (activity.findViewById(ViewIds.class.getField(name).getInt(null)).getVisibility() == View.VISIBLE) {
                    visible.add(name);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return "title=" + (titleShown ? actionBar.getTitle() : null) + " controls=" + visible + drawer;
    }

    /** Runs one line of the start's input and reports what the app did. */
    public List<String> run(String line) throws Exception {
        List<String> lines = new ArrayList<>();
        String[] words = line.trim().split(" ", 2);
        String arg = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "main":
                main(arg);
                break;
            case "back":
                back();
                break;
            case "intent":
                intent(arg);
                break;
            case "button":
                button(arg);
                break;
            case "tap":
                if (arg.equals("notification")) {
                    tapNotification();
                } else {
                    tap(arg);
                }
                break;
            case "type":
                type(arg.split(" ", 2)[0], arg.split(" ", 2)[1]);
                break;
            case "choose":
                choose(arg.split(" ")[0], Integer.parseInt(arg.split(" ")[1]));
                break;
            case "permission":
                permission(arg.equals("grant"));
                break;
            case "js":
                String[] call = arg.split(" ", 2);
                lines.add("js: " + js(call[0], Arrays.copyOfRange(call, 1, call.length)));
                break;
            case "lockscreen":
                lockScreen(arg.equals("on"));
                break;
            case "authenticate":
                authenticate(arg.equals("success"));
                break;
            case "message":
                message(arg);
                break;
            case "token":
                token(arg);
                break;
            case "downloaded":
                downloaded(arg.split(" ")[0], arg.split(" ")[1]);
                break;
            case "failed":
                failed(arg);
                break;
            default:
                side(line.trim());
        }
        lines.addAll(report());
        return lines;
    }
}
