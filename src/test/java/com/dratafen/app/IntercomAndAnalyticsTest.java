/*
 * Tests the Intercom integration, driven by intercom-init, intercom-open, intercom-hide and
 * user-logout messages, and the lifecycle analytics classes ActivityReporter, LifecycleDispatcher
 * and SdkManager. Intercom.client() and CustomerIOServer act as recorders, so assertions read the
 * client's fields and the recorded options and events instead of network calls. USER registers an
 * identified user and LEAD an anonymous lead, and several tests switch between them.
 * eventsSinceConfig limits assertions to events recorded after the latest SdkConfigEvent.
 */
package com.dratafen.app;

import static com.dratafen.app.Apps.post;
import static com.dratafen.app.WebShellTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.dratafen.host.ShadowFirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.lifecycle.ActivityReporter;
import app.lifecycle.LifecycleDispatcher;
import app.lifecycle.SdkConfig;
import app.lifecycle.SdkManager;
import callback.LifecycleCallback;
import core.ComponentHub;
import core.SdkOptions;
import event.SdkConfigEvent;
import io.customer.server.CustomerIOServer;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.push.IntercomPushClient;
import region.Region;

@RunWith(RobolectricTestRunner.class)
public class IntercomAndAnalyticsTest {
    /**
     * An identified-user init with email, hash and custom attributes. Its dratafen_appversion of
     * "0" is expected to be replaced by the app's own version.
     */
    private static final String USER = "{\"appMessageId\":\"intercom-init\",\"force_shutdown\":false,\"user_id\":\"u1\",\"email\":\"a@b.c\","
            + "\"name\":\"Ana\",\"user_hash\":\"h1\",\"custom_attributes\":{\"plan\":\"gold\",\"dratafen_appversion\":\"0\"}}";
    /**
     * A lead init: it has no user_id, only a custom attribute.
     */
    private static final String LEAD = "{\"appMessageId\":\"intercom-init\",\"force_shutdown\":false,\"custom_attributes\":{\"source\":\"ad\"}}";

    @Test
    public void intercomInitInitializesOnceAndRegistersTheUserWithItsAttributes() throws Exception {
        MainActivity activity = Apps.startMain();
        post(activity, USER);
        Intercom intercom = Intercom.client();

        // Intercom init creates the reply notification channel and passes on the current messaging
        // token.
        assertNotNull(Apps.app().getSystemService(NotificationManager.class).getNotificationChannel("intercom_chat_replies_channel"));
        assertEquals(ShadowFirebaseMessaging.token(), IntercomPushClient.token);
        assertEquals(Intercom.VISIBLE, intercom.inAppMessageVisibility);
        assertEquals(Intercom.GONE, intercom.launcherVisibility);
        assertEquals("u1", intercom.userId);
        assertEquals("a@b.c", intercom.email);
        assertEquals("h1", intercom.userHash);
        assertEquals("Ana", intercom.attributes.get("name"));
        assertEquals("gold", intercom.attributes.get("plan"));
        // The attributes from here down are added by the app on top of those in the message.
        assertEquals("false", intercom.attributes.get("dratafen_lead"));
        assertEquals("app", intercom.attributes.get("dratafen_lastcontainer"));
        assertEquals("true", intercom.attributes.get("dratafen_appcontainer"));
        assertEquals("1.8.3", intercom.attributes.get("dratafen_appversion"));
        assertEquals("android", intercom.attributes.get("dratafen_appcontainer_os"));

        // With force_shutdown true and "plan" removed, the same client is reused. The user is
        // logged out before registering again, so the old "plan" attribute is gone.
        post(activity, USER.replace("\"force_shutdown\":false", "\"force_shutdown\":true").replace("\"plan\":\"gold\",", ""));
        assertSame("initialized once", intercom, Intercom.client());
        assertEquals("u1", intercom.userId);
        assertNull("logged out before registering again", intercom.attributes.get("plan"));
    }

