/*
 * Lets the user change their nickname. The submit row sends the trimmed text to the server; on
 * success the cached profile is updated, the "my" tab is told to reload and the screen closes, and
 * on failure the server's message is shown while the screen stays open.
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
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.utools.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * usage: 昵称修改页面
 */
@ContentView(R.layout.activity_user_name)
public class UserNameActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.etName)
    private EditText mEtName;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Views are injected before initData writes the title and the submit label.
        x.view().inject(this);
        initView();
        initData();
    }

    private void initData() {
        mTvTopTitle.setText("修改昵称");
        mTvRight.setText("提交");
    }

    /**
     * Does nothing for a logged-out user. The text is trimmed and sent unchecked, so an empty
     * field goes out as an empty nickname.
     */
    private void http() {
        if (!DataConstants.IS_LOGIN) {
            return;
        }
        JSONObject object = new JSONObject();
        String name = mEtName.getText().toString().trim();
        object.put("nickname", name);
        new XHttpClient(true, "/api/user/nick", object.toJSONString(), HttpRequest.class,
                request -> {
            if (request.getCode() == 0) {
                ToastUtil.showShortToastCenter(getApplicationContext(), request.getMessage());

                // Updates the cached profile at once, so screens that read DataConstants.USER_INFO
                // show the new name without another fetch.
                DataConstants.USER_INFO.setNickname(name);
                // The "my" tab reloads the user on this broadcast.
                sendBroadcast(new Intent("fragmentMy"));

                finish();
            } else {
                ToastUtil.showShortToastCenter(getApplicationContext(), request.getMessage());
            }
        });
    }

    /**
     * linearRight carries the submit label set in initData and sends the nickname.
     */
    @Event({R.id.linearBack, R.id.linearRight})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.linearBack: {
                finish();
                break;
            }
            case R.id.linearRight: {
                http();
                break;
            }
        }
    }

    private void initView() {
    }
}
