package com.ixtatec.utools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system page where the user grants the app's permissions.
 */
public class PermissionPageManager {

    private final Activity activity;

    public PermissionPageManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the app's details page in Settings, where the listed permissions are switched on.
     */
    public void appSetting(String[] permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
