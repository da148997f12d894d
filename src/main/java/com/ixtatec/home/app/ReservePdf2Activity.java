/*
 * Shows a document for confirmation. On start it asks /api/reserve_file, and when the code is 0 it
 * builds a RemotePDFViewPager from the response's getIntent() value. That pager downloads the file
 * and reports back through this activity's listener methods. Once the download succeeds, the pager
 * gets an adapter and is added to the root layout. Confirming opens the user's reservation list
 * without finishing this screen.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.reserve.ReservePdfReq;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_reserve_pdf2)
public class ReservePdf2Activity extends BaseActivity implements DownloadFile.Listener {

    private DownloadFile.Listener listener;
    //初始化请求
    private RemotePDFViewPager remotePDFViewPager;
    private PDFPagerAdapter adapter;
    //页面
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.linearRemotePdfRoot)
    private LinearLayout mLinearRemotePdfRoot;

    @Override
    protected void initContentView(Bundle savedInstanceState) {

        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {

        // Kept in a field because inside the anonymous response callback "this" refers to the
        // callback, not the activity.
        listener = this;
    }

    private void initData() {

        mTvTopTitle.setText("确认提交");
        mTvRight.setText("我已确认");
        http();
    }

    private void http() {

        new XHttpClient(true, "/api/reserve_file", ReservePdfReq.class, new IHttpResponse<ReservePdfReq>() {

            @Override
            public void onHttpResponse(ReservePdfReq request) {

                // Only a success code creates the pager; otherwise nothing is downloaded and
                // onSuccess is never reached.
                if (request.getCode() == 0) {
                    remotePDFViewPager = new RemotePDFViewPager(getApplicationContext(), request.getIntent(), listener);
                }
            }
        }).showProgress(this);
    }

    @Event({R.id.linearBack, R.id.linearRight})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearRight:
                startActivity(new Intent(getApplicationContext(), UserReserveListActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // The adapter is given the file name taken from the URL rather than destinationPath.
        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);
        mLinearRemotePdfRoot.addView(remotePDFViewPager, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Download failures and progress are ignored, so a failed download leaves the root layout
     * empty.
     */
    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }
}
