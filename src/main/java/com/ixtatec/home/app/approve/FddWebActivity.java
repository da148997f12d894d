/*
 * Hosts the page from the "URL" extra in a WebView built in code, with JavaScript and DOM storage
 * on and media allowed to start without a tap. The chrome client grants what the page requests,
 * and back walks the page's history before leaving the screen.
 */
package com.ixtatec.home.app.approve;

import android.os.Bundle;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtatec.base.BaseActivity;

/**
 * 人脸认证: shows the verification page given in the "URL" extra. The page uses the camera and
 * microphone, which UserInfoActivity asks for before opening it.
 */
public class FddWebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // A plain WebViewClient keeps pages the user navigates to inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Grants exactly the resources the page listed, without asking the user on this
                // screen.
                request.grant(request.getResources());
            }
        });
        String url = getIntent().getStringExtra("URL");
        // Without the extra nothing is loaded and the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
