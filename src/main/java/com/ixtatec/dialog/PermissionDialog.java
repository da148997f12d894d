/*
 * Asks the user about a set of permissions in a dialog built from the dialog_permission layout,
 * showing a title and message supplied by the caller. Neither button dismisses the dialog. Each
 * button only forwards a yes or no answer, together with the permission array the dialog was built
 * with, to the DialogBack callback, so the caller decides what to do next and when to close it.
 */
package com.ixtatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixtatec.R;

public class PermissionDialog extends Dialog {

    private Context mContext;
    private DialogBack mDialogBack;

    private View mView;
    //自定义的dailog提示语
    private String contentMsg = "";
    private String title = "";

    /**
     * Kept only to be handed back through DialogBack; the dialog itself never reads it.
     */
    private String[] permissions;

    /**
     * Leaves the callback and permissions null, so both buttons do nothing.
     */
    public PermissionDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The theme resource goes to Dialog, while the strings and the array are only stored here and
     * are applied or forwarded in onCreate.
     */
    public PermissionDialog(@NonNull Context context, int themeResId, String title, String contentMsg, String[] permissions, DialogBack dialogBack) {
        super(context, themeResId);
        this.mContext = context;
        this.mDialogBack = dialogBack;
        this.contentMsg = contentMsg;
        this.title = title;
        this.permissions = permissions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取弹出框view
        mView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_permission, null);
        //设置弹出view
        this.setContentView(mView);

        // Cancel reports false and leaves the dialog showing.
        mView.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            if (mDialogBack != null) {
                mDialogBack.back(false, permissions);
            }
        });

        // Submit reports true; nothing here dismisses the dialog, so closing it is left to the
        // callback.
        mView.findViewById(R.id.btnSubmit).setOnClickListener(v -> {
            if (mDialogBack != null) {
                mDialogBack.back(true, permissions);
            }
        });

        ((TextView) mView.findViewById(R.id.cotent)).setText(contentMsg);
        ((TextView) mView.findViewById(R.id.tvtitle)).setText(title);
    }


    /**
     * isComplete is true for the submit button and false for cancel; permissions is passed through
     * unchanged.
     */
    public interface DialogBack {
        void back(boolean isComplete, String[] permissions);
    }

    private class ClickSpannable extends ClickableSpan implements View.OnClickListener {

        private View.OnClickListener onClickListener;

        public ClickSpannable(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public void onClick(@NonNull View view) {
            onClickListener.onClick(view);
        }
    }
}
