/*
 * Lets a logged-in user submit a new email address. initData labels the header and the right
 * action; tapping that action calls http(). http() posts the trimmed input as JSON to
 * "/api/user/email". The server's message is toasted in every case, and only a response code of 0
 * also closes the screen.
 */
package com.ixtatec.home.app;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.utools.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_email)
public class UserEmailActivity extends BaseActivity {
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.etEmail)
    private EditText mEtEmail;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }


    private void initView() {

    }

    private void initData() {
        mTvTopTitle.setText("修改邮箱");
        mTvRight.setText("提交");

    }

    private void http() {
        // When no user is logged in, submitting does nothing at all, with no toast and no request.
        if (!DataConstants.IS_LOGIN) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("email", mEtEmail.getText().toString().trim());
        new XHttpClient(true, "/api/user/email", object.toJSONString(),
                HttpRequest.class, request -> {
                    // Code 0 means success. Either branch toasts the server's message, but only
                    // success finishes the activity.
                    if (request.getCode() == 0) {
                        ToastUtil.showShortToastCenter(getApplicationContext(), request.getMessage());
                        finish();
                    } else {
                        ToastUtil.showShortToastCenter(getApplicationContext(), request.getMessage());
                    }
                });
    }

    /**
     * The back control closes the screen, and the right control ("提交") submits through http().
     */
    @Event({R.id.linearBack, R.id.linearRight})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;

            case R.id.linearRight:
                http();
                break;
        }
    }

}
