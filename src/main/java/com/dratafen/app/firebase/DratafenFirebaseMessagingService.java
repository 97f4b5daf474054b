/*
 * Receives Firebase Cloud Messaging pushes and token refreshes and routes each one to one of three
 * handlers. When the settings enable Customer.io, it gets the first look at every message, and a
 * message it claims goes no further. Otherwise Intercom pushes are handed to the Intercom client
 * and all others go to onDratafenMessageReceived, which may post a chat notification. New tokens
 * always go to Intercom, and also to Customer.io when enabled. One Intercom client field serves
 * both the message path and the token path.
 */
package com.dratafen.app.firebase;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dratafen.app.AppState;
import com.dratafen.app.MainActivity;
import com.dratafen.app.R;
import com.dratafen.app.util.DratafenLog;
import com.dratafen.app.util.Settings;

import io.customer.messagingpush.CustomerIOFirebaseMessagingService;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONObject;

public class DratafenFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * One client per service instance, shared by isIntercomPush, handlePush and
     * sendTokenToIntercom.
     */
    private final IntercomPushClient intercomPushClient = new IntercomPushClient();

    /**
     * Passes the application and the message's data map to Intercom; any exception is logged and
     * swallowed so a malformed Intercom payload cannot crash the messaging service.
     */
    public void onIntercomMessageReceived(RemoteMessage remoteMessage) {
        try {
            intercomPushClient.handlePush(
                    this.getApplication(),
                    remoteMessage.getData()
            );
        } catch (Exception e) {
            DratafenLog.d("onIntercomMessageReceived", e);
        }
    }

    /**
     * Order matters here: Customer.io is tried first, then the Intercom check, then the app's own
     * handler, so a message reaches at most one of the three.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Handle data payload of FCM messages.
        super.onMessageReceived(remoteMessage);
        //
        if (Settings.customerIOEnabled()) {
            try {
                // A true result means Customer.io consumed the message; returning prevents a
                // second notification from the later handlers. If Customer.io throws, the
                // exception is logged and routing continues below as if it had declined.
                if (CustomerIOFirebaseMessagingService.onMessageReceived(
                        getApplicationContext(),
                        remoteMessage
                )) {
                    return;
                }
            } catch (Exception e) {
                DratafenLog.d("customerIOFirebaseMessagingService.handleIntent exception", e);
            }
        }
        //
        if (intercomPushClient.isIntercomPush(remoteMessage.getData())) {
            // We pushed a message to Intercom via FCM, now have them handle it..
            onIntercomMessageReceived(remoteMessage);
        } else {
            // FCM push with data payload:
            onDratafenMessageReceived(remoteMessage);
        }
    }

    /**
     * Acts only on messages that carry both a data payload and a notification block, and only type
     * PLAIN_CHAT_MESSAGE leads to a notification; any other type passes through without effect.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public void onDratafenMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0 && remoteMessage.getNotification() != null) {
            try {
                // Wrapping the data map in JSONObject makes getString throw when a key is missing,
                // so a message without type, chatId or messageId ends in the catch below and shows
                // nothing.
                JSONObject messageObject = new JSONObject(remoteMessage.getData());
                String type = messageObject.getString("type");

                if (type.equals("PLAIN_CHAT_MESSAGE")) {

                    // Get data
                    String chatId = messageObject.getString("chatId");
                    String messageId = messageObject.getString("messageId");
                    // rootDB is optional: optString does not throw when it is absent, and the
                    // length check further down keeps an absent value off the intent.
                    String rootDB = messageObject.optString("rootDB");

                    // If the user is already on the chat we don't need the notification
                    // get last url from app state
                    AppState context = (AppState) getApplicationContext();
                    // The cast requires the application object to be an AppState. The match is a
                    // plain substring test, so a current URL such as ".../chat/abc123" suppresses
                    // a notification for chatId "abc123".
                    String url = context.get(AppState.WEBVIEW_URL);
                    // No notification is shown when the current webview URL contains the chat id.
                    if (url != null && url.contains(chatId))
                        return;

                    // Create NotificationChannel if OS is O or higher
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Importance, vibration, lights and sound take effect only when the
                        // channel is first created; later calls with the same id can change only
                        // the name and description.
                        CharSequence name = getString(R.string.CHAT_NOTIFICATION_CHANNEL_NAME);
                        String description = getString(R.string.CHAT_NOTIFICATION_CHANNEL_DESCRIPTION);
                        NotificationChannel channel = new NotificationChannel(
                                getString(R.string.CHAT_NOTIFICATION_CHANNEL_ID),
                                name,
                                NotificationManager.IMPORTANCE_HIGH
                        );

                        channel.setDescription(description);
                        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                        channel.enableVibration(true);
                        channel.enableLights(true);
                        AudioAttributes attrs = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build();
                        channel.setSound(
                                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                                attrs);

                        // Register the channel with the system.
                        getSystemService(NotificationManager.class).createNotificationChannel(channel);
                    }

                    // Intent to open app
                    Intent intent = new Intent(this, MainActivity.class)
                            .putExtra("type", type)
                            .putExtra("chatId", chatId)
                            .putExtra("messageId", messageId);

                    // Only a non-empty rootDB is added, so the activity can treat a missing extra
                    // as no root.
                    if (rootDB.length() > 0)
                        intent.putExtra("rootDB", rootDB);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // CLEAR_TOP gets the opened instance if it is still running

                    int flags = 0;
                    // Below API 23 the flags stay 0, because FLAG_IMMUTABLE does not exist there;
                    // on those versions the intent is also not one-shot.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT;

                    // To make sure we open a new notification create a new notification id; it is
                    // also the request code, so each notification keeps its own one-shot intent.
                    int notificationId = ThreadLocalRandom.current().nextInt(0, Integer.MAX_VALUE);
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            this,
                            notificationId,
                            intent,
                            flags
                    );

                    // Icon and colour come from the manifest meta-data that Firebase uses for its
                    // default notifications. If the bundle or the colour entry is missing, the
                    // resulting exception is caught below and no notification is posted.
                    Bundle bundle = getPackageManager()
                            .getApplicationInfo(
                                    getPackageName(),
                                    PackageManager.GET_META_DATA
                            ).metaData;

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.CHAT_NOTIFICATION_CHANNEL_ID))
                            .setSmallIcon(bundle.getInt("com.google.firebase.messaging.default_notification_icon"))
                            .setColor(ContextCompat.getColor(getBaseContext(), bundle.getInt("com.google.firebase.messaging.default_notification_color")))
                            .setContentTitle(remoteMessage.getNotification().getTitle())
                            .setContentText(remoteMessage.getNotification().getBody())
                            // This shows a peek notification for API < 26 (high priority)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            // Dismiss on click
                            .setAutoCancel(true)
                            // Add sound
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            // Add the pending intent
                            .setContentIntent(pendingIntent);

                    // Send notification
                    NotificationManagerCompat.from(this).notify(notificationId, builder.build());
                }
            } catch (Exception e) {
                // Any failure in parsing, channel setup, meta-data lookup or posting is logged,
                // and the message is dropped.
                DratafenLog.d("Local Notification Exception", e);
            }
        }
    }

    /**
     * The token goes to Intercom first and unconditionally. A Customer.io failure is logged only,
     * so it cannot undo the Intercom registration that already happened.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        DratafenLog.d("DratafenFirebaseMessagingService onTokenRefresh: " + token);
        intercomPushClient.sendTokenToIntercom(getApplication(), token);
        //
        if (Settings.customerIOEnabled()) {
            try {
                CustomerIOFirebaseMessagingService.onNewToken(
                        getApplicationContext(),
                        token
                );
            } catch (Exception e) {
                DratafenLog.d("customerIOFirebaseMessagingService.onNewToken exception", e);
            }
        }
    }

    /**
     * Notices that the server deleted pending messages are ignored; nothing is refetched.
     */
    @Override
    public void onDeletedMessages() {
    }
}
