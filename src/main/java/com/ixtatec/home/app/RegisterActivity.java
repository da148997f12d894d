/*
 * Drives account registration. A captcha image and its key are fetched from the server; the user
 * fills either the person form (type 1 or 2) or the enterprise form (type 3), requests an SMS
 * code, and submits. The captcha key is shared state: httpCaptcha stores it, and both httpSms and
 * httpRegister send it, so a captcha must have loaded for either request to carry a key.
 * Submission also needs the agreement flag check to be set, either by tapping the checkbox or by
 * agreeing in the protocol dialog. After an SMS request succeeds, MyAsyncTack counts the pressed
 * button down for sixty seconds before it can be used again.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.dialog.ProtocolDialog;
import com.ixtatec.http.HttpUrl;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.utools.ImageUtils;
import com.ixtatec.utools.ToastUtil;

import org.apache.commons.lang3.StringUtils;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    private static final String TAG = "DANTA";

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;

    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @ViewInject(R.id.etPhone)
    private EditText mEtPhone;

    @ViewInject(R.id.imgCaptcha)
    private ImageView mImgCaptcha;

    @ViewInject(R.id.etCaptcha)
    private EditText mEtCaptcha;

    @ViewInject(R.id.etSms)
    private EditText mEtSms;

    @ViewInject(R.id.etPwd)
    private EditText mEtPwd;

    @ViewInject(R.id.etPwd2)
    private EditText mEtPwd2;

    @ViewInject(R.id.btnCode)
    private Button mBtnCode;

    @ViewInject(R.id.person)
    private LinearLayout person;

    @ViewInject(R.id.enterprise)
    private LinearLayout enterprise;

    @ViewInject(R.id.imgPuTong)
    private ImageView mImgPuTong;

    @ViewInject(R.id.imgRenCai)
    private ImageView mImgRenCai;

    @ViewInject(R.id.tvPuTong)
    private TextView mTvPuTong;

    @ViewInject(R.id.tvRenCai)
    private TextView mTvRenCai;

    @ViewInject(R.id.etEnterprisePhone)
    private EditText mEtEnterprisePhone;

    @ViewInject(R.id.etEnterpriseUser)
    private EditText mEtEnterpriseUser;

    @ViewInject(R.id.etEnterpriseName)
    private EditText mEtEnterpriseName;

    @ViewInject(R.id.etEnterprisePwd)
    private EditText mEtEnterprisePwd;

    @ViewInject(R.id.etEnterprisePwd2)
    private EditText mEtEnterprisePwd2;

    @ViewInject(R.id.imgEnterpriseCaptcha)
    private ImageView mImgEnterpriseCaptcha;

    @ViewInject(R.id.etEnterpriseCaptcha)
    private EditText mEtEnterpriseCaptcha;

    @ViewInject(R.id.etEnterpriseSms)
    private EditText mEtEnterpriseSms;

    @ViewInject(R.id.imgCheck)
    private ImageView mImgCheck;

    /**
     * Selects which form httpRegister reads and which value it sends as "type". Values 1 and 2
     * read the person fields and 3 reads the enterprise fields; getEvent sets it from the tab and
     * option taps.
     */
    private int type = 1;

    /**
     * Captcha key from the latest successful httpCaptcha response. It is null until one succeeds
     * and is replaced each time the image is refreshed, so it stays paired with the image on
     * screen.
     */
    private String key;

    /**
     * Seconds left in the SMS countdown. MyAsyncTack decrements it on its background thread and
     * reads it back for the button label.
     */
    private int progressBarCount;

    /**
     * Whether the user has agreed to the protocol; httpRegister sends nothing while it is false.
     */
    private boolean check = false;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Fields annotated with ViewInject are null until this runs, so it must come before
        // initData touches the title views.
        x.view().inject(this);
        setStatusBarFullTransparent();
        initView();

        initData();
        httpCaptcha();
    }

    //设置全透明状态栏
    protected void setStatusBarFullTransparent() {
        // Clearing the translucent flag and asking for system bar backgrounds lets
        // setStatusBarColor take effect. The layout flags let content draw under the now
        // transparent bar.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private void initView() {

    }

    private void initData() {
        mTvTopTitle.setText("注册账号");
        mTvRight.setText("我要登录");

        httpCaptcha();
    }

    private void httpCaptcha() {
        RequestParams params = new RequestParams(HttpUrl.HOST + HttpUrl.CAPTCHA);
        params.setAsJsonContent(true);
        params.setBodyContent("");
        params.addHeader("Content-Type", "application/json");

        // The response is JSON with "key" and a Base64 "img". The image is set on both captcha
        // views, so whichever form is visible shows the captcha that matches key.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSONObject.parseObject(result);

                key = object.getString("key");
                mImgCaptcha.setImageBitmap(ImageUtils.base64ToBitmap(object.getString("img")));
                mImgEnterpriseCaptcha.setImageBitmap(ImageUtils.base64ToBitmap(object.getString("img")));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Requests a register-type SMS code for the given phone, using the typed captcha and the
     * stored key. The button argument is the one pressed, so the countdown runs on the matching
     * form's button. A non-zero code shows the server message and leaves the button enabled.
     */
    private void httpSms(EditText phone, EditText captcha, Button button) {
        JSONObject obj = new JSONObject();
        obj.put("type", "register");
        obj.put("mobile", phone.getText().toString().trim());
        obj.put("captcha", captcha.getText().toString().trim());
        obj.put("key", key);
        new XHttpClient(true, "/api/sms", obj.toJSONString(), HttpRequest.class, req -> {
            if (req.getCode() == 0) {
                new MyAsyncTack(button).execute();
            } else {
                ToastUtil.showLongToastCenter(this, req.getMessage());
            }
        }).showProgress(this);
    }

    /**
     * Sends the registration for the current type. The blank checks on phone and captcha apply
     * only to types 1 and 2. Without agreement the protocol dialog opens and nothing is sent, so
     * the user presses submit again after agreeing.
     */
    private void httpRegister() {
        if (type == 1 || type == 2) {
            if (StringUtils.isBlank(mEtPhone.getText())) {
                ToastUtil.showLongToastCenter(this, "请输入手机号码");
                return;
            }
            if (StringUtils.isBlank(mEtCaptcha.getText())) {
                ToastUtil.showLongToastCenter(this, "请输入验证码");
                return;
            }
        }

        if (!check) {
            showProtocol();
            return;
        }

        JSONObject obj = new JSONObject();
        obj.put("type", type);
        obj.put("key", key);
        // Types 1 and 2 differ only in the "type" value; the enterprise branch also sends realname
        // and nickname.
        if (type == 1 || type == 2) {
            obj.put("mobile", mEtPhone.getText().toString().trim());
            obj.put("password", mEtPwd.getText().toString().trim());
            obj.put("password_confirmation", mEtPwd2.getText().toString().trim());
            obj.put("captcha", mEtCaptcha.getText().toString().trim());
            obj.put("verify", mEtSms.getText().toString().trim());
        } else {
            obj.put("realname", mEtEnterpriseName.getText().toString().trim());
            obj.put("nickname", mEtEnterpriseUser.getText().toString().trim());
            obj.put("mobile", mEtEnterprisePhone.getText().toString().trim());
            obj.put("password", mEtEnterprisePwd.getText().toString().trim());
            obj.put("password_confirmation", mEtEnterprisePwd2.getText().toString().trim());
            obj.put("captcha", mEtEnterpriseCaptcha.getText().toString().trim());
            obj.put("verify", mEtEnterpriseSms.getText().toString().trim());
        }

        // On success the login screen opens and this activity finishes. On failure a new captcha
        // is fetched, replacing both image and key, so the next attempt uses a fresh captcha.
        new XHttpClient(true, "/api/register", obj.toJSONString(), HttpRequest.class, req -> {
            if (req.getCode() == 0) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                ToastUtil.showLongToastCenter(this, req.getMessage());
                finish();
            } else {
                httpCaptcha();
                ToastUtil.showLongToastCenter(this, req.getMessage());
            }
        }).showProgress(this);
    }

    private ProtocolDialog mDialog;

    /**
     * Shows the agreement dialog, which back and outside touches cannot dismiss, so the user must
     * answer through its callback. Agreeing ticks the checkbox and sets check; either answer
     * dismisses the dialog and drops the reference.
     */
    private void showProtocol() {
        mDialog = new ProtocolDialog(this, R.style.dialog_style, flag -> {
            if (flag) {
                mImgCheck.setImageResource(R.mipmap.lvgou);
                check = true;
            }
            mDialog.dismiss();
            mDialog = null;
        });
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // The window attributes are changed after show(), giving the dialog a transparent
        // background and full screen width.
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Event(value = {R.id.linearBack, R.id.btnCode, R.id.imgCaptcha, R.id.btnSubmit,
            R.id.imgEnterpriseCaptcha, R.id.btnEnterpriseCode, R.id.linearPuTong, R.id.linearRenCai,
            R.id.linearCard01, R.id.linearCard02, R.id.imgCheck, R.id.linearRight, R.id.tvAgreement, R.id.tvPrivacy
    })
    private void getEvent(View view) {
        // Handles each view listed in the Event annotation; a new clickable view needs its id
        // added to that list as well as a case here.
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.btnCode:
                // The same blank checks as httpRegister, run against the person form's fields.
                if (StringUtils.isBlank(mEtPhone.getText())) {
                    ToastUtil.showLongToastCenter(this, "请输入手机号码");
                    return;
                }
                if (StringUtils.isBlank(mEtCaptcha.getText())) {
                    ToastUtil.showLongToastCenter(this, "请输入验证码");
                    return;
                }
                httpSms(mEtPhone, mEtCaptcha, mBtnCode);
                break;
            case R.id.btnEnterpriseCode:
                if (StringUtils.isBlank(mEtEnterprisePhone.getText())) {
                    ToastUtil.showLongToastCenter(this, "请输入手机号码");
                    return;
                }
                if (StringUtils.isBlank(mEtEnterpriseCaptcha.getText())) {
                    ToastUtil.showLongToastCenter(this, "请输入验证码");
                    return;
                }
                // The pressed view is btnEnterpriseCode, so the cast gives the enterprise form's
                // button for the countdown.
                httpSms(mEtEnterprisePhone, mEtEnterpriseCaptcha, (Button) view);
                break;
            case R.id.imgCaptcha:
            case R.id.imgEnterpriseCaptcha:
                httpCaptcha();
                break;
            case R.id.btnSubmit:
                httpRegister();
                break;
            case R.id.tvAgreement:
                Intent intent = new Intent(this, PrivacyActivity.class);
                intent.putExtra("type", "agreement");
                startActivity(intent);
                break;
            case R.id.tvPrivacy:
                Intent privacyIntent = new Intent(this, PrivacyActivity.class);
                privacyIntent.putExtra("type", "privacy");
                startActivity(privacyIntent);
                break;
            // linearPuTong and linearRenCai switch only between types 1 and 2 and their
            // indicators; the visible form does not change.
            case R.id.linearPuTong:
                type = 1;
                mImgPuTong.setImageResource(R.mipmap.yuanlan);
                mImgRenCai.setImageResource(R.mipmap.yuanhui);
                mTvPuTong.setTextColor(Color.parseColor(DataConstants.BLUE));
                mTvRenCai.setTextColor(Color.parseColor(DataConstants.GREY));
                break;
            // linearCard01 and linearCard02 switch the visible form. Card01 also resets the type
            // to 1 along with its indicators, while Card02 sets type 3 and leaves the indicators
            // as they were.
            case R.id.linearCard01:
                type = 1;
                person.setVisibility(View.VISIBLE);
                enterprise.setVisibility(View.GONE);
                mImgPuTong.setImageResource(R.mipmap.yuanlan);
                mImgRenCai.setImageResource(R.mipmap.yuanhui);
                mTvPuTong.setTextColor(Color.parseColor(DataConstants.BLUE));
                mTvRenCai.setTextColor(Color.parseColor(DataConstants.GREY));
                break;
            case R.id.linearRenCai:
                type = 2;
                mImgPuTong.setImageResource(R.mipmap.yuanhui);
                mImgRenCai.setImageResource(R.mipmap.yuanlan);
                mTvPuTong.setTextColor(Color.parseColor(DataConstants.GREY));
                mTvRenCai.setTextColor(Color.parseColor(DataConstants.BLUE));
                break;
            case R.id.linearCard02:
                type = 3;
                person.setVisibility(View.GONE);
                enterprise.setVisibility(View.VISIBLE);
                break;
            case R.id.imgCheck:
                //选择协议
                if (check) {
                    mImgCheck.setImageResource(R.mipmap.yuanhui);
                    check = false;
                } else {
                    mImgCheck.setImageResource(R.mipmap.lvgou);
                    check = true;
                }
                break;
            case R.id.linearRight:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    /**
     * 发送验证码 倒计时
     */
    private class MyAsyncTack extends AsyncTask<Void, Integer, Void> {

        // The pressed button (btnCode or btnEnterpriseCode) counts down.
        private final Button mBtnCode;

        MyAsyncTack(Button button) {
            mBtnCode = button;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button is disabled until onPostExecute, so it cannot start a second
            // countdown while one is running.
            progressBarCount = 60;
            mBtnCode.setText("60秒可重发");
            mBtnCode.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread: sixty one-second sleeps, each followed by a decrement, so
            // the label goes 59, 58 … 0 over about a minute. publishProgress hands each value to
            // onProgressUpdate on the UI thread, because the button must not be touched from this
            // thread.
            for (int i = 0; i < 60; i++) {
                try {
                    Thread.sleep(1000);
                    progressBarCount--;
                    publishProgress(progressBarCount);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mBtnCode.setText(values[0] + "秒后重发");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // After a full run progressBarCount is 0, and the "0" label is replaced by the normal
            // prompt. Any other count stays on the button as a bare number, and the button is
            // re-enabled in every case.
            super.onPostExecute(aVoid);
            mBtnCode.setText(progressBarCount + "");
            if (mBtnCode.getText().equals("0")) {
                mBtnCode.setText("获取验证码");
            }
            mBtnCode.setEnabled(true);
        }
    }
}
