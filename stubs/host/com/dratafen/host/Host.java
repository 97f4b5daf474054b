/*
 * The host's part of starting the app under Robolectric: on a device the system runs the manifest's
 * content providers (FirebaseInitProvider, FacebookInitProvider, ...) before the app's code, and
 * Robolectric does not, so the start and the tests call runProviders() first.
 */
package com.dratafen.host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

public final class Host {
    private Host() {
    }

    @SuppressWarnings("unchecked")
    public static void runProviders(Application application) throws Exception {
        PackageInfo info = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(type).create(provider);
        }
    }
}
