/*
 * Shows a paged list of door-opening records with pull-to-refresh and load-more. initContentView
 * injects the views, wires the swipe layout and scroll listener, then requests page 1. onRefresh
 * and onLoad reset or advance WHAT_DID_PAGE, set WHAT_DID_STATUS and call http. A reply with data
 * appends rows to listItem, which the adapter and the scroll listener share, and posts
 * WHAT_DID_STATUS to mHandler. mHandler then reattaches the adapter and stops the matching
 * spinner.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.adapter.DoorLockRecordAdapter;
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

@ContentView(R.layout.activity_door_lock_record)
public class DoorLockRecordListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;
    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    /**
     * Shared by reference with listAdapter and MyOnScrollListener, so rows added or cleared here
     * are what both of them see; the field is never reassigned.
     */
    private List<TestReq> listItem = new ArrayList<>();
    private DoorLockRecordAdapter listAdapter;

    /**
     * Doubles as the message code posted to mHandler: 0 after a refresh, 1 after a load-more, so
     * the handler knows which spinner to stop.
     */
    private int WHAT_DID_STATUS = 0;
    /**
     * Sent as pageNumber; onRefresh resets it to 1 and onLoad raises it by one before each
     * request.
     */
    private int WHAT_DID_PAGE = 1; //定义页数
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // In both cases setAdapter puts the list back at its first row. The load case
            // therefore restores the position recorded in MyOnScrollListener's static fields, so a
            // load-more does not jump back to the top.
            switch (msg.what) {
                case 0:         //刷新
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:         //加载
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    //加载后默认显示的位置
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must come before initView and initData, because both use the injected views.
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));
    }

    private void initData() {
        mTvTopTitle.setText("开门记录");
        mTvRight.setVisibility(View.INVISIBLE);

        // Built once here over listItem, so the notifyDataSetChanged calls in onRefresh and
        // mHandler always act on this instance.
        listAdapter = new DoorLockRecordAdapter(this, listItem);

        JSONObject json = new JSONObject();
        // The first request asks for page 1 with 10 rows. WHAT_DID_STATUS is still 0, so the reply
        // is handled as a refresh.
        json.put("pageNumber", WHAT_DID_PAGE);
        json.put("pageSize", 10);
        http(json);
    }

    private void http(JSONObject json) {
        new XHttpClient(true, "/api/news", json.toString(), HttpRequest.class, new IHttpResponse<HttpRequest>() {
            @Override
            public void onHttpResponse(HttpRequest model) {
                // A null data field adds no rows, but still ends the refresh or load-more.
                if (model.getData() != null) {
                    // The appended rows are three locally built TestReq entries with the same
                    // title, not the contents of model.getData(). Each reply with non-null data
                    // adds another three.
                    List<TestReq> tmpList = new ArrayList<>();

                    TestReq tmpReq = new TestReq();
                    tmpReq.setTitle("示例大厦A座 - 808");
                    tmpList.add(tmpReq);

                    TestReq tmpReq1 = new TestReq();
                    tmpReq1.setTitle("示例大厦A座 - 808");
                    tmpList.add(tmpReq1);

                    TestReq tmpReq2 = new TestReq();
                    tmpReq2.setTitle("示例大厦A座 - 808");
                    tmpList.add(tmpReq2);

                    listItem.addAll(tmpList);
                    // View work is handed to mHandler, which was created on the activity's thread
                    // and runs handleMessage there.
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                } else if (WHAT_DID_STATUS == 1) {
                    // A failed page is asked for again by the next load-more.
                    WHAT_DID_PAGE--;
                    mListSwipe.setLoading(false);
                } else {
                    mListSwipe.setRefreshing(false);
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
                startActivity(new Intent(this, ApplyRepairActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh() {
        //清除数据
        if (listItem != null) {
            // Clearing and notifying before the request empties the visible list at once, so old
            // rows do not linger while page 1 is fetched.
            listItem.clear();
            listAdapter.notifyDataSetChanged();
        }
        WHAT_DID_PAGE = 1;
        //发起请求到网络获取数据
        WHAT_DID_STATUS = 0;


        JSONObject json = new JSONObject();
        json.put("pageNumber", WHAT_DID_PAGE);
        json.put("pageSize", 10);
        http(json);
    }

    @Override
    public void onLoad() {
        WHAT_DID_STATUS = 1;
        // Advanced before the request; a reply without data steps it back in http.
        WHAT_DID_PAGE++;

        JSONObject json = new JSONObject();
        json.put("pageNumber", WHAT_DID_PAGE);
        json.put("pageSize", 10);
        http(json);
    }

}
