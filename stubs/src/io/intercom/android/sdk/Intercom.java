/*
 * Stand-in for the Intercom SDK (intercom-sdk-base 10.x needs artifacts that no registry here serves).
 * Intercom is a hosted messaging service, so this is a plain stand-in: it talks to no server and keeps
 * what the app tells it (the registered user with its attributes and hash, whether the messenger,
 * the launcher and in-app messages are shown), so that a run or a test can read it.
 */
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Map;

public class Intercom {
    public enum Visibility { VISIBLE, GONE }

    public static final Visibility VISIBLE = Visibility.VISIBLE;
    public static final Visibility GONE = Visibility.GONE;

    private static Intercom client;

    public final Application application;
    public final String apiKey;
    public final String appId;
    /** The registered user: null before registration and after logout; "" for an unidentified user. */
    public String userId;
    public String email;
    public String userHash;
    public final Map<String, String> attributes = new HashMap<>();
    public Visibility launcherVisibility = GONE;
    public Visibility inAppMessageVisibility = GONE;
    public boolean messengerShown;

    private Intercom(Application application, String apiKey, String appId) {
        this.application = application;
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(application, apiKey, appId);
    }

    public static Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Intercom.initialize() has not been called");
        }
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        userId = registration.getUserId();
        email = registration.getEmail();
        if (registration.getUserAttributes() != null) {
            attributes.putAll(registration.getUserAttributes().getAttributes());
        }
    }

    public void registerUnidentifiedUser() {
        userId = "";
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public void updateUser(UserAttributes userAttributes) {
        if (userId != null) {
            attributes.putAll(userAttributes.getAttributes());
        }
    }

    public void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
    }

    public void setInAppMessageVisibility(Visibility visibility) {
        inAppMessageVisibility = visibility;
    }

    public void displayMessenger() {
        if (userId != null) {
            messengerShown = true;
        }
    }

    public void hideIntercom() {
        messengerShown = false;
    }

    public void logout() {
        userId = null;
        email = null;
        userHash = null;
        attributes.clear();
        messengerShown = false;
    }
}
