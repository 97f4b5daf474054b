/*
 * Tests the activity's media features: sharing a downloaded image to Instagram, Facebook login,
 * fullscreen video playback, and the WebView file-upload chooser. A local HttpServer serves the
 * image to share. PickerProvider acts as the document source for upload picks. Results are fed
 * back through shadowOf(activity).receiveResult, and the started intents are read with
 * nextStarted.
 */
package com.dratafen.app;

import static com.dratafen.app.Apps.idle;
import static com.dratafen.app.Apps.post;
import static com.dratafen.app.WebShellTest.install;
import static com.dratafen.app.WebShellTest.lastUrl;
import static com.dratafen.app.WebShellTest.nextStarted;
import static com.dratafen.app.WebShellTest.tick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.ValueCallback;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MediaAndUploadTest {
    private static final String HOME = "https://www.dratafen.com/";

    /** A picker's documents: the display name is the URI's last segment, the content its bytes. */
    public static class PickerProvider extends ContentProvider {
        public boolean onCreate() { return true; }

        /**
         * Every URI yields one row whose display name is the URI's last segment. The app names its
         * copy from this value.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        /**
         * Writes the last segment's bytes to a temporary file and opens it read-only. An I/O
         * failure is rethrown unchecked because openFile declares no checked exceptions.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                File file = File.createTempFile("picked", ".bin");
                Files.write(file.toPath(), uri.getLastPathSegment().getBytes());
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Every document reports the image/jpeg type, and the write methods change nothing.
         */
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void instagramShareDownloadsTheImageAndSharesItThroughTheFileProvider() throws Exception {
        // Binding to port 0 makes the system pick a free port on the loopback address. The URL
        // below reads the port back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Arbitrary bytes, compared byte for byte with the saved file after the download.
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        server.createContext("/img.jpg", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            MainActivity activity = Apps.startMain();
            // Installing an activity that handles ACTION_SEND for images in that package gives the
            // share an app to resolve to.
            install("com.instagram.android", new Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.instagram.android"));
            post(activity, "{\"appMessageId\":\"instagram-share\",\"imageUrl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/img.jpg\"}");
            AtomicReference<Intent> started = new AtomicReference<>();
            // The download runs asynchronously. updateAndGet keeps the first intent found so later
            // polls cannot replace it with null.
            Apps.idleUntil(() -> started.updateAndGet(i -> i != null ? i : nextStarted()) != null);

            File shared = new File(activity.getFilesDir(), "shared/dratafen-share.jpg");
            assertArrayEquals(image, Files.readAllBytes(shared.toPath()));
            // The started intent wraps the send intent in EXTRA_INTENT, which targets the
            // Instagram package and carries the file-provider URI of the saved image.
            Intent send = started.get().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("com.instagram.android", send.getPackage());
            assertEquals(Uri.parse("content://com.dratafen.app.fileprovider/shared/dratafen-share.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        } finally {
            // The server is stopped in finally so it does not outlive a failed assertion.
            server.stop(0);
        }
    }

    @Test
    public void facebookLoginLeadsThePageToTheServerOnSuccessAndStopsLoadingOtherwise() throws Exception {
        MainActivity activity = Apps.startMain();
        View loading = activity.findViewById(R.id.loading_indicator);
        // Loading another page first shows that a cancelled login leaves the current page in
        // place.
        activity.loadUrl("https://other.example/");

        post(activity, "{\"appMessageId\":\"facebook-login\"}");
        tick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        Intent login = nextStarted();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        // A cancelled login hides the loading indicator and loads no new page.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        tick();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("https://other.example/", lastUrl(activity));

        post(activity, "{\"appMessageId\":\"facebook-login\"}");
        login = nextStarted();
        // The login request is taken from the started intent so the token can carry a matching
        // application id.
        LoginClient.Request request = login.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("fb-token", request.getApplicationId(), "fb-user", Collections.singleton("email"),
                null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.Companion.createTokenResult(request, token)));
        idle();
        // A successful login loads the server's Facebook login URL, carrying the token and the
        // bundle id.
        assertEquals(HOME + "user/login/facebook?access_token=fb-token&bundle_id=com_dratafen_especialistaenbellezamx", lastUrl(activity));
    }

    @Test
    public void fullscreenVideoShowsThePlayerAndReturnsOnCloseOrError() throws Exception {
        MainActivity activity = Apps.startMain();
        View main = activity.findViewById(R.id.main_view);
        View video = activity.findViewById(R.id.video);

        // The width 640 is greater than the height 360, so the player switches to landscape.
        post(activity, "{\"appMessageId\":\"load-fullscreen-video\",\"uri\":\"https://www.dratafen.com/v.mp4\",\"width\":640,\"height\":360}");
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, main.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(Uri.parse("https://www.dratafen.com/v.mp4"), activity.player.getCurrentMediaItem().localConfiguration.uri);
        // Closing the player restores the main view and portrait orientation.
        activity.findViewById(R.id.video_view_close).performClick();
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // The height is greater than the width, so the orientation stays portrait. The missing
        // file makes the player fail asynchronously, which is why the test waits for the main view
        // to return.
        post(activity, "{\"appMessageId\":\"load-fullscreen-video\",\"uri\":\"file:///no/such/video.mp4\",\"width\":360,\"height\":640}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Apps.idleUntil(() -> main.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());
    }

    /**
     * Calls the WebView's file chooser directly with a callback that stores the chosen URIs in
     * answer. The chooser params are null.
     */
    static ValueCallback<Uri[]> chooseFiles(MainActivity activity, AtomicReference<Uri[]> answer) {
        ValueCallback<Uri[]> callback = answer::set;
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, callback, null);
        return callback;
    }

    @Test
    public void fileUploadAsksForPermissionsThenCopiesPickedFilesIntoUploads() throws Exception {
        MainActivity activity = Apps.startMain();
        AtomicReference<Uri[]> answer = new AtomicReference<>(new Uri[0]);
        chooseFiles(activity, answer);
        // Without permissions, the first call requests three of them. answer is still the empty
        // array it started as, so the callback has not been called.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(new Uri[0].length, answer.get().length);
        // This discards the intent started by the first call, so the next nextStarted returns the
        // chooser.
        nextStarted();

        shadowOf(Apps.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("com.camera", new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        Robolectric.setupContentProvider(PickerProvider.class, "picker");
        File uploads = new File(activity.getFilesDir(), "uploads");
        uploads.mkdirs();
        File old = new File(uploads, "old.jpg");
        new FileOutputStream(old).close();
        // An upload dated three days back is expected to be deleted once a new pick is copied.
        old.setLastModified(System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000);

        chooseFiles(activity, answer);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The chooser offers the installed camera capture as its single extra option.
        Intent[] captures = (Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, captures.length);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, captures[0].getAction());

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/photo.jpg")));
        File copy = new File(uploads, "photo.jpg");
        // The pick is copied into uploads under its display name, and the callback receives the
        // copy's file URI. The copy's content is the segment's bytes, "photo.jpg".
        assertArrayEquals(new Uri[]{Uri.fromFile(copy)}, answer.get());
        assertEquals("photo.jpg", new String(Files.readAllBytes(copy.toPath())));
        assertFalse(old.exists());

        chooseFiles(activity, answer);
        // The encoded segment decodes to a display name containing "../". No file is written
        // outside uploads, and the callback receives a single null entry.
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/..%2Fescape.jpg")));
        assertArrayEquals(new Uri[]{null}, answer.get());
        assertFalse(new File(activity.getFilesDir(), "escape.jpg").exists());

        chooseFiles(activity, answer);
        // A cancelled pick hands the callback null and leaves earlier copies in place.
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertNull(answer.get());
        assertTrue(copy.exists());
    }
}
