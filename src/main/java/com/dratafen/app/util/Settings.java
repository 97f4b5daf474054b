/*
 * Reads app configuration from string resources through AppState and turns it into feature flags,
 * endpoint URLs and a user agent. getServerUrl is the base the login URL builds on. getUserAgent
 * ends with a two-digit hex code from getFeatureSet, which shows which of three app packages can
 * be launched and whether the device has telephony.
 */
package com.dratafen.app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dratafen.app.AppState;
import com.dratafen.app.BuildConfig;
import com.dratafen.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class Settings {

    /**
     * Each mask is one bit, OR-ed into a byte by getFeatureSet. The four bits together span 0x00
     * to 0x0F.
     */
    private static final byte INSTAGRAM_MASK = 0x01;
    private static final byte MESSENGER_MASK = 0x02;
    private static final byte WHATSAPP_MASK  = 0x04;
    private static final byte SMS_MASK       = 0x08;

    private Settings() {}

    private static String getFeatureSet(Context context){
        PackageManager pm = context.getPackageManager();

        // If only the first package and telephony are found, 0x01 | 0x08 = 0x09, which formats as
        // "09".
        byte features = 0x00;

        // A package counts only if it has a launch intent, so one installed without a launcher
        // entry is not flagged.
        if (pm.getLaunchIntentForPackage("com.instagram.android") != null) {
            features |= INSTAGRAM_MASK;
        }

        if (pm.getLaunchIntentForPackage("com.facebook.orca") != null) {
            features |= MESSENGER_MASK;
        }

        if (pm.getLaunchIntentForPackage("com.whatsapp") != null) {
            features |= WHATSAPP_MASK;
        }

        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) || // GSM
                pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA)) { // CDMA
            features |= SMS_MASK;
        }

        // %02X pads to two uppercase hex digits, so 0x0A gives "0A".
        return String.format("%02X", features);
    }

    /**
     * Customer.IO config
     */

    public static boolean customerIOEnabled() {
        // The site id, API key and region must all be non-empty. If any one is empty, the feature
        // is off.
        return !getCustomerIOSiteId().isEmpty() && !getCustomerIOApiKey().isEmpty() && !getCustomerIORegion().isEmpty();
    }

    public static String getCustomerIOSiteId() { return AppState.getApplication().getString(R.string.customer_io_site_id); }
    public static String getCustomerIOApiKey() { return AppState.getApplication().getString(R.string.customer_io_api_key); }
    public static String getCustomerIORegion() { return AppState.getApplication().getString(R.string.customer_io_region); }


    /**
     * Facebook (server) related config
     */

    public static String getFacebookLoginUrl(String token) {
        // The bundle id has dots changed to underscores before being sent, giving
        // com_dratafen_especialistaenbellezamx; the token is appended without URL encoding.
        return getServerUrl() + "user/login/facebook" + "?access_token=" + token + "&bundle_id=" + BuildConfig.APPLICATION_ID.replace(".", "_");
    }

    /**
     * Firebase Topics config
     */

    public static ArrayList<String> getFirebaseTopics() {
        try {
            // The regex "\\," matches a literal comma. Names are not trimmed, so spaces around
            // them stay in each topic.
            String topics[] = AppState.getContext().getString(R.string.firebase_topics).split("\\,");
            return new ArrayList<String>(Arrays.asList(topics));
        } catch (Exception e) {
        }

        // Any failure while reading or splitting yields a fresh, empty, mutable list instead of an
        // exception.
        return new ArrayList<String>(Collections.emptyList());
    }


    /**
     * Intercom related config
     */


    public static String getIntercomAPIKey() {
        return AppState.getContext().getString(R.string.intercom_api_key);
    }

    public static String getIntercomAppId() {
        return AppState.getContext().getString(R.string.intercom_app_id);
    }

    /**
     * Application related config
     */


    public static String getServerUrl() {
        // The URL always uses https and ends in a slash, which the login URL relies on when it
        // appends its path.
        return "https://" + AppState.getContext().getString(R.string.target_environment) + "/";
    }

    public static String getUserAgent(Context context) {
        // Example shape: DratafenApp/phone/1.8.3/Android/13/0F, the last field coming from
        // getFeatureSet.
        return "DratafenApp/phone/" + BuildConfig.VERSION_NAME + "/Android/" + Build.VERSION.RELEASE + "/" + Settings.getFeatureSet(context);
    }

}
