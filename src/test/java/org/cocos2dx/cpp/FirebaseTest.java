/*
 * Robolectric tests of the app's Firebase wiring: analytics events and user properties, push
 * notifications with and without a picture, topic subscription, opening the app from a
 * notification, and passing a refreshed token on. A fresh AppActivity is launched before each
 * test, and results are read from Robolectric's shadows: the log of a tag, or the notification
 * posted under id 0. The server field ties serve to stopServer, so a local HTTP server started by
 * a test is shut down after it.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.iid.FirebaseInstanceId;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FirebaseTest extends GameTest {
    /**
     * Set only by serve; stays null in tests that serve nothing, which the null check in
     * stopServer allows for.
     */
    HttpServer server;

    @Before
    public void start() {
        // Controller and activity must exist before any test runs, for example before the
        // controller.newIntent call that delivers a notification tap.
        launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Delivers a push as the messaging service gets it, and returns the notification shown. */
    Notification push(Intent message) {
        // The service is built with the push as its intent, so startCommand (flags 0, start id 1)
        // hands that intent to the service's onStartCommand.
        Robolectric.buildService(FirebaseNotification.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only a notification posted under id 0 with no tag is read; if none was posted this
        // returns null and the caller's asserts fail on it.
        return shadowOf(manager).getNotification(0);
    }

    /**
     * Serves content on this machine as plain bytes (the JVM turns image/* content into an
     * ImageProducer, not a stream) and returns its URL.
     */
    String serve(final byte[] content) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back when the URL is
        // built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/image", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // The exact body length is sent in the headers before the body is written, and close
            // ends the exchange.
            exchange.sendResponseHeaders(200, content.length);
            exchange.getResponseBody().write(content);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/image";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void analyticsEventsAndUserProperties() {
        FirebaseAnalyticsController.logIAPSuccess("gems", "USD", 1.5f, true);
        FirebaseAnalyticsController.logLevel(12);

        // The first line logged under this tag should be the purchase event, since logIAPSuccess
        // runs before logLevel; the float 1.5f is expected in the Bundle text as value=1.5.
        String event = logged("FirebaseAnalytics").get(0);
        assertTrue(event, event.startsWith("event iap_success Bundle[{") && event.contains("iap_package_id=gems")
                && event.contains("value=1.5"));
        // Purchaser=true is expected from the true flag passed to logIAPSuccess, and Level=12 from
        // logLevel(12).
        assertTrue(logged("FirebaseAnalytics").contains("user property Purchaser=true"));
        assertTrue(logged("FirebaseAnalytics").contains("user property Level=12"));
    }

    @Test
    public void pushShowsANotificationThatOpensTheApp() {
        Notification note = push(new Intent().putExtra("body", "Your catch is ready"));

        // The push carries no title extra, so this is the title expected by default.
        assertEquals("Reef Angler", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your catch is ready", note.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The notification's PendingIntent must wrap an intent aimed at AppActivity, so tapping it
        // opens the game.
        assertEquals(AppActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushWithAnImageShowsItAsABigPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 bitmap compressed to PNG at quality 100 gives bytes that decode as a real image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        Notification note = push(new Intent().putExtra("title", "Event").putExtra("body", "Big fish")
                .putExtra("image", serve(png.toByteArray())));

        assertEquals("Event", note.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(note.extras.containsKey(Notification.EXTRA_PICTURE));
    }

    @Test
    public void pushWhoseImageDoesNotDecodeKeepsTheText() throws Exception {
        // The served bytes are text, so decoding fails and only the picture should be dropped.
        Notification note = push(new Intent().putExtra("body", "Big fish").putExtra("image", serve("not an image".getBytes())));

        assertFalse(note.extras.containsKey(Notification.EXTRA_PICTURE));
        assertEquals("Big fish", note.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void subscribeTopicSubscribesGlobal() {
        FirebaseNotification.subscribeTopic();
        assertEquals("subscribed to global, topics [global]", logged("FirebaseMessaging").get(0));
    }

    @Test
    public void openedFromANotificationTellsTheGameWhatToOpen() {
        // newIntent delivers the extra to the running activity; game then polls the Game log for
        // up to 500 rounds of 10 ms.
        controller.newIntent(new Intent().putExtra("firebase_open", "luckywheel"));
        assertEquals("FirebaseNotification.setFirstOpen(luckywheel)", game("FirebaseNotification.setFirstOpen"));
    }

    @Test
    public void tokenRefreshSendsTheTokenToAppsFlyer() {
        Robolectric.buildService(FirebaseIdService.class).create().startCommand(0, 1);
        assertTrue(logged("AppsFlyerLib").contains("uninstall token: " + FirebaseInstanceId.getInstance().getToken()));
    }
}
