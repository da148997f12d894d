/*
 * Shows a paged list of rooms from /api/house, narrowed by four tag spinners, with pull-to-refresh
 * and load-more from the swipe layout. http sends the current page and filters, appends the
 * results to listItem and rebuilds the adapter. It then posts WHAT_DID_STATUS to mHandler, which
 * either shows the first page or restores the scroll position after a load-more. WHAT_DID_PAGE and
 * WHAT_DID_STATUS are shared state set before each request: onRefresh clears everything including
 * the filters, onSelect keeps the filters but starts again at page 1, and onLoad asks for the next
 * page. httpTags fills the spinners and maps each label to its tag.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.ixtatec.R;
import com.ixtatec.adapter.ApartmentRoomAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.NameReq;
import com.ixtatec.request.PriceReq;
import com.ixtatec.request.TitleReq;
import com.ixtatec.request.apartment.RoomDataReq;
import com.ixtatec.request.apartment.RoomReq;
import com.ixtatec.request.apartment.RoomTagsReq;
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

/**
 * 房源列表
 */
@ContentView(R.layout.activity_apartment_room_list)
public class ApartmentRoomListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    /**
     * 下拉刷新
     */
    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;
    /**
     * listView
     */
    @ViewInject(R.id.listView)
    private ListView mListView;
    /**
     * Rebuilt over listItem after every successful response; it stays null until the first one.
     */
    private ApartmentRoomAdapter listAdapter;
    /**
     * The same list object goes to the scroll listener and to every adapter, so it is cleared in
     * place and never replaced.
     */
    private List<RoomReq> listItem = new ArrayList<>();
    @ViewInject(R.id.spinnerType)
    private NiceSpinner mSpinnerType;
    @ViewInject(R.id.spinnerRentType)
    private NiceSpinner mSpinnerRentType;
    @ViewInject(R.id.spinnerLayout)
    private NiceSpinner mSpinnerLayout;
    @ViewInject(R.id.spinnerPrice)
    private NiceSpinner mSpinnerPrice;
    /**
     * 状态
     */
    private int WHAT_DID_STATUS = 0;
    /**
     * 分页
     */
    private int WHAT_DID_PAGE = 1;
    /**
     * 类型
     */
    private int type = 0;
    /**
     * 租赁类型
     */
    private int rentType = 0;
    /**
     * 户型
     */
    private int layout = 0;
    /**
     * 租金
     */
    private int price = 0;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
        // mHandler later reads MyOnScrollListener.scrollPos and scrollTop to put the list back
        // where it was after a load-more.
        mListView.setOnScrollListener(new MyOnScrollListener(mListView,listItem));
        //点击Spinner搜索
        mSpinnerType.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            // The placeholder at position 0 is looked up like any other label; without an entry in
            // typeMap the filter returns to 0.
            String name = parent.getItemAtPosition(position).toString();
            if (typeMap.get(name) != null) {
                type = typeMap.get(name).getId();
            }else {
                type = 0;
            }
            // onSelect keeps the other filters and restarts from page 1.
            onSelect();
        });
        mSpinnerRentType.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            if (rentTypeMap.get(name) != null) {
                rentType = rentTypeMap.get(name).getId();
            }else {
                rentType = 0;
            }
            onSelect();
        });
        mSpinnerLayout.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            if (layoutMap.get(name) != null) {
                layout = layoutMap.get(name).getId();
            }else {
                layout = 0;
            }
            onSelect();
        });
        mSpinnerPrice.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            if (priceMap.get(name) != null) {
                price = priceMap.get(name).getId();
            }else {
                price = 0;
            }
            onSelect();
        });
    }

    private void initData(){
        http();
        httpTags();
    }

    private void http(){
        Map<String, Object> params = new HashMap<>();
        // The page is always sent; each filter only when above 0, and the price id goes out as
        // search_price. For example, page 2 with layout 4 sends page=2 and layout=4.
        params.put("page", WHAT_DID_PAGE);
        if (type > 0) params.put("type", type);
        if (rentType > 0) params.put("rent_type",rentType);
        if (layout > 0) params.put("layout", layout);
        if (price > 0) params.put("search_price", price);
        new XHttpClient(true, "/api/house", params, RoomDataReq.class, new IHttpResponse<RoomDataReq>() {
            @Override
            public void onHttpResponse(RoomDataReq req) {
                if (req.getCode() == 0){
                    // Results are appended, so pages accumulate until onRefresh or onSelect clears
                    // the list.
                    listItem.addAll(req.getData());
                    // The new adapter wraps the same listItem, so it shows every page fetched so
                    // far.
                    listAdapter = new ApartmentRoomAdapter(getApplicationContext(), listItem);
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                } else {
                    ToastUtil.showShortToastCenter(getApplicationContext(), req.getMessage());
                    // A failed load-more takes back the page step made in onLoad: if page 3 fails,
                    // WHAT_DID_PAGE returns to 2, so the next onLoad asks for page 3 again. A
                    // failed first page leaves it at 1.
                    if (WHAT_DID_STATUS == 1) WHAT_DID_PAGE -= 1;
                    // Both indicators are stopped here because mHandler is not messaged on
                    // failure.
                    mListSwipe.setRefreshing(false);
                    mListSwipe.setLoading(false);
                }
            }
        }).showProgress(this);
    }
    /**
     * 筛选列表
     */
    private Map<String, NameReq> typeMap = new HashMap<>();
    private Map<String, TitleReq> rentTypeMap = new HashMap<>();
    private Map<String, TitleReq> layoutMap = new HashMap<>();
    private Map<String, PriceReq> priceMap = new HashMap<>();
    private void httpTags(){
        new XHttpClient(true, "/api/house/tags", RoomTagsReq.class, new IHttpResponse<RoomTagsReq>() {
            @Override
            public void onHttpResponse(RoomTagsReq req) {
                if (req.getCode() == 0){
                    List<String> typeList = req.getType().stream().map(NameReq::getName).collect(Collectors.toList());
                    // Each spinner gets its placeholder at index 0, and its choices are keyed by
                    // display text; where the text repeats, the first choice is kept.
                    typeList.add(0, "类别");
                    typeMap = req.getType().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerType.attachDataSource(typeList);
                    // The rent type, layout and price options use their title or value text as
                    // both the shown label and the map key.
                    List<String> rentTypeList = req.getRent_type().stream().map(TitleReq::getTitle).collect(Collectors.toList());
                    rentTypeList.add(0, "整租");
                    rentTypeMap = req.getRent_type().stream().collect(Collectors.toMap(TitleReq::getTitle, Function.identity(), (a, b) -> a));
                    mSpinnerRentType.attachDataSource(rentTypeList);
                    List<String> layoutList = req.getLayout().stream().map(TitleReq::getTitle).collect(Collectors.toList());
                    layoutList.add(0, "居室");
                    layoutMap = req.getLayout().stream().collect(Collectors.toMap(TitleReq::getTitle, Function.identity(), (a, b) -> a));
                    mSpinnerLayout.attachDataSource(layoutList);
                    List<String> priceList = req.getPrice().stream().map(PriceReq::getValue).collect(Collectors.toList());
                    priceList.add(0, "租金");
                    priceMap = req.getPrice().stream().collect(Collectors.toMap(PriceReq::getValue, Function.identity(), (a, b) -> a));
                    mSpinnerPrice.attachDataSource(priceList);
                }
            }
        });
    }
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Case 0 sets the adapter and ends the pull-to-refresh; case 1 also notifies the
            // adapter, scrolls back to the recorded position and ends loading.
            switch (msg.what){
                case 0:
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
            }
        }
    };

    @Event({R.id.linearBack, R.id.linearMap,R.id.linearSearch})
    private void getEvent(View view) {
        int id = view.getId();
        switch (id){
            case R.id.linearBack:finish();break;
            case R.id.linearSearch:startActivity(new Intent(this, SearchActivity.class));break;
            // Opened without extras, so the map uses its fallback centre and requests building
            // markers.
            case R.id.linearMap:startActivity(new Intent(this, ApartmentMapActivity.class));break;
        }
    }
    @Override
    public void onRefresh() {
        // Clearing in place keeps the adapter and scroll listener on the same list; notifying the
        // adapter removes the old rows before the new page arrives.
        if (listItem != null) listItem.clear();
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;
        // Unlike onSelect, a refresh also drops every filter and returns each spinner to its
        // placeholder.
        type = 0;
        rentType = 0;
        layout = 0;
        price = 0;
        mSpinnerType.setSelectedIndex(0);
        mSpinnerRentType.setSelectedIndex(0);
        mSpinnerLayout.setSelectedIndex(0);
        mSpinnerPrice.setSelectedIndex(0);
        http();
    }

    public void onSelect(){
        if (listItem != null) listItem.clear();
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;
        http();
    }

    @Override
    public void onLoad() {
        // Status 1 makes mHandler keep the scroll position; the page is raised before the request
        // so http sends the next one.
        WHAT_DID_STATUS = 1;
        WHAT_DID_PAGE += 1;
        http();
    }

}
