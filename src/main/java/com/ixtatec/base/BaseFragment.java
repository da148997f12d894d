package com.ixtatec.base;

import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtatec.utools.ProgressDialog;

/**
 * Base of the tabs and the invoice pages, hosted through the platform FragmentManager.
 */
public class BaseFragment extends Fragment {

    private ProgressDialog progressDialog;

    public void showProgress(Context context) {
        progressDialog = new ProgressDialog(context);
    }

    // Callers also hide it from OkHttp's thread.
    public void hideProgress() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }
}
