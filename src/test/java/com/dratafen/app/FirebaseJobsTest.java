/*
 * Tests the app's Firebase features under Robolectric. JSON messages are posted to MainActivity
 * with Apps.post to drive sign-in, device registration in the Realtime Database, topic
 * subscription, the notification permission and logout. The devicePath, read and write helpers
 * reach the same database the app writes to. read and write call idle() so their listeners finish
 * before anything is asserted. The push tests call DratafenFirebaseMessagingService directly with
 * messages built by push and check what notifications() returns. ShadowFirebaseMessaging supplies
 * the messaging token and the subscribed topics, and lets tests switch Play Services availability.
 */
package com.dratafen.app;

import static com.dratafen.app.Apps.idle;
import static com.dratafen.app.Apps.post;
import static com.dratafen.app.WebShellTest.lastUrl;
import static com.dratafen.app.WebShellTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.dratafen.app.firebase.DratafenFirebaseMessagingService;
import com.dratafen.app.firebase.NotificationsRationaleActivity;
import com.dratafen.host.ShadowFirebaseMessaging;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import app.lifecycle.ActivityReporter;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.push.IntercomPushClient;

@RunWith(RobolectricTestRunner.class)
public class FirebaseJobsTest {
    /**
     * A complete firebase-init message. "u1" appears only once in it, as the user id, so
     * INIT.replace("u1", "u2") yields the same message for another user.
     */
    private static final String INIT = "{\"appMessageId\":\"firebase-init\",\"firebaseUserId\":\"u1\",\"firebaseToken\":\"t1\",\"firebaseDbRoot\":\"root\"}";

