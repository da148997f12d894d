/*
 * Shows a paged, pull-to-refresh list of apartments filtered by four tag spinners, near a fixed
 * coordinate and optionally one store. On start, http() fetches page 1 while httpTags() fills the
 * spinners and their name-to-tag maps. Picking a spinner entry looks its text up in the matching
 * map, stores the tag id in type, district, street or env, and calls onRefresh(). onRefresh() and
 * onLoad() set the page and status fields that http() reads, and the response hands the status to
 * mHandler as the message code, which picks how the list view is updated.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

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
import com.ixtatec.view.MyPupWindows;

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

@ContentView(R.layout.activity_search_house)
public class SearchHouseActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    @ViewInject(R.id.spinnerType)
    private NiceSpinner mSpinnerType;
    @ViewInject(R.id.spinnerDistrict)
    private NiceSpinner mSpinnerDistrict;
    @ViewInject(R.id.spinnerStreet)
    private NiceSpinner mSpinnerStreet;
    @ViewInject(R.id.spinnerEnv)
    private NiceSpinner mSpinnerEnv;
    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;
    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    /**
     * Rebuilt on every successful page over the same listItem list, so it shows all pages loaded
     * since the last refresh.
     */
    private ApartmentFloorAdapter listAdapter;
    private WindowManager.LayoutParams params;
    private List<FloorReq> listItem = new ArrayList<>();
    //查看每一页的运行结果
    private int WHAT_DID_STATUS = 0;
    /**
     * Page sent to the server; reset to 1 by onRefresh() and raised by one by each onLoad().
     * WHAT_DID_STATUS above is 0 after a refresh and 1 after a load-more.
     */
    private int WHAT_DID_PAGE = 1;
    /**
     * Selected tag ids, one per spinner; 0 means no filter, and http() only sends values above 0.
     */
    private int type = 0;
    private int district = 0;
    private int street = 0;
    private int env = 0;
    /**
     * Turn the text chosen in a spinner back into its tag; replaced whole when the tags arrive.
     */
    private Map<String, NameReq> typeMap = new HashMap<>();
    private Map<String, NameReq> districtMap = new HashMap<>();
    private Map<String, NameReq> streetMap = new HashMap<>();
    private Map<String, NameReq> envMap = new HashMap<>();
    private int storeId;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        // 0 when the extra is absent, in which case no store_id is sent.
        storeId = getIntent().getIntExtra("storeId", 0);
        ivBack.setOnClickListener(v -> onBackPressed());
        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
        // The listener gets listItem itself, so it sees the list http() appends to; mHandler reads
        // MyOnScrollListener's static scrollPos and scrollTop after a load-more.
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));
        // All four spinner handlers follow one pattern. The heading added at position 0 in
        // httpTags() has no map entry, unless a tag bears the same name, so choosing it resets the
        // filter to 0, while any other entry sets its tag id. The list is then reloaded from page
        // 1.
        mSpinnerType.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String selectKey = parent.getItemAtPosition(position).toString();
            if (typeMap.get(selectKey) != null) {
                type = typeMap.get(selectKey).getId();
            } else {
                type = 0;
            }
            Log.i("DANTA", "type" + type);
            onRefresh();
        });
        mSpinnerDistrict.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String selectKey = parent.getItemAtPosition(position).toString();
            if (districtMap.get(selectKey) != null) {
                district = districtMap.get(selectKey).getId();
            } else {
                district = 0;
            }
            onRefresh();
        });
        mSpinnerStreet.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String selectKey = parent.getItemAtPosition(position).toString();
            if (streetMap.get(selectKey) != null) {
                street = streetMap.get(selectKey).getId();
            } else {
                street = 0;
            }
            onRefresh();
        });
        mSpinnerEnv.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String selectKey = parent.getItemAtPosition(position).toString();
            if (envMap.get(selectKey) != null) {
                env = envMap.get(selectKey).getId();
            } else {
                env = 0;
            }
            onRefresh();
        });
    }

    private void initData() {
        http();
        httpTags();
    }

    /**
     * Builds the query from the current page and filters. Example: page 2 with type 3 and every
     * other filter 0 sends page, lng, lat and type only.
     */
    private void http() {
        Map<String,Object> map = new HashMap<>();
        map.put("page",WHAT_DID_PAGE);
        map.put("lng", DataConstants.LONGITUDE);
        map.put("lat", DataConstants.LATITUDE);
        if (type>0)
            map.put("type",type);
        if (district>0)
            map.put("district",district);
        if (street>0)
            map.put("street",street);
        if (env>0)
            map.put("env",env);
        if (storeId>0)
            map.put("store_id",storeId);
        new XHttpClient(true, "/api/apartment", map, FloorDataReq.class, new IHttpResponse<FloorDataReq>() {
            @Override
            public void onHttpResponse(FloorDataReq req) {
                if (req.getCode() == 0) {
                    // Appending is what stacks pages; onRefresh() empties the list before asking
                    // for page 1.
                    listItem.addAll(req.getData());
                    listAdapter = new ApartmentFloorAdapter(getApplicationContext(), listItem);
                    // The status doubles as the message code: 0 ends the refresh spinner, and 1
                    // also restores the scroll position and ends the load-more spinner.
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                } else {
                    ToastUtil.showShortToastCenter(getApplicationContext(), req.getMessage());
                    // After a failed load-more the page counter steps back, so the next load asks
                    // for the same page again; both spinners are stopped because either may be
                    // running.
                    if (WHAT_DID_STATUS == 1) WHAT_DID_PAGE -= 1;
                    mListSwipe.setRefreshing(false);
                    mListSwipe.setLoading(false);
                }
            }
        });
    }


    /**
     * Builds, for each spinner, a display list with a heading at index 0 plus a name-to-tag map. A
     * non-zero code leaves spinners and maps as they were.
     */
    private void httpTags() {
        new XHttpClient(true, "/api/apartment/tags", FloorTagsReq.class, new IHttpResponse<FloorTagsReq>() {
            @Override
            public void onHttpResponse(FloorTagsReq req) {
                if (req.getCode() == 0) {
                    List<String> typeList = req.getType().stream().map(NameReq::getName).collect(Collectors.toList());
                    // The heading shifts every tag one place down, which is why the listeners look
                    // names up in the map instead of using positions.
                    typeList.add(0, "类型");
                    // If two tags share a name, the first is kept.
                    typeMap = req.getType().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerType.attachDataSource(typeList);
                    List<String> districtList = req.getDistrict().stream().map(NameReq::getName).collect(Collectors.toList());
                    districtList.add(0, "商圈");
                    districtMap = req.getDistrict().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerDistrict.attachDataSource(districtList);
                    List<String> streetList = req.getStreet().stream().map(NameReq::getName).collect(Collectors.toList());
                    streetList.add(0, "片区");
                    streetMap = req.getStreet().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerStreet.attachDataSource(streetList);
                    List<String> environment = req.getEnv().stream().map(NameReq::getName).collect(Collectors.toList());
                    environment.add(0, "特色");
                    envMap = req.getEnv().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerEnv.attachDataSource(environment);
                }
            }
        });
    }

    /**
     * Shows a notice popup centred over the bottom bar and dims the activity to 70% opacity. The
     * dismiss listener sets the opacity back to 1, and both the OK button and the close area call
     * close().
     */
    private void showNoWindows() {
        final MyPupWindows windows = new MyPupWindows(this, R.layout.dialog_no);
        windows.showAtLocation(findViewById(R.id.linearBottom), Gravity.CENTER, 0, 0);
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        windows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        Button btnSubmit = (Button) windows.pop_window_view.findViewById(R.id.btnOk);
        //确定
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windows.close();
            }
        });
        //关闭
        LinearLayout linearClose = (LinearLayout) windows.pop_window_view.findViewById(R.id.linearClose);
        linearClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windows.close();
            }
        });
    }

    /**
     * xUtils binds clicks on these ids to this method; each id finishes, opens another screen or
     * shows the notice popup.
     */
    @Event({R.id.linearBack, R.id.linearSearch, R.id.linearFunc01, R.id.linearFunc02, R.id.linearFunc03, R.id.linearFunc04})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearSearch:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.linearFunc01:
                startActivity(new Intent(this, ReserveActivity.class));
                break;
            case R.id.linearFunc02:
            case R.id.linearFunc03:
                showNoWindows();
                break;
            case R.id.linearFunc04:
                startActivity(new Intent(this, ApartmentMapActivity.class));
                break;
        }
    }

    /**
     * Clears the rows and tells any existing adapter before asking for page 1, so old rows are not
     * shown while waiting. Status 0 makes mHandler treat the reply as a refresh.
     */
    @Override
    public void onRefresh() {
        if (listItem != null) {
            listItem.clear();
        }
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;
        http();
    }

    @Override
    public void onLoad() {
        WHAT_DID_STATUS = 1;
        WHAT_DID_PAGE += 1;
        http();

    }

    //更新
    private Handler mHandler = new Handler() {
        // listAdapter is rebuilt just before each message is sent, so both cases set it again on
        // the list view.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    // A new adapter leaves the list at the top, so the position kept by
                    // MyOnScrollListener is restored to keep the reader in place.
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
            }
        }
    };
}
