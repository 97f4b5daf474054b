/*
 * Hosts the app's web front end in a main WebView and connects it to native features: notification
 * and deep-link routing, file upload with camera capture, contact picking, sharing, Facebook
 * login, runtime permission prompts and full-screen video playback. onCreate builds the views in a
 * fixed order (loading indicator, timed-out page, navigation bar, main WebView, video player) and
 * then picks the first URL from notification extras, a VIEW intent or a Firebase dynamic link.
 * Native results reach the page as a script that triggers the 'dratafenAppPostMessage2Web' event
 * on body with a JSON string. A 100 ms main-thread timer polls the WebView URL to drive the
 * navigation bar, the loading indicator, crash keys and Intercom registration. Upload and contacts
 * requests that wait on a permission prompt are kept in fields until the result arrives.
 */
package com.dratafen.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.dratafen.app.contacts.ContactsActivity;
import com.dratafen.app.firebase.FirebaseHelper;
import com.dratafen.app.util.CrashlyticsHelper;
import com.dratafen.app.util.IntercomHelper;
import com.dratafen.app.util.DratafenLog;
import com.dratafen.app.util.Settings;
import com.dratafen.app.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several public methods post their view work with runOnUiThread, so other threads can call them.
 * loadUrl, contactSelected, multiContactsSelected and the share methods do not, so they expect the
 * main thread.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Its auth listener is registered in onStart and unregistered in onStop, so it is only active
     * while the activity is visible.
     */
    public FirebaseHelper fb;
    /**
     * Receives the results forwarded by onActivityResult, which is what lets the LoginButton
     * callback in facebookLogin fire.
     */
    CallbackManager fbCallbackManager;
    /**
     * webView holds the app itself. timedoutWebView renders the bundled offline page inside the
     * timedout overlay.
     */
    public WebView webView, timedoutWebView;
    /**
     * Intent extra keys. The first carries the request JSON to ContactsActivity, and the other two
     * carry a single contact or a list of contacts back as JSON strings.
     */
    public static final String INTENT_DATA_CONTACTS = "com.dratafen.app.contacts";
    public static final String INTENT_DATA_CONTACT_SELECTED = "com.dratafen.app.contactSelected";
    public static final String INTENT_DATA_MULTI_CONTACTS_SELECTED = "com.dratafen.app.multiContactsSelected";

    /**
     * Subfolder of the app files dir. Picked and captured files are copied here before their file
     * URIs go back to the page.
     */
    private static final String UPLOADS_FOLDER = "uploads";
    /**
     * Compared against whole days from integer division with a strict greater-than, so a file is
     * only deleted once it is at least three full days old.
     */
    private static final int UPLOADS_DAYS_TO_DELETE = 2;
    /**
     * Request codes that onRequestPermissionsResult uses to route each permission answer to its
     * handler.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 0;
    private static final int PERMISSIONS_REQUEST_UPLOAD = 1;
    private static final int PERMISSIONS_REQUEST_CHAT_VIDEO_STREAM = 2;

    /**
     * navigationBar is shown while the WebView is on a non-Dratafen URL, so the user has a way
     * back.
     */
    public View timedout, navigationBar; //webview showing while no network/error
    private View loadingIndicator;
    /**
     * While true, the timer keeps the loading indicator visible whatever the page progress.
     * facebookLogin sets it for the length of a login attempt.
     */
    private boolean forceLoadingIndicator = false;
    private WebAppInterface webAppInterface;
    /**
     * lastUrl is the URL seen on the previous timer tick. lastIntercomUrl is the last URL passed
     * to Intercom. lastDratafenUrl is the last URL that passed isDratafenURL (or null), and
     * returnToDratafen uses it.
     */
    String lastUrl = null, lastIntercomUrl = null, lastDratafenUrl;
    Runnable timerRunnable;
    Handler timerHandler;
    /**
     * FileProvider URIs handed to the camera intents. After the chooser returns, they are checked
     * to see whether a capture wrote content.
     */
    Uri capturePic = null, captureVideo = null;
    /**
     * The pending WebView file-chooser callback; non-null means a chooser is open. Each path that
     * completes a chooser calls onReceiveValue and then clears it.
     */
    public ValueCallback<Uri[]> uploadFilePathCallback = null;
    private DratafenWebViewClient dratafenWebViewClient;
    /**
     * Both are registered in onCreate, as AndroidX requires registration before the activity is
     * started.
     */
    private ActivityResultLauncher<Intent> fileChooserLauncher = null, contactsLauncher = null;
    /**
     * The web request kept while READ_CONTACTS is being asked for, and replayed by phoneContacts
     * once the permission is granted.
     */
    private JSONObject phoneContactsMessage = null;
    /**
     * Created in setupFullScreenVideo and reused for every video until onDestroy releases it.
     */
    ExoPlayer player = null;
    /**
     * Set by every call to checkChatUploadPermissions. onUploadRequestPermissionsResult takes it
     * after the system prompt.
     */
    private ValueCallback<Uri[]> uploadPermissionFilePathCallback = null;

    /**
     * Setup order matters: the helpers below assign webView and the overlay views, which the URL
     * loading, the timer and the video code then use.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashlyticsHelper.initialize();


        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("APP_OPEN", null);

        // If inflation throws, the error is only logged and onCreate carries on.
        try {
            setContentView(R.layout.activity_main);
        } catch (Exception e) {
            DratafenLog.d("setContentView activity_main", e);
        }
        fb = new FirebaseHelper(this);
        fbCallbackManager = CallbackManager.Factory.create();

        setupDebuggableElements();

        setupLoadingIndicator();

        setupTimedoutWebView();

        setupNavigationBar();

        setupMainWebView();

        setupFullScreenVideo();

        // Notification taps arrive as string extras. Each key is copied with its string value, and
        // any key whose read throws is skipped.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Map<String, String> map = new HashMap<>();
            Set<String> keys = extras.keySet();
            for (var key : keys) {
                try {
                    var value = extras.getString(key, "");
                    map.put(key, value);
                } catch (Exception ignored) {
                }
            }
            // url stays null if the configured server URL cannot be parsed.
            URL url = null;
            try {
                url = new URL(Settings.getServerUrl());
            } catch (Exception e) {
                DratafenLog.d("invalid server url", e);
            }
            // When the extras have no "type", the server URL comes back unchanged. A null result
            // (bad or missing actionUrl, malformed rebuilt URL) falls back to the plain server
            // URL.
            URL redirectUrl = rebuildUrlFromNotification(url, map);
            if (redirectUrl != null) {
                String redirectUrlString = redirectUrl.toString();
                webView.loadUrl(redirectUrlString);
            } else {
                webView.loadUrl(Settings.getServerUrl());
            }
        } else {
            webView.loadUrl(Settings.getServerUrl());
        }

        // Runs after the extras load, so an https VIEW link that passes isDratafenURL replaces the
        // page chosen above.
        final String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            final Uri data = intent.getData();
            if (data != null && "https".equals(data.getScheme()) && Util.isDratafenURL(data.toString())) {
                String url = data.toString();
                webView.loadUrl(url);
            }
        }

        // The runnable re-posts itself every 100 ms on the main looper. It keeps running until
        // onDestroy removes it.
        timerHandler = new Handler(Looper.getMainLooper());
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                timerRunnableFn();
                timerHandler.postDelayed(this, 100);
            }
        };
        timerHandler.postDelayed(timerRunnable, 100);

        // notifications setup
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.CHAT_NOTIFICATION_CHANNEL_NAME);
            String description = getString(R.string.CHAT_NOTIFICATION_CHANNEL_DESCRIPTION);
            NotificationChannel channel = new NotificationChannel(getString(R.string.CHAT_NOTIFICATION_CHANNEL_ID), name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(description);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.enableLights(true);
            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
            try {
                notificationManager.createNotificationChannel(channel);
            } catch (Exception e) {
                DratafenLog.d("createNotificationChannel exception", e);
            }
        }

        // Only logs. The channel creation above does not depend on this check.
        if (areNotificationsEnabled(AppState.getContext())) {
            DratafenLog.d("Notifications enabled");
        }

        // Camera captures and picked files come back here; onFileChooserActivityResult answers the
        // pending WebView callback.
        fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            onFileChooserActivityResult(result.getResultCode(), result.getData());
        });

        // ContactsActivity returns its selection here as JSON extras.
        contactsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            onContactSelectedActivityResult(result.getResultCode(), result.getData());
        });

        // Resolves asynchronously. A pending dynamic link then replaces whatever page the code
        // above started loading.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    if (pendingDynamicLinkData != null) {
                        Uri deeplink = pendingDynamicLinkData.getLink();
                        webView.loadUrl(deeplink.toString());
                    }
                })
                .addOnFailureListener(this, e -> DratafenLog.d("getDynamicLink:onFailure", e));
    }

    /**
     * Only the Facebook SDK needs this forwarding. File chooser and contacts results come through
     * the activity result launchers instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes by the request code passed to requestPermissions. Unknown codes are ignored after the
     * log line.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DratafenLog.d("onRequestPermissionsResult requestCode:" + requestCode);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                onContactsRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case PERMISSIONS_REQUEST_UPLOAD: {
                onUploadRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case PERMISSIONS_REQUEST_CHAT_VIDEO_STREAM: {
                onChatVideoStreamRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * The result depends only on the app-wide notification switch. On API 26 and later each
     * channel id is also logged for diagnosis.
     */
    private boolean areNotificationsEnabled(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
        if (areNotificationsEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
                notificationManager.getNotificationChannels().forEach(ch -> DratafenLog.d("NotificationChannel::" + ch.getId()));
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * These visibility setters post to the UI thread because the timer and other callers may not
     * be on it.
     */
    private void setLoadingIndicatorVisibility(int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingIndicator.setVisibility(visibility);
            }
        });
    }

    private void setNavigationBarVisibility(int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                navigationBar.setVisibility(visibility);
            }
        });
    }

    private void setTimedOutVisibility(int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timedout.setVisibility(visibility);
            }
        });
    }

    /**
     * Builds the origin by cutting the server URL's path off its string form, which relies on the
     * URL ending with that path. Example: a server URL ending in "/app" with type
     * PLAIN_CHAT_MESSAGE and chatId 42 becomes the same scheme and host followed by "/h/chat/42".
     */
    private URL rebuildUrlFromNotification(URL serverUrl, Map<String, String> map) {
        String type = map.get("type");
        if (type == null) {
            return serverUrl;
        }

        if (type.equals("PLAIN_CHAT_MESSAGE")) {
            String chatId = map.get("chatId");
            String serverUrlString = serverUrl.toString();
            String path = serverUrl.getPath();
            String redirectUrlString = serverUrlString.substring(0, serverUrlString.length() - path.length()) + "/h/chat/" + chatId;
            try {
                return new URL(redirectUrlString);
            } catch (Exception ignored) {
            }
        } else {
            String actionUrl = map.get("actionUrl");
            // Only a site-relative path is accepted and appended to the origin. A missing or
            // absolute actionUrl returns null, so the caller loads the home URL.
            if (actionUrl == null || !actionUrl.startsWith("/")) {
                return null;
            }
            String serverUrlString = serverUrl.toString();
            String path = serverUrl.getPath();
            String redirectUrlString = serverUrlString.substring(0, serverUrlString.length() - path.length()) + actionUrl;
            try {
                return new URL(redirectUrlString);
            } catch (Exception ignored) {
            }
        }
        // Reached when a rebuilt string fails to parse as a URL.
        return null;
    }

    /**
     * Both debug buttons are always hidden here. Their listeners are still attached when both
     * views exist: the first throws to test crash reporting, and the second feeds an open-external
     * message through webAppInterface.postMessage as the page would.
     */
    private void setupDebuggableElements() {
        View debugActionButton1 = findViewById(R.id.debugActionButton1);
        if (debugActionButton1 != null) {
            debugActionButton1.setVisibility(View.GONE);
        }
        View debugActionButton2 = findViewById(R.id.debugActionButton2);
        if (debugActionButton2 != null) {
            debugActionButton2.setVisibility(View.GONE);
        }
        if (debugActionButton1 != null && debugActionButton2 != null) {
            getResources().getBoolean(R.bool.DEBUG);
            debugActionButton1.setOnClickListener(v -> {
                CrashlyticsHelper.log("Force a crash");
                throw new RuntimeException("Force a crash");
            });
            debugActionButton2.setOnClickListener(v -> {
                var json = "{";
                json += "\"appMessageId\":\"open-external\",";
                json += "\"uri\":\"https://stackoverflow.com\"";
                json += "}";
                try {
                    webAppInterface.postMessage(json);
                } catch (Exception e) {
                    DratafenLog.d("debug action2 exception", e);
                }
            });
        }
    }

    /**
     * The length check of three matches the three permissions asked for in
     * checkChatUploadPermissions. Both branches re-enter onWebViewShowFileChooser with
     * afterRequestPermissionResult true, so no new prompt is raised. Without the permissions the
     * WebView callback gets null; with them the chooser opens. A denial also shows the settings
     * dialog.
     */
    private void onUploadRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            DratafenLog.d("onUploadRequestPermissionsResult permission granted");
            ValueCallback<Uri[]> val = uploadPermissionFilePathCallback;
            uploadPermissionFilePathCallback = null;
            onWebViewShowFileChooser(val, true);
        } else {
            DratafenLog.d("onUploadRequestPermissionsResult permission rejected");
            ValueCallback<Uri[]> val = uploadPermissionFilePathCallback;
            uploadPermissionFilePathCallback = null;
            onWebViewShowFileChooser(val, true);
            permissionNeededDialog(getString(R.string.upload_permission_rejected_title), getString(R.string.upload_permission_rejected_message));
        }
    }

    /**
     * On grant, the stored web request is replayed. On denial, the settings dialog appears only
     * when no rationale should be shown, which is the case after the user has chosen not to be
     * asked again.
     */
    private void onContactsRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            phoneContacts(phoneContactsMessage);
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                permissionNeededDialog(getString(R.string.contacts_permission_rejected_title), getString(R.string.contacts_permission_rejected_message));
            }
        }
    }

    /**
     * MODIFY_AUDIO_SETTINGS is part of the request, but only CAMERA and RECORD_AUDIO decide
     * whether the settings dialog shows. Any denial still sends granted false to the page.
     */
    private void onChatVideoStreamRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            chatVideoStreamingPermissionResponse(true);
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                permissionNeededDialog(getString(R.string.video_streaming_permission_rejected_title), getString(R.string.video_streaming_permission_rejected_message));
            }
            chatVideoStreamingPermissionResponse(false);
        }
    }

    /**
     * Posted to the UI thread because WebView script evaluation must run there. The script is
     * $('body').trigger('dratafenAppPostMessage2Web',
     * [JSON.stringify({"appMessageId":"chat-video-streaming-permission-response","granted":true})]).
     */
    private void chatVideoStreamingPermissionResponse(boolean accepted) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("appMessageId", "chat-video-streaming-permission-response");
                    obj.put("granted", accepted);
                    StringBuilder script = new StringBuilder();
                    script.append("$('body').trigger('dratafenAppPostMessage2Web', [JSON.stringify(");
                    script.append(obj);
                    script.append(")]);");
                    webView.evaluateJavascript(script.toString(), null);
                } catch (JSONException e) {
                    DratafenLog.d("invalid json on chatVideoStreamingPermissionRequest", e);
                }
            }
        });
    }

    /**
     * Returns true only when all three permissions are already held. Otherwise it starts the
     * system prompt and returns false, and the answer arrives later in
     * onChatVideoStreamRequestPermissionsResult.
     */
    private boolean checkChatVideoStreamPermissions() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int recordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int modifyAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        if (cameraPermission == PackageManager.PERMISSION_GRANTED && recordPermission == PackageManager.PERMISSION_GRANTED && modifyAudioPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}, PERMISSIONS_REQUEST_CHAT_VIDEO_STREAM);
            return false;
        }
    }

    /**
     * Stores the callback on every call, even when permissions are already held. The request flag
     * lets the post-prompt path check again without asking a second time.
     */
    private boolean checkChatUploadPermissions(ValueCallback<Uri[]> filePathCallback, boolean request) {
        uploadPermissionFilePathCallback = filePathCallback;
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraPermission == PackageManager.PERMISSION_GRANTED && readStoragePermission == PackageManager.PERMISSION_GRANTED && writeStoragePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            DratafenLog.d("checkChatUploadPermissions permission not granted, requestPermission:" + request);
            if (request) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_UPLOAD);
            }
            return false;
        }
    }

    /**
     * Returns true on every path, telling the WebView the request is handled and its callback will
     * be answered. The first call without permissions only starts the prompt; the callback waits
     * in uploadPermissionFilePathCallback. If a chooser is already pending, both the old and the
     * new callback get null and the state is reset, so the next tap starts clean.
     */
    public boolean onWebViewShowFileChooser(ValueCallback<Uri[]> filePathCallback, boolean afterRequestPermissionResult) {
        boolean hasChatUploadPermissions = checkChatUploadPermissions(filePathCallback, !afterRequestPermissionResult);
        if (!hasChatUploadPermissions) {
            DratafenLog.d("onWebViewShowFileChooser permission not granted...");
            if (afterRequestPermissionResult) {
                filePathCallback.onReceiveValue(null);
            }
            return true;
        }

        if (uploadFilePathCallback != null) {
            uploadFilePathCallback.onReceiveValue(null);
            uploadFilePathCallback = null;
            filePathCallback.onReceiveValue(null);
            return true;
        }

        uploadFilePathCallback = filePathCallback;

        // Capture targets for both photo and video are created on every chooser launch. An intent
        // is kept only when a camera app resolves and its file URI could be made.
        capturePic = createCaptureFile("PIC-", ".jpg");
        Intent takePictureIntent = getCaptureIntent(MediaStore.ACTION_IMAGE_CAPTURE, capturePic);
        captureVideo = createCaptureFile("VIDEO-", ".mp4");
        Intent takeVideoIntent = getCaptureIntent(MediaStore.ACTION_VIDEO_CAPTURE, captureVideo);

        // The array holds only the capture intents that exist, so EXTRA_INITIAL_INTENTS never
        // contains null entries.
        Intent[] intentArray;
        if (takePictureIntent != null && takeVideoIntent != null) {
            intentArray = new Intent[]{takePictureIntent, takeVideoIntent};
        } else if (takeVideoIntent != null) {
            intentArray = new Intent[]{takeVideoIntent};
        } else if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[]{};
        }

        // The document picker is limited to images and videos and allows several items. Multiple
        // picks come back as ClipData.
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        fileChooserLauncher.launch(chooserIntent);
        return true;
    }

    /**
     * Files go under filesDir/shared with a timestamp accurate to the second. The PIC- and VIDEO-
     * prefixes keep the two targets made in the same second apart. The authority string comes from
     * the fileprovider resource.
     */
    private Uri createCaptureFile(String prefix, String postix) {
        File capturePhotoPath;
        try {
            File filesDir = new File(getApplicationContext().getFilesDir(), "shared");
            filesDir.mkdirs();
            capturePhotoPath = new File(filesDir, prefix + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + postix);
        } catch (Exception e) {
            DratafenLog.d("createCaptureFile:: Can not create capture file for capture", e);
            return null;
        }

        return FileProvider.getUriForFile(this, getApplicationContext().getResources().getString(R.string.fileprovider), capturePhotoPath);
    }

    /**
     * Returns null when no activity handles the action or the capture URI is missing, and the
     * caller leaves that intent out.
     */
    private Intent getCaptureIntent(String action, Uri captureUri) {
        Intent intent = new Intent(action);
        if (intent.resolveActivity(getPackageManager()) != null && captureUri != null) {
            DratafenLog.d("getCapureIntent:: captureFilePath:" + captureUri);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        } else {
            intent = null;
        }
        return intent;
    }

    /**
     * Age is computed in whole days. Example: a file modified 73 hours ago gives 3 and is deleted,
     * while one from 71 hours ago gives 2 and stays. The first delete that fails throws and leaves
     * the remaining files unchecked.
     */
    private void clearUploadFolder() throws IOException {
        File uploadFolder = new File(getApplicationContext().getFilesDir() + File.separator + UPLOADS_FOLDER);
        File[] tmpFiles = uploadFolder.listFiles();
        if (uploadFolder.exists() && tmpFiles != null) {
            for (File file : tmpFiles) {
                long diff = System.currentTimeMillis() - file.lastModified();
                long days = diff / (1000 * 60 * 60 * 24);
                if (days > UPLOADS_DAYS_TO_DELETE) {
                    if (!file.delete()) {
                        throw new IOException("can not delete file:" + file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * A null callback means the request was already answered, so the result is dropped. Old
     * uploads are pruned and the folder is made sure to exist before anything is copied into it.
     * If that fails, or the user cancels, the page gets null.
     */
    public void onFileChooserActivityResult(int resultCode, Intent data) {
        if (uploadFilePathCallback == null) {
            return;
        }
        File uploadFolder;
        try {
            clearUploadFolder();
            uploadFolder = new File(getApplicationContext().getFilesDir() + File.separator + UPLOADS_FOLDER);
            if (!uploadFolder.exists() && !uploadFolder.mkdirs()) {
                throw new Exception("onActivityResult ==> folder not created");
            }
        } catch (Exception e) {
            DratafenLog.d("onFileChooserActivityResult no upload folder");
            uploadFilePathCallback.onReceiveValue(null);
            uploadFilePathCallback = null;
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            DratafenLog.d("onFileChooserActivityResult resultCode!=RESULT_OK, dismiss...");
            uploadFilePathCallback.onReceiveValue(null);
            uploadFilePathCallback = null;
            return;
        }

        // Only one capture is used: the photo URI is tried first, then the video URI, whichever
        // Util.canReadStream accepts.
        Uri capturedFilePath = null;
        String capturedPrefix = null, capturedPostfix = null;
        if (Util.canReadStream(capturePic, this)) {
            capturedFilePath = capturePic;
            capturedPrefix = "PIC-";
            capturedPostfix = ".jpg";
        } else if (Util.canReadStream(captureVideo, this)) {
            capturedFilePath = captureVideo;
            capturedPrefix = "VIDEO-";
            capturedPostfix = ".mp4";
        }

        if (capturedFilePath != null) {
            Uri[] result = null;
            try {
                DratafenLog.d("onFileChooserActivityResult camera captured intent");

                // The copy gets a fresh timestamped name in the uploads folder. The FileProvider
                // original is then deleted, and the delete must report exactly one row. Otherwise
                // the exception leaves result null and the page receives null.
                String capturedCopyName = capturedPrefix + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + capturedPostfix;
                File capturedCopy = new File(uploadFolder, capturedCopyName);
                Util.copyStream(capturedCopy, capturedFilePath, this);
                if (getApplicationContext().getContentResolver().delete(capturedFilePath, null, null) != 1) {
                    throw new IOException("Can not delete captured image:" + capturedFilePath.getPath());
                }

                result = new Uri[]{Uri.fromFile(capturedCopy)};
            } catch (Exception e) {
                DratafenLog.d("onFileChooserActivityResult camera captured intent, can not create tmp file", e);
            }
            uploadFilePathCallback.onReceiveValue(result);
        } else if (data != null) {
            // The folder was already pruned above. A failure here is only logged, so picked files
            // can still be copied.
            try {
                clearUploadFolder();
            } catch (Exception e) {
                DratafenLog.d("onFileChooserActivityResult clearUploadFolder error", e);
            }

            // only multi result
            Uri[] results = null;
            // Multi-select pickers return ClipData. Otherwise a single pick is in getData, and
            // with neither, results stays null.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item clipDataItem = clipData.getItemAt(i);
                    Uri contentUri = clipDataItem.getUri();
                    results[i] = contentUri;
                }
            } else {

                //single file result
                Uri data_uri = data.getData();
                if (data_uri != null) {
                    results = new Uri[]{data_uri};
                }
            }
            // Keeps one slot per picked item. Content URIs are copied into the uploads folder
            // under their display name, and other schemes are passed through unchanged.
            Uri[] result;
            if (results != null) {
                result = new Uri[results.length];
                for (int i = 0; i < results.length; i++) {
                    Uri result_i = results[i];
                    if (result_i != null && "content".equals(result_i.getScheme())) {
                        Cursor cursor = this.getContentResolver().query(result_i, null, null, null, null);
                        cursor.moveToFirst();
                        int pos = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        String filename = cursor.getString(pos);
                        cursor.close();
                        try {
                            File tmpFile = new File(uploadFolder, filename);
                            String uploadFolderPath = uploadFolder.getCanonicalPath() + File.separator;
                            // The canonical path must stay inside the uploads folder. A display
                            // name such as "../x.jpg" resolves outside it and is rejected, leaving
                            // that slot null while the other files still go through.
                            if (!tmpFile.getCanonicalPath().startsWith(uploadFolderPath)) {
                                throw new IOException("invalid file name:" + filename);
                            }
                            Util.copyStream(tmpFile, result_i, this);
                            result[i] = Uri.fromFile(tmpFile);
                        } catch (Exception e) {
                            DratafenLog.d("Create tmp file error", e);
                        }
                    } else {
                        result[i] = result_i;
                    }
                }
            } else {
                result = null;
            }
            uploadFilePathCallback.onReceiveValue(result);
        }
        // Cleared on every path that reaches this point, so the next chooser request is not
        // treated as already pending.
        uploadFilePathCallback = null;
    }

    /**
     * The OK button opens this app's system settings page as a new task, where the user can grant
     * the denied permission by hand.
     */
    private void permissionNeededDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.intercom_warning);
        builder.setPositiveButton("OK", (dialog, which) -> {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        builder.show();
    }

    /**
     * Hides the offline overlay, then drops history and cache so back navigation cannot return to
     * earlier pages.
     */
    public void blank() {
        hideTimedOut();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
                webView.clearCache(true);
                webView.loadUrl("about:blank");
            }
        });
    }

    /**
     * Orientation is first set to portrait and switched to landscape only when width exceeds
     * height (e.g. 1920 by 1080). The loading overlay stays until the player listener sees
     * STATE_READY, and the main view is hidden while the video is shown.
     */
    public void loadFullScreenVideo(String url, int height, int width) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                View mainView = findViewById(R.id.main_view);
                View videoView = findViewById(R.id.video);
                View videoLoadingView = findViewById(R.id.video_loading);
                MediaItem mediaItem = MediaItem.fromUri(url);
                player.setMediaItem(mediaItem);
                player.prepare();
                player.play();
                if (width > height) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                videoLoadingView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                mainView.setVisibility(View.GONE);
                videoView.requestFocus();
            }
        });
    }

    /**
     * Answers at once only when permissions are already held. Otherwise the answer is sent from
     * the permission result handler.
     */
    public void chatVideoStreamingPermissionRequest() {
        if (checkChatVideoStreamPermissions()) {
            chatVideoStreamingPermissionResponse(true);
        }
    }

    /**
     * The contact is only posted while the WebView is on a Dratafen URL, so another site never
     * receives it.
     */
    public void contactSelected(String first, String last, String email, String phone) {
        if (webView.getUrl() != null && Util.isDratafenURL(webView.getUrl())) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("appMessageId", "selected-contact");
                obj.put("first", first);
                obj.put("last", last);
                obj.put("email", email);
                obj.put("phone", phone);
                StringBuilder script = new StringBuilder();
                script.append("$('body').trigger('dratafenAppPostMessage2Web', [JSON.stringify(");
                script.append(obj);
                script.append(")]);");
                webView.evaluateJavascript(script.toString(), null);
            } catch (JSONException e) {
                DratafenLog.d("invalid json on contactSelected", e);
            }
        }
    }

    /**
     * Same guard as contactSelected. The array is nested under "contacts" with appMessageId
     * selected-multi-contact.
     */
    public void multiContactsSelected(JSONArray contacts) {
        if (webView.getUrl() != null && Util.isDratafenURL(webView.getUrl())) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("appMessageId", "selected-multi-contact");
                obj.put("contacts", contacts);
                StringBuilder script = new StringBuilder();
                script.append("$('body').trigger('dratafenAppPostMessage2Web', [JSON.stringify(");
                script.append(obj);
                script.append(")]);");
                webView.evaluateJavascript(script.toString(), null);
            } catch (JSONException e) {
                DratafenLog.d("invalid json on multiContactsSelected", e);
            }
        }
    }

    /**
     * Any stored token is cleared so a fresh login runs. An off-screen LoginButton asking for
     * public_profile and email is wired to fbCallbackManager and clicked in code. On success the
     * server's Facebook login URL is loaded with the new token. Every outcome releases the forced
     * loading indicator.
     */
    public void facebookLogin() {
        forceLoadingIndicator(true);
        if (AccessToken.getCurrentAccessToken() != null) {
            // delete old access token
            AccessToken.setCurrentAccessToken(null);
        }

        LoginButton loginButton = new LoginButton(this);
        loginButton.setPermissions(Arrays.asList("public_profile", "email"));
        loginButton.registerCallback(fbCallbackManager, new FacebookCallback<>() {
            @Override
            public void onCancel() {
                DratafenLog.d("Facebook login cancel");
                forceLoadingIndicator(false);
            }

            @Override
            public void onError(FacebookException error) {
                DratafenLog.d("Facebook login exception", error);
                forceLoadingIndicator(false);
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                DratafenLog.d("Facebook login success");
                AccessToken accessToken = loginResult.getAccessToken();
                loadUrl(Settings.getFacebookLoginUrl(accessToken.getToken()));
                forceLoadingIndicator(false);
            }
        });
        loginButton.performClick();
    }

    /**
     * Only stores the flag. The timer applies it on its next tick, within about 100 ms.
     */
    public void forceLoadingIndicator(boolean force) {
        forceLoadingIndicator = force;

    }

    /**
     * Shares plain text through the system chooser. Only dialogTitle, shareMsg and link are used,
     * with message and link joined by a newline.
     */
    public void messengerShare(String link, String imageUrl, String dialogTitle, String shareMsg) {
        shareText(dialogTitle, shareMsg + "\n" + link);
    }

    public void facebookShare(String url) {
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
        new ShareDialog(this).show(content, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * The intent is restricted to a single package. queryIntentActivities shows whether that
     * package can handle it; if not, the share is only logged.
     */
    public void whatsappShare(String msg) {
        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction(Intent.ACTION_SEND);
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, msg);
        whatsappIntent.setType("text/plain");
        whatsappIntent.setPackage("com.whatsapp");

        boolean waInstalled = getPackageManager().queryIntentActivities(whatsappIntent, 0).size() > 0;
        if (waInstalled) {
            startActivity(Intent.createChooser(whatsappIntent, "Share to"));
        } else {
            DratafenLog.d("Whatsapp package not installed");
        }
    }

    public void shareText(String title, String msg) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, title));
    }

    /**
     * Without READ_CONTACTS the request is kept and the prompt is started.
     * onContactsRequestPermissionsResult replays the request on grant. With the permission, the
     * request JSON is passed to ContactsActivity through the launcher.
     */
    public void phoneContacts(JSONObject message) {
        int readContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        AppEventsLogger eventLogger = AppEventsLogger.newLogger(this);
        if (readContactsPermission != PackageManager.PERMISSION_GRANTED) {
            eventLogger.logEvent("dratafen_contacts_request_permission");
            phoneContactsMessage = message;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            eventLogger.logEvent("dratafen_contacts_granted");
            Intent intent = new Intent(MainActivity.this, ContactsActivity.class);
            intent.putExtra(INTENT_DATA_CONTACTS, message.toString());
            contactsLauncher.launch(intent);
        }
    }

    /**
     * Non-OK results are ignored. A single-contact extra takes precedence; otherwise the
     * multi-contact JSON is parsed and its "contacts" array is forwarded.
     */
    public void onContactSelectedActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String selectedContact = data.getStringExtra(INTENT_DATA_CONTACT_SELECTED);
            if (selectedContact == null) {
                String multiSelectedContacts = data.getStringExtra(INTENT_DATA_MULTI_CONTACTS_SELECTED);
                try {
                    JSONObject multiSelectedContactsObj = new JSONObject(multiSelectedContacts);
                    JSONArray contacts = multiSelectedContactsObj.optJSONArray("contacts");
                    multiContactsSelected(contacts);
                } catch (JSONException e) {
                    DratafenLog.d("invalid multi contacts json from intent result", e);
                }
            } else {
                try {
                    JSONObject selectedContactObj = new JSONObject(selectedContact);
                    contactSelected(
                            selectedContactObj.optString("first"),
                            selectedContactObj.optString("last"),
                            selectedContactObj.optString("email"),
                            selectedContactObj.optString("phone")
                    );
                } catch (JSONException e) {
                    DratafenLog.d("invalid contacts json from intent result", e);
                }
            }
        }
    }


    /**
     * Opens the URL in an external app in its own task, kept out of this app's back stack.
     */
    public void openExternal(String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
    }

    /**
     * Like blank, but loads the server home page after clearing history and cache.
     */
    public void home() {
        hideTimedOut();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
                webView.clearCache(true);
                webView.loadUrl(Settings.getServerUrl());
            }
        });
    }

    /**
     * Not posted to the UI thread, so callers must already be on the main thread as WebView
     * requires.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload() {
        hideTimedOut();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
                webView.clearCache(true);
                try {
                    URL url = new URL(dratafenWebViewClient.getLastStartedPageUrl());
                    if (url.getProtocol().equals("https") || url.getProtocol().equals("http")) {
                        webView.loadUrl(dratafenWebViewClient.getLastStartedPageUrl());
                    } else {
                        webView.loadUrl(Settings.getServerUrl());
                    }
                } catch (Exception e) {
                    webView.loadUrl(Settings.getServerUrl());
                }
            }
        });
    }

    /**
     * super is not called, so back only walks WebView history and does nothing on the first page
     * instead of closing the activity.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * Opens the SMS app addressed to toPhone with the body prefilled through the sms_body extra.
     */
    public void sendSMS(String toPhone, String smsBody) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + toPhone));
        sendIntent.putExtra("sms_body", smsBody);
        startActivity(sendIntent);
    }

    private void setupLoadingIndicator() {
        loadingIndicator = findViewById(R.id.loading_indicator);
    }

    public void hideLoadingIndicator() {
        setLoadingIndicatorVisibility(View.GONE);
    }

    public void showLoadingIndicator() {
        setLoadingIndicatorVisibility(View.VISIBLE);
    }

    /**
     * Logs an analytics event each time the offline overlay is shown.
     */
    public void showTimedOut() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("APP_SHOW_TIMEDOUT_PAGE", null);
        DratafenLog.d("showTimedOut");
        setTimedOutVisibility(View.VISIBLE);
    }

    public void hideTimedOut() {
        setTimedOutVisibility(View.GONE);
    }

    /**
     * The overlay consumes every touch, so nothing reaches the main WebView underneath. The
     * bundled page is loaded with the server URL as base and history URL, so its relative links
     * resolve against the server. It gets its own WebAppInterface under the same DratafenApp name,
     * so its buttons can call back into the app.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupTimedoutWebView() {
        timedout = findViewById(R.id.timedout);
        if (timedout == null) {
            DratafenLog.d("FATAL: can not create timedout webview");
        }
        timedout.setOnTouchListener((v, event) -> {
            v.performClick();
            return true;
        });

        timedoutWebView = findViewById(R.id.timedout_web_view);
        timedoutWebView.getSettings().setJavaScriptEnabled(true);
        timedoutWebView.addJavascriptInterface(new WebAppInterface(this), "DratafenApp");
        InputStream is = AppState.getContext().getResources().openRawResource(R.raw.timedout);
        try {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String timedoutHtml = new String(buffer);
            timedoutWebView.loadDataWithBaseURL(Settings.getServerUrl(), timedoutHtml, "text/html", "UTF-8", Settings.getServerUrl());

        } catch (Exception e) {
            DratafenLog.d("can not load timedout embedded resource onto webview", e);
        }
    }

    private void setupNavigationBar() {
        navigationBar = findViewById(R.id.navigation_bar);
    }

    public void hideNavigationBar() {
        setNavigationBarVisibility(View.GONE);
    }

    public void showNavigationBar() {
        setNavigationBarVisibility(View.VISIBLE);
    }

    /**
     * The app's user-agent suffix is appended to the default string, so the server can detect the
     * app. The page reaches native code through the DratafenApp JavaScript interface. Remote
     * debugging follows the DEBUG resource flag.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupMainWebView() {
        webView = findViewById(R.id.main_web_view);

        if (webView == null) {
            DratafenLog.d("FATAL: can not create main webview");
        }

        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + Settings.getUserAgent(getApplicationContext()));
        webView.getSettings().setJavaScriptEnabled(true);
        webAppInterface = new WebAppInterface(this);
        webView.addJavascriptInterface(webAppInterface, "DratafenApp");

        dratafenWebViewClient = new DratafenWebViewClient(this);
        webView.setWebViewClient(dratafenWebViewClient);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setBlockNetworkLoads(false);
        WebView.setWebContentsDebuggingEnabled(getResources().getBoolean(R.bool.DEBUG));

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Delegates to the activity's upload flow with false, so a missing permission
                // starts a prompt.
                return onWebViewShowFileChooser(filePathCallback, false);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                DratafenLog.d("onPermissionRequest");
                // Every requested resource, such as camera or microphone, is granted only when the
                // request origin passes isDratafenURL; all other origins are denied.
                if (Util.isDratafenURL(request.getOrigin().toString())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            // Only logs. The custom view is never attached, so page elements asking for a custom
            // full-screen view are not shown this way.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (view instanceof FrameLayout) {
                    DratafenLog.d("FrameLayout");
                }
            }
        };
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Runs every 100 ms on the main thread. A URL change (compared without regard to case) updates
     * the crash keys, the URL stored in AppState and the navigation bar. While the URL is null,
     * lastUrl stays null and this block runs on every tick.
     */
    private void timerRunnableFn() {
        String currentUrl = webView.getUrl();

        if (lastUrl == null || (!(lastUrl.equalsIgnoreCase(currentUrl)))) {
            CrashlyticsHelper.CrashlyticsKeys.previousUrl.set(lastUrl);
            CrashlyticsHelper.CrashlyticsKeys.currentUrl.set(currentUrl);

            lastUrl = currentUrl;
            ((AppState) getApplicationContext()).set(AppState.WEBVIEW_URL, lastUrl);

            // Dratafen pages and the not-yet-loaded null URL hide the navigation bar and become
            // the return target. Any other site shows the bar.
            if (Util.isDratafenURL(currentUrl) || currentUrl == null) {
                lastDratafenUrl = currentUrl;
                hideNavigationBar();
            } else {
                showNavigationBar();
            }
        }

        if (lastUrl != null) {
            // Each distinct URL is sent to Intercom once, and only while IntercomHelper reports it
            // is active.
            if (IntercomHelper.isActive() && (lastIntercomUrl == null || (!lastIntercomUrl.equalsIgnoreCase(lastUrl)))) {
                IntercomHelper.registerUrl(currentUrl);
                lastIntercomUrl = lastUrl;
            }
        }

        // Example: a Dratafen page at progress 40 keeps the indicator shown, while an external
        // page at 40 hides it. Progress only matters on Dratafen pages.
        if (forceLoadingIndicator) {
            showLoadingIndicator();
        } else if ((Util.isDratafenURL(currentUrl) && webView.getProgress() < 100) || currentUrl == null) {
            showLoadingIndicator();
        } else {
            hideLoadingIndicator();
        }
    }

    /**
     * The auth listener is active only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        fb.registerAuthListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        fb.unregisterAuthListener();
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped before the player is released, so no further tick runs against
        // views being torn down.
        timerHandler.removeCallbacks(timerRunnable);
        player.release();
        super.onDestroy();
    }

    /**
     * Takes a View so it can serve as a click handler. It returns to the last Dratafen page seen
     * by the timer.
     */
    public void returnToDratafen(View view) {
        webView.loadUrl(lastDratafenUrl);
    }


    /**
     * One ExoPlayer serves all videos for the life of the activity. Playback ending, a player
     * error and the close button each stop it, restore portrait and show the main view again.
     */
    public void setupFullScreenVideo() {
        View mainView = findViewById(R.id.main_view);
        View videoView = findViewById(R.id.video);
        View videoLoadingView = findViewById(R.id.video_loading);
        StyledPlayerView playerView = findViewById(R.id.player_view);

        player = new ExoPlayer.Builder(getApplicationContext()).build();
        playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    player.stop();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    videoView.setVisibility(View.GONE);
                    mainView.setVisibility(View.VISIBLE);
                    videoLoadingView.setVisibility(View.GONE);
                } else if (playbackState == Player.STATE_READY) {
                    videoLoadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayerError(PlaybackException e) {
                player.stop();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoView.setVisibility(View.GONE);
                mainView.setVisibility(View.VISIBLE);
                videoLoadingView.setVisibility(View.GONE);
            }
        });

        View backToChatButton = findViewById(R.id.video_view_close);
        backToChatButton.setOnClickListener(v -> {
            player.stop();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoView.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);
            videoLoadingView.setVisibility(View.GONE);
        });
    }
}
