/*
 * Connects a MainActivity to Firebase. It signs in with a custom token, records the device under
 * the user's node in Realtime Database, subscribes to configured topics, asks for notification
 * permission, and opens any dynamic link that launched the activity. authenticate stores the user
 * id, token and database root only after sign-in succeeds, and every device path is built from
 * those three fields, so updateDevice and deauthenticate depend on them being set. The owner
 * attaches and detaches the auth-state listener with registerAuthListener and
 * unregisterAuthListener. deauthenticate removes the device record before signing out and clearing
 * the fields, and reports the outcome through OnDeAuthenticate.
 */
package com.dratafen.app.firebase;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dratafen.app.AppState;
import com.dratafen.app.BuildConfig;
import com.dratafen.app.MainActivity;
import com.dratafen.app.util.CrashlyticsHelper;
import com.dratafen.app.util.DratafenLog;
import com.dratafen.app.util.Settings;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

public class FirebaseHelper {
    /**
     * Result callback for deauthenticate. onSuccess follows removal of the device record and
     * sign-out. onFail means either the token fetch or the delete failed, and the user is then
     * still signed in with the fields intact.
     */
    public interface OnDeAuthenticate {
        void onSuccess();

        void onFail();
    }

    private final MainActivity activity;
    /**
     * Together with firebaseToken and firebaseDbRoot, this is set only in authenticate's success
     * branch and cleared only after a successful deauthenticate; initialized() requires all three.
     */
    private String firebaseUserId;
    private String firebaseToken;
    private String firebaseDbRoot;
    private final FirebaseAuth auth;
    private final FirebaseAuth.AuthStateListener authListener;
    /**
     * Keeps the notification permission prompt to at most one per helper instance, even when
     * authenticate succeeds several times.
     */
    private boolean permissionAlreadyRequestedInThisSession = false;
    /**
     * Registered in the constructor; registerForActivityResult must run before the activity
     * reaches STARTED, so this helper has to be built early in the activity's lifecycle.
     */
    public final ActivityResultLauncher<String> requestPermissionLauncher;

    /**
     * The device node is keyed by the SHA-256 of the FCM token written as 64 lowercase hex
     * characters, giving a fixed-length key. If hashing throws, hash stays empty and the raw token
     * is used as the key instead. Example path: root/users/u1/devices/<64 hex chars>.
     */
    private String getDeviceDBPath(String deviceToken) {
        String hash = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, which must stay the same for the hash to
            // locate an existing record.
            byte[] encodedhash = digest.digest(deviceToken.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : encodedhash) {
                // %02x applied to a byte yields its unsigned two-digit value, so byte -1 becomes
                // "ff" and byte 10 becomes "0a"; every byte contributes exactly two characters.
                String hex = String.format("%02x", b);
                hexString.append(hex);
            }
            hash = hexString.toString();
        } catch (Exception e) {
            // silent fail
        }

