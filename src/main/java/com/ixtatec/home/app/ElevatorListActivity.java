/*
 * Lists elevator-control card replacement orders in pages and lets the user pay for or cancel an
 * order. The list loads only through onRefresh, which onResume calls, so it reloads on first
 * display and on every return to this screen. http fetches one page from /api/ladderCard, appends
 * it to listItem and posts WHAT_DID_STATUS to mHandler. The adapter reports row actions through
 * itemClick, whose cancel path calls httpCancel and refreshes on success. The is_edit extra
 * decides whether the apply action is shown and handled.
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
import com.ixtatec.adapter.ElevatorAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.OKHttpClient;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.elevator.ElevatorDataReq;
import com.ixtatec.request.elevator.ElevatorReq;
import com.ixtatec.utools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_elevator_list)
public class ElevatorListActivity extends BaseActivity implements View.OnClickListener, ElevatorAdapter.InnerItemOnclickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;
    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.linearNoData)
    private LinearLayout mLinearNoData;

    /**
     * Read from the intent in initContentView and true when the extra is absent; false hides
     * tvRight and makes a linearRight tap do nothing.
     */
    private boolean is_edit;

    private List<ElevatorReq> listItem = new ArrayList<>();
    private ElevatorAdapter listAdapter;

    private int WHAT_DID_STATUS = 0;
    private int WHAT_DID_PAGE = 1; //定义页数
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:         //刷新
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:         //加载
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    //加载后默认显示的位置
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        setStatusBarMode(this, R.color.white);
        is_edit = getIntent().getBooleanExtra("is_edit", true);
        initView();
        initData();
    }

    /**
     * Overrides BaseActivity's version. It colors the status bar with the given resource, lets the
     * window draw that background, turns off translucency and asks for dark status bar icons so
     * they stay visible on white.
     */
    @Override
    public void setStatusBarMode(Activity context, int colorResId) {
        Window window = context.getWindow();
        window.setStatusBarColor(context.getResources().getColor(colorResId));
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Set to this activity in initView and passed to each new ElevatorAdapter, which calls
     * itemClick when a row's action is tapped.
     */
    private ElevatorAdapter.InnerItemOnclickListener itemOnclickListener;

    private void initView() {
        // Must be set before any http reply builds an adapter; otherwise the adapter would be
        // given null.
        itemOnclickListener = this;

        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));
    }

    /**
     * Sets labels only and sends no request; the first load comes from onRefresh in onResume.
     */
    private void initData() {
        mTvTopTitle.setText("梯控卡补办");
        mTvRight.setText("我要补办");
        if (is_edit) {
            mTvRight.setVisibility(View.VISIBLE);
        } else {
            mTvRight.setVisibility(View.GONE);
        }
    }

    private void http() {
        // The page goes in the query string rather than a body. A reply with code 0 appends its
        // rows and builds a new adapter over the whole accumulated listItem.
        new XHttpClient(true, "/api/ladderCard?page=" + WHAT_DID_PAGE, ElevatorDataReq.class, new IHttpResponse<ElevatorDataReq>() {
            @Override
            public void onHttpResponse(ElevatorDataReq model) {
                if (model.getCode() == 0) {
                    listItem.addAll(model.getData());
                    listAdapter = new ElevatorAdapter(getApplicationContext(), listItem, itemOnclickListener);
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                    // Checks the accumulated list, not the page just received. A load-more that
                    // returns nothing keeps the earlier rows and leaves the empty view hidden;
                    // page 1 with no rows shows it.
                    mLinearNoData.setVisibility(listItem.size() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        }).showProgress(this);
    }

    private void httpCancel(int id) {
        // Cancels the card with this id through OKHttpClient. On code 0 it reloads from page 1 so
        // the removed row disappears, then shows the server's message in a toast.
        new OKHttpClient(true, "/api/ladderCard/" + id, HttpRequest.class, new IHttpResponse<HttpRequest>() {
            @Override
            public void onHttpResponse(HttpRequest model) {
                if (model.getCode() == 0) {
                    onRefresh();
                    ToastUtil.showShortToastCenter(getApplicationContext(), model.getMessage());
                }
            }
        }).showProgress(this);
    }

    @Override
    public void itemClick(View view, ElevatorReq item, int action) {
        // Action 0 opens payment with the card's order id and order total. Any other value
        // cancels the card by id.
        if (action == 0) {        //补办
            Intent intent = new Intent(getApplicationContext(), PayActivity.class);
            intent.putExtra("id", item.getOrder_id());
            intent.putExtra("amount", item.getOrder().getTotal());
            startActivity(intent);
        } else {    //删除
            httpCancel(item.getId());
        }
    }


    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * linearRight opens ApplyElevatorActivity only when is_edit is true; coming back from it runs
     * onResume and reloads the list.
     */
    @Event({R.id.linearBack, R.id.linearRight})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearRight:
                if (is_edit) {
                    startActivity(new Intent(this, ApplyElevatorActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen restarts from page 1, dropping any extra pages that
        // load-more had fetched.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        //清除数据
        if (listItem != null) {
            // The adapter is not notified here; the next reply attaches a new adapter over the
            // refilled list.
            listItem.clear();
        }
        WHAT_DID_PAGE = 1;
        //发起请求到网络获取数据
        WHAT_DID_STATUS = 0;
        http();
    }

    @Override
    public void onLoad() {
        WHAT_DID_STATUS = 1;
        // http appends rather than replaces, so the next page is added below the rows already
        // loaded.
        WHAT_DID_PAGE++;
        http();
    }
}
