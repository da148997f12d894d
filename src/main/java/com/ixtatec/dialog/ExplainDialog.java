/*
 * Shows a title and a message in a full-width dialog pinned to the top of the screen, built from
 * the dialog_explain layout. The two constructors differ only in whether a theme resource is
 * passed to Dialog. Both store the texts, which onCreate writes into the inflated views.
 */
package com.ixtatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtatec.R;

public class ExplainDialog extends Dialog {
    private View mView;
    private String msg;
    private String title;
    private Context mContext;

    public ExplainDialog(Context context, String title, String msg) {
        super(context);
        this.msg = msg;
        this.mContext = context;
        this.title = title;
    }

    public ExplainDialog(Context context, int themeResId, String title, String msg) {
        super(context, themeResId);
        this.msg = msg;
        this.mContext = context;
        this.title = title;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background means only the inflated layout's own drawing is visible,
        // not the default dialog frame.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置背景透明的Dialog

        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        // Clearing the decor view's padding lets the MATCH_PARENT width set below reach the screen
        // edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        // 获取window的Layout Params
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The changed attributes take effect only once written back with setAttributes.
        dialogWindow.setAttributes(lp);
        // Inflated with a null parent, so the root view's own layout parameters are dropped and
        // the window attributes above set the size.
        mView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_explain, null);
        ((TextView) mView.findViewById(R.id.msg)).setText(msg);
        ((TextView) mView.findViewById(R.id.title)).setText(title);
        this.setContentView(mView);
    }
}
