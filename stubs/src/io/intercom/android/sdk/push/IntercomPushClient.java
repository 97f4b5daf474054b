/*
 * Stand-in for the Intercom SDK's push client (see Intercom.java). It keeps the FCM token it is sent.
 * A push is Intercom's own when its data has "receiver" = "intercom_sdk"; handlePush shows it as a
 * notification (data "title" and "body") on Intercom's channel.
 */
package io.intercom.android.sdk.push;

import android.app.Application;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import io.intercom.android.sdk.Injector;

import java.util.Map;

public class IntercomPushClient {
    public static String token;

    public void sendTokenToIntercom(Application application, String token) {
        IntercomPushClient.token = token;
    }

    public boolean isIntercomPush(Map<String, String> data) {
        return "intercom_sdk".equals(data.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> data) {
        if (!isIntercomPush(data)) {
            return;
        }
        Injector.get().getSystemNotificationManager().setUpNotificationChannelsIfSupported(application);
        NotificationManagerCompat.from(application).notify(data.hashCode(),
                new NotificationCompat.Builder(application, Injector.CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.stat_notify_chat)
                        .setContentTitle(data.get("title"))
                        .setContentText(data.get("body"))
                        .setAutoCancel(true)
                        .build());
    }
}
