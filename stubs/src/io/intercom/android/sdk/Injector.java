/* Stand-in for the Intercom SDK's injector (see Intercom.java): it hands out the notification manager. */
package io.intercom.android.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class Injector {
    public static final String CHANNEL_ID = "intercom_chat_replies_channel";

    private static final Injector INSTANCE = new Injector();

    public static Injector get() {
        return INSTANCE;
    }

    public SystemNotificationManager getSystemNotificationManager() {
        return new SystemNotificationManager();
    }

    public static class SystemNotificationManager {
        /** Creates Intercom's notification channel where the platform has channels. */
        public void setUpNotificationChannelsIfSupported(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getSystemService(NotificationManager.class).createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, "Intercom", NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }
}
