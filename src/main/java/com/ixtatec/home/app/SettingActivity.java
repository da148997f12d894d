/*
 * Shows the settings screen and sends each tapped row to its destination: profile, password
 * change, agreement and privacy pages, several web pages, or one of two logout paths. Views are
 * injected by xUtils before initData fills the header. Every click goes through the single
 * annotated getEvent dispatcher. Both logout paths clear the shared login flag and token in
 * DataConstants, remove the stored token preference and open LoginActivity. One of them asks the
 * server first; the other does it locally.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.WebViewActivity;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.utools.SharedPreferencesUtils;
import com.ixtatec.utools.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description: 设置
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must come first, because initData writes to the injected header views and
        // would hit null fields otherwise.
        x.view().inject(this);
        initView();
        initData();
    }

    private void initData() {
        mTvTopTitle.setText("设置");
        mTvRight.setVisibility(View.INVISIBLE);
    }

    /**
     * 退出登录
     */
    private void httpLogout() {
        JSONObject object = new JSONObject();
        // Posts an empty JSON object to the logout endpoint and shows a progress dialog while
        // waiting. Local login state is cleared only when the server answers with code 0. Any
        // other code leaves the user signed in and shows no message.
        new XHttpClient(false, "/api/logout", object.toJSONString(), HttpRequest.class, new IHttpResponse<HttpRequest>() {
            @Override
            public void onHttpResponse(HttpRequest req) {
                if (req.getCode() == 0) {
                    ToastUtil.showShortToastCenter(getApplicationContext(), req.getMessage());
                    DataConstants.IS_LOGIN = false;
                    DataConstants.TOKEN = null;
                    SharedPreferencesUtils.remove(getApplicationContext(), "token");
                    // The activity is not finished here, so it stays under LoginActivity in the
                    // task.
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        }).showProgress(SettingActivity.this);
    }

    private void initView() {
    }

    /**
     * Each id listed here also needs a case below; a tap on an id without a case does nothing.
     */
    @Event({R.id.linearBack, R.id.linearUserInfo, R.id.linearUpdatePwd, R.id.linearClean, R.id.linearAgreement, R.id.linearPrivacy, R.id.linearSatisfaction, R.id.linearAbout, R.id.btnOut, R.id.linear1, R.id.linear2})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearUserInfo:
                Intent userInfoIntent=new Intent(this, UserInfoActivity.class);
                startActivity(userInfoIntent);
                break;
            case R.id.linearUpdatePwd:
                Intent intent = new Intent(this, ForgetActivity.class);
                // The password change reuses ForgetActivity, told apart by the title passed in the
                // name extra.
                intent.putExtra("name", "修改密码");
                startActivity(intent);
                break;
            case R.id.linearClean:
                // This row runs the server logout in httpLogout rather than clearing any cache.
                httpLogout();
                break;
            case R.id.linearAgreement:
                //用户服务协议
                Intent agreementIntent = new Intent(this, PrivacyActivity.class);
                agreementIntent.putExtra("type", "agreement");
                startActivity(agreementIntent);
                break;
            case R.id.linearPrivacy:
                //隐私政策声明
                Intent privacyIntent = new Intent(this, PrivacyActivity.class);
                privacyIntent.putExtra("type", "privacy");
                startActivity(privacyIntent);
                break;
            case R.id.linearSatisfaction:
                // The stored token is read fresh and appended as a query parameter. If none is
                // stored, Java string concatenation writes the text null into the URL.
                String token = SharedPreferencesUtils.getString(this, "token", null);
                Intent web = new Intent(this, WebViewActivity.class);
                web.putExtra("url", "https://www.service.example/mobile/survey/3" + "?token=" + token);
                web.putExtra("title", "满意度调查");
                startActivity(web);
                break;
            case R.id.linearAbout:
                //关于我们
                Intent about = new Intent(this, WebViewActivity.class);
                about.putExtra("url", "https://www.service.example/mobile/about");
                about.putExtra("title", "关于我们");
                startActivity(about);
                break;
            case R.id.btnOut:
                //退出登录
                DataConstants.IS_LOGIN = false;
                DataConstants.TOKEN = null;
                SharedPreferencesUtils.remove(this, "token");
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.linear1:
                Intent pInfo = new Intent(this, WebViewActivity.class);
                pInfo.putExtra("url", "https://service.example/mobile/personal");
                pInfo.putExtra("title", "个人信息收集清单");
                startActivity(pInfo);
                break;
            case R.id.linear2:
                Intent sInfo = new Intent(this, WebViewActivity.class);
                sInfo.putExtra("url", "https://service.example/mobile/thirdSDK");
                sInfo.putExtra("title", "第三方信息共享清单");
                startActivity(sInfo);
                break;
        }
    }
}
