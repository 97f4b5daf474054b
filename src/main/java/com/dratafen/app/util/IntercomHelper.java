/*
 * Drives the Intercom SDK. initialize sets it up once, registerLead or registerUser identifies the
 * visitor and marks the session active, and logout clears that flag. Every public action first
 * checks isEnabled, which needs a non-empty app id, and then one of two flags. Registration,
 * logout and URL updates need initialize to have run, while open and hide need a registered
 * visitor. Each registration tags the user with shared app attributes plus attributes supplied by
 * the caller.
 */
package com.dratafen.app.util;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dratafen.app.BuildConfig;
import com.dratafen.app.MainActivity;

import io.intercom.android.sdk.Injector;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class IntercomHelper {

    private static final String INTERCOM_PREFIX = "dratafen_";

    private static final String INTERCOM_ATTR_LEAD = INTERCOM_PREFIX + "lead";

    private static final String INTERCOM_ATTR_URL = INTERCOM_PREFIX + "url";

    private static final String INTERCOM_ATTR_LASTCONTAINER = INTERCOM_PREFIX + "lastcontainer";

    private static final String INTERCOM_ATTR_APPCONTAINER = INTERCOM_PREFIX + "appcontainer";

    private static final String INTERCOM_ATTR_APPVERSION = INTERCOM_PREFIX + "appversion";

    private static final String INTERCOM_ATTR_APPCONTAINER_OS = INTERCOM_PREFIX + "appcontainer_os";

    private static boolean initialized = false;

    private static boolean active = false;

    /**
     * Marks the profile as coming from the Android app container and records the app's version
     * name.
     */
    private static void addCommonAttributes(UserAttributes.Builder builder) {
        builder.withCustomAttribute(INTERCOM_ATTR_LASTCONTAINER, "app");
        builder.withCustomAttribute(INTERCOM_ATTR_APPCONTAINER, "true");
        builder.withCustomAttribute(INTERCOM_ATTR_APPVERSION, BuildConfig.VERSION_NAME);
        builder.withCustomAttribute(INTERCOM_ATTR_APPCONTAINER_OS, "android");
    }

    /**
     * Each JSON key becomes a custom attribute. optString turns non-string values into text, so
     * {"plan": 3} gives plan = "3". A null object adds nothing.
     */
    private static void addCustomAttributes(UserAttributes.Builder builder, JSONObject customAttributes) {
        if (customAttributes != null) {
            Iterator<String> keys = customAttributes.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.withCustomAttribute(key, customAttributes.optString(key));
            }
        }
    }

    public static void hide() {
        if (!IntercomHelper.isEnabled()) return ;
        if (!IntercomHelper.isActive()) return ;

        Intercom.client().hideIntercom();
    }

    public static void initialize(MainActivity activity) {
        // The initialized guard makes the body run at most once while the static state lives. The
        // API key and app id come from string resources through Settings.
        if (IntercomHelper.isEnabled() && !IntercomHelper.isInitialized()) {
            Intercom.initialize(activity.getApplication(), Settings.getIntercomAPIKey(), Settings.getIntercomAppId());

            // Create notification channel for Intercom messages.
            try {
                // A failure to set up notification channels is only recorded in Crashlytics, and
                // initialization carries on without them.
                final Injector injector = Injector.get();
                injector.getSystemNotificationManager().setUpNotificationChannelsIfSupported(activity.getApplicationContext());
            } catch (Exception e) {
                CrashlyticsHelper.log("Intercom:Initialize: Injector.get()", e);
            }

            // The FCM token arrives asynchronously, so initialized becomes true before the token
            // is sent to Intercom. If the fetch fails, the error is logged and no token is sent.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            DratafenLog.d("IntercomHelper::initialize => Fetch FCM registration token failed, " + task.getException().getMessage(), task.getException());
                            return;
                        }

                        final IntercomPushClient pushClient = new IntercomPushClient();
                        final String fcmToken = task.getResult();
                        pushClient.sendTokenToIntercom(activity.getApplication(), fcmToken);
                    });

            Intercom.client().setInAppMessageVisibility(Intercom.VISIBLE);
            initialized = true;
        }
    }

    public static void logout() {
        if (!IntercomHelper.isEnabled()) return ;
        if (!IntercomHelper.isInitialized()) return ;

        Intercom.client().logout();
        // Clearing active makes open and hide do nothing until the next registration. initialized
        // stays true, so a new registration needs no second initialize.
        active = false;
    }

    public static void open() {
        if (!IntercomHelper.isEnabled()) return ;
        if (!IntercomHelper.isActive()) return ;

        Intercom.client().displayMessenger();
    }

    public static void registerLead(JSONObject customAttributes) {
        if (!IntercomHelper.isEnabled()) return ;
        if (!IntercomHelper.isInitialized()) return ;

        // Registers an anonymous visitor flagged lead = "true". The attributes are then sent in a
        // separate updateUser call rather than with the registration.
        Intercom.client().registerUnidentifiedUser();
        UserAttributes.Builder builder = new UserAttributes.Builder();

        builder.withCustomAttribute(INTERCOM_ATTR_LEAD, "true");

        addCustomAttributes(builder, customAttributes);
        addCommonAttributes(builder);

        UserAttributes userAttributes = builder.build();
        Intercom.client().updateUser(userAttributes);

        // The launcher is hidden, so the messenger appears only through open. In-app messages stay
        // visible.
        Intercom.client().setLauncherVisibility(Intercom.GONE);
        Intercom.client().setInAppMessageVisibility(Intercom.VISIBLE);
        active = true;
    }

    public static void registerUrl(String url) {
        if (!IntercomHelper.isEnabled()) return ;
        if (!IntercomHelper.isInitialized()) return ;

        try {
            // Only the path is kept: a URL with path /a/b and query x=1 yields "/a/b". A string
            // that does not parse as a URL is logged and sent unchanged.
            URL uri = new URL(url);
            url = uri.getPath();
        } catch (Exception e) {
            DratafenLog.d("FirebaseHelper::registerUrl invalid url");
        }

        // The same value is stored under both the prefixed key and a plain "url" key.
        UserAttributes attributes = new UserAttributes.Builder()
            .withCustomAttribute(INTERCOM_ATTR_URL, url)
            .withCustomAttribute("url", url)
            .build();

        Intercom.client().updateUser(attributes);
    }

    public static void registerUser(String id, String intercomHash, String email, String name, JSONObject customAttributes) {
        if (!IntercomHelper.isEnabled()) return ;
        if (!IntercomHelper.isInitialized()) return ;

        // Unlike a lead, this user is identified by id and email and flagged lead = "false". The
        // name and attributes travel inside the registration itself.
        Registration reg = new Registration();
        reg.withUserId(id);
        reg.withEmail(email);

        UserAttributes.Builder builder = new UserAttributes.Builder().withName(name);
        builder.withCustomAttribute(INTERCOM_ATTR_LEAD, "false");

        addCustomAttributes(builder, customAttributes);
        addCommonAttributes(builder);

        UserAttributes userAttributes = builder.build();
        reg.withUserAttributes(userAttributes);

        Intercom.client().registerIdentifiedUser(reg);
        // The hash comes from the caller and is passed on unchanged.
        Intercom.client().setUserHash(intercomHash);
        Intercom.client().setLauncherVisibility(Intercom.GONE);
        Intercom.client().setInAppMessageVisibility(Intercom.VISIBLE);
        active = true;
    }

    public static Boolean isActive() {
        return active;
    }

    /**
     * Reads the app id resource on every call, so Intercom is disabled exactly when that string is
     * empty.
     */
    public static Boolean isEnabled() {
        return !Settings.getIntercomAppId().isEmpty();
    }

    public static Boolean isInitialized() {
        return initialized;
    }

}
