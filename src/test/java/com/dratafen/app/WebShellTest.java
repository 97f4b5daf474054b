/*
 * Drives MainActivity under Robolectric and checks its web shell in three areas: how start intents
 * choose the first URL, how its WebViewClient and WebChromeClient answer errors, links and
 * permission requests, and which intents or page calls follow from messages the page posts through
 * the bridge. Most tests start a fresh activity with the Apps helpers. Because no real page loads,
 * they then call the clients taken from the shadow of activity.webView directly. Started
 * activities are read back one at a time from the application shadow, so a test must consume them
 * in the order they were started.
 */
package com.dratafen.app;

import static com.dratafen.app.Apps.idle;
import static com.dratafen.app.Apps.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest {
    /**
     * Site root; on-site expectations append a path to it, and off-site or missing input is
     * expected to fall back to it exactly.
     */
    private static final String HOME = "https://www.dratafen.com/";

    /**
     * Registers a made-up activity of the package as the answer to this exact intent in the shadow
     * package manager, so the app's query for that intent finds the package as if installed.
     */
    static void install(String packageName, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(Apps.app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Last URL given to loadUrl, including javascript: URLs, so an injected script replaces the
     * page URL as far as this helper is concerned.
     */
    static String lastUrl(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /**
     * Removes and returns the next recorded activity start, or null when none is left; since each
     * call consumes one, a test that skips a start reads the wrong intent next.
     */
    static Intent nextStarted() {
        return shadowOf(Apps.app()).getNextStartedActivity();
    }

    /**
     * Defaults to a main-frame request, as for a page navigation.
     */
    static WebResourceRequest request(String url) {
        return request(url, true);
    }

    /**
     * Only the URL and the main-frame flag come from the caller; everything else is fixed as a
     * plain GET with no gesture, no redirect and no headers.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Always a DNS failure (ERROR_HOST_LOOKUP); the tests vary only the request it is reported
     * for.
     */
    static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    /**
     * The client the activity set on its web view; tests call its callbacks by hand in place of a
     * real load.
     */
    static WebViewClient client(MainActivity activity) {
        return shadowOf(activity.webView).getWebViewClient();
    }

    @Test
    public void startCreatesTheChatChannelAndTheUserAgentShowsInstalledApps() throws Exception {
        // WhatsApp must be registered before start, because the user agent is built during start;
        // with only this package present the suffix is expected to be 04.
        install("com.whatsapp", new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage("com.whatsapp"));
        MainActivity activity = Apps.startMain();

        assertEquals(HOME, lastUrl(activity));
        // The "chat" notification channel has to exist as soon as the activity has started, before
        // any notification arrives.
        assertNotNull(Apps.app().getSystemService(NotificationManager.class).getNotificationChannel("chat"));
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith("/04"));
    }

    @Test
    public void startFromANotificationOrALinkLoadsItsPage() throws Exception {
        // A chat notification opens h/chat/ plus its chatId, so chatId 42 gives HOME +
        // "h/chat/42".
        Intent chat = Apps.launcher().putExtra("type", "PLAIN_CHAT_MESSAGE").putExtra("chatId", "42");
        assertEquals(HOME + "h/chat/42", lastUrl(Apps.start(chat).get()));

        // Other notification types use actionUrl as a path on the site: "/a/b" gives HOME + "a/b",
        // with no doubled slash.
        Intent action = Apps.launcher().putExtra("type", "NEWS").putExtra("actionUrl", "/a/b");
        assertEquals(HOME + "a/b", lastUrl(Apps.start(action).get()));

        // A VIEW intent whose data is on the site is loaded unchanged.
        Intent link = Apps.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(HOME + "p/7"));
        assertEquals(HOME + "p/7", lastUrl(Apps.start(link).get()));
    }

    @Test
    public void linksAndActionUrlsOffTheSiteLoadHome() throws Exception {
        Intent action = Apps.launcher().putExtra("type", "NEWS").putExtra("actionUrl", "@other.example/a");
        assertEquals(HOME, lastUrl(Apps.start(action).get()));

        Intent link = Apps.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://other.example/p"));
        assertEquals(HOME, lastUrl(Apps.start(link).get()));

        // A VIEW intent with no data at all also falls back to HOME.
        assertEquals(HOME, lastUrl(Apps.start(Apps.launcher().setAction(Intent.ACTION_VIEW)).get()));
    }

    @Test
    public void pageMediaRequestsAreGrantedOnlyToTheSite() throws Exception {
        WebChromeClient chrome = shadowOf(Apps.startMain().webView).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        // Both requests ask for the camera; the list keeps the answers in call order, so the site
        // must be granted, the other origin denied, and each answered once.
        for (String origin : new String[]{HOME, "https://other.example/"}) {
            chrome.onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { answers.add("grant " + origin); }
                public void deny() { answers.add("deny " + origin); }
            });
        }
        assertEquals(Arrays.asList("grant " + HOME, "deny https://other.example/"), answers);
    }

    @Test
    public void destroyStopsTheTimerAndReleasesThePlayer() throws Exception {
        ActivityController<MainActivity> controller = Apps.start(Apps.launcher());
        MainActivity activity = controller.get();
        // The playback thread is taken before destroy so the test can watch it end after the
        // player is released.
        Thread playback = activity.player.getPlaybackLooper().getThread();
        controller.pause().stop().destroy();
        // After destroy, timerRunnable must no longer be queued on timerHandler, or it would keep
        // running against a destroyed activity.
        assertFalse(activity.timerHandler.hasCallbacks(activity.timerRunnable));
        // The thread may end only after destroy returns, so the test waits on the condition before
        // asserting.
        Apps.idleUntil(() -> !playback.isAlive());
        assertFalse(playback.isAlive());
    }

    @Test
    public void finishedPageGetsThePostMessageScript() throws Exception {
        MainActivity activity = Apps.startMain();
        // The script is injected through loadUrl with a javascript: URL, which is why it appears
        // as the last loaded URL.
        client(activity).onPageFinished(activity.webView, HOME);
        assertTrue(lastUrl(activity).startsWith("javascript:(function() {var script = document.createElement('script');"));
    }

    @Test
    public void loadErrorsOnTheOwnHostShowTheTimedOutView() throws Exception {
        MainActivity activity = Apps.startMain();
        // The failing request is both off the site and not main frame; it is ignored, the
        // timed-out view stays hidden and HOME stays loaded.
        client(activity).onReceivedError(activity.webView, request("https://other.example/x.js", false), error());
        assertEquals(View.GONE, activity.timedout.getVisibility());
        assertEquals(HOME, lastUrl(activity));

        // A main-frame failure on the own host shows the timed-out view and replaces the page with
        // about:blank.
        client(activity).onReceivedError(activity.webView, request(HOME + "x"), error());
        assertEquals(View.VISIBLE, activity.timedout.getVisibility());
        assertEquals("about:blank", lastUrl(activity));

        // A fresh activity is needed because the first one is now on about:blank with the error
        // view showing.
        activity = Apps.startMain();
        WebResourceResponse notFound = new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null);
        // Both HTTP requests are marked main frame, yet only the one for HOME itself shows the
        // timed-out view, so here the URL decides and not the frame flag.
        client(activity).onReceivedHttpError(activity.webView, request(HOME + "img.png"), notFound);
        assertEquals(View.GONE, activity.timedout.getVisibility());
        client(activity).onReceivedHttpError(activity.webView, request(HOME), notFound);
        assertEquals(View.VISIBLE, activity.timedout.getVisibility());
        assertEquals("about:blank", lastUrl(activity));
    }

    @Test
    public void pageLinksOpenMailPlayStoreOrLoadInPlace() throws Exception {
        MainActivity activity = Apps.startMain();
        WebViewClient client = client(activity);

        // A mailto: link is consumed and turned into a SENDTO intent with the same data.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("mailto:a@b.c")));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:a@b.c", mail.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://play.google.com/store/apps/details?id=com.x")));
        assertEquals("market://details?id=com.x", nextStarted().getDataString());

        // Returning false lets the web view load an ordinary off-site link itself, and nothing is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://other.example/")));
        assertNull(nextStarted());

        // With checkActivities(true), startActivity throws when nothing resolves the intent; no
        // mail app is registered, so the link must still be consumed without a crash and without a
        // start.
        shadowOf(Apps.app()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("mailto:a@b.c")));
        assertNull(nextStarted());
    }

    @Test
    public void timedOutPageReloadsTheLastStartedPageOrGoesHome() throws Exception {
        MainActivity activity = Apps.startMain();
        WebView timedoutPage = activity.timedoutWebView;
        // The timed-out page runs in its own web view with a DratafenApp bridge; the test posts to
        // it as that page's script would.
        WebAppInterface timedoutBridge = (WebAppInterface) shadowOf(timedoutPage).getJavascriptInterface("DratafenApp");

        // The URL from onPageStarted is what a timedout-reload loads again.
        client(activity).onPageStarted(activity.webView, HOME + "feed", null);
        activity.showTimedOut();
        timedoutBridge.postMessage("{\"appMessageId\":\"timedout-reload\"}");
        // idle() runs work the bridge queued on the main looper before the checks.
        idle();
        assertEquals(HOME + "feed", lastUrl(activity));
        assertEquals(View.GONE, activity.timedout.getVisibility());

        // If about:blank, the page loaded for errors, was the last one started, the reload goes to
        // HOME instead.
        client(activity).onPageStarted(activity.webView, "about:blank", null);
        timedoutBridge.postMessage("{\"appMessageId\":\"timedout-reload\"}");
        idle();
        assertEquals(HOME, lastUrl(activity));

        // timedout-home ignores the last page (elsewhere) and loads HOME, hiding the error view.
        activity.loadUrl(HOME + "elsewhere");
        activity.showTimedOut();
        timedoutBridge.postMessage("{\"appMessageId\":\"timedout-home\"}");
        idle();
        assertEquals(HOME, lastUrl(activity));
        assertEquals(View.GONE, activity.timedout.getVisibility());
    }

    @Test
    public void timerShowsTheNavigationBarOffSiteAndTheLoadingIndicatorWhileLoading() throws Exception {
        MainActivity activity = Apps.startMain();
        View loading = activity.findViewById(R.id.loading_indicator);
        // On the site the navigation bar stays hidden while the loading indicator shows; tick()
        // gives the activity's timer time to update both.
        activity.loadUrl(HOME + "chat");
        tick();
        assertEquals(View.GONE, activity.navigationBar.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());

        // Off the site the bar appears and the indicator hides, unless forceLoadingIndicator(true)
        // makes it show on the next tick.
        activity.loadUrl("https://other.example/page");
        tick();
        assertEquals(View.VISIBLE, activity.navigationBar.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        activity.forceLoadingIndicator(true);
        tick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        activity.forceLoadingIndicator(false);

        ((ViewGroup) activity.navigationBar).getChildAt(0).performClick();
        // The bar's first child is expected to return to HOME + "chat", the on-site page loaded
        // before leaving; the next tick hides the bar again.
        assertEquals(HOME + "chat", lastUrl(activity));
        tick();
        assertEquals(View.GONE, activity.navigationBar.getVisibility());
    }

    static void tick() {
        // 200 ms of main-looper time, so the activity's delayed timer work runs before a test's
        // assertions.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void shareMessagesOpenTheirChoosers() throws Exception {
        MainActivity activity = Apps.startMain();

        // share-text wraps a SEND intent carrying "text" in a chooser titled by "title".
        post(activity, "{\"appMessageId\":\"share-text\",\"title\":\"Share\",\"text\":\"Hello\"}");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        post(activity, "{\"appMessageId\":\"messenger-share\",\"shareUrl\":\"https://s/1\",\"imageUrl\":\"i\",\"title\":\"T\",\"subtitle\":\"Sub\"}");
        chooser = nextStarted();
        assertEquals("T", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Sub\nhttps://s/1", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // send-sms addresses an sms: URI to the phone and passes the text as sms_body.
        post(activity, "{\"appMessageId\":\"send-sms\",\"phone\":\"5551234\",\"text\":\"Hi\"}");
        Intent sms = nextStarted();
        assertEquals("sms:5551234", sms.getDataString());
        assertEquals("Hi", sms.getStringExtra("sms_body"));

        // open-external hands the URI, here off the site, to a VIEW intent in a new task instead
        // of loading it in the web view.
        post(activity, "{\"appMessageId\":\"open-external\",\"uri\":\"https://other.example/\"}");
        Intent external = nextStarted();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://other.example/", external.getDataString());
        assertTrue((external.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void whatsappShareNeedsWhatsappInstalled() throws Exception {
        MainActivity activity = Apps.startMain();
        String message = "{\"appMessageId\":\"whatsapp-share\",\"shareText\":\"Look\"}";
        // Before WhatsApp is registered for text/plain SEND, the message starts nothing; after
        // that, the chooser wraps a SEND intent bound to com.whatsapp.
        post(activity, message);
        assertNull(nextStarted());

        install("com.whatsapp", new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp"));
        post(activity, message);
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookShareOpensTheShareDialog() throws Exception {
        MainActivity activity = Apps.startMain();
        // The share goes through the Facebook SDK, which starts its own FacebookActivity in this
        // app.
        post(activity, "{\"appMessageId\":\"facebook-share\",\"facebookShareUrl\":\"https://www.dratafen.com/p/1\"}");
        Intent started = nextStarted();
        assertEquals(new ComponentName(activity, com.facebook.FacebookActivity.class), started.getComponent());
    }

    @Test
    public void unknownOrBrokenMessagesChangeNothing() throws Exception {
        MainActivity activity = Apps.startMain();
        // An unknown id, invalid JSON and a share-text missing its fields must each be dropped
        // without starting anything or navigating away.
        post(activity, "{\"appMessageId\":\"no-such-message\"}");
        post(activity, "not json");
        post(activity, "{\"appMessageId\":\"share-text\"}");
        assertNull(nextStarted());
        assertEquals(HOME, lastUrl(activity));
    }

    @Test
    public void backGoesBackInTheWebView() throws Exception {
        MainActivity activity = Apps.startMain();
        // With no history, back must not call goBack; once the shadow reports history, one press
        // makes exactly one goBack call.
        activity.onBackPressed();
        assertEquals(0, shadowOf(activity.webView).getGoBackInvocations());
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
    }

    @Test
    public void videoStreamingPermissionIsAnsweredToThePage() throws Exception {
        MainActivity activity = Apps.startMain();
        String request = "{\"appMessageId\":\"chat-video-streaming-permission-request\"}";
        // Without the permissions granted, the message makes the activity request three of them
        // from the system.
        post(activity, request);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        // Request code 2 with the results 0, -1, 0 marks RECORD_AUDIO as denied; one refusal is
        // enough for the page to get granted:false and for a dialog to show.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS}, new int[]{0, -1, 0});
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("\"granted\":false"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With all three already granted, no prompt is made and the answer goes straight to the
        // page through evaluateJavascript, as a jQuery event on body that carries the JSON string.
        shadowOf(Apps.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
        post(activity, request);
        assertEquals("$('body').trigger('dratafenAppPostMessage2Web', [JSON.stringify({\"appMessageId\":"
                + "\"chat-video-streaming-permission-response\",\"granted\":true})]);", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }
}
