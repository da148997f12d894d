/*
 * Shows one apartment room, identified by the id in the launching Intent. It requests the room's
 * details once, fills the header, price, tags and image banner, and keeps the response in
 * detailsReq for every later action. Five cards switch one content area between a device grid,
 * description text, notes, a Baidu map with nearby place searches, and layout images. Adapters
 * built in callbacks reach the Banner or ListView through mHandler messages 0 to 2. Every action
 * in onClick, and most in getEvent, stops with a toast until detailsReq is set.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.adapter.ApartmentRoomDeviceAdapter;
import com.ixtatec.adapter.ApartmentRoomImageAdapter;
import com.ixtatec.adapter.MyBannerAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.DataBean;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.AddressMapActivity;
import com.ixtatec.home.app.adapter.ApartmentRoomDetailZhoubianAdapter;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.TitleReq;
import com.ixtatec.request.apartment.RoomDetailsReq;
import com.ixtatec.request.apartment.RoomDeviceReq;
import com.ixtatec.utools.AppUtils;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.utools.WxShareUtil;
import com.ixtatec.view.MyPupWindows;
import com.makeramen.roundedimageview.RoundedImageView;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * app详情 -> 房间详情页
 */
@ContentView(R.layout.activity_apartment_room_details)
public class ApartmentRoomDetailsActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.linearAddress)
    private LinearLayout linearAddress;
    @ViewInject(R.id.tvName)
    private TextView mTvName;
    @ViewInject(R.id.tvType)
    private TextView mTvType;
    @ViewInject(R.id.mapView)
    private MapView mMapView;
    @ViewInject(R.id.tvNote)
    private TextView mTvNote;
    @ViewInject(R.id.tvFloorAddress)
    private TextView mTvFloorAddress;
    @ViewInject(R.id.tvFloorName)
    private TextView mTvFloorName;
    @ViewInject(R.id.linearMap)
    private LinearLayout mLinearMap;
    @ViewInject(R.id.imgFloorLogo)
    private RoundedImageView mImgFloorLogo;
    /**
     * Four tag slots. The details callback fills at most these four, so apartment tags after the
     * fourth are not shown.
     */
    private TextView[] mTvFloorTags;

    /**
     * Five tab buttons. Index n here matches index n in mViewCards and mTextCards, which
     * switchCards uses to mark the selected tab.
     */
    private LinearLayout[] mLinearCards;
    private View[] mViewCards;
    private TextView[] mTextCards;
    /**
     * Seven category chips. Each starts a nearby place search with its own keyword and is
     * highlighted by switchMapCards.
     */
    private TextView[] mTvMapCards;
    @ViewInject(R.id.tvFloorAmount)
    private TextView mTvFloorAmount;
    @ViewInject(R.id.imgCollection)
    private ImageView mImgCollection;
    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.banner)
    private Banner mBanner;
    /**
     * These four adapters are rebuilt on data or tab changes. Each field is assigned before the
     * mHandler message that attaches it is sent.
     */
    private MyBannerAdapter roomBannerAdapter;
    private ApartmentRoomDeviceAdapter deviceAdapter;
    private ApartmentRoomImageAdapter apartmentRoomImageAdapter;
    private ApartmentRoomDetailZhoubianAdapter apartmentRoomDetailZhoubianAdapter;
    /**
     * Null until map() first runs, which happens only when the fourth card is clicked.
     */
    private BaiduMap mBaiduMap;

    @ViewInject(R.id.tvPrice)
    private TextView tvPrice;
    @ViewInject(R.id.llPrice)
    private LinearLayout llPrice;

    @ViewInject(R.id.tvArea)
    private TextView tvArea;

    @ViewInject(R.id.tvZhoubian)
    private TextView tvZhoubian;
    /**
     * Created in initData and released in onDestroy. The result listener is registered inside
     * map().
     */
    private PoiSearch mPoiSearch;


    /**
     * Fallback coordinates for point. They stay in use when the details carry no apartment.
     */
    double lng=104.080605;
    double lat=30.400661;
    /**
     * point starts from lat and lng (LatLng takes latitude first) and is set to the room's building
     * when the details arrive. The marker, the map centre and every nearby search all use point.
     */
    LatLng point = new LatLng(lat,lng);
    /**
     * Null until a successful details response. Click handlers test it before reading any room
     * field.
     */
    private RoomDetailsReq detailsReq;
    /**
     * Local favourite flag. It is seeded from is_favor and flipped after each successful favourite
     * request, so the icon follows this flag rather than a fresh server read.
     */
    private boolean collection;
    /**
     * Room id from the Intent, or 0 when the extra is missing. It goes into the details URL, the
     * favourite body, the share link and the booking Intent.
     */
    private int id;

    @ViewInject(R.id.tvAddress)
    private TextView tvAddress;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        setStatusBarFullTransparent();

        id = getIntent().getIntExtra("id",0);
        layout = getIntent().getStringExtra("layout");

        initView();
        initData();
    }

    /**
     * Collects the numbered views into arrays so switchCards and switchMapCards can work by index.
     * All cards and chips are routed to onClick.
     */
    private void initView() {
        linearAddress.setOnClickListener(this);
        mTvFloorTags = new TextView[]{
                findViewById(R.id.tvFloorTag01),
                findViewById(R.id.tvFloorTag02),
                findViewById(R.id.tvFloorTag03),
                findViewById(R.id.tvFloorTag04)
        };
        mLinearCards = new LinearLayout[]{
                findViewById(R.id.linearCard01),
                findViewById(R.id.linearCard02),
                findViewById(R.id.linearCard03),
                findViewById(R.id.linearCard04),
                findViewById(R.id.linearCard05)
        };
        mViewCards = new View[]{
                findViewById(R.id.viewCard01),
                findViewById(R.id.viewCard02),
                findViewById(R.id.viewCard03),
                findViewById(R.id.viewCard04),
                findViewById(R.id.viewCard05)
        };
        mTextCards = new TextView[]{
                findViewById(R.id.tvCard01),
                findViewById(R.id.tvCard02),
                findViewById(R.id.tvCard03),
                findViewById(R.id.tvCard04),
                findViewById(R.id.tvCard05)
        };
        mTvMapCards = new TextView[]{
                findViewById(R.id.tvMapCard01),
                findViewById(R.id.tvMapCard02),
                findViewById(R.id.tvMapCard03),
                findViewById(R.id.tvMapCard04),
                findViewById(R.id.tvMapCard05),
                findViewById(R.id.tvMapCard06),
                findViewById(R.id.tvMapCard07)
        };
        for (TextView textView : mTvMapCards) {
            textView.setOnClickListener(this);
        }
        for (LinearLayout linearLayout : mLinearCards) {
            linearLayout.setOnClickListener(this);
        }

        // Hides the note text and the map so the list area, which the device grid fills later, is
        // the default content, matching the first card.
        mTvNote.setVisibility(View.GONE);
        mLinearMap.setVisibility(View.GONE);

    }

    /**
     * httpDetails only starts an asynchronous request. mPoiSearch therefore exists before any map
     * search can be triggered, because map search clicks need detailsReq from that request's
     * callback.
     */
    private void initData() {
        httpDetails();
        //初始化POI搜索
        mPoiSearch = PoiSearch.newInstance();
    }

    /**
     * LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content draw under the status bar. Clearing
     * the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are needed for
     * setStatusBarColor to take effect.
     */
    protected  void setStatusBarFullTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }


    /***公寓房间详情*/
    private void httpDetails() {
        JSONObject object = new JSONObject();
        object.put("id",id);
        // GET /api/house/{id}, parsed into RoomDetailsReq. The room itself is the object returned
        // by getData() of the parsed response.
        new XHttpClient(false,"/api/house/"+id,
                RoomDetailsReq.class,
                new IHttpResponse<RoomDetailsReq>() {
            @Override
            public void onHttpResponse(RoomDetailsReq req) {
                // Code 0 means success. Any other code only shows the server message, leaving
                // detailsReq null so the clicks keep showing their toast.
                if (req.getCode() == 0){
                    detailsReq = req.getData();
                    collection = detailsReq.is_favor();
                    // The filled icon ic_soucang1 marks a favourited room, and ic_soucang an
                    // unfavourited one. httpCollection swaps them the same way.
                    mImgCollection.setImageResource(detailsReq.is_favor()?R.mipmap.ic_soucang1:R.mipmap.ic_soucang);

               if(detailsReq.getApartment()!=null){
                   // Apartment type 1 hides the price row and any other type shows it. With no
                   // apartment, the row keeps its layout visibility.
                   if (detailsReq.getApartment().getType() == 1){
                       llPrice.setVisibility(View.GONE);
                   }else {

                       llPrice.setVisibility(View.VISIBLE);
                   }
               }


                    /**Banner*/
                    List<DataBean> bannerItems = new ArrayList<>();
                    // Each image path is prefixed with IMG_URL. A null list leaves the banner
                    // adapter empty.
                    if (detailsReq.getImage()!=null){
                        for (String image : detailsReq.getImage()){
                            DataBean dataBean = new DataBean();
                            dataBean.setUrl(DataConstants.IMG_URL+image);
                            bannerItems.add(dataBean);
                        }
                    }
                    roomBannerAdapter = new MyBannerAdapter(bannerItems);
                    // Message 0 attaches roomBannerAdapter, so the adapter must be assigned before
                    // this send.
                    mHandler.sendEmptyMessage(0);



                    mTvName.setText(detailsReq.getName());
                    String title = String.format("%s | %s",detailsReq.getLayout(),detailsReq.getOrientation());
                    mTvType.setText(detailsReq.getLayout());
                    //公寓房源信息
                    if (detailsReq.getApartment()!=null){
                        String urlLogo = DataConstants.IMG_URL+detailsReq.getApartment().getThumb();
                        Glide.with(getApplicationContext()).load(urlLogo).into(mImgFloorLogo);
                    }
                    // Builds the building label as brand name, a middle dot, then store name, or
                    // an empty string when there is no apartment.
                    String floorName = detailsReq.getApartment()!=null?detailsReq.getApartment().getBrand().getName()+"·"+detailsReq.getApartment().getStore().getName():"";
                    if (detailsReq.getApartment()!=null){
                        mTvFloorAddress.setText(detailsReq.getApartment().getAddress());
                        tvAddress.setText(detailsReq.getApartment().getAddress());
                        // Replaces the fallback coordinates. From here on, the marker, map centre
                        // and every nearby search use the building's position.
                        point = new LatLng(detailsReq.getApartment().getLat(), detailsReq.getApartment().getLng());

                    }

                    tvPrice.setText(detailsReq.getPrice());
                    // For example, a virtual_area of 35 shows as 约35m².
                    String area = "约"+detailsReq.getVirtual_area()+"m²";
                    tvArea.setText(area);

                    mTvFloorName.setText(floorName);
                    mTvFloorAmount.setText(detailsReq.getPrice());
                    // i counts filled tag slots. The break fires once i reaches 4, so only
                    // mTvFloorTags[0] to [3] are written.
                    int i = 0;
                    if (detailsReq.getApartment()!=null){
                        for (TitleReq tag : detailsReq.getApartment().getTags()){
                            if (i>3)break;
                            mTvFloorTags[i].setText(tag.getTitle());
                            mTvFloorTags[i].setVisibility(View.VISIBLE);
                            i++;
                        }
                    }
                    // Splits the room tags into rows of five for the grid adapter. A new row
                    // starts at k = 0, 5, 10 and so on, so group is never null when a tag is
                    // added. For example, 12 tags give rows of 5, 5 and 2.
                    int k=0;
                    List<List<RoomDeviceReq>> rows = new ArrayList<>();
                    List<RoomDeviceReq> group = null;
                    for (RoomDeviceReq tag : detailsReq.getTags()){
                        if (k % 5==0){
                            group = new ArrayList<>();
                            rows.add(group);
                        }
                        group.add(tag);
                        k++;
                    }
                    deviceAdapter = new ApartmentRoomDeviceAdapter(getApplicationContext(),rows);
                    // Message 1 puts the device grid into mListView.
                    mHandler.sendEmptyMessage(1);

                    tvZhoubian.setText(detailsReq.getAround());

                }else {
                    ToastUtil.showShortToastCenter(getApplicationContext(),req.getMessage());
                }
            }
        }).showProgress(this);

    }

    /***房间收藏*/
    private void httpCollection() {
        JSONObject object = new JSONObject();
        object.put("id",id);
        // POSTs {"id":id}. The same endpoint is used whether the room is being added or removed,
        // and the local flag is flipped only when the code is 0. Any other code shows nothing.
        new XHttpClient(true,"/api/house/favorite",object.toString(),HttpRequest.class, new IHttpResponse<HttpRequest>() {
            @Override
            public void onHttpResponse(HttpRequest request) {
                if (request.getCode() == 0){
                    if (collection){
                        collection = false;
                        mImgCollection.setImageResource(R.mipmap.ic_soucang);
                    }else {
                        collection = true;
                        mImgCollection.setImageResource(R.mipmap.ic_soucang1);
                    }
                    ToastUtil.showShortToastCenter(getApplicationContext(),request.getMessage());
                }
            }
        }).showProgress(this);

    }

    /**
     * Recreated on every share click. The dismiss listener below restores the window alpha that
     * showShareWindows lowers.
     */
    MyPupWindows shareWindows;
    private WindowManager.LayoutParams params;

    private String layout;
    /**
     * Shows the share popup at the bottom and dims the activity window to alpha 0.7 while it is
     * open. It does nothing but toast while detailsReq is null.
     */
    private void showShareWindows() {
        if (detailsReq==null){
            ToastUtil.showShortToastCenter(this,"数据异常!");
            return;
        }
        shareWindows = new MyPupWindows(this, R.layout.dialog_share);
        shareWindows.showAtLocation(findViewById(R.id.linearBottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params =getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        ImageView imgShareWx = shareWindows.pop_window_view.findViewById(R.id.imgShareWx);
        imgShareWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The launcher icon is the share thumbnail. The final shareUrl argument is 0 here
                // and 1 for imgSharePyq, which is the only difference between the two targets.
                Bitmap bmp= BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                String shareUrl = "https://www.rental.example/mobile/house/" + id;

                new WxShareUtil().shareUrl(api, shareUrl, detailsReq.getName(), bmp,null,0);
            }
        });
        ImageView imgSharePyq = shareWindows.pop_window_view.findViewById(R.id.imgSharePyq);
        imgSharePyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bmp= BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                String shareUrl = "https://www.rental.example/mobile/house/" + id;

                new WxShareUtil().shareUrl(api, shareUrl, detailsReq.getName(), bmp,null,1);
            }
        });
        Button btnCancel = shareWindows.pop_window_view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the popup triggers the dismiss listener, which resets alpha to 1.
                shareWindows.close();
            }
        });

        shareWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params =getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

    }

    /**
     * Runs on every click of the fourth card. Each run adds a building marker, centres the map on
     * point at zoom 18, turns on traffic, starts a nearby search with the same keyword as
     * tvMapCard04, and registers the result listener again. The chip highlight is not changed by
     * this first search.
     */
    private void map(){
         //定制Marker图标
         BitmapDescriptor bitmap = BitmapDescriptorFactory
         .fromResource(R.mipmap.icon_marka);
         //构建MarkerOption，用于在地图上添加Marker
         MarkerOptions option = new MarkerOptions()
         .icon(bitmap) .position(point);


         mBaiduMap = mMapView.getMap();
         mBaiduMap.setMyLocationEnabled(true);

         //在地图上添加Marker，并显示
         mBaiduMap.addOverlay(option);

         //定义地图状态, 以该点为中心
         MapStatus mMapStatus = new MapStatus.Builder().target(point) .zoom(18).build();
         //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
         MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
         //改变地图状态
         mBaiduMap.setMapStatus(mMapStatusUpdate);
         mBaiduMap.setTrafficEnabled(true);


         // Searches within 100 metres of point, first page only. Results arrive asynchronously in
         // onGetPoiResult below.
         mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point) .radius(100).keyword("银行").pageNum(0));

        //设置POI的监听
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                Log.i("DANTA", "onGetPoiResult:"+ JSONObject.toJSONString(poiResult));

                // Clearing all overlays before redrawing means each new search replaces the
                // previous result markers, including the marker added at the top of map().
                mBaiduMap.clear();


                //添加 自己图标
                addMarkSelf(point);

                // With zero results, only the building marker is left on the map.
                if (poiResult.getTotalPoiNum() > 0) {
                    for (PoiInfo poiInfo : poiResult.getAllPoi()) {
                        LatLng latLng = poiInfo.getLocation();
                        String name = poiInfo.getName();
                        addMark(latLng,name);
                    }
                }

            }
            // The detail and indoor callbacks only log their results and change nothing on the
            // map.
            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                Log.i("DANTA", "onGetPoiDetailResult:"+ JSONObject.toJSONString(poiDetailResult));
            }
            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
                Log.i("DANTA", "onGetPoiDetailResult:"+ JSONObject.toJSONString(poiDetailSearchResult));

            }
            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
                Log.i("DANTA", "onGetPoiIndoorResult:"+ JSONObject.toJSONString(poiIndoorResult));
            }
        });
        //给百度地图添加标记的点击事件,设置Marker覆盖物点击事件监听者
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.i("DANTA", "onMarkerClick");
                // Returning true marks the marker click as handled.
                return true;
            }
        });
        }



    //添加自己图标
    private void addMarkSelf(LatLng latLng) {
        //加载图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.icon_marka);
        //构建MarkerOption，用于在地图上添加Marker

        MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }
    /**
     * Uses an inflated baidu_marker2 view as the icon by turning it into a bitmap with
     * getViewBitmap. The marker shows that bitmap, not the live view.
     */
    private void addMark(LatLng latLng,String name) {

        //加载图标
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.baidu_marker2, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tvName = view.findViewById(R.id.tvName);
                tvName.setText(name);
                tvName.setVisibility(View.VISIBLE);
            }
        });
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(getViewBitmap(view));

        MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);

    }
    /**
     * 将view转换为bitmap
     */
    private Bitmap getViewBitmap(View addViewContent) {
        addViewContent.setDrawingCacheEnabled(true);
        addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
                addViewContent.getMeasuredHeight());
        addViewContent.buildDrawingCache();
        return Bitmap.createBitmap(addViewContent.getDrawingCache());
    }


    @Override
    public void onClick(View view) {
        // This guard covers every id below, so the address, map and chip clicks all do nothing but
        // toast until details load.
        if (detailsReq==null){
            ToastUtil.showShortToastCenter(this,"数据异常!");
            return;
        }
        switch (view.getId()){
            case R.id.linearCard01:
                switchCards(0);
                mLinearMap.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mTvNote.setVisibility(View.GONE);

                // Rebuilds the same five-per-row grid as the details callback each time the first
                // card is selected.
                int k=0;
                List<List<RoomDeviceReq>> rows = new ArrayList<>();
                List<RoomDeviceReq> group = null;
                for (RoomDeviceReq tag : detailsReq.getTags()){
                    if (k % 5==0){
                        group = new ArrayList<>();
                        rows.add(group);
                    }
                    group.add(tag);
                    k++;
                }
                deviceAdapter = new ApartmentRoomDeviceAdapter(getApplicationContext(),rows);
                mHandler.sendEmptyMessage(1);

                break;
            case R.id.linearCard02:
                switchCards(1);
                mLinearMap.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mTvNote.setVisibility(View.VISIBLE);
                mTvNote.setText(detailsReq.getDescription());
                break;
            case R.id.linearCard03:
                switchCards(2);
                mLinearMap.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mTvNote.setVisibility(View.VISIBLE);
                mTvNote.setText(detailsReq.getAttention());
                break;

            case R.id.linearCard04:
                switchCards(3);
                // map() runs before the map is shown, so repeated visits add another marker and
                // start another search each time.
                map();
                mLinearMap.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mTvNote.setVisibility(View.GONE);
                tvZhoubian.setText(detailsReq.getAround());
                break;
            case R.id.linearCard05:
                switchCards(4);
                mLinearMap.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mTvNote.setVisibility(View.GONE);
                // Layout images reuse mListView. Message 2 swaps them in place of the device grid.
                apartmentRoomImageAdapter = new ApartmentRoomImageAdapter(getApplicationContext(), detailsReq.getLayout_image());
                mHandler.sendEmptyMessage(2);

                break;

            // Each chip highlights itself and searches 100 metres around point with its own
            // keyword. Results go through the listener set in map(), which redraws the markers.
            case R.id.tvMapCard01:
                switchMapCards(0);
                //周边交通
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point) .radius(100).keyword("交通").pageNum(0));
                break;
            case R.id.tvMapCard02:
                switchMapCards(1);
                //周边餐饮
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point) .radius(100).keyword("餐饮").pageNum(0));
                break;
            case R.id.tvMapCard03:
                switchMapCards(2);
                //周边购物
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point) .radius(100).keyword("购物").pageNum(0));
                break;
            case R.id.tvMapCard04:
                switchMapCards(3);
                //周边银行
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point) .radius(100).keyword("银行").pageNum(0));
                break;
            case R.id.tvMapCard05:
                switchMapCards(4);
                //周边超市
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point) .radius(100).keyword("超市").pageNum(0));
                break;
            case R.id.tvMapCard06:
                switchMapCards(5);
                //周边电影院
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point) .radius(100).keyword("电影院").pageNum(0));
                break;
            case R.id.tvMapCard07:
                switchMapCards(6);
                //周边学校
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point) .radius(100).keyword("学校").pageNum(0));
                break;

            /**定位*/
            case R.id.linearAddress:
                // The apartment flag is always sent. Name and coordinates are added only when the
                // room has an apartment.
                Intent intent = new Intent(this, AddressMapActivity.class);
                intent.putExtra("apartment",true);
                if (detailsReq!=null&&detailsReq.getApartment()!=null){
                    intent.putExtra("name", detailsReq.getApartment().getBrand().getName()+"·"+detailsReq.getApartment().getStore().getName());
                    intent.putExtra("lng", detailsReq.getApartment().getLng());
                    intent.putExtra("lat", detailsReq.getApartment().getLat());
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * xUtils binds this method to the listed ids during x.view().inject. These views do not go
     * through onClick or its detailsReq guard.
     */
    @Event(value = {R.id.imgVr, R.id.linearBack, R.id.linearFloor, R.id.btnBespeak,R.id.imgCollection
            ,R.id.imgShare,R.id.linearPhone,R.id.linearReserve})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.linearBack:
                finish();
                break;
            // Favouriting needs only id, so it works even before details have loaded.
            case R.id.imgCollection:
                //收藏
                httpCollection();
                break;
            case R.id.btnBespeak:
                // Booking needs the apartment id as floorId along with this room's id, so it is
                // blocked when either is missing.
                if (detailsReq==null||detailsReq.getApartment()==null){
                    ToastUtil.showShortToastCenter(this,"数据异常!");
                    return;
                }
                Intent bespeakIntent = new Intent(this,ApartmentBespeakActivity.class);
                bespeakIntent.putExtra("floorId", detailsReq.getApartment().getId());
                bespeakIntent.putExtra("roomId", id);
                startActivity(bespeakIntent);
                break;

            case R.id.imgShare:
                showShareWindows();
                break;
            case R.id.linearFloor:
                if (detailsReq==null||detailsReq.getApartment()==null){
                    ToastUtil.showShortToastCenter(this,"数据异常!");
                    return;
                }
                Intent intent = new Intent(this,ApartmentFloorDetailsActivity.class);
                intent.putExtra("id", detailsReq.getApartment().getId());
                startActivity(intent);
                break;

            case R.id.imgVr:
                if (detailsReq==null){
                    ToastUtil.showShortToastCenter(this,"数据异常!");
                } else {
                    // Opens the room's VR link from the details in a browser.
                    AppUtils.openBrowser(this,detailsReq.getVr());
                }
                break;
            case R.id.linearPhone:
                // A missing details response or an empty phone number both show the same contact
                // toast.
                if (detailsReq==null || Helper.isEmpty(detailsReq.getPhone())){
                    ToastUtil.showShortToastCenter(this,"获取联系电话为空,请联系管理员!");
                }else {
                    AppUtils.callPhone(this,detailsReq.getPhone());
                }
                break;
            case R.id.linearReserve:
                if (detailsReq==null){
                    ToastUtil.showShortToastCenter(this,"数据异常!");
                    return;
                }
                Intent reserveIntent = new Intent(getApplicationContext(),ReserveActivity.class);
                // Passes the whole details object as an Intent extra, so RoomDetailsReq must be
                // Serializable or Parcelable.
                reserveIntent.putExtra("room",detailsReq);
                startActivity(reserveIntent);
                break;
        }
    }


    /***选择卡片*/
    private void switchCards(int position){
        for (View view : mViewCards){
            view.setVisibility(View.INVISIBLE);
        }
        mViewCards[position].setVisibility(View.VISIBLE);

        for (TextView textView : mTextCards){
            textView.setTextColor(Color.parseColor("#999999"));
        }
        mTextCards[position].setTextColor(Color.parseColor("#2F7FDE"));
    }


    /***选择地图卡片*/
    private void switchMapCards(int position){
        for (TextView textView : mTvMapCards){
            textView.setTextColor(Color.parseColor("#2F7FDE"));
            textView.setBackgroundResource(R.drawable.linear_rounded_white_10);
        }
        mTvMapCards[position].setTextColor(Color.parseColor("#FFFFFF"));
        mTvMapCards[position].setBackgroundResource(R.drawable.linear_rounded_blue_10);
    }

    /**
     * Built during construction on the main thread, so handleMessage runs on the main thread. It
     * reads the adapter fields as they are when the message is handled.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0://banner
                    mBanner.setAdapter(roomBannerAdapter)
                            .setIndicator(new CircleIndicator(getApplicationContext()));
                    break;
                case 1://设备
                    mListView.setAdapter(deviceAdapter);
                    break;
                case 2://布局图
                    mListView.setAdapter(apartmentRoomImageAdapter);
                    break;
            }
        }
    };

    /**
     * Releases the POI search and the map view together with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPoiSearch.destroy();
        mMapView.onDestroy();
    }
}
