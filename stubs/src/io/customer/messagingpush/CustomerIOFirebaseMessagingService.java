/*
 * Stand-in for Customer.io's push module (io.customer.android is not served by any registry here).
 * A push is Customer.io's own when its data carries "CIO-Delivery-ID"; such a push is shown as a
 * notification (data "title" and "body") on Customer.io's channel. A new token goes to the app's
 * ActivityReporter, which sends it on to the Customer.io server stand-in.
 */
package io.customer.messagingpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.lifecycle.ActivityReporter;

public class CustomerIOFirebaseMessagingService extends FirebaseMessagingService {
    public static final String DELIVERY_ID = "CIO-Delivery-ID";
    public static final String CHANNEL_ID = "customer.io";

    /** Shows the push and returns true when it is Customer.io's own; returns false otherwise. */
    public static boolean onMessageReceived(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String deliveryId = data.get(DELIVERY_ID);
        if (deliveryId == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Customer.io", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationManagerCompat.from(context).notify(deliveryId.hashCode(),
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.stat_notify_chat)
                        .setContentTitle(data.get("title"))
                        .setContentText(data.get("body"))
                        .setAutoCancel(true)
                        .build());
        return true;
    }

    public static void onNewToken(Context context, String token) {
        ActivityReporter.getInstance().registerDeviceToken(token);
    }
}
