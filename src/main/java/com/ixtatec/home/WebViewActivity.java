/*
 * Shows a titled web page: the launching Intent supplies the "url" to load and the "title" shown
 * in the header. Injection in initContentView fills the fields, the title is set, then initView
 * applies the settings before the only load. Links the page follows are loaded in this same view,
 * and the back image closes the screen.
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
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.utools.Helper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    TextView tvTitle;
    @ViewInject(R.id.ivBack)
    ImageView ivBack;

    @ViewInject(R.id.webView)
    WebView webview;

    private String url;
    private String title;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        url = getIntent().getStringExtra("url");
        // A missing "title" extra gives null; the title is set before initView, independent of
        // whether a page loads.
        title = getIntent().getStringExtra("title");
        tvTitle.setText(title);
        initView();
        initData();
    }

    public void initView() {
        ivBack.setOnClickListener(view -> onBackPressed());
        WebSettings settings = webview.getSettings();
        // File URLs may read other files and any origin, unlike the VR screen, which turns both
        // off.
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setJavaScriptEnabled(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Together with overview mode, pages that declare a wide layout open zoomed out to fit the
        // screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Focus lets the view take key and keyboard input as soon as it shows.
        webview.requestFocus();
        webview.setVerticalScrollBarEnabled(true);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Keeps every link inside this activity by loading it here and returning true.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }
        });
        webview.setWebChromeClient(new ChromeClient());
        // Makes this activity reachable from page scripts as "android", though scripts stay
        // disabled by the settings above.
        webview.addJavascriptInterface(this, "android");
        // Only an address Helper.isEmpty accepts as non-empty is loaded.
        if (!Helper.isEmpty(url)) {
           webview.loadUrl(url);
        }
    }

    /**
     * Empty; initContentView still calls it after initView.
     */
    public void initData() {
    }

    /**
     * Both overrides only call super, so defaults apply.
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
