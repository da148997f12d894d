/*
 * Shows a paged store list filtered by category, district and sort. httpTags fills three spinners
 * with a leading placeholder and keeps name-to-entry maps, and each selection sets an id (0 means
 * no filter) and reloads from page 1. http() posts the page, the DataConstants coordinates and any
 * positive filter ids, then appends the results to listItem. It posts WHAT_DID_STATUS to mHandler:
 * 0 after a refresh reattaches the adapter, and 1 after a load-more also restores the scroll
 * position. onRefresh resets to page 1, and onLoad advances one page.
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
import com.ixtatec.adapter.SpinnerAdapter;
import com.ixtatec.adapter.StoreAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.NameReq;
import com.ixtatec.request.store.StoreDataReq;
import com.ixtatec.request.store.StoreReq;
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

@ContentView(value = R.layout.activity_store_list)
public class StoreListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    @ViewInject(R.id.spinnerCategory)
    private NiceSpinner mSpinnerCategory;
    @ViewInject(R.id.spinnerDistrict)
    private NiceSpinner mSpinnerDistrict;
    @ViewInject(R.id.spinnerSort)
    private NiceSpinner mSpinnerSort;

    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;
    @ViewInject(R.id.listView)
    private ListView mListView;

    /**
     * Filter ids taken from the spinner maps; 0 means the field is left out of the request.
     */
    private int categoryId;
    private int districtId;
    private int sortId;

    private StoreAdapter listAdapter;
    private SpinnerAdapter spinnerAdapter;
    /**
     * Shared with the adapter and the scroll listener: cleared on refresh and appended by each
     * page.
     */
    private List<StoreReq> listItem = new ArrayList<>();
    /**
     * Both the load mode and the handler's message code: 0 for a refresh, 1 for a load-more.
     */
    private int WHAT_DID_STATUS = 0;
    /**
     * The page to request, starting at 1.
     */
    private int WHAT_DID_PAGE = 1;

    private List<String> categoryItem = new ArrayList<>();
    private List<String> districtItem = new ArrayList<>();
    private List<String> sortItem = new ArrayList<>();

    /**
     * Keyed by the display name, which is how a spinner's selected text is turned back into an id.
     */
    private Map<String, NameReq> categoryMap = new HashMap<>();
    private Map<String, NameReq> districtMap = new HashMap<>();
    private Map<String, NameReq> sortMap = new HashMap<>();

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
                    // Restores the position recorded in MyOnScrollListener's static fields, so
                    // appending a page keeps the list where the user was.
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

        /*获取数据*/
        httpTags();
    }

    private void initView() {
        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);

        // The listener gets the same listItem the adapter shows.
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));

        // A server name found in the map sets that entry's id. The placeholder is not in the map,
        // so the check below resets the id to 0, and every selection then reloads from page 1.
        mSpinnerCategory.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String item = parent.getItemAtPosition(position).toString();
            if (categoryMap.get(item) != null) {
                categoryId = categoryMap.get(item).getId();
            }
            if (item.equals("品类")) {
                categoryId = 0;
            }
            onRefresh();
        });

        mSpinnerDistrict.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String item = parent.getItemAtPosition(position).toString();
            if (districtMap.get(item) != null) {
                districtId = districtMap.get(item).getId();
            }
            if (item.contains("区域")) {
                districtId = 0;
            }
            onRefresh();
        });

        mSpinnerSort.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String item = parent.getItemAtPosition(position).toString();
            if (sortMap.get(item) != null) {
                sortId = sortMap.get(item).getId();
            }
            if (item.equals("排序")) {
                sortId = 0;
            }
            onRefresh();
        });
    }

    private void initData() {
        // Created before the first request so the handler always has an adapter to attach.
        listAdapter = new StoreAdapter(this, listItem);
        http();
    }

    private void http() {
        JSONObject object = new JSONObject();
        object.put("page", WHAT_DID_PAGE);
        object.put("lng", DataConstants.LONGITUDE);
        object.put("lat", DataConstants.LATITUDE);

        // Each filter is sent only when its id is positive, so 0 asks for the unfiltered list.
        if (categoryId > 0) {
            object.put("category_id", categoryId);
        }
        if (districtId > 0) {
            object.put("district_id", districtId);
        }
        if (sortId > 0) {
            object.put("sort", sortId);
        }

        new XHttpClient(true, "/api/shop", object.toString(), StoreDataReq.class, new IHttpResponse<StoreDataReq>() {
            @Override
            public void onHttpResponse(StoreDataReq request) {
                if (request.getCode() == 0) {
                    listItem.addAll(request.getData());
                    // Refresh and load-more differ only in the handler case chosen here.
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                } else {
                    // A failed page is asked for again on the next pull.
                    if (WHAT_DID_STATUS == 1) {
                        WHAT_DID_PAGE--;
                    }
                    // On failure both swipe indicators stop without posting to the handler.
                    mListSwipe.setRefreshing(false);
                    mListSwipe.setLoading(false);
                }
            }
        }).showProgress(this);
    }

    /**
     * Loads the three option lists once at start-up; a non-zero code leaves the spinners
     * unchanged.
     */
    private void httpTags() {
        JSONObject object = new JSONObject();
        new XHttpClient(true, "/api/shop/tags", object.toString(), StoreTagsReq.class, new IHttpResponse<StoreTagsReq>() {
            @Override
            public void onHttpResponse(StoreTagsReq request) {
                if (request.getCode() == 0) {
                    // The placeholder is added only to the display list; each map holds server
                    // names only. Where two names are equal, the first one is kept.
                    categoryItem = request.getCategory().stream().map(NameReq::getName).collect(Collectors.toList());
                    // The placeholder goes first so it sits at index 0 of the spinner.
                    categoryItem.add(0, "品类");
                    categoryMap = request.getCategory().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerCategory.attachDataSource(categoryItem);

                    districtItem = request.getDistrict().stream().map(NameReq::getName).collect(Collectors.toList());
                    districtItem.add(0, "区域");
                    districtMap = request.getDistrict().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerDistrict.attachDataSource(districtItem);

                    sortItem = request.getSort().stream().map(NameReq::getName).collect(Collectors.toList());
                    sortItem.add(0, "排序");
                    sortMap = request.getSort().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerSort.attachDataSource(sortItem);
                }
            }
        }).showProgress(this);
    }

    @Event(value = {R.id.linearBack, R.id.linearSearch})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearSearch:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clears the rows at once and notifies the adapter before the new page arrives.
        if (listItem != null) {
            listItem.clear();
            listAdapter.notifyDataSetChanged();
        }
        WHAT_DID_STATUS = 0;
        WHAT_DID_PAGE = 1;
        http();
    }

    @Override
    public void onLoad() {
        // For example, page 1 becomes 2 with mode 1; if that request fails, the page drops back to
        // 1.
        WHAT_DID_STATUS = 1;
        WHAT_DID_PAGE += 1;
        http();
    }
}
