/*
 * Shows a paged list of group-buy offers that three spinners filter by category, district and sort
 * order. Startup injects the views, wires the listeners, then sends the list request and the tag
 * request. A pull-down refresh clears the rows and asks for page 1. A load-more raises the page
 * and appends rows. Each successful response rebuilds the adapter and posts a message to mHandler
 * whose what is WHAT_DID_STATUS, so the handler knows which indicator to stop. listItem is one
 * shared list held by the scroll listener and every adapter.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.adapter.GroupByAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.NameReq;
import com.ixtatec.request.groupbuy.GroupBuyDataReq;
import com.ixtatec.request.groupbuy.GroupBuyReq;
import com.ixtatec.request.store.StoreTagsReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.angmarch.views.NiceSpinner;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//团购列表
@ContentView(R.layout.activity_group_buy_list)
public class GroupBuyListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;
    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.spinnerCategory)
    private NiceSpinner mSpinnerCategory;
    @ViewInject(R.id.spinnerDistrict)
    private NiceSpinner mSpinnerDistrict;
    @ViewInject(R.id.spinnerSort)
    private NiceSpinner mSpinnerSort;
    /**
     * Filter ids taken from the selected spinner entries; 0 means no filter, and http() sends each
     * one only when it is above 0.
     */
    private int categoryId;
    private int districtId;
    private int sortId;
    private GroupByAdapter listAdapter;

    /**
     * Rows from every loaded page. The same object goes to MyOnScrollListener and to each new
     * adapter, which is why onRefresh clears it in place rather than replacing it.
     */
    private List<GroupBuyReq> listItem = new ArrayList<>();
    /**
     * 0 while refreshing and 1 while loading more; it is the message code mHandler switches on and
     * decides whether a failed page is rolled back.
     */
    private int WHAT_DID_STATUS = 0;
    /**
     * Page number sent with each request; onRefresh resets it to 1 and onLoad adds one.
     */
    private int WHAT_DID_PAGE = 1;

    private List<String> categoryItem = new ArrayList<>();
    private List<String> districtItem = new ArrayList<>();
    private List<String> sortItem = new ArrayList<>();

    /**
     * Map each displayed tag name to its tag. They stay empty until httpTags succeeds, so a
     * selection made before then leaves the matching id unchanged.
     */
    private Map<String, NameReq> categoryMap = new HashMap<>();
    private Map<String, NameReq> districtMap = new HashMap<>();
    private Map<String, NameReq> sortMap = new HashMap<>();

    /**
     * Case 0 puts the rebuilt adapter in place and stops the refresh indicator. Case 1 also
     * restores the scroll offset from MyOnScrollListener.scrollPos/scrollTop, so the list does not
     * jump to the top after setAdapter, and stops the load indicator.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //为listView设置Adapter
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    // 滑动到
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos,
                            MyOnScrollListener.scrollTop);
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
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));
        // A label found in the map sets the id; the placeholder inserted at index 0 resets it to
        // 0. Each selection then reloads from page 1.
        mSpinnerCategory.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String label = parent.getItemAtPosition(position).toString();
            if (categoryMap.get(label) != null) {
                this.categoryId = categoryMap.get(label).getId();
            }
            if (label.equals("品类")) {
                this.categoryId = 0;
            }
            onRefresh();
        });
        mSpinnerDistrict.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String label = parent.getItemAtPosition(position).toString();
            if (districtMap.get(label) != null) {
                this.districtId = districtMap.get(label).getId();
            }
            // This is a substring test, so any district label containing the placeholder text
            // clears the filter, even one that was found in the map.
            if (label.contains("区域")) {
                this.districtId = 0;
            }
            onRefresh();
        });
        mSpinnerSort.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String label = parent.getItemAtPosition(position).toString();
            if (sortMap.get(label) != null) {
                this.sortId = sortMap.get(label).getId();
            }
            if (label.equals("排序")) {
                this.sortId = 0;
            }
            onRefresh();
        });
    }

    private void initData() {
        http();
        httpTags();
    }

    /**
     * Builds the request body from the current state. For example, page 2 with categoryId 5 and
     * the other two at 0 sends {"page":2,"category_id":5}.
     */
    private void http() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("page", WHAT_DID_PAGE);
        if (categoryId > 0) {
            jsonObject.put("category_id", categoryId);
        }
        if (districtId > 0) {
            jsonObject.put("district_id", districtId);
        }
        if (sortId > 0) {
            jsonObject.put("sort", sortId);
        }
        new XHttpClient(true, "/api/combo", jsonObject.toString(), GroupBuyDataReq.class, new IHttpResponse<GroupBuyDataReq>() {
            @Override
            public void onHttpResponse(GroupBuyDataReq response) {
                // Only a non-null data list appends rows; either way the refresh or load indicator ends.
                if (response.getData() != null) {
                    listItem.addAll(response.getData());
                    // A fresh adapter is built over the whole accumulated list on every successful
                    // page.
                    listAdapter = new GroupByAdapter(getApplicationContext(), listItem);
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
        }).showProgress(this);
    }

    /**
     * Fills the three spinners from one tag response and puts a placeholder at index 0 of each
     * list. A non-zero code leaves the spinners and maps as they were.
     */
    private void httpTags() {
        JSONObject jsonObject = new JSONObject();
        new XHttpClient(true, "/api/shop/tags", jsonObject.toString(), StoreTagsReq.class, new IHttpResponse<StoreTagsReq>() {
            @Override
            public void onHttpResponse(StoreTagsReq response) {
                if (response.getCode() == 0) {
                    categoryItem = response.getCategory().stream().map(NameReq::getName).collect(Collectors.toList());
                    categoryItem.add(0, "品类");
                    // Where two tags share a name, the first one is kept.
                    categoryMap = response.getCategory().stream().collect(
                            Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerCategory.attachDataSource(categoryItem);
                    districtItem = response.getDistrict().stream().map(NameReq::getName).collect(Collectors.toList());
                    districtItem.add(0, "区域");
                    districtMap = response.getDistrict().stream().collect(
                            Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerDistrict.attachDataSource(districtItem);
                    sortItem = response.getSort().stream().map(NameReq::getName).collect(Collectors.toList());
                    sortItem.add(0, "排序");
                    sortMap = response.getSort().stream().collect(
                            Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerSort.attachDataSource(sortItem);
                }
            }
        }).showProgress(this);
    }

    @Event(value = {R.id.linearBack, R.id.linearSearch})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearSearch:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    /**
     * Clears the rows and updates any existing adapter at once. It then resets page and status
     * before the request, so the reply goes through the handler's case 0.
     */
    @Override
    public void onRefresh() {
        if (listItem != null) {
            listItem.clear();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;
        this.http();
    }

    @Override
    public void onLoad() {
        // Status is set before the request so the reply takes the handler's case 1. For example,
        // page 1 becomes 2, and an empty reply rolls it back to 1.
        WHAT_DID_STATUS = 1;
        WHAT_DID_PAGE = WHAT_DID_PAGE + 1;
        this.http();
    }
}
