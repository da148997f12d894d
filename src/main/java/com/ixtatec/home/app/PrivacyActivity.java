/*
 * Shows either the user agreement or the privacy policy in a web view, picked by the "type" extra,
 * and sets the matching top-bar title. If the type is missing or is some other value, no page is
 * loaded and the title is left as the layout has it.
 */
package com.ixtatec.home.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_privacy)
public class PrivacyActivity extends BaseActivity {
    private String type = "";
    private String agreement = "agreement";
    private String privacy = "privacy";

    @ViewInject(R.id.webView)
    private WebView webView;

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    @Event({R.id.linearBack, R.id.linearRight})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
        }
    }

    private void initView() {
        type = getIntent().getStringExtra("type");
        // equals is called on the constant, so a null type just matches neither branch instead of
        // throwing.
        if (agreement.equals(type)) {
            webView.loadUrl("https://www.rental.example/mobile/rental?alias=agreement");
        } else if (privacy.equals(type)) {
            webView.loadUrl("https://www.rental.example/mobile/rental?alias=privacy");
        }

        // Scripts in the page can reach this activity through a global object named "android"; on
        // API 17 and up, only methods marked @JavascriptInterface can be called that way.
        webView.addJavascriptInterface(this, "android");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each visit fetch the page from the network.
        settings.setCacheMode(settings.LOAD_NO_CACHE);//设置缓存
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
    }

    private void initData() {
        if(agreement.equals(type)) mTvTopTitle.setText("用户协议");
        else if(privacy.equals(type))  mTvTopTitle.setText("隐私政策");
        mTvRight.setVisibility(View.INVISIBLE);
    }
}
