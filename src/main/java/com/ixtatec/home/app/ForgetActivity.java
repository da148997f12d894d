/*
 * Resets a password in two server steps, guarded by a captcha and an SMS code. On start it sets
 * the title from the extra and loads a captcha. httpCaptcha stores the image's key, and httpSms
 * sends that key with the phone and the typed captcha to ask for an SMS code. Submit runs
 * httpVerify, which checks the phone and SMS code first. Only when that check returns code 0 does
 * it send the same body, with the passwords added, to the password endpoint, and a success there
 * closes the screen. Tapping the image loads a new captcha and replaces key.
 */
package com.ixtatec.home.app;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.HttpUrl;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.ImageUtils;
import com.ixtatec.utools.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 忘记密码 / 修改密码 (the title comes from the "name" extra): the math captcha, the SMS code, then
 * the new password.
 */
@ContentView(R.layout.activity_forget)
public class ForgetActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;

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

    // Key of the captcha image shown, sent with the typed captcha.
    private String key;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        // LoginActivity passes 忘记密码 as this title.
        mTvTopTitle.setText(getIntent().getStringExtra("name"));
        // A captcha has to be loaded before an SMS can be asked for, because httpSms sends the key
        // stored here.
        httpCaptcha();
    }

    private void httpCaptcha() {
        RequestParams params = new RequestParams(HttpUrl.HOST + HttpUrl.CAPTCHA);
        // Called through xUtils directly, not XHttpClient. The reply is read with fastjson as an
        // object with a key field and a base64 img field.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSONObject.parseObject(result);
                key = object.getString("key");
                mImgCaptcha.setImageBitmap(ImageUtils.base64ToBitmap(object.getString("img")));
            }

            // On error nothing changes: the old image and key stay, and before any success key is
            // still null.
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

    private void httpSms() {
        JSONObject body = new JSONObject();
        // The phone, the typed captcha and the key of the image on screen go together in one
        // request.
        body.put("type", "forget");
        body.put("mobile", mEtPhone.getText().toString().trim());
        body.put("captcha", mEtCaptcha.getText().toString().trim());
        body.put("key", key);
        new XHttpClient(true, "/api/sms", body.toJSONString(), HttpRequest.class, req -> {
            // The server's message is shown whatever the code is. The user learns from it whether
            // the SMS was sent.
            ToastUtil.showLongToastCenter(this, req.getMessage());
        }).showProgress(this);
    }

    // The SMS code is checked first; the password is set only once it passes.
    private void httpVerify() {
        JSONObject body = new JSONObject();
        body.put("mobile", mEtPhone.getText().toString().trim());
        body.put("verify", mEtSms.getText().toString().trim());
        new XHttpClient(true, "/api/user/verify", body.toJSONString(), HttpRequest.class, req -> {
            if (req.getCode() == 0) {
                // This is the body built above, captured by the lambda, so the password request
                // carries mobile, verify, password and password_confirmation. The password fields
                // are read when the reply arrives, not when submit was pressed.
                body.put("password", mEtPwd.getText().toString().trim());
                body.put("password_confirmation", mEtPwd2.getText().toString().trim());
                new XHttpClient(true, "/api/user/password", body.toJSONString(), HttpRequest.class, res -> {
                    ToastUtil.showLongToastCenter(this, res.getMessage());
                    if (res.getCode() == 0) {
                        finish();
                    }
                }).showProgress(this);
            } else {
                ToastUtil.showLongToastCenter(this, req.getMessage());
            }
        }).showProgress(this);
    }

    @Event({R.id.linearBack, R.id.imgCaptcha, R.id.btnCode, R.id.btnSubmit})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.imgCaptcha:
                httpCaptcha();
                break;
            case R.id.btnCode:
                // Only presence is checked; the format is left to the server.
                if (Helper.isEmpty(mEtPhone) || Helper.isEmpty(mEtCaptcha)) {
                    ToastUtil.showLongToastCenter(this, "请输入手机号码和验证码");
                    return;
                }
                httpSms();
                break;
            case R.id.btnSubmit:
                // Only these two fields are checked for presence; all other outcomes come from the
                // server replies.
                if (Helper.isEmpty(mEtSms) || Helper.isEmpty(mEtPwd)) {
                    ToastUtil.showLongToastCenter(this, "请输入短信验证码和新密码");
                    return;
                }
                httpVerify();
                break;
        }
    }
}
