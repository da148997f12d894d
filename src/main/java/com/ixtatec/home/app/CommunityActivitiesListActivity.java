/*
 * Shows a paged list of community activities under two tabs, refreshed by pulling down and
 * extended by pulling up to load more. Tapping a tab sets cardType, restyles the tabs and
 * refreshes. onRefresh and onLoad set the page in WHAT_DID_PAGE and the mode in WHAT_DID_STATUS,
 * then http fetches that page and appends it to listItem. The response callback posts the mode as
 * a message to mHandler, which rebinds the adapter and stops the matching indicator. listItem is
 * one list shared by the adapter, the scroll listener and every fetch, so it is cleared in place
 * rather than replaced.
 */
package com.ixtatec.home.app;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.adapter.CommunityActivitiesAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.activity.ActivityDataReq;
import com.ixtatec.request.activity.ActivityReq;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_community_activities_list)
public class CommunityActivitiesListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;

    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;

    @ViewInject(R.id.listView)
    private ListView mListView;

    private CommunityActivitiesAdapter listAdapter;
    /**
     * Index 0 and 1 of these three arrays belong to the first and second tab, and switchCards
     * relies on that order.
     */
    private LinearLayout[] mLinearCards;
    private View[] mViewCards;
    private TextView[] mTextCards;
    private int cardType = 1;
    private List<ActivityReq> listItem = new ArrayList<>();
    /**
     * WHAT_DID_STATUS is 0 for a refresh and 1 for a load-more, and it doubles as the message code
     * sent to mHandler. WHAT_DID_PAGE is the page last requested, starting at 1.
     */
    private int WHAT_DID_STATUS = 0, WHAT_DID_PAGE = 1;
    /**
     * Built with no Looper argument, so it handles messages on the looper of the thread that
     * constructs the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://刷新
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1://加载更多
                    // Setting the adapter again moves the list back to the top, so the scroll
                    // position saved in MyOnScrollListener is restored after the data change.
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
        // The listener gets the same listItem instance, so it sees every append and clear made
        // here.
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));

        mLinearCards = new LinearLayout[]{findViewById(R.id.linearCard01), findViewById(R.id.linearCard02)};
        mViewCards = new View[]{findViewById(R.id.viewCard01), findViewById(R.id.viewCard02)};
        mTextCards = new TextView[]{findViewById(R.id.tvCard01), findViewById(R.id.tvCard02)};
        for (LinearLayout linearLayout : mLinearCards) {
            linearLayout.setOnClickListener(this);
        }
    }

    private void initData() {
        mTvTopTitle.setText("社区活动");
        mTvRight.setVisibility(View.INVISIBLE);

        onRefresh();
    }

    private void http() {
        // For example, the second page of type 2 is requested as /api/activity?page=2&type=2.
        new XHttpClient(true, "/api/activity?page=" + WHAT_DID_PAGE + "&type=" + cardType, ActivityDataReq.class, new IHttpResponse<ActivityDataReq>() {
            @Override
            public void onHttpResponse(ActivityDataReq request) {
                if (request.getData() != null) {
                    listItem.addAll(request.getData());
                    // Each successful page builds a new adapter over the same shared list, and the
                    // handler then installs it on the ListView.
                    listAdapter = new CommunityActivitiesAdapter(getApplicationContext(), listItem);
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                } else {
                    // No rows came (a failed request): the indicator stops all the same, and a
                    // failed load-more asks for the same page next time.
                    if (WHAT_DID_STATUS == 1) WHAT_DID_PAGE--;
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                }
            }
        }).showProgress(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearCard01:
                // The tab ids map to cardType 1 and 2 and to index 0 and 1 in switchCards. The
                // refresh restarts at page 1 for the new type.
                cardType = 1;
                switchCards(0);
                onRefresh();
                break;
            case R.id.linearCard02:
                cardType = 2;
                switchCards(1);
                onRefresh();
                break;
        }
    }

    @Event({R.id.linearBack})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
        }
    }

    /**
     * position must be 0 or 1 to match the two-entry arrays. Every tab is greyed and unmarked
     * first, so only the chosen one keeps the blue text and the visible marker.
     */
    private void switchCards(int position) {
        for (View view : mViewCards) {
            view.setVisibility(View.INVISIBLE);
        }
        mViewCards[position].setVisibility(View.VISIBLE);

        for (TextView textView : mTextCards) {
            textView.setTextColor(Color.parseColor("#999999"));
        }
        mTextCards[position].setTextColor(Color.parseColor("#2F7FDE"));
    }

    @Override
    public void onRefresh() {
        if (listItem != null) {
            // The list is cleared in place so the adapter and the scroll listener keep pointing at
            // it. Notifying the old adapter empties the visible rows before the new page arrives.
            listItem.clear();
        }
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;
        http();
    }

    @Override
    public void onLoad() {
        // Mode 1 makes the response restore the scroll position and stop the loading indicator
        // instead of the refresh spinner.
        WHAT_DID_STATUS = 1;
        WHAT_DID_PAGE = WHAT_DID_PAGE + 1;
        http();
    }
}
