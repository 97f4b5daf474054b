package com.dratafen.app.firebase;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.activity.result.c_2;

import bb.a_2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.f_2;
import com.google.firebase.e_2;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dratafen.app.AppState;
import com.dratafen.app.MainActivity;
import com.dratafen.app.util.CrashlyticsHelper;
import com.dratafen.app.util.DratafenLog;
import com.dratafen.app.util.Settings;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import ka.h_2;

/**
 * Keeps one user's Firebase sign-in, the device record under that user, topic subscriptions and
 * the notification permission prompt. All three of user id, token and db root must be set before
 * device paths are built.
 */
public class FirebaseHelper {
    public interface OnDeAuthenticate {
        void onSuccess();

        void onFail();
    }

    private final MainActivity activity;
    private String firebaseUserId;
    private String firebaseToken;
    private String firebaseDbRoot;
    private final FirebaseAuth auth;
    private final FirebaseAuth.a_2 authListener;
    private boolean permissionAlreadyRequestedInThisSession = false;
    public final c_2<String> requestPermissionLauncher;

    /**
     * Device key is the SHA-256 of the FCM token as 64 lowercase hex chars. If hashing throws, the
     * raw token is used, so the same device could end up with two different keys.
     */
    private String getDeviceDBPath(String deviceToken) {
        String hash = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] encodedhash = digest.digest(deviceToken.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : encodedhash) {
                // %02x keeps leading zeros, so a byte 0x0a gives "0a", not "a", and the hex string
                // always has two chars per byte.
                String hex = String.format("%02x", b);
                hexString.append(hex);
            }
            hash = hexString.toString();
        } catch (Exception e) {
            // silent fail
        }

        // With the fields still null, this builds "null/users/null/devices/...", so callers should
        // check initialized() first.
        return firebaseDbRoot + "/users/" + firebaseUserId + "/devices/" +
                (hash.length() != 0 ? hash : deviceToken);
    }

    private String getDeviceLastSeenDBPath(String deviceToken) {
        return getDeviceDBPath(deviceToken) + "/last-seen";
    }

    private String getDeviceLastSeenVersionDBPath(String deviceToken) {
        return getDeviceDBPath(deviceToken) + "/last-seen-version";
    }

    /**
     * True only after a successful authenticate(), and false again after deauthenticate() clears
     * the fields.
     */
    private boolean initialized() {
        return firebaseUserId != null &&
                firebaseToken != null &&
                firebaseDbRoot != null;
    }

    /**
     * Reads the device node first. An existing node only has its last-seen and version refreshed,
     * so registered-at is kept. A missing node is written in full.
     */
    private void updateDevice() {
        FirebaseMessaging
                .m()
                .p()
                .addOnFailureListener(e -> {
                    DratafenLog.d(
                            "FirebaseHelper::updateDevice getToken OnFailure => Fetch FCM registration token failed, " +
                                    e.getMessage(),
                            e
                    );
                }).addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        DratafenLog.d(
                                "FirebaseHelper::updateDevice getToken OnComplete => Fetch FCM registration token failed, " +
                                        task.getException().getMessage(),
                                task.getException()
                        );
                        return;
                    }

                    String deviceToken = task.getResult();
                    com.google.firebase.database.c_2.b().e().g(getDeviceDBPath(deviceToken)).b(new h_2() {
                        @Override
                        public void onDataChange(com.google.firebase.database.a_2 dataSnapshot) {
                            // Here the node exists, so only two child fields are touched and the
                            // rest of the record is left as it is.
                            if (dataSnapshot.a()){
                                com.google.firebase.database.c_2
                                        .b()
                                        .e()
                                        .g(getDeviceLastSeenDBPath(deviceToken))
                                        .l(
                                                ka.f_2.a,
                                                (error, reference) -> {
                                                    if (error != null) {
                                                        DratafenLog.d(
                                                                "Unable to write on Firebase DB",
                                                                error.h()
                                                        );
                                                    }
                                                }
                                        );
                                com.google.firebase.database.c_2
                                        .b()
                                        .e()
                                        .g(getDeviceLastSeenVersionDBPath(deviceToken))
                                        .l(
                                                "1.8.3",
                                                (error, reference) -> {
                                                    if (error != null) {
                                                        DratafenLog.d(
                                                                "Unable to write on Firebase DB",
                                                                error.h()
                                                        );
                                                    }
                                                }
                                        );
                            } else {
                                // A first-time record. The analytics event below fires only after
                                // this write succeeds, so a failed write is not counted as a new
                                // device.
                                Map device_data_map = new HashMap<>();
                                device_data_map.put("device-token", deviceToken);
                                device_data_map.put("device-type", "android");
                                device_data_map.put("registered-at", ka.f_2.a);
                                device_data_map.put("last-seen", ka.f_2.a);
                                device_data_map.put("last-seen-version", "1.8.3");
                                com.google.firebase.database.c_2
                                        .b()
                                        .e()
                                        .g(getDeviceDBPath(deviceToken))
                                        .l(
                                                device_data_map,
                                                (error, reference) -> {
                                                    if (error != null) {
                                                        DratafenLog.d(
                                                                "Unable to write on Firebase DB",
                                                                error.h()
                                                        );
                                                    } else {
                                                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
                                                        firebaseAnalytics.a(
                                                                "APP_NEW_DEVICE_REGISTERED",
                                                                null
                                                        );
                                                    }
                                                }
                                        );
                            }
                        }

                        @Override
                        public void onCancelled(ka.a_2 databaseError) {
                            DratafenLog.d("Unable to read (snapshot) from FBD." + databaseError.g());
                        }
                    });
                });
    }

    /**
     * Asks at most once per helper instance, and only on API 33+ while POST_NOTIFICATIONS is not
     * granted. Below 33 there is nothing to ask.
     */
    private void requestPermissionIfNecessaryWithRationaleUI() {
        if (permissionAlreadyRequestedInThisSession) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (androidx.core.content.b_2.a(activity, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Ask for permission:
                if (androidx.core.app.b_2.v(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                    // If a rationale is due, the request is passed to the explanation screen,
                    // which makes the actual permission request itself.
                    activity.startActivity(
                            new Intent(activity, NotificationsRationaleActivity.class)
                    );
                } else {
                    requestPermissionLauncher.b(
                            Manifest.permission.POST_NOTIFICATIONS
                    );
                }
                // Set on both paths, so a declined prompt is not shown again until a new helper is
                // created.
                permissionAlreadyRequestedInThisSession = true;
            }
        }
    }

    public FirebaseHelper(MainActivity activity) {
        this.activity = activity;
        firebaseUserId = null;
        firebaseToken = null;
        firebaseDbRoot = null;
        // Sets up the default Firebase app only when none exists yet.
        if (e_2.l(AppState.getContext()).isEmpty()) {
            e_2.s(
                    AppState.getContext()
            );
        }
        auth = FirebaseAuth.getInstance();
        // On sign-in, the analytics and Crashlytics user id is set and the device updated only
        // once authenticate() has stored the fields. A signed-in user without them takes the else
        // branch and clears the ids.
        authListener = (FirebaseAuth firebaseAuth) -> {
            f_2 user = firebaseAuth.e();
            if (user != null && !user.k0() && initialized()) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
                firebaseAnalytics.b(firebaseUserId);
                CrashlyticsHelper.CrashlyticsKeys.userId.set(firebaseUserId);
                DratafenLog.d("FirebaseAuth onAuthStateChanged signed in:" + firebaseUserId);
                updateDevice();
            } else {
                DratafenLog.d("FirebaseAuth onAuthStateChanged NOT signed in");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
                firebaseAnalytics.b(null);
                CrashlyticsHelper.CrashlyticsKeys.userId.set(null);
            }
        };
        //
        // This permission handling is only necessary in Android API 33+ (for posting to the notification tray)
        //
        requestPermissionLauncher =
                activity.registerForActivityResult(
                        new f.c_2(),
                        isGranted -> {}
                );
        //
        a_2.b()
                .a(activity.getIntent())
                .addOnSuccessListener(activity, pendingDynamicLinkData -> {
                    DratafenLog.d("Firebase getDynamicLink addOnSuccessListener");
                    if (pendingDynamicLinkData != null) {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
                        firebaseAnalytics.a(
                                "APP_DYNAMIC_LINK_OPEN",
                                null
                        );
                        DratafenLog.d("Firebase pendingDynamicLinkData...");
                        Uri deepLink = pendingDynamicLinkData.a();
                        // Assumes the link data carries a URI. A null one would throw here.
                        DratafenLog.d("Firebase deepLink: " + deepLink.toString());
                        activity.loadUrl(deepLink.toString());
                    }
                })
                .addOnFailureListener(activity, e -> {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
                    firebaseAnalytics.a(
                            "APP_DYNAMIC_LINK_FAILURE",
                            null
                    );
                    DratafenLog.d("Firebase getDynamicLink addOnFailureListener", e);
                });
    }

    /**
     * Skips sign-in when the same user and token are already active. A changed dbRoot alone does
     * not re-authenticate.
     */
    public void authenticate(String userId, String token, String dbRoot) {
        if (initialized() && userId.equals(firebaseUserId) && firebaseToken.equals(token)) {
            return;
        }
        auth.k(token)
                .addOnCompleteListener(activity, task -> {
                    if (task.isSuccessful()) {
                        DratafenLog.d("Firebase signInWithCustomToken success");
                        // Fields are stored only on success, so a failed attempt leaves the
                        // earlier session untouched.
                        firebaseUserId = userId;
                        firebaseToken = token;
                        firebaseDbRoot = dbRoot;
                        CrashlyticsHelper.CrashlyticsKeys.userId.set(firebaseUserId);
                        updateDevice();
                        // Each topic reports its own result, and one failure does not stop the
                        // others.
                        for (String firebaseTopic : Settings.getFirebaseTopics()) {
                            FirebaseMessaging
                                    .m()
                                    .F(firebaseTopic)
                                    .addOnCompleteListener(task2 -> {
                                        if (!task2.isSuccessful()) {
                                            if (task2.getException() != null) {
                                                DratafenLog.d(
                                                        String.format(
                                                                "FirebaseMessaging subscribeToTopic %s fail: %s",
                                                                firebaseTopic,
                                                                task2.getException()
                                                        )
                                                );
                                            } else {
                                                DratafenLog.d(
                                                        String.format(
                                                                "FirebaseMessaging subscribeToTopic %s fail: unknown error",
                                                                firebaseTopic
                                                        )
                                                );
                                            }
                                        } else {
                                            DratafenLog.d(
                                                    String.format(
                                                            "FirebaseMessaging subscribeToTopic %s success",
                                                            firebaseTopic
                                                    )
                                            );
                                        }
                                    });
                        }
                        //
                        requestPermissionIfNecessaryWithRationaleUI();
                    } else {
                        if (task.getException() != null) {
                            DratafenLog.d(
                                    "Firebase signInWithCustomToken fail: " +
                                            task.getException().getMessage(),
                                    task.getException()
                            );
                        } else {
                            DratafenLog.d(
                                    "Firebase signInWithCustomToken fail: unknown error"
                            );
                        }
                    }
                });
    }

    /**
     * authListener is final and set in the constructor, so this check never fails.
     */
    public void unregisterAuthListener() {
        if (authListener != null) {
            auth.h(authListener);
        }
    }

    /**
     * The device node is deleted before sign-out. If the token fetch or the delete fails, the user
     * stays signed in and onFail is called.
     */
    public void deauthenticate(OnDeAuthenticate listener) {
        FirebaseMessaging.m().p().addOnCompleteListener(task1 -> {
            if (!task1.isSuccessful()) {
                DratafenLog.d(
                        "Unable to retrieve Firebase Instance Token.",
                        task1.getException()
                );
                listener.onFail();
                return;
            }

            String deviceToken = task1.getResult();
            String deviceDBPath = getDeviceDBPath(deviceToken);
            com.google.firebase.database.c_2.b()
                    .e()
                    .g(deviceDBPath)
                    .j()
                    .addOnCompleteListener(
                            task2 -> {
                                if (!task2.isSuccessful()) {
                                    DratafenLog.d(
                                            "Unable to delete on RTDB: " + deviceDBPath,
                                            task2.getException()
                                    );
                                    listener.onFail();
                                } else {
                                    // Fields are cleared after sign-out, so initialized() turns
                                    // false and the listener takes its signed-out branch.
                                    auth.l();
                                    firebaseUserId = null;
                                    firebaseToken = null;
                                    firebaseDbRoot = null;
                                    listener.onSuccess();
                                }
                            }
                    );
        });
    }

    /**
     * Should be paired with unregisterAuthListener so the listener is not added twice.
     */
    public void registerAuthListener() {
        auth.c(authListener);
    }
}