    /**
     * The device key is the SHA-256 digest of the messaging token, written as lowercase hex.
     * BigInteger(1, hash) reads the digest as positive, and %064x pads it back to 64 digits. So a
     * digest that starts with byte 0x0a gives a key starting "0a", not "a". The user "u1" and the
     * root "root" match INIT.
     */
    static String devicePath() throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(ShadowFirebaseMessaging.token().getBytes());
        return "root/users/u1/devices/" + String.format("%064x", new BigInteger(1, hash));
    }

    /**
     * Reads a path once and returns its value as a map. It returns null when nothing is stored
     * there, and also when the read is cancelled, because onCancelled leaves the reference unset.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> read(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { value.set(snapshot.getValue()); }
            public void onCancelled(DatabaseError error) { }
        });
        // The listener runs asynchronously, so the value is only set after idling.
        idle();
        return (Map<String, Object>) value.get();
    }

    /**
     * Writes a value and idles so the write has landed before the caller reads or acts again. The
     * completion listener ignores errors.
     */
    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value, (error, ref) -> { });
        idle();
    }

    @Test
    public void firebaseInitSignsInRegistersTheDeviceAndSubscribesTopics() throws Exception {
        MainActivity activity = Apps.startMain();
        post(activity, INIT);

        // A successful init signs the custom-token user in, so the current user is not anonymous.
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        Map<String, Object> device = read(devicePath());
        assertEquals(ShadowFirebaseMessaging.token(), device.get("device-token"));
        assertEquals("android", device.get("device-type"));
        assertEquals("1.8.3", device.get("last-seen-version"));
        assertTrue(device.get("registered-at") instanceof Long);
        // On a first registration, last-seen is the same timestamp as registered-at.
        assertEquals(device.get("registered-at"), device.get("last-seen"));
        // Topics are subscribed in this order: "all", then "android".
        assertEquals(Arrays.asList("all", "android"), ShadowFirebaseMessaging.subscribedTopics());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("u1", ActivityReporter.getInstance().getIdentifier());
        assertEquals(ShadowFirebaseMessaging.token(), ActivityReporter.getInstance().getDeviceToken());

        // Signing out locally while resending the same user and token checks that the app
        // remembers what it used last and skips a second sign-in.
        FirebaseAuth.getInstance().signOut();
        post(activity, INIT);
        assertNull("the same user and token don't sign in again", FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void firebaseInitWithAMissingFieldOrAFailedSignInStoresNothing() throws Exception {
        MainActivity activity = Apps.startMain();
        // This message lacks firebaseDbRoot, so nothing is signed in.
        post(activity, "{\"appMessageId\":\"firebase-init\",\"firebaseUserId\":\"u1\",\"firebaseToken\":\"t1\"}");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // An empty firebaseToken also stops the flow before topics are subscribed or the
        // permission is asked.
        post(activity, "{\"appMessageId\":\"firebase-init\",\"firebaseUserId\":\"u1\",\"firebaseToken\":\"\",\"firebaseDbRoot\":\"root\"}");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(ShadowFirebaseMessaging.subscribedTopics().isEmpty());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void notificationPermissionIsAskedOnceOrExplainedWhenARationaleIsDue() throws Exception {
        MainActivity activity = Apps.startMain();
        // When a rationale is due, the app starts NotificationsRationaleActivity instead of
        // requesting POST_NOTIFICATIONS directly.
        shadowOf(Apps.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        post(activity, INIT);
        assertEquals(NotificationsRationaleActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A second init, even for another user, starts no second rationale screen.
        post(activity, INIT.replace("u1", "u2"));
        assertNull(nextStarted());
    }

    @Test
    public void authListenerFollowsStartAndStopAndAnExistingDeviceKeepsItsRecord() throws Exception {
        // A controller, rather than a started activity, lets the test drive stop and start itself.
        ActivityController<MainActivity> controller = Apps.start(Apps.launcher());
        post(controller.get(), INIT);
        String path = devicePath();
        // Backdating registered-at and last-seen-version makes later updates visible:
        // registered-at must survive them and the version must change.
        write(path + "/registered-at", 1L);
        write(path + "/last-seen-version", "1.0.0");

        // While the activity is stopped, the test expects the auth listener to be detached. A new
        // sign-in then leaves the device record untouched.
        controller.pause().stop();
        FirebaseAuth.getInstance().signInWithCustomToken("again");
        idle();
        assertEquals("1.0.0", read(path).get("last-seen-version"));

        // Restarting reattaches the listener and delivers the current sign-in. The existing record
        // keeps its registered-at of 1, while last-seen and the version are refreshed.
        controller.start();
        idle();
        Map<String, Object> device = read(path);
        assertEquals("1.8.3", device.get("last-seen-version"));
        assertEquals(1L, device.get("registered-at"));
        assertTrue((Long) device.get("last-seen") > 1L);
    }

    @Test
    public void userLogoutClearsIdentitiesRemovesTheDeviceAndThenTheCookies() throws Exception {
        MainActivity activity = Apps.startMain();
        post(activity, INIT);
        post(activity, "{\"appMessageId\":\"intercom-init\",\"force_shutdown\":false,\"user_id\":\"u1\"}");
        // A cookie is set so that hasCookies can show the cookies were cleared.
        CookieManager.getInstance().setCookie("https://www.dratafen.com/", "session=1");

        post(activity, "{\"appMessageId\":\"user-logout\"}");
        // Device removal and cookie clearing finish asynchronously, so the test idles before
        // asserting.
        idle();
        assertNull(ActivityReporter.getInstance().getIdentifier());
        assertNull(Intercom.client().userId);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(CookieManager.getInstance().hasCookies());
        // read returns null here because the device node was removed.
        assertNull(read(devicePath()));
        post(activity, INIT);
        assertNotNull("the stored fields were cleared, so the same user signs in again", FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void userLogoutFailsWhenTheTokenOrTheRemovalFails() throws Exception {
        MainActivity activity = Apps.startMain();
        post(activity, INIT);
        CookieManager.getInstance().setCookie("https://www.dratafen.com/", "session=1");

        // Without Play Services the token cannot be fetched, so logout stops early: the user stays
        // signed in, the record stays and so do the cookies.
        ShadowFirebaseMessaging.setPlayServicesAvailable(false);
        post(activity, "{\"appMessageId\":\"user-logout\"}");
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNotNull(read(devicePath()));
        assertTrue(CookieManager.getInstance().hasCookies());

        ShadowFirebaseMessaging.setPlayServicesAvailable(true);
        // With the user signed out first, the device removal is expected to fail. The record and
        // the cookies are then kept.
        FirebaseAuth.getInstance().signOut();
        post(activity, "{\"appMessageId\":\"user-logout\"}");
        assertNotNull(read(devicePath()));
        assertTrue(CookieManager.getInstance().hasCookies());
    }

    @Test
    public void rationaleScreenAsksOnYesAndClosesOnTheAnswerOrOnNo() throws Exception {
        NotificationsRationaleActivity rationale = Robolectric.buildActivity(NotificationsRationaleActivity.class).setup().get();
        rationale.findViewById(R.id.notifications_rationale_yes_button).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(rationale).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        assertFalse(rationale.isFinishing());
        // -1 is PackageManager.PERMISSION_DENIED. The screen finishes on any answer, not only on a
        // grant.
        rationale.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertTrue(rationale.isFinishing());

        rationale = Robolectric.buildActivity(NotificationsRationaleActivity.class).setup().get();
        rationale.findViewById(R.id.notifications_rationale_no_button).performClick();
        assertTrue(rationale.isFinishing());
    }

    /**
     * Builds a push from alternating key and value strings, so data must have an even length. An
     * odd count throws ArrayIndexOutOfBoundsException at data[i + 1]. With withNotification set,
     * it also fills the keys RemoteMessage reads for its notification title and body.
     */
    static RemoteMessage push(boolean withNotification, String... data) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        if (withNotification) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", "New message");
            bundle.putString("gcm.n.body", "Hello");
        }
        return new RemoteMessage(bundle);
    }

    /**
     * Lists every notification posted so far, read through the shadow NotificationManager.
     */
    static List<Notification> notifications() {
        return shadowOf(Apps.app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void chatPushPostsANotificationThatOpensTheChat() throws Exception {
        // A non-chat page is current, so the chat push is not suppressed.
        Apps.app().set(AppState.WEBVIEW_URL, "https://www.dratafen.com/h/home");
        DratafenFirebaseMessagingService service = Robolectric.setupService(DratafenFirebaseMessagingService.class);
        service.onMessageReceived(push(true, "type", "PLAIN_CHAT_MESSAGE", "chatId", "42", "messageId", "m1", "rootDB", "root"));

        Notification notification = notifications().get(0);
        assertEquals("chat", notification.getChannelId());
        assertEquals("New message", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("m1", open.getStringExtra("messageId"));
        assertEquals("root", open.getStringExtra("rootDB"));
        // Starting MainActivity with the notification's intent loads the chat page for chatId 42.
        assertEquals("https://www.dratafen.com/h/chat/42", lastUrl(Apps.start(open).get()));
    }

    @Test
    public void chatPushesBeforeAnyPageIsShownEachOpenTheirOwnChat() throws Exception {
        DratafenFirebaseMessagingService service = Robolectric.setupService(DratafenFirebaseMessagingService.class);
        // No page URL is set here. Both pushes must still produce notifications whose intents keep
        // their own chatId rather than one overwriting the other.
        service.onMessageReceived(push(true, "type", "PLAIN_CHAT_MESSAGE", "chatId", "42", "messageId", "m1"));
        service.onMessageReceived(push(true, "type", "PLAIN_CHAT_MESSAGE", "chatId", "7", "messageId", "m2"));
        Set<String> chats = new HashSet<>();
        for (Notification notification : notifications()) {
            chats.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("chatId"));
        }
        assertEquals(Set.of("42", "7"), chats);
    }

    @Test
    public void pushesThatAreNotTheAppsToShowAreLeftOrDropped() throws Exception {
        Apps.app().set(AppState.WEBVIEW_URL, "https://www.dratafen.com/h/chat/42");
        DratafenFirebaseMessagingService service = Robolectric.setupService(DratafenFirebaseMessagingService.class);
        // The current page is chat 42, so a push for that chat is not shown. The next push has no
        // type and is dropped too.
        service.onMessageReceived(push(true, "type", "PLAIN_CHAT_MESSAGE", "chatId", "42", "messageId", "m1"));
        service.onMessageReceived(push(true, "chatId", "7"));
        assertTrue(notifications().isEmpty());

        // Pushes carrying a CIO-Delivery-ID key or receiver "intercom_sdk" are shown on their own
        // channels, listed in the order they were received.
        service.onMessageReceived(push(false, "CIO-Delivery-ID", "d1", "title", "Offer", "body", "Now"));
        service.onMessageReceived(push(false, "receiver", "intercom_sdk", "title", "Reply", "body", "Hi"));
        assertEquals(2, notifications().size());
        assertEquals("customer.io", notifications().get(0).getChannelId());
        assertEquals("intercom_chat_replies_channel", notifications().get(1).getChannelId());
    }

    @Test
    public void newTokenReachesIntercomAndCustomerIo() throws Exception {
        // The process state is reset first, so the asserted token can only have come from
        // onNewToken.
        Apps.resetProcessState();
        Robolectric.setupService(DratafenFirebaseMessagingService.class).onNewToken("new-token");
        assertEquals("new-token", IntercomPushClient.token);
        assertEquals("new-token", ActivityReporter.getInstance().getDeviceToken());
    }

    @Test
    public void dynamicLinkFailureIsLogged() throws Exception {
        Apps.startMain();
        // The dynamic-link lookup fails asynchronously, so the test idles until its failure log
        // appears and then checks for the second failure message.
        Apps.idleUntil(() -> ShadowLog.getLogsForTag("Dratafen").stream().anyMatch(log -> log.msg.startsWith("getDynamicLink:onFailure")));
        assertTrue(ShadowLog.getLogsForTag("Dratafen").stream().anyMatch(log -> log.msg.equals("Firebase getDynamicLink addOnFailureListener")));
    }
}
