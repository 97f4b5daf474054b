/*
 * The host's part of starting the app under Robolectric. On a device, installing the app grants the
 * normal (install-time) permissions it declares, and the system runs the manifest's content providers
 * (FirebaseInitProvider, FacebookInitProvider, ...) before the app's code; Robolectric does neither, so
 * the start and the tests call prepare() first.
 */
package com.dratafen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public final class Host {
    /** Protection level "normal" in the platform's manifest; Robolectric does not know the platform's permissions. */
    private static final List<String> NORMAL_PERMISSIONS = Arrays.asList(
            "android.permission.INTERNET", "android.permission.MODIFY_AUDIO_SETTINGS");

    private Host() {
    }

    @SuppressWarnings("unchecked")
    public static void prepare(Application application) throws Exception {
        PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        for (String permission : info.requestedPermissions) {
            if (NORMAL_PERMISSIONS.contains(permission)) {
                shadowOf(application).grantPermissions(permission);
            }
        }
        for (ProviderInfo provider : info.providers) {
            Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(type).create(provider);
        }
    }
}
