/*
 * Shows a paged list of apartment listings from "/api/apartment", with four spinners that filter
 * the list by tag ids loaded from "/api/apartment/tags". Creating the view wires the listeners and
 * starts both requests. Pull-to-refresh, a spinner selection and load-more each set the page
 * number and the status flag, then call http(). The response appends rows to the shared listItem,
 * builds an adapter and posts the status as a Handler message. The handler then attaches the
 * adapter and stops the matching indicator. A filter id of 0 means that filter is left out of the
 * request.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixtatec.R;
import com.ixtatec.adapter.ApartmentFloorAdapter;
import com.ixtatec.base.BaseFragment;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.NameReq;
import com.ixtatec.request.apartment.FloorDataReq;
import com.ixtatec.request.apartment.FloorReq;
import com.ixtatec.request.apartment.FloorTagsReq;
import com.ixtatec.utools.AppUtils;
import com.ixtatec.utools.CheckPermissionUtils;
import com.ixtatec.view.MyPupWindows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.angmarch.views.NiceSpinner;

/**
 * The fragment is its own click, refresh and load listener, so onClick, onRefresh and onLoad are
 * called by the views wired in initView.
 */
public class FragmentHouse extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    private static final String TAG = "DANTA";
    private ListView mListView;
    private SwipeRefreshLayout mListSwipe;
    private ApartmentFloorAdapter listAdapter;
    /**
     * The same list instance is handed to MyOnScrollListener and to every adapter, so it is only
     * cleared and appended in place, never reassigned.
     */
    private List<FloorReq> listItem = new ArrayList();
    /**
     * 0 marks a fresh first page (refresh or filter change) and 1 marks load-more; the value
     * becomes the Handler message code.
     */
    private int WHAT_DID_STATUS = 0;
    /**
     * Page number sent as "page", starting at 1; onLoad raises it and a failed load-more lowers it
     * again.
     */
    private int WHAT_DID_PAGE = 1;

    private LinearLayout[] mLinearFuncs;
    private LinearLayout mLinearSearch;

    private ImageView ivBack;

    private View mView;

    /**
     * Selected tag ids for the four filters; 0 means no filter, and only values above 0 go into
     * the request.
     */
    private int type = 0;
    private int district = 0;
    private int street = 0;
    private int env = 0;

    /**
     * Maps a displayed tag name to its tag; they stay empty until httpTags succeeds, so earlier
     * selections resolve to id 0.
     */
    private Map<String, NameReq> typeMap = new HashMap();
    private Map<String, NameReq> districtMap = new HashMap();
    private Map<String, NameReq> streetMap = new HashMap();
    private Map<String, NameReq> envMap = new HashMap();

    private WindowManager.LayoutParams params;

    private NiceSpinner mSpinnerType;
    private NiceSpinner mSpinnerDistrict;
    private NiceSpinner mSpinnerStreet;
    private NiceSpinner mSpinnerEnv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_house, container, false);
        mView = view;
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {

        mListView = view.findViewById(R.id.listView);
        mListSwipe = view.findViewById(R.id.listSwipe);

        mLinearSearch = view.findViewById(R.id.linearSearch);

        mSpinnerType = view.findViewById(R.id.spinnerType);
        mSpinnerDistrict = view.findViewById(R.id.spinnerDistrict);
        mSpinnerStreet = view.findViewById(R.id.spinnerStreet);
        mSpinnerEnv = view.findViewById(R.id.spinnerEnv);


        mLinearFuncs = new LinearLayout[]{
                view.findViewById(R.id.linearFunc01),
                view.findViewById(R.id.linearFunc02),
                view.findViewById(R.id.linearFunc03),
                view.findViewById(R.id.linearFunc04)
        };
        mLinearSearch.setOnClickListener(this);
        for (LinearLayout item : mLinearFuncs) {
            item.setOnClickListener(this);
        }

        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));

        // The placeholder at index 0 is not a key in typeMap, so picking it gives null and type 0,
        // which clears that filter; any selection then reloads page 1 with all current filters.
        mSpinnerType.setOnSpinnerItemSelectedListener((parent, itemView, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            if (typeMap.get(name) != null) {
                type = typeMap.get(name).getId();
            } else {
                type = 0;
            }
            onSelect();
        });
        mSpinnerDistrict.setOnSpinnerItemSelectedListener((parent, itemView, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            if (districtMap.get(name) != null) {
                district = districtMap.get(name).getId();
            } else {
                district = 0;
            }
            onSelect();
        });
        mSpinnerStreet.setOnSpinnerItemSelectedListener((parent, itemView, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            if (streetMap.get(name) != null) {
                street = streetMap.get(name).getId();
            } else {
                street = 0;
            }
            onSelect();
        });
        mSpinnerEnv.setOnSpinnerItemSelectedListener((parent, itemView, position, id) -> {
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
        http();
        httpTags();
    }

    /**
     * When location permission is granted, this refreshes the list and returns true. Otherwise it
     * returns false and either shows an explanation and asks through the given FragmentHome with
     * request code 1002, so the result goes to that fragment, or shows the permission dialog.
     */
    public boolean initPermission(FragmentHome fragment) {
        boolean result = false;
        if (CheckPermissionUtils.checkPermission(getContext(), CheckPermissionUtils.checkPermissionLocation)) {
            onRefresh();
            result = true;
        } else {
            if (CheckPermissionUtils.checkShouldShowRequestPermissionRationale(getActivity(), CheckPermissionUtils.checkPermissionLocation)) {
                AppUtils.showExplainDialog(getActivity(), 0);
                fragment.requestPermissions(CheckPermissionUtils.checkPermissionLocation, 1002);
            } else {
                AppUtils.showPermissionDialog(getActivity(), 0, CheckPermissionUtils.checkPermissionLocation);
            }
        }
        return result;
    }

    private void http() {
        Map map = new HashMap();
        map.put("page", WHAT_DID_PAGE);
        map.put("lng", DataConstants.LONGITUDE);
        map.put("lat", DataConstants.LATITUDE);
        // Example: with type 3 and the other filters 0, the map holds page, lng, lat and type
        // only.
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
        // Any other code than 0 stops the refresh or load indicator and steps a failed next page
        // back. The adapter is rebuilt over the same listItem each time.
        new XHttpClient(true, "/api/apartment", map, FloorDataReq.class, (IHttpResponse<FloorDataReq>) floorDataReq -> {
            if (floorDataReq.getCode() == 0) {
                // New rows are appended, so page 2 follows page 1 in the list; onRefresh and
                // onSelect empty the list first so that a page 1 reply starts clean.
                listItem.addAll(floorDataReq.getData());
                listAdapter = new ApartmentFloorAdapter(getContext(), listItem);
                // The status is read when the reply arrives and picks the Handler case: 0 sets the
                // adapter, 1 also restores the scroll position.
                mHandler.sendEmptyMessage(WHAT_DID_STATUS);
            } else {
                if (WHAT_DID_STATUS == 1) WHAT_DID_PAGE -= 1;
                mListSwipe.setRefreshing(false);
                mListSwipe.setLoading(false);
            }
        });
    }

    private void httpTags() {
        // On code 0 all four spinners are refilled and their name maps replaced; any other code
        // leaves the spinners and maps as they were.
        new XHttpClient(true, "/api/apartment/tags", FloorTagsReq.class, new IHttpResponse<FloorTagsReq>() {
            @Override
            public void onHttpResponse(FloorTagsReq floorTagsReq) {
                if (floorTagsReq.getCode() == 0) {

                    List<String> typeList = floorTagsReq.getType().stream().map(NameReq::getName).collect(Collectors.toList());
                    // Putting the placeholder first makes spinner index 0 mean "no filter", which
                    // onRefresh relies on when it resets each spinner to index 0.
                    typeList.add(0, "类型");
                    // Where a name repeats within a tag list, the first tag is kept. The map is
                    // rebuilt from the same data as the spinner list, without the placeholder.
                    typeMap = floorTagsReq.getType().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerType.attachDataSource(typeList);

                    List<String> districtList = floorTagsReq.getDistrict().stream().map(NameReq::getName).collect(Collectors.toList());
                    districtList.add(0, "商圈");
                    districtMap = floorTagsReq.getDistrict().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerDistrict.attachDataSource(districtList);

                    List<String> streetList = floorTagsReq.getStreet().stream().map(NameReq::getName).collect(Collectors.toList());
                    streetList.add(0, "片区");
                    streetMap = floorTagsReq.getStreet().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerStreet.attachDataSource(streetList);

                    List<String> envList = floorTagsReq.getEnv().stream().map(NameReq::getName).collect(Collectors.toList());
                    envList.add(0, "特色");
                    envMap = floorTagsReq.getEnv().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerEnv.attachDataSource(envList);

                }
            }
        });
    }

    /**
     * Shows the "dialog_no" popup centred over linearBottom and dims the activity window while it
     * is open.
     */
    private void showNoWindows() {
        final MyPupWindows popWindows = new MyPupWindows(getActivity(), R.layout.dialog_no);
        popWindows.showAtLocation(mView.findViewById(R.id.linearBottom), Gravity.CENTER, 0, 0);
        /*设置半透明，顺便跟着设置取消半透明*/
        params = getActivity().getWindow().getAttributes();
        // The window is dimmed to alpha 0.7 here, and the dismiss listener sets it back to 1, so
        // any way of closing the popup undims the screen.
        params.alpha = 0.7f;
        getActivity().getWindow()
                .setAttributes(params);
        /*取消的监听*/
        popWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });

        // btnOk and linearClose both just close the popup, which fires the dismiss listener above.
        popWindows.pop_window_view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindows.close();
            }
        });
        popWindows.pop_window_view.findViewById(R.id.linearClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindows.close();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Search, linearFunc01 and linearFunc04 open activities, while linearFunc02 and
        // linearFunc03 both show the same popup.
        switch (v.getId()) {
            case R.id.linearSearch:
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;
            case R.id.linearFunc01:
                startActivity(new Intent(getContext(), ReserveActivity.class));
                break;
            case R.id.linearFunc02:
                showNoWindows();
                break;
            case R.id.linearFunc03:
                showNoWindows();
                break;
            case R.id.linearFunc04:
                startActivity(new Intent(getContext(), ApartmentMapActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The list is emptied and the adapter told before the request, so old rows disappear at
        // once rather than when the reply lands.
        if (listItem != null) {
            listItem.clear();
        }
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;
        // A refresh also drops every filter, both in the spinners and in the four ids, so the
        // request asks for the unfiltered first page.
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
     * Works like onRefresh but keeps the current filter ids, so the first page is fetched with the
     * new selection.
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
     * Case 0 shows a fresh first page and stops the refresh spinner. Case 1 shows the grown list,
     * scrolls back to the position MyOnScrollListener saved in its static fields and hides the
     * loading footer.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // 初始化listview
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                }
                break;
                case 1: {
                    //加载更多
                    // 初始化listview
                    mListView.setAdapter(listAdapter);
                    // 当数据改变后,通知adapter更新视图
                    // 每次更新完数据后，都要执行此方法
                    listAdapter.notifyDataSetChanged();
                    // 定位加载更多完成后的位置 并显示
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);
                    // 请求加载更多完成后,隐藏FootView
                    mListSwipe.setLoading(false);
                }
                break;
            }
        }
    };

    @Override
    public void onLoad() {
        // Example: after page 1, onLoad sets status 1 and page 2; if that reply has a nonzero
        // code, http() sets the page back to 1, so the next load asks for page 2 again.
        WHAT_DID_STATUS = 1;
        WHAT_DID_PAGE++;
        http();
    }
}
