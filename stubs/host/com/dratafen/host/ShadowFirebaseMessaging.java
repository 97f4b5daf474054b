/*
 * Host-side stand-in for Google Play services, which these machines lack (a Robolectric shadow, set in
 * robolectric.properties, so the tests and the start both use it). Without Play services,
 * FirebaseMessaging.getToken() fails and subscribeToTopic() never completes; here the device answers
 * instead: one FCM token for this installation, and a record of each topic subscription. A host
 * without Play services is played with setPlayServicesAvailable(false).
 */
package com.dratafen.host;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {
    private static final String TOKEN = "fcm-" + UUID.randomUUID();
    private static final List<String> topics = new ArrayList<>();
    private static boolean playServicesAvailable = true;

    @Implementation
    protected Task<String> getToken() {
        if (!playServicesAvailable) {
            return Tasks.forException(new IOException("MISSING_INSTANCEID_SERVICE"));
        }
        // Tasks.forResult gives a task that is already complete; the library's getToken completes
        // later, after asking Play services.
        return Tasks.forResult(TOKEN);
    }

    @Implementation
    protected Task<Void> subscribeToTopic(String topic) {
        if (!playServicesAvailable) {
            return Tasks.forException(new IOException("MISSING_INSTANCEID_SERVICE"));
        }
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public static String token() {
        return TOKEN;
    }

    public static List<String> subscribedTopics() {
        return topics;
    }

    public static void setPlayServicesAvailable(boolean available) {
        playServicesAvailable = available;
    }

    @Resetter
    public static void reset() {
        topics.clear();
        playServicesAvailable = true;
    }
}
