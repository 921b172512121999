/*
 * Feeds push messages and tokens through AppDriver, then checks the notifications posted and the
 * registrations that reach a local RegistrationServer. appWithServer starts that server, points
 * the config's registration URL at its port and sends session data. Registration runs in the
 * background, so waitFor idles the app until a condition holds. tearDown clears Firebase's
 * instances and its static token store, and stops the server, so no test inherits another's token
 * or server.
 */
package com.zalvitro.androidreader;

import static com.zalvitro.androidreader.PageCommandsTest.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import registration.RegistrationServer;

import notifications.PushRegistrationState;

/** Push messages as notifications, and the push token's registration. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Set only by appWithServer. It stays null in tests that use no server, which tearDown checks.
     */
    private RegistrationServer server;

    @After
    public void tearDown() throws ReflectiveOperationException {
        FirebaseApp.clearInstancesForTest();
        // Firebase keeps its token store for the process; the next test's app starts without one.
        Field store = FirebaseMessaging.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, null);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Returns early once the condition holds. After 50 idles it returns without failing, leaving
     * the caller's assertions to report the failure.
     */
    static void waitFor(AppDriver app, BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            app.idle();
        }
    }

    AppDriver appWithServer(String session) throws Exception {
        server = new RegistrationServer(0);
        AppDriver app = new AppDriver();
        app.run("yudu:configValues:" + b64("{\"notificationsRegistrationUrl\":\"http://127.0.0.1:" + server.getPort() + "/register\",\"publication\":\"pub\"}"));
        app.run("yudu:sendSessionData:" + b64(session));
        return app;
    }

    @Test
    public void messagesBecomeNotificationsThatOpenTheApp() throws Exception {
        AppDriver app = new AppDriver();
        List<String> report = new ArrayList<>();
        // Six messages with URL-encoded values. Only the title-only message is left out of the
        // five expected notifications. An unknown priority such as LOUDEST falls back to the
        // default channel and generic text.
        for (String message : new String[] {"editionId=12&editionName=Spring", "editionId=13&isSubscriptionRelease=true&notificationPriority=HIGH",
                "editionId=14&notificationPriority=LOUDEST", "customTitle=Sale&customBody=Today%20only&deepLink=androidreader://downloads",
                "customTitle=Nothing%20to%20say", "customBody=News"}) {
            app.message(message);
            report.addAll(app.report());
        }

        assertEquals(5, report.stream().filter(line -> line.startsWith("notification:")).count());
        // The tap intent's extras carry the message's fields.
        assertTrue(report.contains("notification: channel=reader_default title=New edition text=Spring is out now. tap=Bundle[{editionName=Spring, editionId=12}]"));
        assertTrue(report.contains("notification: channel=reader_high title=New subscription edition text=A new edition is out now in your subscription."
                + " tap=Bundle[{editionId=13, isSubscriptionRelease=true, notificationPriority=HIGH}]"));
        assertTrue(report.stream().anyMatch(line -> line.startsWith("notification: channel=reader_default title=New edition text=A new edition is out now. ")));
        assertTrue(report.stream().anyMatch(line -> line.startsWith("notification: channel=reader_default title=Sale text=Today only tap=")));
        // A body with no custom title gets a default title with the app name.
        assertTrue(report.stream().anyMatch(line -> line.startsWith("notification: channel=reader_default title=News from Android Reader text=News tap=")));

        // The HIGH priority channel is expected to have high importance and a sound.
        NotificationChannel high = ((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("reader_high");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, high.getImportance());
        assertNotNull(high.getSound());
        // The first posted notification's content intent is expected to open BaseActivity.
        Intent tap = shadowOf(shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(BaseActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void startCreatesTheDefaultChannel() {
        // With the permission already granted, start creates the default channel and asks for no
        // permission.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppDriver app = new AppDriver();
        NotificationManager notifications = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel may appear only after background work, so the app is idled until it exists.
        waitFor(app, () -> notifications.getNotificationChannel("reader_default") != null);

        assertEquals("Notifications", notifications.getNotificationChannel("reader_default").getName());
        assertTrue(app.report().stream().noneMatch(line -> line.contains("REQUEST_PERMISSIONS")));
    }

    @Test
    public void newTokenIsRegisteredOnceAndSavedOnOk() throws Exception {
        AppDriver app = appWithServer("{\"userId\":\"u1\",\"username\":\"ann\",\"subscriberToken\":\"sub-9\"}");
        app.token("tok-1");

        assertEquals(1, server.registrations.size());
        // The first registration has an empty previousToken. nodeId comes from the config's
        // publication and the subscriber token from the session.
        assertEquals("{\"token\":\"tok-1\",\"previousToken\":\"\",\"nodeId\":\"pub\",\"thirdPartySubscriberToken\":\"sub-9\",\"appVersionString\":\"11.6.6.0\"}",
                server.registrations.get(0).toString());
        // Only after the server accepts is the token saved under FirebaseInstanceId and the
        // pending-update flag cleared.
        assertEquals("tok-1", Reader.getLibrary().getString("FirebaseInstanceId", null));
        assertFalse(PushRegistrationState.isTokenNeedsUpdate());
        // The same token with the same session is not sent again. A new session resends it with
        // the new username.
        app.token("tok-1");
        assertEquals(1, server.registrations.size());

        app.run("yudu:sendSessionData:" + b64("{\"userId\":\"u2\",\"username\":\"bob\"}"));
        app.token("tok-1");
        assertEquals("bob", server.registrations.get(1).get("username").getAsString());
    }

    @Test
    public void refusedRegistrationIsRetriedThenMarkedForUpdate() throws Exception {
        AppDriver app = appWithServer("{}");
        // An earlier run registered tok-1; Firebase, offline, now gives no token.
        Reader.getLibrary().putString("FirebaseInstanceId", "tok-1");
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Logging in starts a registration that the server refuses. The app is expected to try
        // four times, the last time with an empty token, and then mark the token as needing an
        // update.
        app.run("yudu:loggedIn");
        waitFor(app, () -> server.registrations.size() == 4 && PushRegistrationState.isTokenNeedsUpdate());

        assertEquals(4, server.registrations.size());
        assertEquals("", server.registrations.get(3).get("token").getAsString());
        assertTrue(PushRegistrationState.isTokenNeedsUpdate());
        // The saved token survives the failed attempts.
        assertEquals("tok-1", Reader.getLibrary().getString("FirebaseInstanceId", null));
    }

    @Test
    public void withoutARegistrationUrlNothingIsSent() throws Exception {
        AppDriver app = new AppDriver();
        // With no registration URL configured, the token is marked as needing an update and is not
        // saved.
        app.token("tok-1");

        assertNull(PushRegistrationState.getRegistrationUrl());
        assertTrue(PushRegistrationState.isTokenNeedsUpdate());
        assertNull(Reader.getLibrary().getString("FirebaseInstanceId", null));
    }
}
