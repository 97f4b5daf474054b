/*
 * Launches MainActivity under Robolectric from system properties and prints what it does: each URL
 * and script the main WebView gets, and each activity it starts. start() builds the launcher
 * intent, applies the optional VIEW link and extras, prepares the host and creates the activity.
 * It then feeds the messages file, line by line, to the page's bridge. After the launch and after
 * every message, idle() drains the main looper and then the queue of started activities, so output
 * comes in the order things happened. The shared static main lets the WebView shadow tell the main
 * WebView from any other.
 */
package com.dratafen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.dratafen.app.MainActivity;
import com.dratafen.app.WebAppInterface;
import com.dratafen.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Starts the app under Robolectric, its host here, and plays the page's part. README tells how to run it:
 * -Dstart.url (a VIEW link), -Dstart.extras (type=...,chatId=...,actionUrl=...) and -Dstart.messages (a file of
 * JSON messages, one per line, each handed to the main WebView's "DratafenApp" object).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.PrintingWebView.class)
public class Start {
    /**
     * Null until the activity is built; until then the shadow prints every WebView's calls.
     */
    static MainActivity main;

    /** Prints each URL the main WebView loads and each script sent to the page. */
    @Implements(WebView.class)
    public static class PrintingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Calling super keeps ShadowWebView's own recording of the call before printing.
            super.loadUrl(url);
            print("load", url);
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            print("script", script);
        }

        private void print(String what, String text) {
            // Prints while main or its WebView doesn't exist yet, and afterwards only for the
            // WebView this shadow belongs to, realView being that view.
            if (main == null || main.webView == null || main.webView == realView) {
                // Scripts given as javascript: URLs are printed as a fixed tag instead of their
                // text.
                System.out.println(what + ": " + (text.startsWith("javascript:") ? "javascript:(postmessage script)" : text));
            }
        }
    }

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        String url = System.getProperty("start.url", "");
        // An empty property keeps the plain launcher intent.
        if (!url.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        // Each comma-separated piece is split at its first = only, so values may contain = but not
        // commas, and pieces without = are skipped. For example, type=chat,x gives the single
        // extra type=chat. All values are put as strings.
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2) {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        Host.prepare(application);
        // setup() takes the activity through create, start and resume before the looper is idled.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(application);
        String messages = System.getProperty("start.messages", "");
        if (!messages.isEmpty()) {
            WebAppInterface page = (WebAppInterface) shadowOf(main.webView).getJavascriptInterface("DratafenApp");
            for (String line : Files.readAllLines(Paths.get(messages))) {
                // Blank lines are skipped; each message is idled before the next is sent, so its
                // output comes first.
                if (!line.trim().isEmpty()) {
                    System.out.println("message: " + line);
                    page.postMessage(line);
                    idle(application);
                }
            }
        }
    }

    private static void idle(Application application) {
        // Runs the main looper's due tasks first, so activities they start are in the queue read
        // next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // getNextStartedActivity removes one intent per call, so the loop ends once the queue is
        // empty.
        while ((started = shadowOf(application).getNextStartedActivity()) != null) {
            System.out.println("activity: " + started.getAction() + " " + started.getComponent() + " data=" + started.getData()
                    + " extras=" + describe(started.getExtras()));
        }
    }

    /**
     * Null gives {}. Intent values print via toUri(0), String arrays via Arrays.toString, and
     * others via append. The separator is added once the builder holds more than the opening
     * brace, giving e.g. {type=chat, chatId=7}.
     */
    private static String describe(Bundle extras) {
        if (extras == null) {
            return "{}";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            text.append(text.length() > 1 ? ", " : "").append(key).append('=')
                    .append(value instanceof Intent ? ((Intent) value).toUri(0)
                            : value instanceof String[] ? Arrays.toString((String[]) value) : value);
        }
        return text.append('}').toString();
    }
}
