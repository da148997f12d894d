package com.ixtatec.utools;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Shown from its construction until the request that made it is answered.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
        show();
    }
}
