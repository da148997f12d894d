/*
 * Loads one FAQ entry by its id from /api/faq/{id} and fills in the question, the answer and the
 * creation time. If the code is not 0 it shows the server's message in a toast and leaves the text
 * views as laid out.
 */
package com.ixtatec.home.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.fq.FqDetailsReq;
import com.ixtatec.utools.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 问题详情：一个问题和它的答案。问题的 id 来自 int extra "id"（FqAdapter 传入）。
 */
@ContentView(R.layout.activity_fq_details)
public class FqDetailsActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvContent)
    private TextView mTvContent;
    @ViewInject(R.id.tvTime)
    private TextView mTvTime;

    private int id;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        // Without the extra this is 0 and the server answers for question 0.
        id = getIntent().getIntExtra("id", 0);
        initData();
    }

    private void initData() {
        // The header is set before the request, so it shows while the progress indicator runs.
        mTvTopTitle.setText("问题详情");
        mTvRight.setVisibility(View.INVISIBLE);
        http();
    }

    private void http() {
        // The id goes straight into the path, so the reply is for whatever id the extra gave.
        new XHttpClient(true, "/api/faq/" + id, FqDetailsReq.class, req -> {
            if (req.getCode() == 0) {
                mTvTitle.setText(req.getQuestion());
                mTvContent.setText(req.getAnswer());
                mTvTime.setText(req.getCreated_at());
            } else {
                ToastUtil.showShortToastCenter(getApplicationContext(), req.getMessage());
            }
        }).showProgress(this);
    }

    @Event({R.id.linearBack})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
        }
    }
}
