/*
 * Bridge object exposed to page JavaScript. postMessage receives a JSON string, reads its
 * appMessageId and dispatches to one handler per message kind; most handlers log a Firebase
 * Analytics event and then call into MainActivity or a helper. Handlers that read required fields
 * catch and log the JSONException from a missing field, so the message is dropped and nothing is
 * returned to the page. The two Intercom flags are the only state kept between calls:
 * intercom-init reads them to choose between registering a user or a lead, and user-logout clears
 * them. Calls arrive on a WebView bridge thread, not the main thread.
 */
package com.dratafen.app;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dratafen.app.firebase.FirebaseHelper;
import com.dratafen.app.util.IntercomHelper;
import com.dratafen.app.util.DratafenLog;
import com.dratafen.app.util.Settings;

import app.lifecycle.ActivityReporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {

  private final MainActivity activity;

  /**
   * Set when intercomInitMessage registers a user or a lead. At most one is true at a time, and
   * both are cleared on forced shutdown, on a switch between kinds and on user-logout.
   */
  private boolean intercomUserRegistered = false;
  private boolean intercomLeadRegistered = false;

  WebAppInterface(MainActivity activity) {
    this.activity = activity;
  }

  private void chatVideoStreamingPermissionRequest() {
    FirebaseAnalytics.getInstance(this.activity.getApplicationContext()).logEvent("APP_VIDEO_STREAMING_PERMISSION", null);
    this.activity.chatVideoStreamingPermissionRequest();
  }

  /**
   * Downloads the URL into shared/dratafen-share.jpg under the app's private files directory and
   * returns that path, so each call overwrites the same file. The I/O blocks the calling thread,
   * and any failure is thrown to the caller.
   */
  private String downloadImage(String url) throws Exception {
    File dir = new File(activity.getApplicationContext().getFilesDir(), "shared");
    dir.mkdirs();
    String destinationFile = new File(dir, "dratafen-share.jpg").toString();
    URL u = new URL(url);
    URLConnection conn = u.openConnection();
    conn.connect();

    // The stream is buffered with 8192 * 32 = 256 KiB and copied in 1024 * 128 = 128 KiB chunks;
    // try-with-resources closes both streams even when a read fails.
    try (InputStream is = new BufferedInputStream(u.openStream(), 8192 * 32);
         OutputStream os = new FileOutputStream(destinationFile)) {
      int count;
      byte data[] = new byte[1024 * 128];
      while ((count = is.read(data)) != -1) {
        os.write(data, 0, count);
      }
      os.flush();
    }

    return destinationFile;
  }

  private void facebookLoginMessage(JSONObject jsonObject) {
    FirebaseAnalytics.getInstance(this.activity.getApplicationContext()).logEvent("APP_FACEBOOK_LOGIN", null);
    this.activity.facebookLogin();
  }

  private void facebookShareMessage(JSONObject jsonObject) {
    FirebaseAnalytics.getInstance(this.activity.getApplicationContext()).logEvent("APP_FACEBOOK_SHARE", null);
    try {
      String url = jsonObject.getString("facebookShareUrl");
      this.activity.facebookShare(url);
    } catch (JSONException e) {
      DratafenLog.d("postMessage Exception", e);
    }
  }

  /**
   * firebaseUserId, firebaseToken and firebaseDbRoot are all required, and if any is missing
   * nothing is authenticated. The user id is also set on Crashlytics and, when Settings enables
   * it, used for the ActivityReporter.
   */
  private void firebaseInitMessage(JSONObject jsonObject) {
    try {
      final String firebaseUserId = jsonObject.getString("firebaseUserId");
      String firebaseToken = jsonObject.getString("firebaseToken");
      String firebaseDatabaseRoot = jsonObject.getString("firebaseDbRoot");

      String logMessage = "postMessage message received: " + String.format("firebase-init(%s,%s,%s)",
              firebaseUserId, firebaseToken, firebaseDatabaseRoot);
      DratafenLog.d(logMessage);
      this.activity.fb.authenticate(firebaseUserId, firebaseToken, firebaseDatabaseRoot);
      FirebaseCrashlytics.getInstance().setUserId(firebaseUserId);

      if (Settings.customerIOEnabled()) {
        // The messaging token arrives asynchronously. Only once it does is the user identified and
        // the token registered, so a failed fetch leaves the ActivityReporter without an identity.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                  @Override
                  public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                      DratafenLog.d("Initializing CustomerID => Fetch FCM registration token failed, " + task.getException().getMessage(), task.getException());
                      return;
                    }
                    String token = task.getResult();

                    DratafenLog.d("Initializing CustomerID => identify...");
                    ActivityReporter.getInstance().identify(firebaseUserId);
                    DratafenLog.d("Initializing CustomerID => identify done");

                    DratafenLog.d("Initializing CustomerID => registerDeviceToken...");
                    ActivityReporter.getInstance().registerDeviceToken(token);
                    DratafenLog.d("Initializing CustomerID => registerDeviceToken done");
                  }
                });
      }
    } catch (JSONException e) {
      DratafenLog.d("postMessage Exception", e);
    }
  }

  private void intercomHideMessage(JSONObject jsonObject) {
    FirebaseAnalytics.getInstance(this.activity.getApplicationContext()).logEvent("APP_INTERCOM_HIDE_REQUEST", null);
    IntercomHelper.hide();
  }

  private void intercomInitMessage(JSONObject jsonObject) {
    try {
      // Initialization runs on every intercom-init message, before the flags are looked at.
      IntercomHelper.initialize(this.activity);

      // force_shutdown is required: without it getBoolean throws and the whole message is ignored.
      // user_id, name, email and user_hash are optional and default to empty strings.
      boolean forceShutdown = jsonObject.getBoolean("force_shutdown");
      boolean isTryingAuth = false;
      boolean isTryingLead = false;

      if (forceShutdown) {
        IntercomHelper.logout();
        this.intercomUserRegistered = false;
        this.intercomLeadRegistered = false;
      }

      String userId = jsonObject.optString("user_id");
      // With nothing registered, a non-empty user_id means register a user and an empty one means
      // a lead. Example: a first message with user_id "42" registers user 42; a later one with an
      // empty user_id logs out and registers a lead; a repeat of the same kind does nothing.
      if (!this.intercomUserRegistered && !this.intercomLeadRegistered) {
        this.intercomUserRegistered = false;
        this.intercomLeadRegistered = false;

        if (!userId.isEmpty()) {
          isTryingAuth = true;
        } else {
          isTryingLead = true;
        }
      } else {
        if (this.intercomLeadRegistered && !userId.isEmpty()) {
          // Upgrade from lead to authenticated
          IntercomHelper.logout();
          this.intercomUserRegistered = false;
          this.intercomLeadRegistered = false;
          isTryingAuth = true;
        } else if (this.intercomUserRegistered && userId.isEmpty()) {
          // Downgrade from authenticated to anonymous lead
          IntercomHelper.logout();
          this.intercomUserRegistered = false;
          this.intercomLeadRegistered = false;
          isTryingLead = true;
        }
      }

      // An absent custom_attributes gives null, which is passed to either registration as it is.
      JSONObject customAttributes = jsonObject.optJSONObject("custom_attributes");

      if (isTryingAuth) {
        String userName = jsonObject.optString("name");
        String userEmail = jsonObject.optString("email");
        String userHash = jsonObject.optString("user_hash");
        IntercomHelper.registerUser(userId, userHash, userEmail, userName, customAttributes);
        // The flag is set only after the registration call returns.
        this.intercomUserRegistered = true;
      } else if (isTryingLead) {
        IntercomHelper.registerLead(customAttributes);
        this.intercomLeadRegistered = true;
      }
    } catch (JSONException e) {
      DratafenLog.d("postMessage Exception", e);
    }
  }

  private void intercomOpenMessage(JSONObject jsonObject) {
    FirebaseAnalytics.getInstance(this.activity.getApplicationContext()).logEvent("APP_INTERCOM_OPEN_REQUEST", null);
    IntercomHelper.open();
  }

  /**
   * uri, height and width are all required; the video is not opened if any is missing.
   */
  private void loadFullScreenVideo(JSONObject jsonObject) {
    FirebaseAnalytics.getInstance(this.activity.getApplicationContext()).logEvent("APP_OPEN_EXTERNAL", null);
    try {
      String link = jsonObject.getString("uri");
      int height = jsonObject.getInt("height");
      int width = jsonObject.getInt("width");
      this.activity.loadFullScreenVideo(link, height, width);
    } catch (JSONException e) {
      DratafenLog.d("postMessage Exception", e);
    }
  }

  private void messengerShareMessage(JSONObject jsonObject) {
    FirebaseAnalytics.getInstance(this.activity.getApplicationContext()).logEvent("APP_MESSENGER_SHARE", null);
    try {
      String uri = jsonObject.getString("shareUrl");
      String imageUrl = jsonObject.getString("imageUrl");
      String title = jsonObject.getString("title");
      String subtitle = jsonObject.getString("subtitle");
      this.activity.messengerShare(uri, imageUrl, title, subtitle);
    } catch (JSONException e) {
      DratafenLog.d("postMessage Exception", e);
    }
  }

  private void openExternal(JSONObject jsonObject) {
    FirebaseAnalytics.getInstance(this.activity.getApplicationContext()).logEvent("APP_OPEN_EXTERNAL", null);
    try {
      String uri = jsonObject.getString("uri");
      this.activity.openExternal(uri);
    } catch (JSONException e) {
      DratafenLog.d("postMessage Exception", e);
    }
  }

  private void phoneContactsMessage(JSONObject jsonObject) {
    FirebaseAnalytics.getInstance(this.activity.getApplicationContext()).logEvent("APP_PHONE_CONTACTS", null);
    // Hands the whole message object to the activity, which reads its own fields.
    this.activity.phoneContacts(jsonObject);
  }

  private void sendSMSMessage(JSONObject jsonObject) {
    FirebaseAnalytics.getInstance(this.activity.getApplicationContext()).logEvent("APP_SEND_SMS", null);
    try {
      String number = jsonObject.getString("phone");
      String message = jsonObject.getString("text");
      this.activity.sendSMS(number, message);
    } catch (JSONException e) {
      DratafenLog.d("postMessage Exception", e);
    }
  }

  private void shareTextMessage(JSONObject jsonObject) {
    FirebaseAnalytics.getInstance(this.activity.getApplicationContext()).logEvent("APP_TEXT_SHARE", null);
    try {
      String title = jsonObject.getString("title");
      String text = jsonObject.getString("text");
      this.activity.shareText(title, text);
    } catch (JSONException e) {
      DratafenLog.d("postMessage Exception", e);
    }
  }

  private void timedoutHomeMessage(JSONObject jsonObject) {
    FirebaseAnalytics.getInstance(this.activity.getApplicationContext()).logEvent("APP_TIMEDOUT_PAGE_HOME_CLICK", null);
    this.activity.home();
  }

  private void timedoutReloadMessage(JSONObject jsonObject) {
    FirebaseAnalytics.getInstance(this.activity.getApplicationContext()).logEvent("APP_TIMEDOUT_PAGE_RELOAD_CLICK", null);
    this.activity.reload();
  }

  /**
   * The ActivityReporter and Intercom logouts are each wrapped separately, so a failure in one
   * does not stop the rest. The Intercom flags are reset regardless, so the next intercom-init
   * starts from the unregistered branch. Cookies are removed only after Firebase deauthentication
   * reports success.
   */
  private void userLogoutMessage(JSONObject jsonObject) {
    if (Settings.customerIOEnabled()) {
      try {
        ActivityReporter.getInstance().clearIdentify();
      } catch (Exception e) {
        DratafenLog.d("CustomerIO clearIdentify exception", e);
      }
    }

    try {
      IntercomHelper.logout();
    } catch (Exception e) {
      DratafenLog.d("Intercom logout exception", e);
    }

    this.intercomUserRegistered = false;
    this.intercomLeadRegistered = false;

    this.activity.fb.deauthenticate(new FirebaseHelper.OnDeAuthenticate() {
      @Override
      public void onSuccess() {
        // remove ALL cookies when the user logs out
        CookieManager manager = CookieManager.getInstance();
        // removeAllCookies completes asynchronously; flushing in its callback persists the emptied
        // store only after removal has finished.
        manager.removeAllCookies(new ValueCallback<Boolean>() {
          @Override
          public void onReceiveValue(Boolean b) {
            // flush any cookie changes to persistent store
            manager.flush();
          }
        });
      }

      @Override
      public void onFail() {
        DratafenLog.d("DeAuthentication fail!");
      }
    });
  }

  private void whatsappShareMessage(JSONObject jsonObject) {
    FirebaseAnalytics.getInstance(this.activity.getApplicationContext()).logEvent("APP_WHATSAPP_SHARE", null);
    try {
      String shareText = jsonObject.getString("shareText");
      this.activity.whatsappShare(shareText);
    } catch (JSONException e) {
      DratafenLog.d("postMessage Exception", e);
    }
  }

  public void instagramShareMessage(JSONObject jsonObject) {
    FirebaseAnalytics.getInstance(this.activity.getApplicationContext()).logEvent("APP_INSTAGRAM_SHARE", null);
    try {
      final String imageUrl = jsonObject.getString("imageUrl");

      // A fresh single-thread executor serves each share; shutdown right after execute lets the
      // queued task finish and then ends the thread.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      Handler handler = new Handler(Looper.myLooper());

      executor.execute(new Runnable() {
        @Override
        public void run() {
          // The work, including the download, is posted to the handler bound to the looper of the
          // thread that called this method, rather than run on the executor thread.
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                // The loading indicator is forced on for the download and forced off both on
                // success and in the catch, so a failed download does not leave it showing.
                activity.forceLoadingIndicator(true);
                String filePath = downloadImage(imageUrl);
                activity.forceLoadingIndicator(false);
                // A raw file path cannot be given to another app, so the private file is exposed
                // through the FileProvider whose authority is the fileprovider string resource.
                Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.fileprovider), new File(filePath));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setPackage("com.instagram.android");

                // The query uses the package set on the intent: an empty list means that app is
                // absent and nothing is shared. Otherwise each matching package is granted read
                // access to the URI before the chooser titled "Share to" opens.
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, 0);
                boolean isPackageInstalled = resInfoList.size() > 0;
                if (isPackageInstalled) {
                  for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.getApplicationContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                  }

                  activity.startActivity(Intent.createChooser(intent, "Share to"));
                } else {
                  DratafenLog.d("instagramShareMessage Instagram package not installed");
                }
              } catch (Exception e) {
                activity.forceLoadingIndicator(false);
                DratafenLog.d("instagramShareMessage Exception", e);
              }
            }
          });
        }
      });
      executor.shutdown();
    } catch (Exception e) {
      DratafenLog.d("postMessage Exception", e);
    }
  }

  /**
   * Entry point called from page JavaScript with a JSON string. appMessageId is required: invalid
   * JSON or a missing id is logged and dropped, and an unknown id matches no case and does
   * nothing. Exceptions other than JSONException thrown by a handler are not caught here.
   */
  @JavascriptInterface
  public void postMessage(String data) {
    String logMessage = "postMessage: " + data;
    DratafenLog.d(logMessage);
    try {
      JSONObject jsonObject = new JSONObject(data);
      String message = jsonObject.getString("appMessageId");

      switch (message) {
        case "firebase-init":
          this.firebaseInitMessage(jsonObject);
          break;
        case "intercom-init":
          this.intercomInitMessage(jsonObject);
          break;
        case "intercom-open":
          this.intercomOpenMessage(jsonObject);
          break;
        case "intercom-hide":
          this.intercomHideMessage(jsonObject);
          break;
        case "user-logout":
          this.userLogoutMessage(jsonObject);
          break;
        case "timedout-reload":
          this.timedoutReloadMessage(jsonObject);
          break;
        case "timedout-home":
          this.timedoutHomeMessage(jsonObject);
          break;
        case "facebook-login":
          this.facebookLoginMessage(jsonObject);
          break;
        case "facebook-share":
          this.facebookShareMessage(jsonObject);
          break;
        case "instagram-share":
          this.instagramShareMessage(jsonObject);
          break;
        case "whatsapp-share":
          this.whatsappShareMessage(jsonObject);
          break;
        case "messenger-share":
          this.messengerShareMessage(jsonObject);
          break;
        case "share-text":
          this.shareTextMessage(jsonObject);
          break;
        case "phone-contacts":
          this.phoneContactsMessage(jsonObject);
          break;
        case "send-sms":
          this.sendSMSMessage(jsonObject);
          break;
        case "open-external":
          this.openExternal(jsonObject);
          break;
        case "chat-video-streaming-permission-request":
          this.chatVideoStreamingPermissionRequest();
          break;
        case "load-fullscreen-video":
          this.loadFullScreenVideo(jsonObject);
          break;
      }
    } catch (JSONException e) {
      DratafenLog.d("postMessage Exception", e);
    }
  }
}
