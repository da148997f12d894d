/*
 * Shows a paged list with pull-to-refresh and pull-up load-more. Each request posts pageNumber and
 * a pageSize of 10. WHAT_DID_STATUS records whether the pending request is a refresh (0) or a
 * load-more (1). The response handler posts that value to mHandler, which decides how to redisplay
 * the list and which indicator to stop. listItem is shared by the adapter and the scroll listener,
 * so it is cleared and appended in place rather than replaced.
 */
package com.ixtatec.home.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.adapter.StorePackageAdapter;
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

@ContentView(R.layout.activity_store_package_list)
public class StorePackageListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;

    private StorePackageAdapter listAdapter;
    /**
     * Single backing list given to both the adapter and the scroll listener. A refresh clears it
     * and each successful response appends to it.
     */
    private List<TestReq> listItem = new ArrayList<>();
    /**
     * 0 means the first load or a refresh, and 1 means a load-more. The same value is used as the
     * handler's message code.
     */
    private int WHAT_DID_STATUS = 0;
    /**
     * Page number of the latest request, starting at 1.
     */
    private int WHAT_DID_PAGE = 1;
    /**
     * Message 0 re-attaches the adapter and stops the refresh spinner. Message 1 also notifies the
     * adapter, restores the scroll position and stops the load indicator.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    // Restores the position held in MyOnScrollListener's static fields, so
                    // re-attaching the adapter doesn't leave the list at the top after a
                    // load-more.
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
        // The scroll listener gets the same list instance the adapter uses.
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));
    }

    private void initData() {
        mTvTopTitle.setText("套餐列表");
        mTvRight.setVisibility(View.INVISIBLE);

        // The adapter exists before the first request, so the first response has something to
        // attach.
        listAdapter = new StorePackageAdapter(StorePackageListActivity.this, listItem);

        JSONObject json = new JSONObject();
        // The first load asks for page 1 with status 0, the same as a refresh.
        json.put("pageNumber", WHAT_DID_PAGE);
        json.put("pageSize", 10);
        http(json);
    }


    private void http(JSONObject json) {
        new XHttpClient(
                true,
                "/api/news",
                json.toString(),
                HttpRequest.class,
                new IHttpResponse<HttpRequest>() {
                    @Override
                    public void onHttpResponse(HttpRequest request) {
                        // Non-null response data only gates the update; without it the indicator
                        // still stops. Each page appends three fixed entries, whatever the response
                        // contains.
                        if (request.getData() != null) {
                            List<TestReq> items = new ArrayList<>();


                            TestReq data = new TestReq();
                            data.setTitle("示例广场A座 - 0101");
                            items.add(data);

                            TestReq data2 = new TestReq();
                            data2.setTitle("示例广场A座 - 0101");
                            items.add(data2);

                            TestReq data3 = new TestReq();
                            data3.setTitle("示例广场A座 - 0101");
                            items.add(data3);

                            listItem.addAll(items);

                            // The status doubles as the message code, so the handler follows the
                            // kind of request that was made.
                            mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                        } else {
                            // A failed page is asked for again on the next pull.
                            if (WHAT_DID_STATUS == 1) {
                                WHAT_DID_PAGE--;
                            }
                            mListSwipe.setRefreshing(false);
                            mListSwipe.setLoading(false);
                        }
                    }
                })
                .showProgress(StorePackageListActivity.this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Event(value = {R.id.linearBack, R.id.tvRight})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Empties the list in place and notifies at once, then resets the page to 1 and the status
        // to 0 before requesting.
        if (listItem != null) {
            listItem.clear();
            listAdapter.notifyDataSetChanged();
        }
        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;

        JSONObject json = new JSONObject();
        json.put("pageNumber", WHAT_DID_PAGE);
        json.put("pageSize", 10);
        http(json);
    }

    @Override
    public void onLoad() {
        // The page is incremented before the request. For example, after page 2 a pull-up asks for
        // page 3, and a failed response brings the page back to 2.
        WHAT_DID_STATUS = 1;
        WHAT_DID_PAGE++;

        JSONObject json = new JSONObject();
        json.put("pageNumber", WHAT_DID_PAGE);
        json.put("pageSize", 10);
        http(json);
    }
}
