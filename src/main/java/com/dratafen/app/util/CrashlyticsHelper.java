/*
 * Sends log lines and exceptions to Firebase Crashlytics, but only after initialize has reset
 * every custom key. Until initialize runs, both log overloads drop their input.
 */
package com.dratafen.app.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsHelper {

    private static boolean initiated = false;

    public static void initialize() {
        for (CrashlyticsKeys key: CrashlyticsKeys.values()) {
            key.set(null);
        }
        initiated = true;
    }

    public static void log(String msg) {
        if (initiated) {
            FirebaseCrashlytics.getInstance().log(msg);
        }
    }

    public static void log(String msg, Throwable tr) {
        if (initiated) {
            FirebaseCrashlytics.getInstance().log(msg);
            FirebaseCrashlytics.getInstance().recordException(tr);
        }
    }

    /**
     * Each constant carries the custom key name it writes. set stores null as the literal "NULL",
     * which is how initialize blanks all keys.
     */
    public enum CrashlyticsKeys {
        userId("userId"),
        currentUrl("currentUrl"),
        previousUrl("previousUrl");

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        private final String key;

        CrashlyticsKeys(String value) {
            this.key = value;
        }

        public void set(String value){
            crashlytics.setCustomKey(this.key, (value == null) ? "NULL" : value);
        }
    }

}
