/*
 * Shows news items one page at a time, with two category tabs, pull-to-refresh and load-more. Each
 * request builds its query from WHAT_DID_PAGE and CATEGORY_ID, appends the returned rows to
 * listItem, rebuilds the adapter and sends WHAT_DID_STATUS to mHandler. The handler then attaches
 * the adapter and stops the matching indicator. onRefresh and the tab clicks clear the list and go
 * back to page 1 before asking, and onLoad moves on to the next page, so the list grows only
 * through load-more.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.adapter.PolicyAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.policy.PolicyDataReq;
import com.ixtatec.request.policy.PolicyReq;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_policy_list)
public class PolicyListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    /**
     * The same list object is handed to the scroll listener and to each new adapter, so clearing
     * it here clears it for both.
     */
    private List<PolicyReq> listItem = new ArrayList<>();
    private PolicyAdapter listAdapter;
    /**
     * 0 marks a refresh and 1 a load-more; the value is also the message code that mHandler
     * switches on.
     */
    private int WHAT_DID_STATUS = 0;
    private int WHAT_DID_PAGE = 1;
    /**
     * 1 is the category of the first tab and 2 of the second.
     */
    private int CATEGORY_ID = 1;

    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;
    @ViewInject(R.id.listView)
    private ListView mListView;

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    private View[] mViewCards;
    private LinearLayout[] mLinearCards;
    private TextView[] mTextCards;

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
            case R.id.linearRight:
                startActivity(new Intent(this, ApplyRepairActivity.class));
                break;
        }
    }

    private void initView() {
        mListSwipe.setOnRefreshListener(this); // 刷新监听。
        mListSwipe.setOnLoadListener(this); // 加载更多监听。
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));

        // The three arrays are in tab order, so index 0 is the first card and index 1 the second,
        // matching the pos given to switchCards.
        mLinearCards = new LinearLayout[]{
                findViewById(R.id.linearCard01), findViewById(R.id.linearCard02)};

        mViewCards = new View[]{
                findViewById(R.id.viewCard01), findViewById(R.id.viewCard02)
        };
        mTextCards = new TextView[]{
                findViewById(R.id.tvCard01), findViewById(R.id.tvCard02)
        };
        for (LinearLayout view : mLinearCards) {
            view.setOnClickListener(this);
        }
    }

    private void initData() {
        mTvTopTitle.setText("资讯中心");
        mTvRight.setVisibility(View.INVISIBLE);

        onRefresh();
    }

    private void http() {
        new XHttpClient(true, "/api/news?page=" + WHAT_DID_PAGE + "&category_id=" + CATEGORY_ID,
                PolicyDataReq.class, (req) -> {
            if (req.getData() != null){
                req.getData().forEach(item -> {
                    // Each row gets the response's current and last page numbers copied onto it.
                    item.setCurrent_page(req.getCurrent_page());
                    item.setLast_page(req.getLast_page());
                });
                listItem.addAll(req.getData());
                // A new adapter is built over the whole list each time, holding the rows of every
                // page loaded so far.
                listAdapter = new PolicyAdapter(this, listItem);
                mHandler.sendEmptyMessage(WHAT_DID_STATUS);
            } else {
                // No rows came (a failed request): the indicator stops all the same, and a failed
                // load-more asks for the same page next time.
                if (WHAT_DID_STATUS == 1) WHAT_DID_PAGE--;
                mHandler.sendEmptyMessage(WHAT_DID_STATUS);
            }
        }).showProgress(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearCard01:
                switchCards(0);
                listItem.clear();
                // The adapter is notified at once, so the list does not show rows that were just
                // cleared while the new request runs.
                if (listAdapter != null) listAdapter.notifyDataSetChanged();
                WHAT_DID_PAGE = 1;
                // Clicking a tab always starts that category again from page 1.
                CATEGORY_ID = 1;
                http();
                break;
            case R.id.linearCard02:
                switchCards(1);
                listItem.clear();
                if (listAdapter != null) listAdapter.notifyDataSetChanged();
                WHAT_DID_PAGE = 1;
                CATEGORY_ID = 2;
                http();
                break;
        }
    }

    private void switchCards(int pos) {
        for (View view : mViewCards) {
            view.setVisibility(View.INVISIBLE);
        }
        mViewCards[pos].setVisibility(View.VISIBLE);

        for (TextView text : mTextCards) {
            // All labels turn grey first and then only the selected one turns blue, so exactly one
            // tab looks active.
            text.setTextColor(Color.parseColor("#999999"));
        }
        mTextCards[pos].setTextColor(Color.parseColor("#2F7FDE"));
    }

    @Override
    public void onRefresh() {
        if (listItem != null) {
            listItem.clear();
        }
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
        // Refresh replaces the list: the status goes back to refresh mode and the page back to 1.
        WHAT_DID_STATUS = 0;
        WHAT_DID_PAGE = 1;
        http();
    }

    @Override
    public void onLoad() {
        WHAT_DID_STATUS = 1;
        // For example, after page 1 a load asks for page 2; if that request brings no rows, http
        // steps the page back to 1 so the next load asks for page 2 again.
        WHAT_DID_PAGE++;
        http();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A refresh only attaches the adapter and stops the pull-to-refresh spinner.
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    // Attaching the adapter again would move the list back to the top, so it is
                    // scrolled back to the row and offset that MyOnScrollListener recorded.
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos,
                            MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;

            }
        }
    };
}
