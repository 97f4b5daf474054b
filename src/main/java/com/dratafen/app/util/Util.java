/*
 * Static helpers for reading content URIs and checking URLs. Each one catches exceptions and falls
 * back rather than throwing.
 */
package com.dratafen.app.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class Util {

    public static boolean canReadStream(Uri uri, Context context) {
        int ret = -1;

        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            byte[] bytes = new byte[1];

            ret = inputStream.read(bytes);
        } catch (Exception e) {

        }

        // The result is true only if at least one byte was read. An empty stream returns -1, and
        // any exception leaves ret at -1, so both count as unreadable.
        return (ret > 0);
    }

    public static void copyStream(File target, Uri uri, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            int size = 0;
            byte[] buffer = new byte[4096];

            // Copies in 4096-byte chunks until read returns -1. An error is logged and swallowed,
            // leaving whatever was already written in target.
            while ((size = in.read(buffer)) > 0) {
                out.write(buffer, 0, size);
            }
        } catch (Exception e) {
            DratafenLog.d("copyStream fail!", e);
        }
    }

    public static boolean isDratafenURL(String url) {
        try {
            // Only hosts are compared, so scheme, port and path make no difference. A malformed
            // URL returns false.
            return new URL(url).getHost().equals(new URL(Settings.getServerUrl()).getHost());
        } catch (Exception e) {

        }

        return false;
    }

}
