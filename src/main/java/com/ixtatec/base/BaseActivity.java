/*
 * Creates and registers the WeChat api in onCreate before calling the subclass's initContentView,
 * so api is ready while a screen builds its view. It also offers status bar colouring and a show
 * and hide pair for a progress dialog.
 */
package com.ixtatec.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixtatec.constants.DataConstants;
import com.ixtatec.utools.ProgressDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Base of every screen: registers the WeChat api, then lets the subclass inject its view in
 * initContentView.
 */
public abstract class BaseActivity extends Activity {

    protected IWXAPI api;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, DataConstants.APP_ID, true);
        // Registration uses the same app id the api was created with.
        api.registerApp(DataConstants.APP_ID);
        initContentView(savedInstanceState);
    }

    protected abstract void initContentView(Bundle savedInstanceState);

    public void setStatusBarMode(Activity activity, int colorRes) {
        // colorRes is a colour resource id, resolved by getColor against the activity's theme.
        activity.getWindow().setStatusBarColor(activity.getColor(colorRes));
    }

    public void showProgress(Context context) {
        progressDialog = new ProgressDialog(context);
    }

    // Callers also hide it from OkHttp's thread.
    public void hideProgress() {
        // Posted to the UI thread, where the dismiss must run. Clearing the field makes a second
        // hide do nothing.
        runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }
}
