/*
 * Logs in with a phone number and a password. httpLogin checks that both fields are filled and
 * posts them. On code 0 it builds the authorization string, keeps it in DataConstants and in the
 * "token" preference, calls FragmentMy.httpUserHandle and then loads the user info. httpUserInfo
 * stores the info when it loads, then always sends the "fragmentMy" broadcast and closes the
 * screen. The register link and the forgot-password link open their own screens.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.login.PwdLoginReq;
import com.ixtatec.request.user.UserInfoReq;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.SharedPreferencesUtils;
import com.ixtatec.utools.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 密码登录。The token is kept in the "token" preference, from which MainActivity restores it.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;

    @ViewInject(R.id.etPhone)
    private EditText mEtPhone;

    @ViewInject(R.id.etPwd)
    private EditText mEtPwd;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        mTvTopTitle.setText("登录");
    }

    private void httpLogin() {
        if (Helper.isEmpty(mEtPhone)) {
            ToastUtil.showLongToastCenter(this, "请输入手机号码");
            return;
        }
        if (Helper.isEmpty(mEtPwd)) {
            ToastUtil.showLongToastCenter(this, "请输入密码");
            return;
        }
        JSONObject body = new JSONObject();
        body.put("mobile", mEtPhone.getText().toString().trim());
        body.put("password", mEtPwd.getText().toString().trim());
        new XHttpClient(true, "/api/login", body.toJSONString(), PwdLoginReq.class, req -> {
            if (req.getCode() == 0) {
                // Example: token_type Bearer and access_token abc give "Bearer abc". TOKEN is set
                // before the user-info request is sent.
                DataConstants.TOKEN = req.getToken_type() + " " + req.getAccess_token();
                DataConstants.IS_LOGIN = true;
                // This is the same key and value that MainActivity reads on the next start.
                SharedPreferencesUtils.putString(this, "token", DataConstants.TOKEN);
                FragmentMy.httpUserHandle();
                httpUserInfo();
            } else {
                ToastUtil.showLongToastCenter(this, req.getMessage());
            }
        }).showProgress(this);
    }

    private void httpUserInfo() {
        new XHttpClient(true, "/api/user/info", UserInfoReq.class, req -> {
            if (req.getCode() == 0) {
                // On failure the previous USER_INFO stays.
                DataConstants.USER_INFO = req;
            }
            // The "my" tab reloads the user on this broadcast.
            sendBroadcast(new Intent("fragmentMy"));
            // After a successful login the screen closes even if the user info failed to load.
            finish();
        });
    }

    @Event({R.id.linearBack, R.id.btnLogin, R.id.tvRegister, R.id.tvForget})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.btnLogin:
                httpLogin();
                break;
            case R.id.tvRegister:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tvForget:
                Intent intent = new Intent(this, ForgetActivity.class);
                // ForgetActivity shows this extra as its title.
                intent.putExtra("name", "忘记密码");
                startActivity(intent);
                break;
        }
    }
}
