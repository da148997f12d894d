/*
 * Lists electricity bills page by page, optionally limited to a date range. The range is picked in
 * two successive dialogs that fill startTime and then endTime. Once both are set, the label shows
 * the range and onRefresh starts over at page 1. http sends the page and any non-empty dates to
 * /api/order/iot. A reply with code 0 appends to listItem and posts WHAT_DID_STATUS to mHandler,
 * which attaches the adapter and stops the refresh or load-more spinner.
 */
package com.ixtatec.home.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aitangba.pickdatetime.DatePickDialog;
import com.aitangba.pickdatetime.OnSureListener;
import com.ixtatec.R;
import com.ixtatec.adapter.ElectricityBuyAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.electric.ElectricDataReq;
import com.ixtatec.request.electric.ElectricReq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_electricity_buy_list)
public class ElectricityBuyListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;
    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.tvTime)
    private TextView mTvTime;

    /**
     * An empty string means no bound. Otherwise each holds a yyyy-MM-dd date, and http sends start
     * and end only when they are non-empty.
     */
    private String startTime = "";
    private String endTime = "";

    private List<ElectricReq> listItem = new ArrayList<>();
    /**
     * Stays null until the first reply with code 0 builds it, which is why onRefresh checks for
     * null before notifying.
     */
    private ElectricityBuyAdapter listAdapter;

    /**
     * 0 for a refresh, 1 for a load-more; it is also the message code handled by mHandler.
     */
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
        initView();
        initData();
    }

    private void initView() {
        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));
    }

    private void initData() {
        mTvTopTitle.setText("账单列表");
        mTvRight.setVisibility(View.INVISIBLE);

        // Initial load: page 1 with no date filter, handled as a refresh because WHAT_DID_STATUS
        // starts at 0.
        http();
    }

    private void http() {
        Map<String, Object> params = new HashMap<>();
        // Example: after onRefresh and then two onLoad calls, page is 3. The start and end keys
        // are each added only if that date has been picked.
        params.put("page", WHAT_DID_PAGE);
        if (startTime.length() > 0) {
            params.put("start", startTime);
        }
        if (endTime.length() > 0) {
            params.put("end", endTime);
        }
        new XHttpClient(true, "/api/order/iot", params, ElectricDataReq.class, new IHttpResponse<ElectricDataReq>() {
            @Override
            public void onHttpResponse(ElectricDataReq model) {
                if (model.getCode() == 0) {
                    // Rows are appended so that load-more accumulates them. A new adapter is built
                    // on every response and attached in mHandler. Any other code ends the refresh
                    // or load-more here and steps a failed load-more's page back.
                    listItem.addAll(model.getData());
                    listAdapter = new ElectricityBuyAdapter(getApplicationContext(), listItem);
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                } else {
                    if (WHAT_DID_STATUS == 1) {
                        WHAT_DID_PAGE--;
                    }
                    mListSwipe.setRefreshing(false);
                    mListSwipe.setLoading(false);
                }
            }
        }).showProgress(this);
    }

    private void showDatePickDialog(final TextView textView, int... types) {
        // The picker opens on today and allows dates from now up to six years ahead.
        Calendar startDate = Calendar.getInstance();
        Calendar nowDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.YEAR, 6);      //+6年

        new DatePickDialog.Builder().setTypes(types)
                .setCurrentDate(nowDate.getTime())
                .setStartDate(startDate.getTime())
                .setEndDate(endDate.getTime())
                .setOnSureListener(new OnSureListener() {
                    @Override
                    public void onSure(Date date) {
                        // The first pick fills startTime and reopens the dialog for the end date;
                        // the second pick fills endTime. If the second dialog is dismissed,
                        // startTime stays set.
                        if (startTime.length() == 0) {
                            startTime = new SimpleDateFormat("yyyy-MM-dd").format(date);
                            showDatePickDialog(mTvTime, 1, 2, 4);
                        } else {
                            endTime = new SimpleDateFormat("yyyy-MM-dd").format(date);
                        }

                        // A request is sent only when both ends are set, so the first pick alone
                        // changes nothing on screen.
                        if (startTime.length() > 0 && endTime.length() > 0) {
                            textView.setText(String.format("%s - %s", startTime, endTime));
                            onRefresh();
                        }
                    }
                }).show(this);
    }

    @Event({R.id.linearBack, R.id.linearTime})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearTime:
                // A complete range is cleared to start a new two-step pick. A half-filled range is
                // kept, so the next dialog's pick goes straight into endTime and completes it.
                if (startTime.length() > 0 && endTime.length() > 0) {
                    startTime = "";
                    endTime = "";
                }
                showDatePickDialog(mTvTime, 1, 2, 4);
                break;
        }
    }

    @Override
    public void onRefresh() {
        //清除数据
        if (listItem != null) {
            // The adapter holds this same list, so notifying after the clear empties the screen
            // before page 1 arrives.
            listItem.clear();
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        WHAT_DID_PAGE = 1;
        //发起请求到网络获取数据
        WHAT_DID_STATUS = 0;
        http();
    }

    @Override
    public void onLoad() {
        WHAT_DID_STATUS = 1;
        // If the reply code is not 0, http steps this back, so the next load-more asks for the
        // same page again.
        WHAT_DID_PAGE++;
        http();
    }
}
