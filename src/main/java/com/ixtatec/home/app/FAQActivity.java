/*
 * Shows the FAQ list one server page at a time. initContentView injects the views, initView binds
 * Faq2Adapter to listItem and sets the refresh and load-more listeners, and initData makes the
 * first request. Every request goes through http(), which remembers the page it asked for. Its
 * reply either replaces listItem (page 1) or appends to it, updates lastPage and shows or hides
 * the empty view. The listeners move page forward or reset it, and a failed reply moves it back.
 */
package com.ixtatec.home.app;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.home.app.adapter.Faq2Adapter;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.fq.FqDataReq;
import com.ixtatec.request.fq.FqReq;
import com.ixtatec.utools.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 常见问题：分页列出问题，点箭头在行内展开答案。下拉刷新，上拉加载下一页。
 */
@ContentView(R.layout.activity_faq)
public class FAQActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout mSmartRefreshLayout;
    @ViewInject(R.id.recyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.linearNoData)
    private LinearLayout mLinearNoData;

    /**
     * Only changed in place by http() and never reassigned, so it stays the same list object that
     * initView handed to Faq2Adapter.
     */
    private List<FqReq> listItem = new ArrayList<>();
    private Faq2Adapter faqAdapter;

    /**
     * 1-based page sent in the query; lastPage is the paginator's last_page from the latest reply.
     */
    private int page = 1, lastPage = 1;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Must run before initView, which reads the injected view fields.
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        mTvTopTitle.setText("常见问题");
        mTvRight.setVisibility(View.INVISIBLE);

        faqAdapter = new Faq2Adapter(listItem);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(faqAdapter);

        mSmartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // Resetting to 1 makes the reply clear the list instead of appending to it.
            page = 1;
            http();
        });
        mSmartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Past the last page there is nothing more to ask for.
            if (page >= lastPage) {
                mSmartRefreshLayout.finishLoadMore();
                ToastUtil.showShortToastCenter(getApplicationContext(), "没有更多了");
                return;
            }
            // Example: with page 2 and lastPage 3, this asks for page 3. The next pull finds 3 >=
            // 3 and only shows the toast.
            page++;
            http();
        });
    }

    private void initData() {
        http();
    }

    private void http() {
        // The page the request was made for decides, when the reply comes, whether it replaces
        // the list or is appended.
        final int requested = page;
        new XHttpClient(true, "/api/faq?page=" + requested, FqDataReq.class, req -> {
            // The matching indicator is stopped before the code is checked, so it stops on failure
            // too.
            if (requested == 1) {
                mSmartRefreshLayout.finishRefresh();
            } else {
                mSmartRefreshLayout.finishLoadMore();
            }
            if (req.getCode() == 0) {
                if (requested == 1) {
                    listItem.clear();
                }
                if (req.getData() != null) {
                    listItem.addAll(req.getData());
                }
                lastPage = req.getLast_page();
                faqAdapter.notifyDataSetChanged();
                // The empty view depends on the whole merged list. A later page with no rows keeps
                // the earlier rows on screen.
                mLinearNoData.setVisibility(listItem.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                // A failed next page is asked for again on the next pull.
                if (requested > 1) {
                    // Example: a pull raised page from 2 to 3 and page 3 failed, so page goes back
                    // to 2 and the next pull asks for 3 again. A failed page 1 leaves page at 1
                    // and the current rows untouched.
                    page = requested - 1;
                }
                ToastUtil.showShortToastCenter(getApplicationContext(), req.getMessage());
            }
        }).showProgress(this);
    }

    @Event({R.id.linearBack})
    private void getEvent(View view) {
        // Only the back button is registered for this handler.
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
        }
    }
}
