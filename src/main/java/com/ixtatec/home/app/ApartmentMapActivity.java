/*
 * Shows apartment buildings as markers on a Baidu map and lets the user filter them by search text
 * and four tag spinners. initContentView reads the caller's extras and wires the search and
 * spinner listeners. initData then centres the map and starts two requests: httpTags fills the
 * spinners and their name-to-tag maps, and http fetches the filtered buildings. Each successful
 * building response is stored in floorList and handed to mHandler, which clears the map and draws
 * one text marker per building through addMark and getViewBitmap. The four filter ids are shared
 * state: each spinner listener rewrites one of them and calls http again, and tapping a marker
 * opens ApartmentFloorDetailsActivity with the building id stored on it.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.NameReq;
import com.ixtatec.request.apartment.FloorDataReq;
import com.ixtatec.request.apartment.FloorReq;
import com.ixtatec.request.apartment.FloorTagsReq;
import com.ixtatec.utools.Helper;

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
 * The layout is set through the xUtils ContentView annotation; the injected fields below are only
 * filled once initContentView calls x.view().inject.
 */
@ContentView(R.layout.activity_apartment_map)
public class ApartmentMapActivity extends BaseActivity {

    @ViewInject(R.id.mapView)
    private MapView mMapView;
    @ViewInject(R.id.edSearch)
    private EditText edSearch;
    @ViewInject(R.id.llSearch)
    private LinearLayout llSearch;
    @ViewInject(R.id.spinnerType)
    private NiceSpinner mSpinnerType;
    @ViewInject(R.id.spinnerDistrict)
    private NiceSpinner mSpinnerDistrict;
    @ViewInject(R.id.spinnerStreet)
    private NiceSpinner mSpinnerStreet;
    @ViewInject(R.id.spinnerEnv)
    private NiceSpinner mSpinnerEnv;
    /**
     * Obtained from mMapView in initData; mHandler checks it for null before clearing, while
     * addMark uses it directly.
     */
    private BaiduMap mBaiduMap;
    /**
     * When true, http returns at once, so the map is centred and the spinners are filled but no
     * building markers are requested.
     */
    private boolean apartment;
    /**
     * Replaced wholesale by each successful map response and read only by mHandler when it redraws
     * the markers.
     */
    private List<FloorReq> floorList;
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        // ApartmentRoomListActivity opens this screen with no extras, so there apartment is false
        // and the fallback coordinates below become the map centre.
        apartment = getIntent().getBooleanExtra("apartment", false);
        lng = getIntent().getDoubleExtra("lng", 104.085771);
        lat = getIntent().getDoubleExtra("lat", 30.412232);
        // initView must run after injection because it sets listeners on the injected views;
        // initData then triggers the first requests.
        initView();
        initData();

    }
    /**
     * Selected filter ids. 0 means no filter and keeps the key out of the request; each spinner
     * listener sets its own id back to 0 when its label has no tag.
     */
    private int type = 0;
    private int district = 0;
    private int street = 0;
    private int env = 0;
    private void initView(){
        //按软键盘回车键搜索
        edSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Search on the Enter key (a key event) or the keyboard's search action, which comes
            // without a key event. Anything else returns false so the default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH){
                if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    http();
                    return true;
                }
            }
            return false;
        });
        //点击搜索按钮搜索
        llSearch.setOnClickListener(view -> {
            http();
        });
        //点击Spinner搜索
        mSpinnerType.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            // The placeholder at position 0 is looked up like any other label; when it has no
            // entry in typeMap the filter returns to 0. Until httpTags succeeds the map is empty,
            // so every choice clears the filter.
            String name = parent.getItemAtPosition(position).toString();
            if (typeMap.get(name) != null) {
                type = typeMap.get(name).getId();
            }else {
                type = 0;
            }
            // Each change sends a new request at once with all current filters and search text.
            http();
        });
        mSpinnerDistrict.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            // Same lookup as the type spinner, against districtMap.
            String name = parent.getItemAtPosition(position).toString();
            if (districtMap.get(name) != null) {
                district = districtMap.get(name).getId();
            }else {
                district = 0;
            }
            http();
        });
        mSpinnerStreet.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            if (streetMap.get(name) != null) {
                street = streetMap.get(name).getId();
            }else {
                street = 0;
            }
            http();
        });
        mSpinnerEnv.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            if (envMap.get(name) != null) {
                env = envMap.get(name).getId();
            }else {
                env = 0;
            }
            http();
        });
    }

    /**
     * 纬度
     */
    private double lat ;
    /**
     * 经度
     */
    private double lng;
    private void initData(){
        // The map is taken before http is called because addMark adds markers to mBaiduMap without
        // checking it.
        mBaiduMap = mMapView.getMap();
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定义Maker坐标点
        LatLng point = new LatLng(lat, lng);
        // 构建Marker图标
        BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
        // Centre the camera on the start point at zoom level 14; the point comes from the intent
        // extras or the fallback values.
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(point)
                .zoom(14)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        //开启交通图
        mBaiduMap.setTrafficEnabled(true);
        //点击事件
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            // The id read here is the one addMark stored in the marker's extra info; returning
            // true marks the click as handled.
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                Intent intent = new Intent(getApplicationContext(), ApartmentFloorDetailsActivity.class);
                intent.putExtra("id", bundle.getInt("id"));
                startActivity(intent);
                return true;
            }
        });
        // The two requests run independently, so buildings may be drawn before the spinners are
        // filled.
        http();
        httpTags();
    }
    /**
     * 类型
     */
    private Map<String, NameReq> typeMap = new HashMap<>();
    /**
     * 行政区
     */
    private Map<String, NameReq> districtMap = new HashMap<>();
    /**
     * 片区
     */
    private Map<String, NameReq> streetMap = new HashMap<>();
    /**
     * 特色
     */
    private Map<String, NameReq> envMap = new HashMap<>();
    private void http(){
        if (apartment) return;
        Map<String, Object> params = new HashMap<>();
        // Only filters that are set are sent: the search text when Helper.isEmpty reports the
        // field as not empty, and each id only when above 0. For example, type 3 with nothing else
        // set sends just type=3.
        if (!Helper.isEmpty(edSearch)) params.put("search", edSearch.getText().toString());
        if (type > 0)params.put("type", type);
        if (district > 0)params.put("district", district);
        if (street > 0)params.put("street", street);
        if (env > 0)params.put("env", env);
        new XHttpClient(false, "/api/apartment/map", params, FloorDataReq.class, new IHttpResponse<FloorDataReq>() {
            @Override
            public void onHttpResponse(FloorDataReq req) {
                // A non-zero code is ignored, leaving floorList and the drawn markers as they
                // were.
                if (req.getCode() == 0){
                    floorList = req.getData();
                    // Drawing is passed to mHandler rather than done here, so it runs on the
                    // handler's thread.
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).showProgress(this);

    }

    private void httpTags(){
        new XHttpClient(true, "/api/apartment/tags", FloorTagsReq.class, new IHttpResponse<FloorTagsReq>() {
            @Override
            public void onHttpResponse(FloorTagsReq req) {
                if (req.getCode() == 0){
                    // Each spinner shows the tag names with a placeholder inserted at index 0, so
                    // spinner position p above 0 shows tag p-1.
                    List<String> typeList = req.getType().stream().map(NameReq::getName).collect(Collectors.toList());
                    typeList.add(0, "类型");
                    // Tags are keyed by display name. If two tags share a name, the first is kept.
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
                    List<String> envList = req.getEnv().stream().map(NameReq::getName).collect(Collectors.toList());
                    envList.add(0, "特色");
                    envMap = req.getEnv().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerEnv.attachDataSource(envList);
                }
            }
        });

    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the activity. Message 0 is the only one sent, after each successful map
     * request.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mBaiduMap != null) {
                    // Clearing first removes the previous result's markers, so the map shows only
                    // the buildings of the latest filter.
                    mBaiduMap.clear();
                }
                for (FloorReq floorReq: floorList) {
                    addMark(floorReq);
                }
            }
        }
    };

    /**
     * 添加标记物Overlays
     */
    private void addMark(FloorReq req){
        // 定义Maker坐标点
        LatLng point = new LatLng(req.getLat(), req.getLng());
        // 构建Marker图标
        View layoutView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.baidu_marker, null);
        TextView tvName = layoutView.findViewById(R.id.tvName);
        // The building name is drawn into the marker itself, so each marker is a text label rather
        // than a fixed icon.
        tvName.setText(req.getName());
        Bundle bundle = new Bundle();
        // The id goes into the marker's extra info so the click listener in initData can read it
        // back.
        bundle.putInt("id", req.getId());
        // 将markerView转化为bitmap对象
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(getViewBitmap(layoutView));
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .extraInfo(bundle)
                .position(point)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    // 将布局转换成bitmap
    private Bitmap getViewBitmap(View addViewContent) {
        addViewContent.setDrawingCacheEnabled(true);
        // An inflated view that was never attached has no size, so it is measured with UNSPECIFIED
        // specs to take its natural size and laid out at that size before its drawing cache is
        // built.
        addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());
        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        // createBitmap gives an immutable bitmap from the cache contents, which becomes the marker
        // icon.
        return Bitmap.createBitmap(cacheBitmap);
    }

    @Event({R.id.linearBack,})
    private void getEvent(View view) {
        // The xUtils Event annotation routes clicks on linearBack here.
        if (view.getId() == R.id.linearBack) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Forwarding resume, pause and destroy to mMapView keeps the map view in step with the
        // activity lifecycle.
        super.onResume();
        //activity 恢复
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        //activity 暂停时同时暂停地图
        mMapView.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //activity 销毁时同时销毁地图
        mMapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Nothing beyond the default state is saved; initContentView ignores savedInstanceState,
        // so after recreation the filters start at 0 and data is fetched again.
        super.onSaveInstanceState(savedInstanceState);
    }

}
