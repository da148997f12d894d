/*
 * Shows the page named by the launching Intent's "url" extra in a WebView with scripts enabled and
 * file-URL cross access off. Link clicks stay inside the same view, and the back image closes the
 * screen. Injection in initContentView fills the view fields before initView configures and loads
 * them. onDestroy then stops, clears and releases the WebView that initView started.
 */
package com.ixtatec.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.utools.Helper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_vrwebview)
public class VRWebviewActivity extends BaseActivity {

    @ViewInject(R.id.ivBack)
    ImageView ivBack;

    @ViewInject(R.id.webView)
    WebView webview;

    private String url;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        url = getIntent().getStringExtra("url");
        initView();
        initData();
    }

    public void initView() {
        ivBack.setOnClickListener(view -> onBackPressed());
        WebSettings settings = webview.getSettings();
        // Unlike the other web screens here, pages loaded from file URLs get no access to other
        // origins or to other files, while scripts are allowed below.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        // Enabled so script-driven pages run; this view registers no JavaScript interface.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Loads the requested address in this view and returns true, so navigation never
                // leaves the activity.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }
        });
        webview.setWebChromeClient(new ChromeClient());
        // Without a non-empty address, as judged by Helper.isEmpty, nothing is loaded.
        if (!Helper.isEmpty(url)) {
            webview.loadUrl(url);
        }
    }

    public void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the field was never injected.
        if(webview != null)
        {
            // Loading is halted, scripts turned off, and cache (including disk files) and history
            // cleared before destroy(). destroy() comes last because a WebView must not be used
            // after it.
            webview.stopLoading();
            webview.getSettings().setJavaScriptEnabled(false);
            webview.clearCache(true);
            webview.clearHistory();
            webview.removeAllViews();
            webview.destroy();
        }
    }

    /**
     * Both overrides defer to the default implementation, matching a plain WebChromeClient.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    }
}