    @Test
    public void leadsAndUsersSwitchThroughALogout() throws Exception {
        MainActivity activity = Apps.startMain();
        post(activity, LEAD);
        Intercom intercom = Intercom.client();
        // A lead is registered with an empty user id and dratafen_lead "true".
        assertEquals("", intercom.userId);
        assertEquals("true", intercom.attributes.get("dratafen_lead"));
        assertEquals("ad", intercom.attributes.get("source"));

        post(activity, USER);
        assertEquals("u1", intercom.userId);
        // Moving from lead to user drops the lead's attributes, so "source" disappears.
        assertNull(intercom.attributes.get("source"));

        post(activity, LEAD);
        assertEquals("", intercom.userId);
        // Going back to a lead clears the user's email as well as the user id.
        assertNull(intercom.email);
        assertEquals("true", intercom.attributes.get("dratafen_lead"));
    }

    @Test
    public void messengerOpensAndHidesOnlyWhileRegisteredAndFollowsPageUrls() throws Exception {
        MainActivity activity = Apps.startMain();
        // An open request before any registration is ignored, so the messenger is still hidden
        // after USER.
        post(activity, "{\"appMessageId\":\"intercom-open\"}");
        post(activity, USER);
        Intercom intercom = Intercom.client();
        assertFalse(intercom.messengerShown);

        post(activity, "{\"appMessageId\":\"intercom-open\"}");
        assertTrue(intercom.messengerShown);
        post(activity, "{\"appMessageId\":\"intercom-hide\"}");
        assertFalse(intercom.messengerShown);

        // Only the path of a loaded page is recorded, without its query. "?tab=2" therefore leaves
        // "/h/chat/9". tick lets the page load finish.
        activity.loadUrl("https://www.dratafen.com/h/chat/9?tab=2");
        tick();
        assertEquals("/h/chat/9", intercom.attributes.get("dratafen_url"));
        assertEquals("/h/chat/9", intercom.attributes.get("url"));

        post(activity, "{\"appMessageId\":\"user-logout\"}");
        // After logout, open requests are ignored again.
        post(activity, "{\"appMessageId\":\"intercom-open\"}");
        assertFalse(intercom.messengerShown);
    }

