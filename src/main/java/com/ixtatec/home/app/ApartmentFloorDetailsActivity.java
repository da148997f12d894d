/*
 * Shows one apartment's details screen, loaded by the id in the launching intent, with an image
 * banner, tag labels, four tabs sharing one list or map area, sharing, favoriting and links to
 * call, book, VR and address screens. The details response is kept in detailsReq, and most
 * handlers do nothing until it is set. List and banner adapters are built in callbacks and
 * attached through mHandler messages 0 to 3. The map tab creates the nearby-place search on first
 * use; the seven map chips reuse it, and onDestroy releases it along with the MapView.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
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
import com.ixtatec.R;
import com.ixtatec.adapter.ApartmentFloorImageAdapter;
import com.ixtatec.adapter.ApartmentFloorVideoAdapter;
import com.ixtatec.adapter.ApartmentModelRoomAdapter;
import com.ixtatec.adapter.MyBannerAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.DataBean;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.AddressMapActivity;
import com.ixtatec.home.VRWebviewActivity;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.TitleReq;
import com.ixtatec.request.apartment.FloorDetailsReq;
import com.ixtatec.utools.AppUtils;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.utools.WxShareUtil;
import com.ixtatec.view.MyPupWindows;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_apartment_floor_details)
public class ApartmentFloorDetailsActivity extends BaseActivity implements View.OnClickListener, ApartmentFloorVideoAdapter.InnerItemOnclickListener {

    @ViewInject(R.id.banner)
    private Banner mBanner;
    @ViewInject(R.id.tvName)
    private TextView mTvName;
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;
    @ViewInject(R.id.imgCollection)
    private ImageView mImgCollection;
    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.linearMap)
    private LinearLayout mLinearMap;
    @ViewInject(R.id.mapView)
    private MapView mMapView;
    @ViewInject(R.id.btnBespeak)
    private Button btnBespeak;
    @ViewInject(R.id.tvFloorCategory)
    private TextView tvFloorCategory;

    /**
     * The four tab containers; index i here matches index i in mViewCards and mTextCards, and that
     * shared index is what switchCards takes.
     */
    private LinearLayout[] mLinearCards;
    /**
     * Per-tab indicator views; exactly one is VISIBLE after switchCards, the rest INVISIBLE so the
     * row keeps its height.
     */
    private View[] mViewCards;
    private TextView[] mTextCards;
    /**
     * Four slots for layout titles from the response; slots stay in their layout's default
     * visibility unless a title fills them.
     */
    private TextView[] mTvFloorTags;
    /**
     * Four slots for environment titles, filled the same way as mTvFloorTags.
     */
    private TextView[] mTvFloorEnvs;
    /**
     * Seven map chips; index i matches the i-th keyword searched in onClick and the position
     * passed to switchMapCards.
     */
    private TextView[] mTvMapCards;
    private MyBannerAdapter roomBannerAdapter;
    private ApartmentModelRoomAdapter roomAdapter;
    private ApartmentFloorImageAdapter imageAdapter;
    private ApartmentFloorVideoAdapter videoAdapter;
    /**
     * Created anew on each share tap; the cancel button closes it and its dismiss listener
     * restores window alpha.
     */
    MyPupWindows shareWindows;
    /**
     * Window attributes reused to dim the screen to 0.7 while the share popup is open and back to
     * 1 on dismiss.
     */
    private WindowManager.LayoutParams params;
    /**
     * Last successful details response; null until httpDetails succeeds, and guards most click
     * handlers.
     */
    private FloorDetailsReq detailsReq;
    /**
     * Apartment id from the "id" intent extra, 0 when absent; used in the details path, the
     * favorite body and the share link.
     */
    private int id;
    /**
     * Local favorite state, seeded from is_favor and flipped after each favorite request that
     * returns code 0.
     */
    private boolean collection;
    //百度地图
    BaiduMap mBaiduMap;
    PoiSearch mPoiSearch;
    /**
     * Fallback coordinates used for point until map() replaces them with the details' lat and lng.
     */
    double lng = 104.080605;
    double lat = 30.400661;
    /**
     * Centre for the map camera, the own marker and every nearby search; reassigned only inside
     * map().
     */
    LatLng point = new LatLng(lat, lng);
    /**
     * Set to this activity in initData and handed to the video adapter so its item clicks reach
     * itemClick.
     */
    private ApartmentFloorVideoAdapter.InnerItemOnclickListener itemOnclickListener;
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must come first: initView registers listeners on injected views and would hit
        // null fields otherwise.
        x.view().inject(this);
        setStatusBarFullTransparent();
        id = getIntent().getIntExtra("id", 0);
        initView();
        initData();
    }

    private void initView() {
        // findViewById is used for these arrays because they are not annotated; the order of ids
        // fixes each tab's index.
        mLinearCards = new LinearLayout[]{
                findViewById(R.id.linearCard01),
                findViewById(R.id.linearCard02),
                findViewById(R.id.linearCard03),
                findViewById(R.id.linearCard04)
        };
        mViewCards = new View[]{
                findViewById(R.id.viewCard01),
                findViewById(R.id.viewCard02),
                findViewById(R.id.viewCard03),
                findViewById(R.id.viewCard04)
        };
        mTextCards = new TextView[]{
                findViewById(R.id.tvCard01),
                findViewById(R.id.tvCard02),
                findViewById(R.id.tvCard03),
                findViewById(R.id.tvCard04)
        };

        mTvFloorTags = new TextView[]{
                findViewById(R.id.tvFloorTag01),
                findViewById(R.id.tvFloorTag02),
                findViewById(R.id.tvFloorTag03),
                findViewById(R.id.tvFloorTag04)
        };
        mTvFloorEnvs = new TextView[]{
                findViewById(R.id.tvFloorEnv01),
                findViewById(R.id.tvFloorEnv02),
                findViewById(R.id.tvFloorEnv03),
                findViewById(R.id.tvFloorEnv04)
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


        // The tabs and chips route to onClick here, while the top-bar and bottom buttons go
        // through the @Event method instead.
        for (LinearLayout linearCard : mLinearCards) {
            linearCard.setOnClickListener(this);
        }
        for (TextView tvMapCard : mTvMapCards) {
            tvMapCard.setOnClickListener(this);
        }
        // The map area starts hidden, so the list with the room tab's data is what shows first.
        mLinearMap.setVisibility(View.GONE);
    }

    private void initData() {
        // Assigned before the request so the listener exists when the video tab later builds its
        // adapter.
        itemOnclickListener = this;
        httpDetails();
    }

    /**
     * Resets every tab to the grey state, then marks one; e.g. position 2 shows only viewCard03
     * and colours tvCard03 blue.
     */
    private void switchCards(int position) {
        for (View viewCard : mViewCards) {
            viewCard.setVisibility(View.INVISIBLE);
        }
        // position must be 0 to 3; anything else throws ArrayIndexOutOfBoundsException after all
        // indicators are already hidden.
        mViewCards[position].setVisibility(View.VISIBLE);

        for (TextView textCard : mTextCards) {
            textCard.setTextColor(Color.parseColor("#999999"));
        }
        mTextCards[position].setTextColor(Color.parseColor("#2F7FDE"));
    }

    /**
     * Inverse styling of the tabs: all chips become blue text on white, then the chosen one white
     * text on blue; position must be 0 to 6.
     */
    private void switchMapCards(int position) {
        for (TextView tvMapCard : mTvMapCards) {
            tvMapCard.setTextColor(Color.parseColor("#2F7FDE"));
            tvMapCard.setBackgroundResource(R.drawable.linear_rounded_white_10);
        }
        mTvMapCards[position].setTextColor(Color.parseColor("#FFFFFF"));
        mTvMapCards[position].setBackgroundResource(R.drawable.linear_rounded_blue_10);
    }

    /**
     * Does nothing before details load, since the share title comes from detailsReq.getName().
     */
    private void showShareWindows() {
        if (detailsReq == null) return;
        shareWindows = new MyPupWindows(this, R.layout.dialog_share);
        shareWindows.showAtLocation(findViewById(R.id.linearBottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims the whole activity window while the popup is up; the dismiss listener below is the
        // only place alpha returns to 1.
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        //分享到微信
        ImageView imgShareWx = shareWindows.pop_window_view.findViewById(R.id.imgShareWx);
        imgShareWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                WxShareUtil wxShareUtil = new WxShareUtil();
                // The link is the fixed page path with the apartment id appended, titled with the
                // details name and the app icon as thumbnail.
                wxShareUtil.shareUrl(api, "https://www.apartments.example/mobile/apartment/" + id, detailsReq.getName(),
                        thumb, null, 0);
            }
        });
        //分享到朋友圈
        ImageView imgSharePyq = shareWindows.pop_window_view.findViewById(R.id.imgSharePyq);
        imgSharePyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                WxShareUtil wxShareUtil = new WxShareUtil();
                // Same call as the other share button, differing only in the final int argument, 1
                // instead of 0.
                wxShareUtil.shareUrl(api, "https://www.apartments.example/mobile/apartment/" + id, detailsReq.getName(),
                        thumb, null, 1);
            }
        });
        Button btnCancel = shareWindows.pop_window_view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWindows.close();
            }
        });
        // Runs for any dismissal, the cancel button or an outside touch, so the dim is always
        // undone.
        shareWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Lets the layout draw under a fully transparent status bar so the banner reaches the top
     * edge.
     */
    protected void setStatusBarFullTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE places content under the status bar while keeping
        // insets steady when bars change.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        //需要设置这个flag contentView才能延伸到状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Attaches adapters by message code: 0 the banner with a circle indicator, 1 rooms, 2 images,
     * 3 videos; other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mBanner.setAdapter(roomBannerAdapter).setIndicator(new CircleIndicator(getApplicationContext()));
                    break;
                case 1:
                    mListView.setAdapter(roomAdapter);
                    break;
                case 2:
                    mListView.setAdapter(imageAdapter);
                    break;
                case 3:
                    mListView.setAdapter(videoAdapter);
                    break;
            }
        }
    };

    private void httpDetails() {
        // Requests the details for id and parses them as FloorDetailsReq; showProgress below is
        // called on the built client with this activity.
        XHttpClient client = new XHttpClient(true, "/api/apartment/" + id, FloorDetailsReq.class, new IHttpResponse<FloorDetailsReq>() {
            @Override
            public void onHttpResponse(FloorDetailsReq response) {
                // Only code 0 fills the screen; any other code shows the response message as a
                // toast and leaves detailsReq unchanged.
                if (response.getCode() == 0) {
                    detailsReq = response;
                    collection = detailsReq.is_favor();
                    // Display name is brand and store joined by a middle dot, e.g. "A" and "B"
                    // give "A·B"; the same join is used for markers and the address screen.
                    String name = detailsReq.getBrand().getName() + "·" + detailsReq.getStore().getName();
                    mTvName.setText(name);
                    // Only the first category is shown, and the label keeps its layout text when
                    // the list is null or empty.
                    if(null != detailsReq.getCategory() && detailsReq.getCategory().size()!=0){
                        tvFloorCategory.setText(detailsReq.getCategory().get(0).getName());
                    }
                    mTvAddress.setText(detailsReq.getAddress());
                    mImgCollection.setImageResource(detailsReq.is_favor() ? R.mipmap.ic_soucang1 : R.mipmap.ic_soucang);
                    int index = 0;
                    // Fills at most four slots: with six layout titles, indices 0 to 3 are set and
                    // the check stops the loop when index reaches 4.
                    for (TitleReq titleReq : response.getLayout()) {
                        if (index > 3) {
                            break;
                        }
                        mTvFloorTags[index].setText(titleReq.getTitle());
                        mTvFloorTags[index].setVisibility(View.VISIBLE);
                        index++;
                    }
                    index = 0;
                    for (TitleReq titleReq : response.getEnv()) {
                        if (index > 3) {
                            break;
                        }
                        mTvFloorEnvs[index].setText(titleReq.getTitle());
                        mTvFloorEnvs[index].setVisibility(View.VISIBLE);
                        index++;
                    }

                    // Each image path is prefixed with DataConstants.IMG_URL to form a full URL
                    // for the banner.
                    List<DataBean> dataBeanList = new ArrayList<>();
                    for (String url : response.getImage()) {
                        DataBean dataBean = new DataBean();
                        dataBean.setUrl(DataConstants.IMG_URL + url);
                        dataBeanList.add(dataBean);
                    }
                    roomBannerAdapter = new MyBannerAdapter(dataBeanList);
                    // The banner and then the room list are attached through the handler, so the
                    // room tab's list is the default content.
                    mHandler.sendEmptyMessage(0);
                    roomAdapter = new ApartmentModelRoomAdapter(getApplicationContext(), response.getHouse());
                    // detailsReq was assigned a few lines above, so this check passes whenever
                    // this branch runs.
                    if (detailsReq != null)
                        roomAdapter.setType(detailsReq.getType());
                    mHandler.sendEmptyMessage(1);
                } else ToastUtil.showShortToastCenter(getApplicationContext(), response.getMessage());
            }
        });
        client.showProgress(this);
    }

    private void httpCollection() {
        JSONObject object = new JSONObject();
        object.put("id", id);
        // Posts only the apartment id; the icon and collection flag change only when the reply's
        // code is 0, with its message shown as a toast.
        XHttpClient client = new XHttpClient(true, "/api/apartment/favorite", object.toString(), HttpRequest.class, new IHttpResponse<HttpRequest>() {
            @Override
            public void onHttpResponse(HttpRequest response) {
                if (response.getCode() == 0) {
                    // Flips the stored state and icon together: ic_soucang1 marks favorited,
                    // ic_soucang not favorited, matching the choice made in httpDetails.
                    if (collection) {
                        collection = false;
                        mImgCollection.setImageResource(R.mipmap.ic_soucang);
                    } else {
                        collection = true;
                        mImgCollection.setImageResource(R.mipmap.ic_soucang1);
                    }
                    ToastUtil.showShortToastCenter(getApplicationContext(), response.getMessage());
                }
            }
        });
        client.showProgress(this);
    }

    /**
     * Builds the map tab: centres on the apartment, draws its named marker, enables traffic and
     * runs a subway search within 1000 metres.
     */
    private void map() {

        if (detailsReq != null) {
            // Before details arrive the fallback point stays, so the map and all searches centre
            // on the default coordinates.
            point = new LatLng(detailsReq.getLat(), detailsReq.getLng());
        }
        // The search object is created once and kept, so later map() calls and the map chips reuse
        // the same instance and listener slot.
        if (mPoiSearch == null) {
            mPoiSearch = PoiSearch.newInstance();
        }
        View marker2 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.baidu_marker2, null);
        TextView tvName = marker2.findViewById(R.id.tvName);
        if (detailsReq != null) {
            tvName.setText(detailsReq.getBrand().getName() + "·" + detailsReq.getStore().getName());
        }
        // The marker icon is the inflated marker2 layout rendered to a bitmap, so its label text
        // shows on the map.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(getViewBitmap(marker2));
        MarkerOptions markerOption = new MarkerOptions().icon(icon).position(point);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.addOverlay(markerOption);

        // Centres the camera on point at zoom level 18.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder()
                        .target(point)
                        .zoom(18f)
                        .build()
        );