        return firebaseDbRoot + "/users/" + firebaseUserId + "/devices/" +
                (hash.length() != 0 ? hash : deviceToken);
    }

    private String getDeviceLastSeenDBPath(String deviceToken) {
        return getDeviceDBPath(deviceToken) + "/last-seen";
    }

    private String getDeviceLastSeenVersionDBPath(String deviceToken) {
        return getDeviceDBPath(deviceToken) + "/last-seen-version";
    }

    private boolean initialized() {
        return firebaseUserId != null &&
                firebaseToken != null &&
                firebaseDbRoot != null;
    }

    /**
     * Fetches the current FCM token, then reads the device node once. An existing record gets
     * fresh last-seen and last-seen-version values; a missing one gets a full record, and
     * registered-at is written only in that case. A failed token fetch is logged twice, once by
     * the failure listener and once by the completion listener, and nothing is written.
     */
    private void updateDevice() {
        FirebaseMessaging
                .getInstance()
                .getToken()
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
                    // A single-value read, so the listener runs once and is not left attached.
                    FirebaseDatabase.getInstance().getReference().child(getDeviceDBPath(deviceToken)).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()){
                                // These two writes are independent; one can succeed while the
                                // other fails, and each failure is only logged.
                                FirebaseDatabase
                                        .getInstance()
                                        .getReference()
                                        .child(getDeviceLastSeenDBPath(deviceToken))
                                        .setValue(
                                                ServerValue.TIMESTAMP,
                                                (error, reference) -> {
                                                    if (error != null) {
                                                        DratafenLog.d(
                                                                "Unable to write on Firebase DB",
                                                                error.toException()
                                                        );
                                                    }
                                                }
                                        );
                                FirebaseDatabase
                                        .getInstance()
                                        .getReference()
                                        .child(getDeviceLastSeenVersionDBPath(deviceToken))
                                        .setValue(
                                                BuildConfig.VERSION_NAME,
                                                (error, reference) -> {
                                                    if (error != null) {
                                                        DratafenLog.d(
                                                                "Unable to write on Firebase DB",
                                                                error.toException()
                                                        );
                                                    }
                                                }
                                        );
                            } else {
                                // A new record stores the raw token alongside the hashed key, and
                                // both timestamps are filled in by the server.
                                Map device_data_map = new HashMap<>();
                                device_data_map.put("device-token", deviceToken);
                                device_data_map.put("device-type", "android");
                                device_data_map.put("registered-at", ServerValue.TIMESTAMP);
                                device_data_map.put("last-seen", ServerValue.TIMESTAMP);
                                device_data_map.put("last-seen-version", BuildConfig.VERSION_NAME);
                                FirebaseDatabase
                                        .getInstance()
                                        .getReference()
                                        .child(getDeviceDBPath(deviceToken))
                                        .setValue(
                                                device_data_map,
                                                (error, reference) -> {
                                                    if (error != null) {
                                                        DratafenLog.d(
                                                                "Unable to write on Firebase DB",
                                                                error.toException()
                                                        );
                                                    } else {
                                                        // The new-device analytics event is logged only
                                                        // after the full record has been written without
                                                        // error.
                                                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
                                                        firebaseAnalytics.logEvent(
                                                                "APP_NEW_DEVICE_REGISTERED",
                                                                null
                                                        );
                                                    }
                                                }
                                        );
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A cancelled read, for example one refused by database rules, is
                            // logged, and neither branch writes.
                            DratafenLog.d("Unable to read (snapshot) from FBD." + databaseError.getMessage());
                        }
                    });
                });
    }

    /**
     * Runs after each successful sign-in. It acts only on API 33 and above and only when
     * POST_NOTIFICATIONS is not yet granted. When the system says a rationale is due, the request
     * is delegated to NotificationsRationaleActivity; otherwise the system dialog is launched
     * directly. The session flag is set only when one of these actually happens.
     */
    private void requestPermissionIfNecessaryWithRationaleUI() {
        if (permissionAlreadyRequestedInThisSession) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Ask for permission:
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                    activity.startActivity(
                            new Intent(activity, NotificationsRationaleActivity.class)
                    );
                } else {
                    requestPermissionLauncher.launch(
                            Manifest.permission.POST_NOTIFICATIONS
                    );
                }
                permissionAlreadyRequestedInThisSession = true;
            }
        }
    }

    /**
     * Initialises the default FirebaseApp if none exists, so that FirebaseAuth.getInstance below
     * can succeed. The dynamic-link check runs once here, against the intent that started the
     * activity.
     */
    public FirebaseHelper(MainActivity activity) {
        this.activity = activity;
        firebaseUserId = null;
        firebaseToken = null;
        firebaseDbRoot = null;
        if (FirebaseApp.getApps(AppState.getContext()).isEmpty()) {
            FirebaseApp.initializeApp(
                    AppState.getContext()
            );
        }
        auth = FirebaseAuth.getInstance();
        // Only a signed-in, non-anonymous user with all three stored fields counts as signed in. A
        // Firebase session restored before authenticate has run therefore takes the else branch,
        // and the analytics and Crashlytics ids are cleared.
        authListener = (FirebaseAuth firebaseAuth) -> {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            if (user != null && !user.isAnonymous() && initialized()) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
                firebaseAnalytics.setUserId(firebaseUserId);
                CrashlyticsHelper.CrashlyticsKeys.userId.set(firebaseUserId);
                DratafenLog.d("FirebaseAuth onAuthStateChanged signed in:" + firebaseUserId);
                updateDevice();
            } else {
                DratafenLog.d("FirebaseAuth onAuthStateChanged NOT signed in");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
                firebaseAnalytics.setUserId(null);
                CrashlyticsHelper.CrashlyticsKeys.userId.set(null);
            }
        };
        //
        // This permission handling is only necessary in Android API 33+ (for posting to the notification tray)
        //
        requestPermissionLauncher =
                activity.registerForActivityResult(
                        new ActivityResultContracts.RequestPermission(),
                        isGranted -> {}
                );
        //
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(activity.getIntent())
                .addOnSuccessListener(activity, pendingDynamicLinkData -> {
                    DratafenLog.d("Firebase getDynamicLink addOnSuccessListener");
                    // Null data means the launch intent carried no dynamic link. The listener is
                    // bound to the activity, so it is dropped if the activity stops first.
                    if (pendingDynamicLinkData != null) {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
                        firebaseAnalytics.logEvent(
                                "APP_DYNAMIC_LINK_OPEN",
                                null
                        );
                        DratafenLog.d("Firebase pendingDynamicLinkData...");
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        DratafenLog.d("Firebase deepLink: " + deepLink.toString());
                        // The deep link replaces whatever the activity was showing.
                        activity.loadUrl(deepLink.toString());
                    }
                })
                .addOnFailureListener(activity, e -> {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
                    firebaseAnalytics.logEvent(
                            "APP_DYNAMIC_LINK_FAILURE",
                            null
                    );
                    DratafenLog.d("Firebase getDynamicLink addOnFailureListener", e);
                });
    }

    /**
     * Returns early when the same user and token are already stored; dbRoot is not compared, so a
     * call that changes only the root does nothing. A failed sign-in leaves the earlier fields
     * unchanged.
     */
    public void authenticate(String userId, String token, String dbRoot) {
        // initialized() is checked first, so firebaseToken is non-null by the time equals is
        // called on it.
        if (initialized() && userId.equals(firebaseUserId) && firebaseToken.equals(token)) {
            return;
        }
        auth.signInWithCustomToken(token)
                .addOnCompleteListener(activity, task -> {
                    if (task.isSuccessful()) {
                        DratafenLog.d("Firebase signInWithCustomToken success");
                        // The fields are stored before updateDevice runs because it builds its
                        // database paths from them.
                        firebaseUserId = userId;
                        firebaseToken = token;
                        firebaseDbRoot = dbRoot;
                        CrashlyticsHelper.CrashlyticsKeys.userId.set(firebaseUserId);
                        updateDevice();
                        // Each topic is subscribed separately; a failure is logged and neither
                        // stops the other topics nor affects the sign-in result.
                        for (String firebaseTopic : Settings.getFirebaseTopics()) {
                            FirebaseMessaging
                                    .getInstance()
                                    .subscribeToTopic(firebaseTopic)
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
     * Detaches the listener added by registerAuthListener; the null check never fails, because the
     * field is assigned in the constructor.
     */
    public void unregisterAuthListener() {
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    /**
     * The device node must be removed while still signed in and while the path fields are still
     * set, so sign-out and clearing wait until the delete succeeds.
     */
    public void deauthenticate(OnDeAuthenticate listener) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task1 -> {
            if (!task1.isSuccessful()) {
                DratafenLog.d(
                        "Unable to retrieve Firebase Instance Token.",
                        task1.getException()
                );
                listener.onFail();
                return;
            }

            String deviceToken = task1.getResult();
            // The path is computed now, while firebaseUserId and firebaseDbRoot still hold values.
            String deviceDBPath = getDeviceDBPath(deviceToken);
            FirebaseDatabase.getInstance()
                    .getReference()
                    .child(deviceDBPath)
                    .removeValue()
                    .addOnCompleteListener(
                            task2 -> {
                                if (!task2.isSuccessful()) {
                                    DratafenLog.d(
                                            "Unable to delete on RTDB: " + deviceDBPath,
                                            task2.getException()
                                    );
                                    listener.onFail();
                                } else {
                                    // If the auth listener is registered, sign-out triggers it,
                                    // and its else branch clears the analytics and Crashlytics
                                    // user ids.
                                    auth.signOut();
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
     * FirebaseAuth also calls the listener once right after it is added, so the current sign-in
     * state is applied immediately.
     */
    public void registerAuthListener() {
        auth.addAuthStateListener(authListener);
    }
}