    /**
     * Returns the recorded events from the last SdkConfigEvent onward, including that event. For
     * [config, a, config, b] it returns [config, b]. With no config event, last stays 0 and the
     * whole list is returned.
     */
    static List<Object> eventsSinceConfig() {
        List<Object> events = new ArrayList<>(CustomerIOServer.getEvents());
        int last = 0;
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i) instanceof SdkConfigEvent) {
                last = i;
            }
        }
        return events.subList(last, events.size());
    }

    /**
     * Builds an event map from alternating key and value arguments, so comparisons with recorded
     * events use map equality. Keys must be Strings or the cast fails.
     */
    static Map<String, Object> event(Object... pairs) {
        Map<String, Object> event = new java.util.HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            event.put((String) pairs[i], pairs[i + 1]);
        }
        return event;
    }

    @Test
    public void customerIoReporterIsBuiltAtStartTracksActivitiesAndKeepsTheProfile() throws Exception {
        // The options are read before startMain, so they were recorded when the application
        // started.
        Map<String, Object> options = CustomerIOServer.getOptions();
        assertEquals("dratafen-site", options.get("siteId"));
        assertEquals("dratafen-customer-io-key", options.get("apiKey"));
        assertEquals("us", options.get("region"));
        assertEquals(true, options.get("autoTrack"));
        assertEquals("dratafen-site", ((SdkConfigEvent) eventsSinceConfig().get(0)).getConfig().getSiteId());

        Apps.startMain();
        ActivityReporter reporter = ActivityReporter.getInstance();
        reporter.identify("u9");
        reporter.registerDeviceToken("tok");
        assertEquals("u9", reporter.getIdentifier());
        // clearIdentify removes the identifier but keeps the registered device token.
        reporter.clearIdentify();
        assertNull(reporter.getIdentifier());
        assertEquals("tok", reporter.getDeviceToken());

        List<Object> events = eventsSinceConfig();
        // The last four recorded events, in order. registerDeviceToken carries the identifier
        // current at that time, and clearIdentify records the identifier being cleared.
        assertEquals(Arrays.asList(event("event", "screen", "name", "MainActivity"), event("event", "identify", "identifier", "u9"),
                event("event", "registerDeviceToken", "identifier", "u9", "token", "tok"), event("event", "clearIdentify", "identifier", "u9")),
                events.subList(events.size() - 4, events.size()));
    }

    /**
     * A callback that asks for the lifecycle events given to its constructor and records each one
     * delivered to it.
     */
    static class Recorder implements LifecycleCallback {
        final List<Lifecycle.Event> events;
        final List<Lifecycle.Event> received = new ArrayList<>();

        Recorder(Lifecycle.Event... events) {
            this.events = Arrays.asList(events);
        }

        public List<Lifecycle.Event> events() { return events; }

        public void onEvent(Lifecycle.Event event, Activity activity, Bundle state) { received.add(event); }
    }

    @Test
    public void lifecycleDispatcherRoutesEventsAndTracksOnlyWithAutoTrack() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The fourth SdkConfig argument is auto-track. It is false here, so the dispatcher must
        // route events without recording screens.
        LifecycleDispatcher dispatcher = new LifecycleDispatcher(new SdkConfig("s", "k", Region.EU.INSTANCE, false, Collections.emptyList()));
        Recorder start = new Recorder(Lifecycle.Event.ON_START);
        Recorder any = new Recorder(Lifecycle.Event.ON_ANY);
        Recorder both = new Recorder(Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_ANY);
        dispatcher.addCallback(start);
        dispatcher.addCallback(any);
        dispatcher.addCallback(both);
        int eventCount = CustomerIOServer.getEvents().size();

        dispatcher.onActivityStarted(activity);
        // Saving instance state has no Lifecycle event, so none of the recorders receive anything
        // for it.
        dispatcher.onActivitySaveInstanceState(activity, new Bundle());
        dispatcher.onActivityStopped(activity);
        assertEquals(Collections.singletonList(Lifecycle.Event.ON_START), start.received);
        assertEquals(Arrays.asList(Lifecycle.Event.ON_START, Lifecycle.Event.ON_STOP), any.received);
        // "both" gets ON_STOP twice because it lists ON_STOP and ON_ANY, and each matching entry
        // delivers once.
        assertEquals(Arrays.asList(Lifecycle.Event.ON_START, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_STOP), both.received);
        assertEquals("no tracking without auto-track", eventCount, CustomerIOServer.getEvents().size());

        // With auto-track on, starting an activity records a screen event named after the
        // activity's simple class name.
        new LifecycleDispatcher(new SdkConfig("s", "k", Region.EU.INSTANCE, true, Collections.emptyList())).onActivityStarted(activity);
        assertEquals(event("event", "screen", "name", "Activity"), CustomerIOServer.getEvents().get(eventCount));
    }

    @Test
    public void sdkManagerKeepsItsFirstOptionsAndInitConfiguresTheHandlerThenSendsTheConfig() {
        // Fresh options still yield a manager whose event handler is CustomerIOServer.INSTANCE, so
        // the first options given to the factory are kept.
        SdkManager manager = SdkManager.Factory.getOrCreate(new SdkOptions());
        assertSame(CustomerIOServer.INSTANCE, manager.getConfig().getEventHandler());
        ComponentHub hub = manager.getOrCreateHelper(Apps.app());

        SdkConfig config = new SdkConfig("eu-site", "eu-key", Region.EU.INSTANCE, false, Collections.emptyList());
        // init applies the new region to the handler, keeps the helper already created, and
        // records an SdkConfigEvent equal to the config as the last event.
        manager.init(config, Apps.app());
        assertEquals("eu", CustomerIOServer.getOptions().get("region"));
        assertSame(hub, manager.getOrCreateHelper(Apps.app()));
        List<Object> events = CustomerIOServer.getEvents();
        assertEquals(new SdkConfigEvent(config), events.get(events.size() - 1));
    }
}
