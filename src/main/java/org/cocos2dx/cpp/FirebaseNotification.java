/*
 * Turns each incoming Firebase Cloud Messaging push into a system notification, and passes a
 * "firebase_open" intent extra to native game code. onMessageReceived hands the message to
 * createNotification. That method builds a big-text notification from the title and body, switches
 * to a big-picture style when the data payload's "image" URL downloads and decodes, and posts it
 * with a click action that opens AppActivity. The static helpers need no service instance:
 * subscribeTopic joins the topics in TOPICS, and checkIncomingIntentFromNotification forwards a
 * launch intent's extra through setFirstOpen.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fishing.target.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseNotification extends FirebaseMessagingService {

    /**
     * Topic names joined by subscribeTopic; any name added here is subscribed on its next call.
     */
    private static final String[] TOPICS = {"global"};

    /**
     * Key of the extra read by checkIncomingIntentFromNotification, which repeats this literal
     * instead of using the field, so both must change together.
     */
    public final String FIREBASE_OPEN = "firebase_open";
    public final String FIREBASE_OPEN_MAIL_BOX = "mailbox";
    public final String FIREBASE_OPEN_LUCKY_WHEEL = "luckywheel";
    public final String FIREBASE_OPEN_PAYMENT = "payment";
    public final String FIREBASE_OPEN_PET = "pet";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        createNotification(remoteMessage);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    public static void subscribeTopic() {
        // subscribeToTopic returns a Task and is not awaited, so this loop ends before the
        // subscriptions complete.
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    // Implemented in native code; tells the game which screen to open first.
    public static native void setFirstOpen(String open);

    private void createNotification(RemoteMessage _remoteMessage) {
        // A null message or null data map posts nothing.
        if (_remoteMessage == null || _remoteMessage.getData() == null)
            return;

        String title = _remoteMessage.getNotification().getTitle();
        // A missing or empty title falls back to the app_name string resource.
        if (title == null || title.isEmpty()) {
            title = getResources().getString(R.string.app_name);
        }

        String message = _remoteMessage.getNotification().getBody();
        Log.i("FirebaseNotification", String.valueOf(message));
        //imageUri will contain URL of the image to be displayed with Notification
        String imageUri = _remoteMessage.getData().get("image");
        // Normalising null to "" lets the equals check below run without a null test.
        if (imageUri == null || imageUri.isEmpty()) {
            imageUri = "";
        }
        Log.i("FirebaseNotification", imageUri);

        String sound = _remoteMessage.getNotification().getSound();
        if (sound == null || sound.isEmpty()) {
            sound = "";
        }
        Log.i("FirebaseNotification", sound);

        Log.e("dataChat", _remoteMessage.getData().toString());
        Map<String, String> params = _remoteMessage.getData();
        JSONObject object = new JSONObject(params);
        Log.e("FirebaseNotification", object.toString());

        Context _context = getBaseContext();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context);
        // Big-text is the default style; it is replaced below only when an image decodes.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(_context.getResources(), R.drawable.icon));
        notificationBuilder.setSmallIcon(R.drawable.icon);
        if (title != "") {
            notificationBuilder.setContentTitle(title);
        }

        if (!imageUri.equals("")) {
            // Download the image and show it as a big picture if it decodes
            Bitmap image = null;
            // The image is fetched on the calling thread. Any failure (bad URL, network or I/O) is
            // swallowed and leaves image null, as does data that BitmapFactory cannot decode, so
            // the notification keeps the big-text style.
            try {
                URL url = new URL(imageUri);
                InputStream stream = (InputStream) url.getContent();
                try {
                    image = BitmapFactory.decodeStream(stream);
                } finally {
                    stream.close();
                }
            } catch (Exception e) {
            }

            if (image != null) {
                notificationBuilder.setStyle(
                        new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(
                                message));
            }
        }

        Intent resultIntent = new Intent(this, AppActivity.class);

        // FLAG_ONE_SHOT lets this pending intent fire only once; resultIntent carries no extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                0,
                resultIntent,
                PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.setContentIntent(resultPendingIntent);
        // With a fixed id of 0, each new notification replaces the one shown before instead of
        // stacking.
        int notificationId = 0;

        Notification note = notificationBuilder.build();
        // Device-default vibration, sound and lights are added after build; the sound value read
        // above is only logged.
        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;
        note.defaults |= Notification.DEFAULT_LIGHTS;
        NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, note);
    }

    /**
     * The intent must be non-null. Nothing happens when it has no extras or no "firebase_open"
     * string; otherwise the value is logged and passed to native setFirstOpen.
     */
    public static void checkIncomingIntentFromNotification(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String bodyFromNotification = extras.getString("firebase_open");
            if (bodyFromNotification != null) {
                Log.e("FirebaseOpen", "Open: " + bodyFromNotification);
                setFirstOpen(bodyFromNotification);
            }
        }
    }
}
