/*
 * Lists past lease-ending requests in a paged RecyclerView backed by listItem, fetching LIMIT
 * items per page from /api/unsubscribe/lists. Pull-to-refresh resets PAGE to 1 and load-more
 * increments it before the request. The shared callback clears the list only for page 1, appends
 * results, and on a failed later page steps PAGE back so the same page is asked for next time.
 * Each item's detail button opens TuizuRequestActivity with FROM_HISTORY and the item's id.
 */
package com.ixtatec.home.tuizu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.tuizu.RefundRentHistoryBean;
import com.ixtatec.home.tuizu.adapter.RefundRentHistoryAdapter;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.refundrent.RefundRentHistoryReq;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_refund_rent_history)
public class RefundRentHistoryActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * The adapter wraps this same list instance, so it is changed in place and
     * notifyDataSetChanged redraws it.
     */
    private List<RefundRentHistoryBean> listItem = new ArrayList<>();
    private RefundRentHistoryAdapter refundRentHistoryAdapter;
    /**
     * 1-based page number shared by refresh and load-more; the callback reads it to decide whether
     * to clear the list and which indicator to finish.
     */
    private int PAGE = 1;
    private int LIMIT = 10;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        ivBack.setOnClickListener(this);
        refundRentHistoryAdapter = new RefundRentHistoryAdapter(listItem);
        refundRentHistoryAdapter.addChildClickViewIds(R.id.btnDetail);
        refundRentHistoryAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.btnDetail:
                    Intent intent = new Intent(this, TuizuRequestActivity.class);
                    intent.putExtra("from_page", TuizuRequestActivity.FROM_HISTORY);
                    // The adapter position indexes listItem directly, because the adapter was
                    // built on that list.
                    intent.putExtra("id", listItem.get(position).getId());
                    startActivity(intent);
                    break;
            }
        });
        recyclerView.setAdapter(refundRentHistoryAdapter);
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> refreshData());
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadMoreData());
    }

    private void initData() {
        httpRefundRentHistory();
    }

    private void refreshData() {
        PAGE = 1;
        httpRefundRentHistory();
    }

    private void loadMoreData() {
        // Advanced before the request is sent; the callback steps it back on a non-zero code.
        // Example: a failed page 3 leaves PAGE at 2.
        PAGE++;
        httpRefundRentHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    /**
     * 退租记录
     */
    private void httpRefundRentHistory() {
        new XHttpClient(true, "/api/unsubscribe/lists?page=" + PAGE + "&size=" + LIMIT, RefundRentHistoryReq.class, req -> {
            if (req.getCode() == 0) {
                if (PAGE == 1) {
                    listItem.clear();
                }
                // A null or empty page adds nothing, but the indicator is still finished below.
                if (req.getData() != null && req.getData().size() != 0) {
                    listItem.addAll(req.getData());
                }
                refundRentHistoryAdapter.notifyDataSetChanged();
                // A page-1 response finishes the refresh indicator, a later page the load-more one.
                if (PAGE == 1) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
            } else if (PAGE == 1) {
                smartRefreshLayout.finishRefresh();
            } else {
                // Undoes the increment from loadMoreData so a retry asks for the same page.
                PAGE--;
                smartRefreshLayout.finishLoadMore();
            }
        });
    }
}
