/*
 * Shows one named place on a Baidu map with a labelled marker, searches for nearby points of
 * interest by category and draws them as markers, and hands navigation off to an installed Baidu
 * Map or AMap app. initContentView reads the coordinates and name from the intent, wires the back,
 * navigation and category-card clicks, then map() places the marker, centres the camera, starts a
 * first nearby search and registers the listener that redraws markers for every search result.
 * Card taps rerun the search with another keyword through the same shared PoiSearch and BaiduMap,
 * and the lifecycle methods forward to the MapView.
 */
package com.ixtatec.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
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
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_address_map)
public class AddressMapActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.ivBack)
    ImageView ivBack;
    @ViewInject(R.id.llNavigation)
    private LinearLayout llNavigation;//导航
    @ViewInject(R.id.llBottom)
    private LinearLayout llBottom;
    @ViewInject(R.id.mapView)
    private MapView mMapView;
    /**
     * A new popup is built on each navigation tap and replaces this reference; its dismiss
     * listener undoes the window dimming applied when it opens.
     */
    MyPupWindows selectMapWindows;
    private WindowManager.LayoutParams params;
    private String name;
    /**
     * These defaults are overwritten in initContentView from the intent extras, whose own
     * fallbacks differ; the final values also feed both navigation URIs.
     */
    private double lng = 104.080605;
    private double lat = 30.400661;

    /**
     * Parallel arrays of five: index i in each array belongs to card i, and switchMapCards relies
     * on that shared order.
     */
    private LinearLayout[] mLinearCards;
    private TextView[] mTvMapCards;
    private View[] mViewCards;

    /**
     * Built at construction from the field defaults, so it must be rebuilt once the intent extras
     * are read.
     */
    LatLng point = new LatLng(lat, lng);
    /**
     * Both are set only in map(), so onClick and onDestroy depend on map() having run first.
     */
    PoiSearch mPoiSearch;
    BaiduMap mBaiduMap;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        lng = getIntent().getDoubleExtra("lng", 104.085771);
        lat = getIntent().getDoubleExtra("lat", 30.412232);
        name = getIntent().getStringExtra("name");
        point = new LatLng(lat, lng);
        initView();
        initData();
    }

    private void initView() {
        ivBack.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        mLinearCards = new LinearLayout[]{
                findViewById(R.id.llCard01),
                findViewById(R.id.llCard02),
                findViewById(R.id.llCard03),
                findViewById(R.id.llCard04),
                findViewById(R.id.llCard05)
        };
        mTvMapCards = new TextView[]{
                findViewById(R.id.tvMapCard01),
                findViewById(R.id.tvMapCard02),
                findViewById(R.id.tvMapCard03),
                findViewById(R.id.tvMapCard04),
                findViewById(R.id.tvMapCard05)
        };
        mTvMapCards = new TextView[]{
                findViewById(R.id.tvMapCard01),
                findViewById(R.id.tvMapCard02),
                findViewById(R.id.tvMapCard03),
                findViewById(R.id.tvMapCard04),
                findViewById(R.id.tvMapCard05)
        };
        mViewCards = new View[]{
                findViewById(R.id.viewCard01),
                findViewById(R.id.viewCard02),
                findViewById(R.id.viewCard03),
                findViewById(R.id.viewCard04),
                findViewById(R.id.viewCard05)
        };
        // Every card goes to onClick, which tells them apart by view id.
        for (LinearLayout card : mLinearCards) {
            card.setOnClickListener(this);
        }
    }

    private void initData() {
        map();
    }

    private void map() {
        // The null check keeps a single PoiSearch instance if map() is ever called again.
        if (mPoiSearch == null) {
            mPoiSearch = PoiSearch.newInstance();
        }
        // The marker layout is inflated without a parent and never shown as a view; it is rendered
        // to a bitmap and used as the marker icon.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.baidu_marker2, null);
        TextView tvName = view.findViewById(R.id.tvName);
        tvName.setText(name);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(getViewBitmap(view));
        MarkerOptions options = new MarkerOptions()
                .icon(descriptor)
                .position(point);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.addOverlay(options);
        MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(point)
                .zoom(18)
                .build());
        mBaiduMap.setMapStatus(status);
        mBaiduMap.setTrafficEnabled(true); // 开启交通图

        // The first search uses the same keyword as card 01 but a 100 m radius, whereas tapping
        // card 01 searches 1000 m.
        mPoiSearch.searchNearby(new PoiNearbySearchOption()
                .location(point)
                .radius(100)
                .keyword("地铁")
                .pageNum(0));
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                Log.i("DANTA", "onGetPoiResult:" + JSONObject.toJSONString(result));
                // clear() removes every overlay, including the marker added above, so the place's
                // own marker is re-added first; each result therefore replaces the previous set of
                // markers instead of adding to it.
                mBaiduMap.clear();

                addMarkSelf(point);
                // With zero results only the place's own marker remains; with 3 results the map
                // ends up holding 4 markers.
                if (result.getTotalPoiNum() > 0) {
                    for (PoiInfo poiInfo : result.getAllPoi()) {
                        addMark(poiInfo.getLocation(), poiInfo.getName());
                    }
                }
            }

            // The detail and indoor callbacks only log their result and leave the map unchanged.
            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
                Log.i("DANTA", "onGetPoiDetailResult:" + JSONObject.toJSONString(result));
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult result) {
                Log.i("DANTA", "onGetPoiDetailResult:" + JSONObject.toJSONString(result));
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult result) {
                Log.i("DANTA", "onGetPoiIndoorResult:" + JSONObject.toJSONString(result));
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.i("DANTA", "onMarkerClick");
                // Returning true marks the click as handled, so tapping a marker does nothing
                // beyond logging.
                return true;
            }
        });
    }

    /**
     * Draws the place's own marker with the same layout as the search markers, labelled with the
     * name from the intent.
     */
    private void addMarkSelf(final LatLng latLng) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.baidu_marker2, null);
        TextView tvName = view.findViewById(R.id.tvName);
        tvName.setText(name);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(getViewBitmap(view));
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(descriptor);
        mBaiduMap.addOverlay(options);
    }

    /**
     * The parameter name hides the field, so each marker shows the name of its point of interest
     * rather than the place's name.
     */
    private void addMark(final LatLng latLng, String name) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.baidu_marker2, null);
        TextView tvName = view.findViewById(R.id.tvName);
        tvName.setText(name);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(getViewBitmap(view));
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(descriptor);
        mBaiduMap.addOverlay(options);
    }

    // 将一个view转换为bitmap
    private Bitmap getViewBitmap(View view) {
        // The drawing cache is enabled before it is built; measuring with UNSPECIFIED specs lets
        // the view take its natural size and layout() gives it those bounds, without which the
        // view would have zero size and the cache nothing to hold.
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec //calculate height and width
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());//布局大小
        view.buildDrawingCache();
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    /**
     * Each card highlights itself and searches around the place with its own keyword; results
     * arrive through the listener registered in map(). Card 01 searches within 1000 m, the other
     * four within 100 m.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.llNavigation:
                showSelectMapWindows();
                break;
            case R.id.llCard01:
                switchMapCards(0);
                mPoiSearch.searchNearby(new PoiNearbySearchOption()
                        .location(point)
                        .radius(1000)
                        .keyword("地铁")
                        .pageNum(0));
                break;
            case R.id.llCard02:
                switchMapCards(1);
                mPoiSearch.searchNearby(new PoiNearbySearchOption()
                        .location(point)
                        .radius(100)
                        .keyword("公交")
                        .pageNum(0));
                break;
            case R.id.llCard03:
                switchMapCards(2);
                mPoiSearch.searchNearby(new PoiNearbySearchOption()
                        .location(point)
                        .radius(100)
                        .keyword("商超")
                        .pageNum(0));
                break;
            case R.id.llCard04:
                switchMapCards(3);
                mPoiSearch.searchNearby(new PoiNearbySearchOption()
                        .location(point)
                        .radius(100)
                        .keyword("餐饮")
                        .pageNum(0));
                break;
            case R.id.llCard05:
                switchMapCards(4);
                mPoiSearch.searchNearby(new PoiNearbySearchOption()
                        .location(point)
                        .radius(100)
                        .keyword("停车场")
                        .pageNum(0));
                break;
            default:
                break;
        }
    }

    /**
     * pos must be 0 to 4 to match the five-card arrays; every label and indicator is reset before
     * the chosen one is highlighted. INVISIBLE keeps each indicator's space, so the card row does
     * not shift.
     */
    private void switchMapCards(int pos) {
        for (TextView label : mTvMapCards) {
            label.setTextColor(getResources().getColor(R.color.text_6));
            label.setTypeface(Typeface.DEFAULT);
        }
        mTvMapCards[pos].setTextColor(getResources().getColor(R.color.text_3));
        mTvMapCards[pos].setTypeface(Typeface.DEFAULT_BOLD);

        for (View indicator : mViewCards) {
            indicator.setVisibility(View.INVISIBLE);
        }
        mViewCards[pos].setVisibility(View.VISIBLE);
    }

    /**
     * 展示导航地图方式
     */
    private void showSelectMapWindows() {
        selectMapWindows = new MyPupWindows(this, R.layout.dialog_select_map);
        // The window is dimmed to 0.7 alpha while the popup is open; the dismiss listener below
        // sets it back to 1.
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        LinearLayout linearBaidu = selectMapWindows.pop_window_view.findViewById(R.id.linearBaidu);
        linearBaidu.setOnClickListener(v -> {
            selectMapWindows.dismiss();
            // The route URI passes lat and lng unconverted, unlike the AMap branch; any exception
            // from building or starting the intent is caught and printed, so a failed handoff does
            // not close this screen.
            if (Helper.isInstallApk(this, "com.baidu.BaiduMap")) {
                try {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("baidumap://map/direction?destination=name:" + name + "|latlng:" + lat + "," + lng + "&src=andr.baidu.openAPIdemo"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showShortToastCenter(this, "尚未安装百度地图！");
            }
        });


        LinearLayout linearGaode = selectMapWindows.pop_window_view.findViewById(R.id.linearGaode);
        linearGaode.setOnClickListener(v -> {
            selectMapWindows.dismiss();
            if (Helper.isInstallApk(this, "com.autonavi.minimap")) {
                try {
                    // The converted point, not the raw lat and lng, is what goes into dlat and
                    // dlon below.
                    DPoint dPoint = new DPoint(lat, lng);//百度坐标转高德坐标
                    CoordinateConverter converter = new CoordinateConverter(this);
                    converter.from(CoordinateConverter.CoordType.BAIDU);
                    converter.coord(dPoint);
                    DPoint gaoDPoint = converter.convert();
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("amapuri://route/plan/?sid=&dlat=" + gaoDPoint.getLatitude() + "&dlon=" + gaoDPoint.getLongitude() + "&dname=" + name + "&dev=0&t=0"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showShortToastCenter(this, "尚未安装高德地图！");
            }
        });

        // Runs however the popup closes, including both option clicks, which dismiss it before
        // launching the other app.
        selectMapWindows.setOnDismissListener(() -> {
            params = getWindow().getAttributes();
            params.alpha = 1f;
            getWindow().setAttributes(params);
        });
        // The popup sits at the bottom centre of the window holding llBottom.
        selectMapWindows.showAtLocation(llBottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The MapView is told about resume, pause and destroy so that it follows this activity's
     * lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mPoiSearch is non-null here because map() runs from initContentView.
        mPoiSearch.destroy();
        mMapView.onDestroy();
    }
}
