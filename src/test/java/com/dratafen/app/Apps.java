/*
 * Test helpers that start MainActivity from its launcher intent and post messages as the page
 * would. start() first resets static state that outlives each test's application, then prepares
 * the host, builds the activity and idles the main looper, so every test begins from the same
 * process state. post(), idle() and idleUntil() then drive the app through the paused main looper.
 */
package com.dratafen.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import com.dratafen.app.util.IntercomHelper;
import com.dratafen.host.Host;
import com.dratafen.host.ShadowFirebaseMessaging;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.push.IntercomPushClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the app as the host would, and plays the page's part. */
final class Apps {
    private Apps() {
    }

    static AppState app() {
        // The test application must be the app's AppState class; the cast throws otherwise.
        return (AppState) RuntimeEnvironment.getApplication();
    }

    static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /**
     * The reset comes first so that Host.prepare and the new activity see nothing left by an
     * earlier test.
     */
    static ActivityController<MainActivity> start(Intent intent) throws Exception {
        resetProcessState();
        Host.prepare(app());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static MainActivity startMain() throws Exception {
        return start(launcher()).get();
    }

    /** The page posts a message through the bridge registered as "DratafenApp". */
    static void post(MainActivity activity, String json) {
        ((WebAppInterface) shadowOf(activity.webView).getJavascriptInterface("DratafenApp")).postMessage(json);
        // Runs the work the message posted before the caller asserts.
        idle();
    }

    /** Robolectric gives each test a new application, but static state stays for the whole process. */
    static void resetProcessState() throws Exception {
        setStatic(IntercomHelper.class, "initialized", false);
        setStatic(IntercomHelper.class, "active", false);
        setStatic(Intercom.class, "client", null);
        // A public static field, so it is set directly; the others need reflection, and the
        // listener list and database root map are emptied in place.
        IntercomPushClient.token = null;
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        ((List<?>) field(FirebaseAuth.class, "listeners").get(auth)).clear();
        ((Map<?, ?>) field(FirebaseDatabase.class, "root").get(FirebaseDatabase.getInstance())).clear();
        ShadowFirebaseMessaging.reset();
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
    }

    /**
     * getDeclaredField finds only fields declared by that exact class, not inherited ones, and
     * throws NoSuchFieldException when the name is absent; setAccessible opens private fields.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // The target is null because the field is static.
        field(type, name).set(null, value);
    }

    /** Lets the main looper's clock run, as other threads of the app do their part, until done (5 s of real time at most). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each a 10 ms sleep plus a 50 ms looper advance: at most about 5 s of
        // real time and 25 s of looper time. It returns quietly if done never holds, so callers
        // assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void idle() {
        // Runs the tasks now due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
