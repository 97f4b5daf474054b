/*
 * Starts the app from its launcher intent and checks two things: the web view first loads the
 * site's home page, and the user agent ends with the app tag. That tag carries phone, version
 * 1.8.3, the device's Android release and two uppercase hex digits.
 */
package com.dratafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherIntentLoadsHomeWithTheAppsUserAgent() throws Exception {
        MainActivity activity = Apps.startMain();

        assertEquals("https://www.dratafen.com/", shadowOf(activity.webView).getLastLoadedUrl());
        String userAgent = activity.webView.getSettings().getUserAgentString();
        // WebShellTest shows that the last two digits vary with installed apps (04 with WhatsApp);
        // this test checks only their form.
        assertTrue(userAgent, userAgent.matches(".* DratafenApp/phone/1\\.8\\.3/Android/" + Build.VERSION.RELEASE + "/[0-9A-F]{2}"));
    }
}
