/*
 * Shows a paged list of apartment buildings with four filter spinners. http() requests one page at
 * the stored coordinates plus any chosen filters and appends the results to listItem.
 * WHAT_DID_STATUS tells the handler whether the result came from a fresh query or a load-more, and
 * WHAT_DID_PAGE holds the page number. Pull to refresh clears every filter and starts again at
 * page 1, a spinner choice keeps the filters and restarts at page 1, and load-more asks for the
 * next page. The filter options come from a separate tags request.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.ixtatec.R;
import com.ixtatec.adapter.ApartmentFloorAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.NameReq;
import com.ixtatec.request.apartment.FloorDataReq;
import com.ixtatec.request.apartment.FloorReq;
import com.ixtatec.request.apartment.FloorTagsReq;
import com.ixtatec.utools.ToastUtil;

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

@ContentView(R.layout.activity_apartment_floor_list)
public class ApartmentFloorListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;
    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.spinnerType)
    private NiceSpinner mSpinnerType;
    @ViewInject(R.id.spinnerDistrict)
    private NiceSpinner mSpinnerDistrict;
    @ViewInject(R.id.spinnerStreet)
    private NiceSpinner mSpinnerStreet;
    @ViewInject(R.id.spinnerEnv)
    private NiceSpinner mSpinnerEnv;


    /**
     * One list shared with the scroll listener and with each adapter built in http(). It is
     * cleared in place and never reassigned.
     */
    private List<FloorReq> listItem = new ArrayList<>();
    private ApartmentFloorAdapter listAdapter;
    /**
     * 0 for a fresh query and 1 for load-more. It is also sent as the handler message code, so it
     * must match the cases in handleMessage.
     */
    private int WHAT_DID_STATUS = 0;
    /**
     * 1-based page number, sent as "page".
     */
    private int WHAT_DID_PAGE = 1;
    /**
     * Filter ids; 0 means no filter and leaves the key out of the request.
     */
    private int type = 0;
    private int district = 0;
    private int street = 0;
    private int env = 0;
    private Map<String, NameReq> typeMap = new HashMap<>();
    private Map<String, NameReq> districtMap = new HashMap<>();
    private Map<String, NameReq> streetMap = new HashMap<>();
    private Map<String, NameReq> envMap = new HashMap<>();

    /**
     * Built during activity construction, so its messages run on the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                // Load-more: setting the new adapter resets the scroll, so the position recorded
                // by MyOnScrollListener is restored to keep the user in place.
                case 1:
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
                default:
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

        // The prompt entry at position 0 has no map entry, so choosing it resets the filter to 0. A
        // request is made either way.
        mSpinnerType.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            if (typeMap.get(name) != null) {
                type = typeMap.get(name).getId();
            } else {
                type = 0;
            }

            onSelect();
        });

        mSpinnerDistrict.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            if (districtMap.get(name) != null) {
                district = districtMap.get(name).getId();
            } else {
                district = 0;
            }

            onSelect();
        });

        mSpinnerStreet.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            if (streetMap.get(name) != null) {
                street = streetMap.get(name).getId();
            } else {
                street = 0;
            }

            onSelect();
        });

        mSpinnerEnv.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            if (envMap.get(name) != null) {
                env = envMap.get(name).getId();
            } else {
                env = 0;
            }

            onSelect();
        });
    }

    private void initData() {
        // The first page and the filter options are requested in parallel.
        http();
        httpTags();
    }

    private void http() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", WHAT_DID_PAGE);
        map.put("lng", DataConstants.LONGITUDE);
        map.put("lat", DataConstants.LATITUDE);
        // Only positive ids are sent. Example: type 4 with the rest at 0 sends page, lng, lat and
        // type only.
        if (type > 0) {
            map.put("type", type);
        }
        if (district > 0) {
            map.put("district", district);
        }
        if (street > 0) {
            map.put("street", street);
        }
        if (env > 0) {
            map.put("env", env);
        }
        new XHttpClient(true, "/api/apartment", map, FloorDataReq.class, new IHttpResponse<FloorDataReq>() {
            @Override
            public void onHttpResponse(FloorDataReq object) {
                if (object.getCode() == 0) {
                    // Results are appended, so callers that want a fresh list must clear listItem
                    // first, as onRefresh and onSelect do.
                    listItem.addAll(object.getData());

                    // Each response builds a new adapter over the same list, and the handler sets
                    // it on the list view.
                    listAdapter = new ApartmentFloorAdapter(getApplicationContext(), listItem);
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                } else {
                    ToastUtil.showShortToastCenter(getApplicationContext(), object.getMessage());
                    // A failed load-more steps the page back so the next load asks for the same
                    // page. Example: loading page 3 fails, the page returns to 2, and the next
                    // onLoad requests 3 again.
                    if (WHAT_DID_STATUS == 1) WHAT_DID_PAGE -= 1;
                    mListSwipe.setRefreshing(false);
                    mListSwipe.setLoading(false);
                }
            }
        }).showProgress(this);
    }

    private void httpTags() {
        new XHttpClient(true, "/api/apartment/tags", FloorTagsReq.class, new IHttpResponse<FloorTagsReq>() {
            @Override
            public void onHttpResponse(FloorTagsReq object) {
                if (object.getCode() == 0) {
                    // Each filter list gets its label at position 0. That label has no map entry,
                    // so choosing it maps to filter 0.
                    List<String> typeList = object.getType().stream().map(NameReq::getName).collect(Collectors.toList());
                    typeList.add(0, "类型");
                    // Where names repeat in any of the four tag lists, the first tag is kept.
                    typeMap = object.getType().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerType.attachDataSource(typeList);

                    List<String> districtList = object.getDistrict().stream().map(NameReq::getName).collect(Collectors.toList());
                    districtList.add(0, "商圈");
                    districtMap = object.getDistrict().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerDistrict.attachDataSource(districtList);

                    List<String> streetList = object.getStreet().stream().map(NameReq::getName).collect(Collectors.toList());
                    streetList.add(0, "街道");
                    streetMap = object.getStreet().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerStreet.attachDataSource(streetList);

                    List<String> envList = object.getEnv().stream().map(NameReq::getName).collect(Collectors.toList());
                    envList.add(0, "特色");
                    envMap = object.getEnv().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerEnv.attachDataSource(envList);
                }
            }
        }).showProgress(this);
    }

    @Event({R.id.linearBack, R.id.linearMap, R.id.linearRight})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearMap:
                startActivity(new Intent(this, ApartmentMapActivity.class));
                break;
            case R.id.linearRight:
                startActivity(new Intent(this, ApplyRepairActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clears in place, so the adapter and scroll listener keep pointing at the same list.
        if (listItem != null) {
            listItem.clear();
        }
        if (listAdapter != null) listAdapter.notifyDataSetChanged();

        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;
        // Filters are reset in both the spinners and the fields before http(), so the request
        // carries none of them.
        mSpinnerType.setSelectedIndex(0);
        mSpinnerDistrict.setSelectedIndex(0);
        mSpinnerStreet.setSelectedIndex(0);
        mSpinnerEnv.setSelectedIndex(0);
        type = 0;
        district = 0;
        street = 0;
        env = 0;
        http();
    }

    /**
     * Called by the spinner listeners. It keeps the current filters but restarts at page 1 with an
     * empty list.
     */
    public void onSelect() {
        if (listItem != null) {
            listItem.clear();
        }
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;
        http();
    }

    /**
     * The next page is appended to the list; on failure http() rolls the page number back.
     */
    @Override
    public void onLoad() {
        WHAT_DID_STATUS = 1;
        WHAT_DID_PAGE += 1;
        http();
    }
}
