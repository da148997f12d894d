/*
 * Shows the user's saved favorites in one list with three tabs, each fetching its own kind of item
 * from the same favorites endpoint and told apart by the type parameter: tab 0 sends type 2, tab 1
 * type 1 and tab 2 type 3. Tab clicks and pull-to-refresh go through onRefresh, which clears the
 * current tab's list and asks for page 1, while the swipe layout's load callback calls onLoad,
 * which asks for the next page. Each successful response is appended to the tab's list and wrapped
 * in a fresh adapter, and a handler message then attaches that adapter and stops the matching
 * spinner. The page counter, the refresh/load flag and cardType are shared by all three tabs.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.adapter.CollectionStoreAdapter;
import com.ixtatec.adapter.FavApartmentFloorAdapter;
import com.ixtatec.adapter.FavApartmentRoomAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.favorite.FavFloorReq;
import com.ixtatec.bean.favorite.FavRoomReq;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.apartment.FavFloorDataReq;
import com.ixtatec.request.apartment.FavRoomDataReq;
import com.ixtatec.request.collection.CollectionStoreDataReq;
import com.ixtatec.request.collection.CollectionStoreReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_collection_list)
public class CollectionListActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener {
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.linearNoData)
    private LinearLayout mLinearNoData;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    /**
     * Selection indicators, one per tab, indexed like cardType.
     */
    private View[] mViewCards;
    /**
     * Tab labels; the selected one is blue and the rest grey.
     */
    private TextView[] mTextCards;
    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;
    @ViewInject(R.id.listView)
    private ListView mListView;
    private CollectionStoreAdapter storeAdapter;
    /**
     * Every page fetched for tab 2 since its last refresh; the adapter is rebuilt over this same
     * list after each response.
     */
    private List<CollectionStoreReq> storeListItem=new ArrayList<CollectionStoreReq>();
    private FavApartmentFloorAdapter floorAdapter;
    private List<FavFloorReq> floorListItem=new ArrayList<FavFloorReq>();
    private FavApartmentRoomAdapter roomAdapter;
    private List<FavRoomReq> roomListItem=new ArrayList<FavRoomReq>();
    /**
     * Message code for the next response: 0 after a refresh, 1 after a load. Each handler picks
     * its branch by it.
     */
    private int WHAT_DID_STATUS=0;
    /**
     * Page sent with the next request, shared by all tabs. A refresh followed by two loads asks
     * for pages 1, 2 and 3.
     */
    private int WHAT_DID_PAGE = 1;
    /**
     * Selected tab, 0 to 2; decides which list, request and handler onRefresh and onLoad use.
     */
    private int cardType;
    private LinearLayout[] mLinearCards;
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Matches initData, which fetches tab 0's data directly.
        cardType=0;
        // Injection must come before initView, since the annotated views stay null until then.
        x.view().inject(this);
        initView();
        initData();
    }
    /**
     * Tab 0's handler, created on the main thread during construction, so its updates run on the
     * main looper. Case 0 follows a refresh: attach the new adapter and stop the refresh spinner.
     * Case 1 follows a load: attach and notify, then scroll back to the position
     * MyOnScrollListener recorded, because setting an adapter puts the list back at the top, and
     * stop the load spinner.
     */
    private Handler mHandlerFloor=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    mListView.setAdapter(floorAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:
                    mListView.setAdapter(floorAdapter);
                    floorAdapter.notifyDataSetChanged();
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos,MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
            }
        }
    };
    /**
     * Same pattern as the tab 0 handler, for tab 1's adapter.
     */
    private Handler mHandlerRoom=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    mListView.setAdapter(roomAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:
                    mListView.setAdapter(roomAdapter);
                    roomAdapter.notifyDataSetChanged();
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos,MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
            }
        }
    };
    /**
     * Same pattern for tab 2's adapter.
     */
    private Handler mHandlerGroupBy=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    mListView.setAdapter(storeAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:
                    mListView.setAdapter(storeAdapter);
                    storeAdapter.notifyDataSetChanged();
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos,MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
            }
        }
    };
    private void initView() {
        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
        mListView.setOnScrollListener(new MyOnScrollListener(mListView,floorListItem));

        // The three arrays are parallel: index i holds the layout, indicator and label of tab i,
        // and switchCards relies on that order.
        mLinearCards = new LinearLayout[]{
                findViewById(R.id.linearCard01), findViewById(R.id.linearCard02), findViewById(R.id.linearCard03)
        };
        mViewCards = new View[]{
                findViewById(R.id.viewCard01), findViewById(R.id.viewCard02), findViewById(R.id.viewCard03)
        };
        mTextCards = new TextView[]{
                findViewById(R.id.tvCard01), findViewById(R.id.tvCard02), findViewById(R.id.tvCard03)
        };
        // All three tabs share onClick, which tells them apart by view id.
        for (LinearLayout layout : mLinearCards) {
            layout.setOnClickListener(this);
        }
    }

    private void initData() {
        mTvTopTitle.setText("我的收藏");
        mTvRight.setVisibility(View.INVISIBLE);
        // The first fetch is tab 0, page 1, taking the refresh branch because the status starts at
        // 0.
        httpFloor();
    }

    /**
     * Requests one page of tab 0's favorites. On code 0 the page is appended, so after a refresh
     * the list holds just that page and after a load it grows; any other code leaves the list,
     * adapter and spinners as they were.
     */
    private void httpFloor(){
        Map<String,Object> map=new HashMap<>();
        map.put("page",WHAT_DID_PAGE);
        map.put("type",2);
        new XHttpClient(true, "/api/user/favorite", map, FavFloorDataReq.class, new IHttpResponse<FavFloorDataReq>() {
            @Override
            public void onHttpResponse(FavFloorDataReq tReq) {
                if (tReq.getCode()==0){
                    floorListItem.addAll(tReq.getData());
                    floorAdapter=new FavApartmentFloorAdapter(getApplicationContext(),floorListItem);
                    // The branch taken is whatever WHAT_DID_STATUS holds when the response
                    // arrives.
                    mHandlerFloor.sendEmptyMessage(WHAT_DID_STATUS);
                    // The empty view follows the size of the page just received, not of the whole
                    // list.
                    mLinearNoData.setVisibility(tReq.getData().size()==0?View.VISIBLE:View.GONE);
                }
            }
        }).showProgress(this);
    }
    /**
     * Tab 1's version of httpFloor, sending type 1 and filling roomListItem.
     */
    private void httpRoom(){
        Map<String,Object> map=new HashMap<>();
        map.put("page",WHAT_DID_PAGE);
        map.put("type",1);
        new XHttpClient(true, "/api/user/favorite", map, FavRoomDataReq.class, new IHttpResponse<FavRoomDataReq>() {
            @Override
            public void onHttpResponse(FavRoomDataReq tReq) {
                if (tReq.getCode()==0){
                    roomListItem.addAll(tReq.getData());
                    roomAdapter=new FavApartmentRoomAdapter(getApplicationContext(),roomListItem);
                    mHandlerRoom.sendEmptyMessage(WHAT_DID_STATUS);
                    mLinearNoData.setVisibility(tReq.getData().size()==0?View.VISIBLE:View.GONE);
                }
            }
        }).showProgress(this);
    }
    /**
     * Tab 2's version, sending type 3 and filling storeListItem.
     */
    private void httpGroupBy(){
        Map<String,Object> map=new HashMap<>();
        map.put("page",WHAT_DID_PAGE);
        map.put("type",3);
        new XHttpClient(true, "/api/user/favorite", map, CollectionStoreDataReq.class, new IHttpResponse<CollectionStoreDataReq>() {
            @Override
            public void onHttpResponse(CollectionStoreDataReq tReq) {
                if (tReq.getCode()==0){
                    storeListItem.addAll(tReq.getData());
                    storeAdapter=new CollectionStoreAdapter(getApplicationContext(),storeListItem);
                    mHandlerGroupBy.sendEmptyMessage(WHAT_DID_STATUS);
                    mLinearNoData.setVisibility(tReq.getData().size()==0?View.VISIBLE:View.GONE);
                }
            }
        }).showProgress(this);
    }
    @Override
    public void onClick(View v) {
        // Each tab first updates cardType and its highlight, then reloads from page 1; the order
        // matters because onRefresh reads cardType.
        switch (v.getId()) {
            case R.id.linearCard01:
                switchCards(0);
                onRefresh();
                break;
            case R.id.linearCard02:
                switchCards(1);
                onRefresh();
                break;
            case R.id.linearCard03:
                switchCards(2);
                onRefresh();
                break;
        }
    }

    /**
     * xUtils binds this method to both ids during injection: back closes the screen, the right
     * button opens ApplyCleanActivity.
     */
    @Event({R.id.linearBack,R.id.linearRight})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearRight:
                startActivity(new Intent(this, ApplyCleanActivity.class));
                break;
        }
    }

    /**
    * 切换卡片
    * @param position: 卡片位置
    */
    private void switchCards(int position) {
        // Stored first so later refresh and load calls go to this tab. A position outside 0 to 2
        // throws at the array indexing below.
        cardType=position;
        // Reset every indicator and label, then mark only the chosen one, so exactly one tab looks
        // selected.
        for (View view : mViewCards) {
            view.setVisibility(View.INVISIBLE);
        }
        mViewCards[position].setVisibility(View.VISIBLE);
        for (TextView view : mTextCards) {
            view.setTextColor(Color.parseColor("#999999"));
        }
        mTextCards[position].setTextColor(Color.parseColor("#2F7FDE"));
    }
    @Override
    public void onRefresh() {
        // Only the current tab's list is cleared; the other tabs keep their items until they are
        // refreshed themselves.
        if(cardType==0){
            if (floorListItem!=null){
                floorListItem.clear();
            }
        }else if(cardType==1){
            if (roomListItem!=null){
                roomListItem.clear();
            }
        }else{
            if (storeListItem!=null){
                storeListItem.clear();
            }
        }
        // Reset before the request so the response takes the refresh branch; after loads up to
        // page 3, a refresh asks for page 1 again.
        WHAT_DID_PAGE=1;
        WHAT_DID_STATUS=0;
        if(cardType==0){
            httpFloor();
        }else if(cardType==1){
            httpRoom();
        }else{
            httpGroupBy();
        }
    }
    @Override
    public void onLoad() {
        // Status 1 sends the next response to the load branch. The page goes up before the
        // request, so the first load after a refresh asks for page 2.
        WHAT_DID_STATUS=1;
        WHAT_DID_PAGE++;
        JSONObject object=new JSONObject();
        object.put("page",WHAT_DID_PAGE);
        if(cardType==0){
            httpFloor();
        }else if(cardType==1){
            httpRoom();
        }else{
            httpGroupBy();
        }
    }

}
