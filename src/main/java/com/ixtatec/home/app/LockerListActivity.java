/*
 * Lists the user's locker rentals, with pull-to-refresh and page-by-page loading. From each row
 * the user can renew a rental (opening payment) or end it. onResume calls onRefresh, so the first
 * page is fetched every time the screen comes to the front. http() appends each page to listItem,
 * builds a new adapter and posts WHAT_DID_STATUS to mHandler. A failed page is rolled back. Ending
 * a rental goes through httpCancel, which refreshes the whole list on success. The "is_edit" extra
 * (true by default) decides whether the rent button is shown and whether tapping it opens
 * ApplyLockerActivity.
 */
package com.ixtatec.home.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.adapter.LockerAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.OKHttpClient;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.locker.LockerDataReq;
import com.ixtatec.request.locker.LockerReq;
import com.ixtatec.utools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_locker_list)
public class LockerListActivity extends BaseActivity implements View.OnClickListener, LockerAdapter.InnerItemOnclickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.linearNoData)
    private LinearLayout mLinearNoData;
    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;

    /**
     * The single list instance shared by the scroll listener and by every adapter created from
     * responses.
     */
    private List<LockerReq> listItem = new ArrayList<>();
    private LockerAdapter listAdapter;

    /**
     * Status 0 means a refresh, and 1 means load-more. It is also the message code sent to
     * mHandler. The page number starts at 1.
     */
    private int WHAT_DID_STATUS = 0,  WHAT_DID_PAGE = 1;
    private boolean is_edit;

    /**
     * Points at this activity and is passed into each new LockerAdapter so row buttons call
     * itemClick.
     */
    private LockerAdapter.InnerItemOnclickListener itemOnclickListener;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        setStatusBarMode(this,R.color.white);

        // Defaults to true when the extra is missing.
        is_edit = getIntent().getBooleanExtra("is_edit",true);

        initView();
        initData();
    }

    private void initView(){

        itemOnclickListener = this;

        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);

        // Set once here. It keeps working across refreshes because listItem is cleared, never
        // replaced.
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));
    }

    private void initData(){

        mTvTopTitle.setText("储物柜租赁");
        mTvRight.setText("我要租赁");

        if(is_edit){
            mTvRight.setVisibility(View.VISIBLE);
        }else {
            mTvRight.setVisibility(View.GONE);
        }
    }

    private void http(){

        new XHttpClient(true, "/api/locker?page="+WHAT_DID_PAGE, LockerDataReq.class, new IHttpResponse<LockerDataReq>() {
            @Override
            public void onHttpResponse(LockerDataReq request) {

                if(request.getCode() == 0){

                    listItem.addAll(request.getData());
                    listAdapter = new LockerAdapter(getApplicationContext(), listItem, itemOnclickListener);

                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                    // Shows the empty-state view when no rows have been loaded at all, for example
                    // when page 1 returns nothing.
                    mLinearNoData.setVisibility(listItem.size() == 0 ? View.VISIBLE : View.GONE);
                }else{
                    // A failed request ends the refresh or load-more, and a failed load-more's
                    // page is stepped back.
                    if(WHAT_DID_STATUS == 1) WHAT_DID_PAGE = WHAT_DID_PAGE - 1;
                    mListSwipe.setRefreshing(false);
                    mListSwipe.setLoading(false);
                }
            }
        });
    }

    private void httpCancel(int id){

        // On success the list is reloaded from page 1 through onRefresh and the server's message
        // is shown as a toast. A non-zero code does nothing.
        new OKHttpClient(true, "/api/locker/" + id, HttpRequest.class, new IHttpResponse() {
            @Override
            public void onHttpResponse(HttpRequest request) {

                if(request.getCode() == 0){

                    try {

                        onRefresh();
                        ToastUtil.showShortToastCenter(getApplicationContext(), request.getMessage());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).showProgress(this);
    }

    @Event({R.id.linearBack, R.id.linearRight})
    private void getEvent(View view){
        switch (view.getId()){

            case R.id.linearBack:
                finish();
                break;
            case R.id.linearRight:

                // Without edit rights the rent button is hidden, and this check also ignores the
                // tap.
                if(is_edit) {
                    startActivity(new Intent(this, ApplyLockerActivity.class));
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first page is requested here rather than at creation, so the list also reloads after
        // returning from payment or a cancellation.
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    /**
     * adapter中的回调
     * @param v
     * @param lockerReq
     * @param action
     */
    @Override
    public void itemClick(View v, LockerReq lockerReq, int action) {
        // The action is the button tapped, not the row index.
        if (action == 0){//续租

            // Renewal opens payment with the rental's order id and that order's total.
            Intent intent = new Intent(getApplicationContext(), PayActivity.class);
            intent.putExtra("id",lockerReq.getOrder_id());
            intent.putExtra("amount", lockerReq.getOrder().getTotal());
            startActivity(intent);

        }else {//退租

            httpCancel(lockerReq.getId());
        }
    }

    /**
     * Runs on the main thread because it is created during activity construction.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){

                case 0:
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:
                    // Attaching the adapter resets the scroll to the top. The next lines restore
                    // the stored position and stop the load-more indicator.
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();

                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {

        if(listItem != null) listItem.clear();
        // Tells the current adapter its list is now empty before the new first page is requested.
        if(listAdapter != null) listAdapter.notifyDataSetChanged();

        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;
        http();
    }

    @Override
    public void onLoad() {

        WHAT_DID_STATUS = 1;
        // Example: from page 2 this requests page=3, and the response goes through the handler's
        // load-more branch.
        WHAT_DID_PAGE = WHAT_DID_PAGE + 1;
        http();
    }

    @Override
    public void setStatusBarMode(Activity activity, int colorId) {
        Window window = activity.getWindow();
        int statusBarColor = activity.getResources().getColor(colorId);
        window.setStatusBarColor(statusBarColor); //设置颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
