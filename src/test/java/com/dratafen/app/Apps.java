package com.dratafen.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dratafen.host.Host;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the host would, and plays the page's part. */
final class Apps {
    private Apps() {
    }

    static AppState app() {
        return (AppState) RuntimeEnvironment.getApplication();
    }

    static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    static ActivityController<MainActivity> start(Intent intent) throws Exception {
        Host.runProviders(app());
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
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