//设置缩放中心点；缩放比例；
        mBaiduMap.setMapStatus(mapStatusUpdate);
//开启交通图
        mBaiduMap.setTrafficEnabled(true);

        // Searches the keyword for subway within 1000 metres, first page; results arrive in
        // onGetPoiResult below.
        mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point).radius(1000).keyword("地铁").pageNum(0));

        // One listener handles every nearby search, including those from the map chips, which
        // differ only in keyword and radius.
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                Log.i("DANTA", "onGetPoiResult:" + JSONObject.toJSONString(poiResult));
                // Clearing removes all overlays, so the apartment's own marker is re-added before
                // the place markers for each result set.
                mBaiduMap.clear();
                addMarkSelf(point);
                // With zero results only the apartment marker remains on the map.
                if (poiResult.getTotalPoiNum() > 0) {
                    List<PoiInfo> list = poiResult.getAllPoi();
                    for (PoiInfo poiInfo : list) {
                        addMark(poiInfo.getLocation(), poiInfo.getName());
                    }
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                Log.i("DANTA", "onGetPoiDetailResult:" + JSONObject.toJSONString(poiDetailResult));
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
                Log.i("DANTA", "onGetPoiDetailResult:" + JSONObject.toJSONString(poiDetailSearchResult));
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
                Log.i("DANTA", "onGetPoiIndoorResult:" + JSONObject.toJSONString(poiIndoorResult));
            }
        });

        // Returning true consumes marker taps, so the map does no default handling beyond the log
        // line.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.i("DANTA", "onMarkerClick");
                return true;
            }
        });

    }

    /**
     * Same marker rendering as map() but reads no point of its own; used to restore the apartment
     * marker after mBaiduMap.clear().
     */
    private void addMarkSelf(LatLng latLng) {
        View marker2 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.baidu_marker2, null);
        TextView tvName = marker2.findViewById(R.id.tvName);
        if (detailsReq != null) {
            tvName.setText(detailsReq.getBrand().getName() + "·" + detailsReq.getStore().getName());
        }
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(getViewBitmap(marker2));
        MarkerOptions marker = new MarkerOptions().position(latLng).icon(icon);
        mBaiduMap.addOverlay(marker);
    }

    /**
     * Renders a marker labelled with the place name from a search result at that place's location.
     */
    private void addMark(LatLng latLng, String name) {
        View marker2 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.baidu_marker2, null);
        TextView tvName = marker2.findViewById(R.id.tvName);
        tvName.setText(name);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(getViewBitmap(marker2));
        MarkerOptions marker = new MarkerOptions().position(latLng).icon(icon);
        mBaiduMap.addOverlay(marker);
    }

    /**
     * 将View转换为bitmap
     */
    private Bitmap getViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the view take its natural size, then layout at that size so the
        // drawing cache has non-zero bounds to draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The view is never attached to a window, so measure, layout and buildDrawingCache above
        // are what make getDrawingCache return a rendered image.
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    /**
     * Video adapter callback: opens the URL through a chooser titled "please choose a browser"
     * when any activity can handle it.
     */
    @Override
    public void itemClick(View v, String url) {
        Intent intent= new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri contentUrl = Uri.parse(url);
        intent.setData(contentUrl);
        // Without this check startActivity would throw when nothing handles the URI; instead a
        // toast says the link is wrong or no browser exists.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "请选择浏览器"));
        }else{
            ToastUtil.showShortToastCenter(getApplicationContext(), "链接错误或无浏览器");
        }

    }

    /**
     * Tab taps switch between list and map content; map chips restyle the chip row and run a 100
     * metre search for their keyword: subway, bus, supermarket, dining, parking, cinema, school.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearCard01:
                // Tabs 1, 2 and 4 are ignored until details load; the map tab has no such check
                // and falls back to the default point.
                if (detailsReq == null) break;
                switchCards(0);
                // A fresh room adapter is built on every tap of this tab from the stored house
                // list, then attached by message 1.
                roomAdapter = new ApartmentModelRoomAdapter(getApplicationContext(), detailsReq.getHouse());
                if (detailsReq != null)
                    roomAdapter.setType(detailsReq.getType());
                mHandler.sendEmptyMessage(1);
                mLinearMap.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                break;
            case R.id.linearCard02:
                if (detailsReq == null) break;
                switchCards(1);
                mLinearMap.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                imageAdapter = new ApartmentFloorImageAdapter(getApplicationContext(), detailsReq.getAssort());
                mHandler.sendEmptyMessage(2);
                break;
            case R.id.linearCard03:
                // map() runs on every tap of this tab, adding another apartment marker and
                // starting another subway search.
                switchCards(2);
                map();
                mLinearMap.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                break;
            case R.id.linearCard04:
                if (detailsReq == null) break;
                switchCards(3);
                mLinearMap.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // With a video count of zero no adapter is attached, so the list keeps whichever
                // adapter it had before.
                if (detailsReq.getVideo_count() > 0) {
                    videoAdapter = new ApartmentFloorVideoAdapter(getApplicationContext(), detailsReq.getHouse(),itemOnclickListener);
                    mHandler.sendEmptyMessage(3);
                }
                break;
            // These chips search through mPoiSearch, which map() creates, so the map tab is opened
            // first in normal use.
            case R.id.tvMapCard01:
                switchMapCards(0);
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point).radius(100).keyword("地铁").pageNum(0));
                break;
            case R.id.tvMapCard02:
                switchMapCards(1);
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point).radius(100).keyword("公交").pageNum(0));
                break;
            case R.id.tvMapCard03:
                switchMapCards(2);
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point).radius(100).keyword("商超").pageNum(0));
                break;
            case R.id.tvMapCard04:
                switchMapCards(3);
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point).radius(100).keyword("餐饮").pageNum(0));
                break;
            case R.id.tvMapCard05:
                switchMapCards(4);
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point).radius(100).keyword("停车场").pageNum(0));
                break;
            case R.id.tvMapCard06:
                switchMapCards(5);
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point).radius(100).keyword("电影院").pageNum(0));
                break;
            case R.id.tvMapCard07:
                switchMapCards(6);
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point).radius(100).keyword("学校").pageNum(0));
                break;
            default:
                break;
        }
    }

    /**
     * xUtils routes clicks on these ids to getEvent; this binding happens in the inject call at
     * startup.
     */
    @Event(value = {R.id.linearBack, R.id.imgCollection, 2131296859, R.id.linearAddress, R.id.imgShare, R.id.imgVr, R.id.linearPhone, R.id.btnBespeak}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.imgShare:
                showShareWindows();
                break;
            case R.id.imgCollection:
                httpCollection();
                break;
            case R.id.linearPhone:
                if (detailsReq != null) {
                    AppUtils.callPhone(this, detailsReq.getPhone());
                }
                break;
            // The address screen always opens with "apartment" true; name and coordinates are
            // added only when details have loaded.
            case R.id.linearAddress:
                Intent intent = new Intent(this, AddressMapActivity.class);
                intent.putExtra("apartment", true);
                // Without details the extras are absent and AddressMapActivity sees only the
                // apartment flag.
                if (detailsReq != null) {
                    intent.putExtra("name", detailsReq.getBrand().getName() + "·" + detailsReq.getStore().getName());
                    intent.putExtra("lng", detailsReq.getLng());
                    intent.putExtra("lat", detailsReq.getLat());
                }
                startActivity(intent);
                break;
            case R.id.btnBespeak:
                if (detailsReq != null) {
                    intent = new Intent(this, ApartmentBespeakActivity.class);
                    intent.putExtra("floorId", detailsReq.getId());
                    startActivity(intent);
                }
                break;
            case R.id.imgVr:
                if (detailsReq == null) break;
                intent = new Intent(this, VRWebviewActivity.class);
                intent.putExtra("url", detailsReq.getVr());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Releases the search object only if the map tab created it, then forwards destruction to the
     * MapView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPoiSearch != null) mPoiSearch.destroy();
        mMapView.onDestroy();
    }
}
