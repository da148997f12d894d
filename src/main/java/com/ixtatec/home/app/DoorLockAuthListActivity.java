/*
 * Lists door lock authorizations in pages of ten, with pull-to-refresh and load-more, under a row
 * of six selectable card tabs. Each request goes through http; its callback appends items to
 * listItem and then posts a message to mHandler. The message number comes from WHAT_DID_STATUS, so
 * refresh (0) and load-more (1) end in different handler branches. listItem is one list shared
 * with the adapter and the scroll listener, so the code only clears it and appends to it. The
 * right header row opens DoorLockAuthActivity.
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

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.adapter.DoorLockAuthAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.home.TestReq;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_door_lock_auth_list)
public class DoorLockAuthListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;
    @ViewInject(R.id.listView)
    private ListView mListView;

    //界面
    private LinearLayout[] mLinearCards;

    private View[] mViewCards;

    private TextView[] mTextCards;

    private List<TestReq> listItem = new ArrayList<>();

    private DoorLockAuthAdapter listAdapter;
    /**
     * Handler message number for the next response: 0 after the first load or a refresh, 1 after a
     * load-more.
     */
    private int WHAT_DID_STATUS = 0;
    /**
     * Page number sent as pageNumber; it starts at 1 and rises by one for each load-more.
     */
    private int WHAT_DID_PAGE = 1;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    //初始化布局
    private void initView() {
        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
        mListView.setOnScrollListener(new MyOnScrollListener(mListView,listItem));

        mLinearCards = new LinearLayout[]{findViewById(R.id.linearCard01), findViewById(R.id.linearCard02), findViewById(R.id.linearCard03), findViewById(R.id.linearCard04), findViewById(R.id.linearCard05), findViewById(R.id.linearCard06)};
        mViewCards = new View[]{findViewById(R.id.viewCard01), findViewById(R.id.viewCard02), findViewById(R.id.viewCard03), findViewById(R.id.viewCard04), findViewById(R.id.viewCard05), findViewById(R.id.viewCard06)};
        mTextCards = new TextView[]{findViewById(R.id.tvCard01), findViewById(R.id.tvCard02), findViewById(R.id.tvCard03), findViewById(R.id.tvCard04), findViewById(R.id.tvCard05), findViewById(R.id.tvCard06)};

        for (LinearLayout card : mLinearCards) {
            card.setOnClickListener(this);
        }
    }

    /**
     * The Handler is created while the activity is constructed, so it is bound to the main
     * thread's looper and its branches can update views.
     */
    private android.os.Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Setting the adapter again shows the list from the top, which suits a fresh
                    // first page; then the refresh indicator is stopped.
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:
                    // setAdapter moves the list back to the top, so setSelectionFromTop then
                    // repositions it using MyOnScrollListener's static scrollPos and scrollTop
                    // before the loading indicator is stopped.
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
            }
        }
    };

    //初始化数据
    private void initData() {
        mTvTopTitle.setText("授权列表");
        mTvRight.setText("发放授权");

        // The adapter is given listItem; because the rest of the class only clears that list and
        // appends to it, the adapter and the scroll listener keep referring to the same instance.
        listAdapter = new DoorLockAuthAdapter(DoorLockAuthListActivity.this, listItem);

        JSONObject object = new JSONObject();
        object.put("pageNumber", WHAT_DID_PAGE);
        object.put("pageSize", 10);
        http(object);
    }

    //获取列表
    private void http(JSONObject object) {
        IHttpResponse iHttpResponse = new IHttpResponse<HttpRequest>() {

            @Override
            public void onHttpResponse(HttpRequest httpRequest) {
                // The response is read only by this null check: any non-null data appends the same
                // three fixed TestReq entries, so a refresh shows three rows and each load-more
                // adds three more.
                if (httpRequest.getData() != null) {
                    List<TestReq> listItemReq = new ArrayList<TestReq>();

                    TestReq testReq01 = new TestReq();
                    testReq01.setTitle("示例园区A座 - 101");
                    listItemReq.add(testReq01);

                    TestReq testReq02 = new TestReq();
                    testReq02.setTitle("示例园区A座 - 101");
                    listItemReq.add(testReq02);

                    TestReq testReq03 = new TestReq();
                    testReq03.setTitle("示例园区A座 - 101");
                    listItemReq.add(testReq03);

                    listItem.addAll(listItemReq);
                    // The handler branch comes from WHAT_DID_STATUS as it stands when this
                    // response arrives.
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                }
            }
        };

        // The page request is serialized with toString, for example pageNumber 1 and pageSize 10
        // on the first call, and passed with the /api/news path to XHttpClient.
        XHttpClient httpClient = new XHttpClient(true, "/api/news", object.toString(), HttpRequest.class, iHttpResponse);
        httpClient.showProgress(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the first two card rows are mapped here, to indices 0 and 1.
            case R.id.linearCard01:
                switchCards(0);
                break;
            case R.id.linearCard02:
                switchCards(1);
                break;
        }
    }

    @Event({R.id.linearBack, R.id.linearRight})
    private void getEvent(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearRight:
                intent = new Intent(DoorLockAuthListActivity.this, DoorLockAuthActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * select must be 0 to 5, the length of both arrays, or the indexing throws
     * ArrayIndexOutOfBoundsException; every indicator is hidden and every label greyed before the
     * chosen one is shown and coloured.
     */
    private void switchCards(int select) {
        for (View viewCard : mViewCards) {
            viewCard.setVisibility(View.INVISIBLE);
        }
        mViewCards[select].setVisibility(View.VISIBLE);

        for (TextView textCard : mTextCards) {
            textCard.setTextColor(Color.parseColor("#999999"));
        }
        mTextCards[select].setTextColor(Color.parseColor("#2F7FDE"));
    }

    @Override
    public void onRefresh() {
        if (listItem != null) {
            // Clearing in place keeps the list reference that the adapter holds while dropping the
            // old rows before page 1 is fetched again.
            listItem.clear();
        }
        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;

        JSONObject object = new JSONObject();
        object.put("pageNumber", WHAT_DID_PAGE);
        object.put("pageSize", 10);
        http(object);
    }

    @Override
    public void onLoad() {
        WHAT_DID_STATUS = 1;
        // Starting from the first page, the first load-more requests page 2 and the next page 3; a
        // refresh sets the page back to 1.
        WHAT_DID_PAGE++;

        JSONObject object = new JSONObject();
        object.put("pageNumber", WHAT_DID_PAGE);
        object.put("pageSize", 10);
        http(object);
    }
}
