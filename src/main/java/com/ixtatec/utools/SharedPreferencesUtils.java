/*
 * Reads, writes and removes string values in one private preferences file.
 */
package com.ixtatec.utools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in one preferences file of the app.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "share_data";

    /**
     * Each call looks the file up again by name; within a process Android returns the same
     * SharedPreferences object for a name.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk later, so a following getString already
        // sees the value.
        sp(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        // After removal, getString returns the caller's default.
        sp(context).edit().remove(key).apply();
    }
}
