/*
 * Turns a picked or captured image's Uri into a file path that plain file code can read, copying
 * content-provider data into the app's cache when needed. getFilePathByUri chooses by scheme, and
 * displayName supplies the copy's file name from the provider. The Context given to the
 * constructor is used for the cache dir and the ContentResolver.
 */
package com.ixtatec.utools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private final Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    /**
     * A local path for the picked or captured file: a file:// uri gives its own path; a content://
     * uri is copied into the cache dir and that copy's path is returned. Null when there is no
     * file.
     */
    public String getFilePathByUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        // Other schemes, such as http, give null rather than a download.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        // The millisecond prefix keeps two copies of the same name apart, e.g. a later pick of the
        // same file gets a different stamp and a separate copy.
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + displayName(uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A provider that opens no stream gives null before the output file exists, so nothing
            // is left in the cache.
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("FileUtils", "copy " + uri, e);
            // A failed copy would leave a partial file under the same name, so it is removed
            // before null is returned.
            file.delete();
            return null;
        }
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                // Only the last path segment of the display name is kept, so the copy lands
                // directly in the cache dir.
                return new File(cursor.getString(0)).getName();
            }
        } catch (Exception ignored) {
        }
        // Used when the provider has no row, a null name or throws.
        return "image.jpg";
    }
}
