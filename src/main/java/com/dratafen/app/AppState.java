/*
 * Application subclass that stores itself in a static field for context lookups from anywhere,
 * keeps a lazily created string map for key/value state, and, when Settings enables it, builds the
 * ActivityReporter once at startup with config and device modules, a region and tracking turned
 * on.
 */
package com.dratafen.app;

import android.app.Application;
import android.content.Context;

import com.dratafen.app.util.Settings;

import app.lifecycle.ActivityReporter;

import java.util.HashMap;
import java.util.Map;

import config.Config;
import config.ConfigModule;
import device.DeviceModule;
import region.Region;

public class AppState extends Application {

  public static final String WEBVIEW_URL = "WEBVIEW_URL";

  private Map<String, String> state = null;

  /**
   * Lazy creation lets get and set be called in any order; get on an absent key returns null.
   */
  private void tryInit() {
    if (state == null) {
      state = new HashMap<String, String>();
    }
  }

  public String get(String key) {
    tryInit();
    return state.get(key);
  }

  private static Application app;

  @Override
  public void onCreate() {
    super.onCreate();
    app = this;

    if (Settings.customerIOEnabled()) {
      ActivityReporter.Builder builder = new ActivityReporter.Builder(Settings.getCustomerIOSiteId(), Settings.getCustomerIOApiKey(), this);

      Config config = new Config.Builder().build();
      builder.addModule(new ConfigModule(config));

      builder.addModule(new DeviceModule());

      // A region other than "us" or "eu" skips setRegion entirely.
      switch (Settings.getCustomerIORegion()) {
        case "us": builder.setRegion(Region.US.INSTANCE); break;
        case "eu": builder.setRegion(Region.EU.INSTANCE); break;
      }

      builder.setTrackingEnabled(true);

      builder.build();
    }
  }

  public void set(String key, String value) {
    tryInit();
    state.put(key, value);
  }

  public static Application getApplication() {
    return app;
  }

  public static Context getContext() {
    return getApplication().getApplicationContext();
  }

}
