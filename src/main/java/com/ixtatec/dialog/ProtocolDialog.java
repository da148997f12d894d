/*
 * Asks the user to confirm a one-sentence agreement statement in the dialog_protocol layout, where
 * the two bracketed titles are blue links to AppUtils.rentalAgreement and AppUtils.rentalPrivacy.
 * It follows the same pattern as PrivacyDialog, with a shorter text and its own offsets. The
 * buttons report true or false through DialogBack and leave closing the dialog to the caller.
 */
package com.ixtatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixtatec.R;
import com.ixtatec.utools.AppUtils;

public class ProtocolDialog extends Dialog {

    private Context mContext;
    /**
     * Stays null with the one-argument constructor, in which case both buttons do nothing.
     */
    private DialogBack mDialogBack;

    private View mView;
    //自定义的dailog提示语
    private String contentMsg = "我已阅读并同意《云杉小屋用户服务协议》和《云杉小屋隐私政策》";

    public ProtocolDialog(@NonNull Context context) {
        super(context);
    }


    public ProtocolDialog(@NonNull Context context, int themeResId, DialogBack dialogBack) {
        super(context, themeResId);
        this.mContext = context;
        this.mDialogBack = dialogBack;
    }

    /**
     * The offsets count one char per character of contentMsg. 7..19 runs from the opening bracket
     * at 7 to the closing one at 18. 20..30 runs from 20 to 29, and char 19 between them stays
     * plain. Changing the text means recounting. Taps reach the spans only through the
     * LinkMovementMethod set at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取弹出框view
        mView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_protocol, null);
        //设置弹出view
        this.setContentView(mView);

        // Cancel reports false without dismissing the dialog.
        mView.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            if (mDialogBack != null) {
                mDialogBack.back(false);
            }
        });

        // Submit reports true, and the dialog stays open until the callback or the caller closes
        // it.
        mView.findViewById(R.id.btnSubmit).setOnClickListener(v -> {
            if (mDialogBack != null) {
                mDialogBack.back(true);
            }
        });

        // 1,先把提示语放到SpannableStringBuilder中，
        SpannableStringBuilder textBuilder = new SpannableStringBuilder(contentMsg);
        // 2，加颜色
        textBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 7, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 3，加点击
        textBuilder.setSpan(new ClickSpannable(v -> {
            AppUtils.rentalAgreement(getContext());
        }), 7, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 2，加颜色
        textBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 20, 30, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 3，加点击
        textBuilder.setSpan(new ClickSpannable(v -> {
            AppUtils.rentalPrivacy(getContext());
        }), 20, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //加载TextView
        TextView tvContent = mView.findViewById(R.id.cotent);
        //显示文本
        tvContent.setText(textBuilder);
        //开启点击事件
        tvContent.setMovementMethod(new LinkMovementMethod());

    }


    public interface DialogBack {
        void back(boolean isComplete);

    }

    /**
     * Lets each link's click be given as a lambda; its onClick passes straight on to that
     * listener.
     */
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
