/*
 * Shows the user's two booking lists behind two tabs: the reserve list (cardType 0,
 * /api/user/reserve) and the bespeak list (cardType 1, /api/user/bespeak), both paged and driven
 * by swipe-to-refresh and pull-to-load. onRefresh and onLoad set the shared page and mode fields,
 * then call the fetch for the current tab. The fetch callback appends rows, builds a fresh adapter
 * over the growing list and sends the mode to mHandler as the message code. The handler attaches
 * that adapter and stops the matching indicator, restoring the scroll position after a load. The
 * screen opens on the bespeak tab.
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
import com.ixtatec.adapter.UserBespeakAdapter;
import com.ixtatec.adapter.UserReserveAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.user.bespeak.UserBespeakDataReq;
import com.ixtatec.request.user.bespeak.UserBespeakReq;
import com.ixtatec.request.user.reserve.UserReserveDataReq;
import com.ixtatec.request.user.reserve.UserReserveReq;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_reserve_list)
public class UserReserveListActivity extends BaseActivity implements View.OnClickListener , SwipeRefreshLayout.OnRefreshListener , SwipeRefreshLayout.OnLoadListener{
    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.linearNoData)
    private LinearLayout mLinearNoData;

    /**
     * Index 0 of these three arrays is the reserve tab and index 1 the bespeak tab, matching
     * cardType; switchCards indexes them directly.
     */
    private LinearLayout[] mLinearCards;
    private View[] mViewCards;
    private TextView[] mTextCards;
    // 数据
    private int cardType = 0; // 0-预约 | 1-预定
    private UserReserveAdapter reserveAdapter;
    private UserBespeakAdapter bespeakAdapter;
    private List<UserReserveReq> reserveListItem = new ArrayList<>();
    private List<UserBespeakReq> bespeakListItem = new ArrayList<>();
    /**
     * Mode of the fetch in flight: 0 for a refresh, 1 for a load-more. It is also the message code
     * the fetch callback sends to mHandler, so it picks the handler branch.
     */
    private int WHAT_DID_STATUS = 0;
    /**
     * Page number written into the next request URL; onRefresh resets it to 1 and onLoad adds 1
     * before fetching.
     */
    private int WHAT_DID_PAGE = 1;
    /**
     * Read from the launching Intent with a default of true; it decides whether the top-right
     * button shows and whether tapping it opens ReserveActivity.
     */
    private boolean is_edit;
    /**
     * 数据加载handle
     */
    private Handler mHandler = new Handler() {
        // msg.what is the WHAT_DID_STATUS value at the moment the response was handled, so 0 ends
        // a refresh and 1 ends a load.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 下滑
                    if(cardType == 0){
                        mListView.setAdapter(reserveAdapter);
                    }else{
                        mListView.setAdapter(bespeakAdapter);
                    }
                    mListSwipe.setRefreshing(false);// 这里一定要设置false
                    break;
                case 1: // 上滑
                    if(cardType == 0){
                        mListView.setAdapter(reserveAdapter);
                        reserveAdapter.notifyDataSetChanged();// 这里在构造新的Adapter这个可以不要
                    }else{
                        mListView.setAdapter(bespeakAdapter);
                        bespeakAdapter.notifyDataSetChanged();// 这里在构造新的Adapter这个可以不要
                    }
                    // setAdapter sends the ListView back to its top, so after a load the position
                    // kept in MyOnScrollListener's static fields is restored.
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);//滑动到刷新前的地方
                    mListSwipe.setLoading(false);
                    break;
            }
        };
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Fills the @ViewInject fields and binds the @Event handler, so it must run before
        // initView touches any of those views.
        x.view().inject(this);
        is_edit = getIntent().getBooleanExtra("is_edit",true);
        initView();
        initData();
    }

    private void initView() {
        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, reserveListItem));

        // 几大模块ID
        mLinearCards = new LinearLayout[] {
                (LinearLayout) findViewById(R.id.linearCard01),
                (LinearLayout) findViewById(R.id.linearCard02) };
        mViewCards = new View[] { findViewById(R.id.viewCard01),
                findViewById(R.id.viewCard02) };
        mTextCards = new TextView[] { (TextView) findViewById(R.id.tvCard01),
                (TextView) findViewById(R.id.tvCard02) };

        // 几大模块事件
        for (LinearLayout linearCard : mLinearCards) {
            linearCard.setOnClickListener(this);
        }
    }

    private void initData() {
        mTvTopTitle.setText("我的预约");
        mTvRight.setText("房源预定");
        if(is_edit){
            mTvRight.setVisibility(View.VISIBLE);
        }else{
            mTvRight.setVisibility(View.GONE);
        }
        // cardType is set before the fetch because the handler reads it to choose which adapter to
        // attach.
        cardType = 1;
        switchCards(1);
        httpBespeak();
    }

    /**
     * 预约数据
     * GET /api/user/reserve?page=
     */
    private void httpReserve(){
        // The page number is fixed into the URL here, so onRefresh or onLoad must update
        // WHAT_DID_PAGE before this call.
        XHttpClient client = new XHttpClient(true,"/api/user/reserve?page=" + WHAT_DID_PAGE,UserReserveDataReq.class,new IHttpResponse<UserReserveDataReq>(){
            @Override
            public void onHttpResponse(UserReserveDataReq req) {
                // Only code 0 changes the list. With any other code the list and adapter stay as
                // they were and the indicators stop.
                if(req.getCode() == 0){
                    reserveListItem.addAll(req.getData());
                    // Each success builds a new adapter over the same accumulated list, and
                    // mHandler attaches it; this is how appended pages appear.
                    reserveAdapter = new UserReserveAdapter(getApplicationContext(),reserveListItem);
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                    // The empty view shows only when no rows are listed, not after an empty last page.
                    mLinearNoData.setVisibility(reserveListItem.isEmpty() ? View.VISIBLE : View.GONE);
                }else{
                    // A failed page is asked for again on the next pull.
                    if(WHAT_DID_STATUS == 1){
                        WHAT_DID_PAGE -= 1;
                    }
                    mListSwipe.setRefreshing(false);
                    mListSwipe.setLoading(false);
                }
            }
        });
        client.showProgress(this);
    }

    /**
     * 预定数据
     * GET /api/user/bespeak?page=
     */
    private void httpBespeak(){
        // Mirrors httpReserve for the bespeak list and adapter, sharing the same page and mode
        // fields.
        XHttpClient client = new XHttpClient(true,"/api/user/bespeak?page=" + WHAT_DID_PAGE,UserBespeakDataReq.class,new IHttpResponse<UserBespeakDataReq>(){
            @Override
            public void onHttpResponse(UserBespeakDataReq req) {
                if(req.getCode() == 0){
                    bespeakListItem.addAll(req.getData());
                    bespeakAdapter = new UserBespeakAdapter(getApplicationContext(),bespeakListItem);
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                    mLinearNoData.setVisibility(bespeakListItem.isEmpty() ? View.VISIBLE : View.GONE);
                }else{
                    // A failed page is asked for again on the next pull.
                    if(WHAT_DID_STATUS == 1){
                        WHAT_DID_PAGE -= 1;
                    }
                    mListSwipe.setRefreshing(false);
                    mListSwipe.setLoading(false);
                }
            }
        });
        client.showProgress(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearCard01: // 卡片01
                // cardType must change before onRefresh, which uses it to choose the endpoint; the
                // handler later uses it to choose the adapter.
                cardType = 0;
                switchCards(0);
                onRefresh();
                break;
            case R.id.linearCard02: // 卡片02
                cardType = 1;
                switchCards(1);
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Event({R.id.linearBack,R.id.linearRight})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.linearBack:
                UserReserveListActivity.this.finish();
                break;
            case R.id.linearRight:
                if(is_edit){
                    startActivity(new Intent(this,ReserveActivity.class));
                }
                break;
        }
    }

    /**
     * Hides every underline and greys every label first, then shows and colours only the one at
     * index (0 or 1), so a single tab looks active.
     */
    private void switchCards(int index) {
        for (View viewCard : mViewCards) {
            viewCard.setVisibility(View.INVISIBLE);
        }
        mViewCards[index].setVisibility(View.VISIBLE);
        for (TextView tvCard : mTextCards) {
            tvCard.setTextColor(Color.parseColor("#999999"));
        }
        mTextCards[index].setTextColor(Color.parseColor("#2F7FDE"));
    }

    @Override
    public void onRefresh() {
        // Both lists are emptied whatever tab is showing, so a tab switch always reloads from page
        // 1. Each existing adapter is notified of the change.
        if (reserveListItem != null) { // 防止刷新重复加载数据
            reserveListItem.clear();
            if(reserveAdapter != null){
                reserveAdapter.notifyDataSetChanged();
            }
        }
        if(bespeakListItem != null){
            bespeakListItem.clear();
            if(bespeakAdapter != null){
                bespeakAdapter.notifyDataSetChanged();
            }
        }
        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;
        if(cardType == 0){
            httpReserve();
        }else{
            httpBespeak();
        }
    }

    @Override
    public void onLoad() {
        // Example: after a refresh the page is 1, and two loads request pages 2 and 3. If page 3
        // fails, the callback drops the page back to 2, so the next pull asks for 3 again.
        WHAT_DID_STATUS = 1;
        WHAT_DID_PAGE += 1;
        if(cardType == 0){
            httpReserve();
        }else{
            httpBespeak();
        }
    }
}
