/*
 * Displays one contract passed as Gson JSON in the "contract" intent extra: its view URL loads in
 * the WebView, and its number becomes the title. Each resume fetches the contract detail again,
 * which sets both button labels from getFdd_handle_status and getFdd_status. The buttons do
 * nothing until that detail has loaded. They then post getFdd_contract_id to one of several
 * endpoints and open the returned URL in a browser, and the sign request can lead on to
 * httpVerify. The right header button opens the detail's download URL.
 */
package com.ixtatec.home.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.UrlReq;
import com.ixtatec.request.contract.ContractDetailReq;
import com.ixtatec.request.contract.ContractReq;
import com.ixtatec.utools.AppUtils;
import com.ixtatec.utools.ToastUtil;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_contract)
public class ContractActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;

    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @ViewInject(R.id.webView)
    private WebView webView;

    @ViewInject(R.id.btnIn)
    private Button mBtnIn;

    @ViewInject(R.id.btnSign)
    private Button mBtnSign;

    @ViewInject(R.id.llConfirm)
    private LinearLayout llConfirm;

    /**
     * Parsed from the intent. It stays null if the extra is missing or fails to parse.
     */
    private ContractReq contractReq;
    /**
     * Set only by a successful detail response; the click handlers check it before acting.
     */
    private ContractDetailReq contractDetailReq;
    private Context context;
    private RemotePDFViewPager remotePDFViewPager;
    private PDFPagerAdapter adapter;
    private DownloadFile.Listener listener;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        context = this;

        //定义Gson解析器
        Gson gson = new GsonBuilder().create();

        try {
            String dataStr = getIntent().getStringExtra("contract");
            // Parse errors are caught and printed, which leaves contractReq null so the WebView
            // load below is skipped.
            contractReq = gson.fromJson(dataStr, ContractReq.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (contractReq != null) {
            webView.loadUrl(contractReq.getFdd_view_url());
        }

        /* js和android交互支持 */
        webView.addJavascriptInterface(this, "android");

        WebSettings settings = webView.getSettings();
        //让webView能够执行javaScript
        settings.setJavaScriptEnabled(true);

        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //支持缩放====
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
    }

    private void initData() {
        mTvTopTitle.setText(contractReq.getNo());
        mTvRight.setText("下载");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching on every resume, not only at creation, updates the button labels when the user
        // comes back from a browser page opened by one of the actions.
        httpDetail();
    }

    private void httpDetail() {
        String url = "/api/contract/" + contractReq.getId();
        // For example, a contract with id 7 is fetched from /api/contract/7. A status of 0 shows
        // the action label, and any other value shows the completed label.
        new XHttpClient(false, url, ContractDetailReq.class, (request) -> {
            if (request.getCode() == 0) {
                contractDetailReq = request.getData();

                mBtnIn.setText(contractDetailReq.getFdd_handle_status() == 0 ? "入住协议" : "已签署");
                mBtnSign.setText(contractDetailReq.getFdd_status() == 0 ? "签名确认" : "已确认");
            } else {
                ToastUtil.showShortToast(this, request.getMessage());
            }
        }).showProgress(this);
    }

    private void httpView(String id) {
        JSONObject jsonObject = new JSONObject();
        // Each action sends a JSON body holding only fdd_contract_id and opens the URL returned on
        // code 0. Other reply codes produce no feedback here.
        jsonObject.put("fdd_contract_id", id);

        new XHttpClient(true, "/api/contract/view", jsonObject.toString(), UrlReq.class, new IHttpResponse<UrlReq>() {
            @Override
            public void onHttpResponse(UrlReq request) {
                if (request.getCode() == 0) {
                    AppUtils.openBrowser(context, request.getUrl());
                }
            }
        }).showProgress(this);
    }

    private void httpHandleSign(String id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fdd_contract_id", id);

        new XHttpClient(true, "/api/contract/handle_sign", jsonObject.toString(), UrlReq.class, new IHttpResponse<UrlReq>() {
            @Override
            public void onHttpResponse(UrlReq request) {
                if (request.getCode() == 0) {
                    AppUtils.openBrowser(context, request.getUrl());
                }
            }
        }).showProgress(this);
    }

    private void httpSign(String id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fdd_contract_id", id);

        new XHttpClient(true, "/api/contract/sign", jsonObject.toString(), UrlReq.class, new IHttpResponse<UrlReq>() {
            @Override
            public void onHttpResponse(UrlReq request) {
                if (request.getCode() == 0) {
                    AppUtils.openBrowser(context, request.getUrl());
                } else if (request.getCode() == 10002) {
                    httpVerify();
                }
            }
        }).showProgress(this);
    }

    private void httpVerify() {
        // The body is an empty JSON object, and the URL returned on code 0 opens in the browser.
        JSONObject jsonObject = new JSONObject();

        new XHttpClient(true, "/api/user/verify", jsonObject.toString(), UrlReq.class, new IHttpResponse<UrlReq>() {
            @Override
            public void onHttpResponse(UrlReq request) {
                if (request.getCode() == 0) {
                    AppUtils.openBrowser(context, request.getUrl());
                }
            }
        }).showProgress(this);
    }

    @Event({R.id.linearBack, R.id.linearRight, R.id.btnIn, R.id.btnSign})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearRight:
                if (contractDetailReq != null) {
                    AppUtils.openBrowser(context, contractDetailReq.getFdd_download_url());
                }
                break;
            case R.id.btnIn:
                if (contractDetailReq != null) {
                    // Handle status 0 starts the flow from httpHandleSign; any other status opens
                    // the document through httpView.
                    if (contractDetailReq.getFdd_handle_status() == 0) {
                        httpHandleSign(contractDetailReq.getFdd_contract_id());
                    } else {
                        httpView(contractDetailReq.getFdd_contract_id());
                    }
                }
                break;
            case R.id.btnSign:
                if (contractDetailReq != null) {
                    // Once getFdd_status is nonzero, tapping the sign button does nothing.
                    if (contractDetailReq.getFdd_status() == 0) {
                        httpSign(contractDetailReq.getFdd_contract_id());
                    }
                }
                break;
        }
    }
}
