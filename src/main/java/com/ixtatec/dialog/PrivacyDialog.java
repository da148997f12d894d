/*
 * Shows the long privacy notice from contentMsg in the dialog_privacy layout and turns two
 * bracketed document titles inside it into blue links. Tapping a title hands the dialog's context
 * to AppUtils.rentalAgreement or AppUtils.rentalPrivacy. The two buttons only report the user's
 * choice through DialogBack, true for agree and false for refuse, and neither closes the dialog.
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

public class PrivacyDialog extends Dialog {

    private Context mContext;
    /**
     * Null when the one-argument constructor is used, which leaves both buttons without any
     * effect.
     */
    private DialogBack mDialogBack;

    private View mView;
    //自定义的dailog提示语
    private String contentMsg = "亲爱的用户，感谢您信任并使用云杉小屋APP!\n\n我们依据相关法律法规要求制定了《云杉小屋APP用户服务协议》和《云杉小屋APP隐私权政策》，请您在点击同意前仔细阅读并充分理解相关条款尤其是以颜色或加粗进行标识的重要条款。为便于您理解《云杉小屋APP隐私权政策》，特向您说明如下:\n\n1、为向您提供相关基本业务功能，我们会处理您必要的个人信息;\n2、为了向您提供更契合您需求的页面展示、产品及/或服务(比如展示所在位置附近的门店等)，您需要授权我们获取您的位置权限，您有权拒绝或撤回授权:\n3、我们会采取业界先进的安全措施保护您的信息安全；\n4、未经您同意，我们不会从第三方获取、共享或向其提供您的信息;\n5、您可以查询、更正、删除您的个人信息或注销您的账号。\n\n如您对以上协议有任何疑问，您可以通过以上协议中披露的联系方式与我们取得联系。如您同意以上协议内容，请点击“同意”并开始使用我们的产品和服务!";

    public PrivacyDialog(@NonNull Context context) {
        super(context);
    }

    public PrivacyDialog(@NonNull Context context, int themeResId, DialogBack dialogBack) {
        super(context, themeResId);
        this.mContext = context;
        this.mDialogBack = dialogBack;
    }

    /**
     * The span offsets are char indices into contentMsg. 39..54 covers the first bracketed title,
     * brackets included, because the end is exclusive. 55..69 covers the second title, and index
     * 54 between them stays plain. Editing any text before or inside the titles means recounting
     * these numbers. Taps reach the spans only because a LinkMovementMethod is set at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取弹出框view
        mView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_privacy, null);
        //设置弹出view
        this.setContentView(mView);

        // Each button reaches the caller only when a callback was given, and neither one closes
        // the dialog.
        mView.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            if (mDialogBack != null) {
                mDialogBack.back(false);
            }
        });

        mView.findViewById(R.id.btnSubmit).setOnClickListener(v -> {
            if (mDialogBack != null) {
                mDialogBack.back(true);
            }
        });

        // 1,先把提示语放到SpannableStringBuilder中，
        SpannableStringBuilder textBuilder = new SpannableStringBuilder(contentMsg);
        // 2，加颜色
        textBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 39, 54, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 3，加点击
        textBuilder.setSpan(new ClickSpannable(v -> {
            // getContext returns the dialog's own context, which may carry the theme, rather than
            // the stored mContext.
            AppUtils.rentalAgreement(getContext());
        }), 39, 54, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 2，加颜色
        textBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 55, 69, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 3，加点击
        textBuilder.setSpan(new ClickSpannable(v -> {
            AppUtils.rentalPrivacy(getContext());
        }), 55, 69, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
     * Adapts a View.OnClickListener lambda to ClickableSpan so each link's action can be written
     * inline. ClickableSpan's default drawing also underlines the range.
     */
    private class ClickSpannable extends ClickableSpan implements View.OnClickListener {

        private View.OnClickListener onClickListener;

        public ClickSpannable(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public void onClick(@NonNull View view) {
            // A null listener would throw NullPointerException here; both uses in onCreate pass a
            // lambda.
            onClickListener.onClick(view);
        }
    }
}
