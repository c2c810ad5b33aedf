/*
 * Tries three ways in turn: the Uri's own path for a file Uri, then the provider's _data column,
 * and finally a copy of the content in the cache folder.
 */
package com.teltetix.inventivehr.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Turns a picked file's Uri into a path the multipart upload can read. */
public class FilePathUtils {

    public static String getFilePath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
            // no "_data" column: the content is copied below
        }
        // Providers without a file path: copy the content into the cache folder.
        File copy = new File(context.getCacheDir(), uri.getLastPathSegment());
        // Copies in 8 KB chunks until read returns -1 at the end of the stream; the copy takes the
        // Uri's last path segment as its name.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            // Any failure while opening or copying gives null, so callers must check for it.
            return null;
        }
    }
}
