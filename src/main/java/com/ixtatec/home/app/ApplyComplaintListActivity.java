/*
 * Lists the user's records page by page under seven status tabs, with pull-to-refresh, load-more
 * and a button that opens ApplyComplaintActivity with the same type. onRefresh clears the list and
 * requests page 1, and onLoad requests the next page. http() appends each page to listItem, builds
 * a new adapter and posts WHAT_DID_STATUS to mHandler, which installs the adapter and stops the
 * matching spinner. Every onResume selects the second tab and reloads. An item tap from the
 * adapter sends a request for that record's id and reloads on success.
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

import com.ixtatec.R;
import com.ixtatec.adapter.ApplyComplaintAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.OKHttpClient;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.apply.ApplyComplaintDataReq;
import com.ixtatec.request.apply.ApplyComplaintReq;
import com.ixtatec.utools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_apply_complaint_list)
public class ApplyComplaintListActivity extends BaseActivity implements View.OnClickListener,
        ApplyComplaintAdapter.InnerItemOnclickListener,
        SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener {

    @ViewInject(value = R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(value = R.id.tvTopTitle)
    private TextView mTvTopTitle;

    @ViewInject(value = R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;
    @ViewInject(value = R.id.listView)
    private ListView mListView;
    @ViewInject(value = R.id.linearNoData)
    private LinearLayout mLinearNoData;

    /**
     * A missing extra counts as true, which shows the right-hand button.
     */
    private boolean is_edit;

    /**
     * Public so ApplyComplaintActivity can use TYPE_JIANYI as its default; here type only sets
     * texts and is passed on to the form, while the list request always sends type=3.
     */
    public static final int TYPE_TOUSU = 11;
    public static final int TYPE_JIANYI = 12;

    private ApplyComplaintAdapter listAdapter;
    /**
     * The adapter and the scroll listener both hold this same instance, so it is cleared and
     * refilled in place, never replaced.
     */
    private List<ApplyComplaintReq> listItem = new ArrayList<>();
    /**
     * Set to this in initView and handed to every adapter built in http().
     */
    private ApplyComplaintAdapter.InnerItemOnclickListener itemOnclickListener;

    private int type;

    /**
     * 0 marks a refresh and 1 a load-more; the same value is sent as the Handler message code.
     */
    private int WHAT_DID_STATUS = 0;
    /**
     * Reset to 1 by onRefresh, raised by onLoad, and lowered again when a load-more fails.
     */
    private int WHAT_DID_PAGE = 1;

    /**
     * Sent as the status query parameter; onResume sets it to 20 before the first request.
     */
    private int cardType = 10;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        type = getIntent().getIntExtra("type", ApplyComplaintListActivity.TYPE_JIANYI);
        is_edit = getIntent().getBooleanExtra("is_edit", true);

        initView();
        initData();
    }

    private LinearLayout[] mLinearCards;
    private View[] mViewCards;
    private TextView[] mTextCards;

    private void initView() {
        itemOnclickListener = this;
        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
        // The listener's static scrollPos and scrollTop are read in handler case 1 to keep the
        // scroll position after a page is appended.
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));

        // The three arrays are parallel; index i, from 0 to 6, is one tab's container, underline
        // and label.
        mLinearCards = new LinearLayout[]{
                findViewById(R.id.linearCard01),
                findViewById(R.id.linearCard02),
                findViewById(R.id.linearCard03),
                findViewById(R.id.linearCard04),
                findViewById(R.id.linearCard05),
                findViewById(R.id.linearCard06),
                findViewById(R.id.linearCard07)
        };
        mViewCards = new View[]{
                findViewById(R.id.viewCard01),
                findViewById(R.id.viewCard02),
                findViewById(R.id.viewCard03),
                findViewById(R.id.viewCard04),
                findViewById(R.id.viewCard05),
                findViewById(R.id.viewCard06),
                findViewById(R.id.viewCard07)
        };
        mTextCards = new TextView[]{
                findViewById(R.id.tvCard01),
                findViewById(R.id.tvCard02),
                findViewById(R.id.tvCard03),
                findViewById(R.id.tvCard04),
                findViewById(R.id.tvCard05),
                findViewById(R.id.tvCard06),
                findViewById(R.id.tvCard07)
        };

        for (LinearLayout linearCard : mLinearCards) {
            linearCard.setOnClickListener(this);
        }
    }

    private void initData() {
        if(type==ApplyComplaintListActivity.TYPE_TOUSU){
            mTvTopTitle.setText("我的投诉");
            mTvRight.setText("我要投诉");
        }else{
            mTvTopTitle.setText("我的建议");
            mTvRight.setText("我要建议");
        }

        if (is_edit) {
            mTvRight.setVisibility(View.VISIBLE);
        } else {
            mTvRight.setVisibility(View.GONE);
        }
    }

    @Event({R.id.linearBack, R.id.linearRight})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearRight:
                // No result is awaited: the list reloads in onResume when the form returns.
                Intent intent = new Intent(this, ApplyComplaintActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void itemClick(View view, int id) {
        // The adapter passes the tapped record's id, which httpCancel sends.
        httpCancel(id);
    }

    private void http() {
        // Example: page 2 on the second tab gives "/api/repair?page=2&type=3&status=20".
        new XHttpClient(true, "/api/repair"
                + "?page=" + WHAT_DID_PAGE
                + "&type=3"
                + "&status=" + cardType
                , ApplyComplaintDataReq.class, new IHttpResponse<ApplyComplaintDataReq>() {
            @Override
            public void onHttpResponse(ApplyComplaintDataReq req) {
                if (req.getCode() == 0) {
                    // Pages are appended to listItem. The no-data view shows only when no record is
                    // listed.
                    listItem.addAll(req.getData());
                    // A new adapter is built over the same list each time, and the handler
                    // installs it.
                    listAdapter = new ApplyComplaintAdapter(getApplicationContext(), listItem, itemOnclickListener);
                    // Routes to handler case 0 after a refresh and case 1 after a load-more.
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                    mLinearNoData.setVisibility(listItem.size() == 0 ? View.VISIBLE : View.GONE);
                } else if (WHAT_DID_STATUS == 1) {
                    // A failed page is asked for again by the next load-more.
                    WHAT_DID_PAGE--;
                    mListSwipe.setLoading(false);
                } else {
                    mListSwipe.setRefreshing(false);
                }
            }
        }).showProgress(this);
    }

    private void httpCancel(int id) {
        // On code 0 the current tab reloads from page 1 and the server message is shown; any other
        // code is ignored silently.
        new OKHttpClient(true, "/api/repair/" + id,
                HttpRequest.class, new IHttpResponse<HttpRequest>() {
            @Override
            public void onHttpResponse(HttpRequest req) {
                if (req.getCode() == 0) {
                    onRefresh();
                    ToastUtil.showShortToastCenter(getApplicationContext(), req.getMessage());
                }
            }
        }).showProgress(this);
    }

    /**
     * Created with no looper argument during field setup, so it runs on the main thread's looper.
     * Case 1 also notifies the adapter and restores the saved scroll offset before the load-more
     * spinner stops.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
            }
        }
    };

    /**
     * Each tab sets its status, highlights its own index and reloads; for example the fourth tab
     * sends status 31 and highlights index 3.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearCard01:
                cardType = 10;
                switchCards(0);
                onRefresh();
                break;
            case R.id.linearCard02:
                cardType = 20;
                switchCards(1);
                onRefresh();
                break;
            case R.id.linearCard03:
                cardType = 30;
                switchCards(2);
                onRefresh();
                break;
            case R.id.linearCard04:
                cardType = 31;
                switchCards(3);
                onRefresh();
                break;
            case R.id.linearCard05:
                cardType = 32;
                switchCards(4);
                onRefresh();
                break;
            case R.id.linearCard06:
                cardType = 40;
                switchCards(5);
                onRefresh();
                break;
            case R.id.linearCard07:
                cardType = 1;
                switchCards(6);
                onRefresh();
                break;
        }
    }

    /**
     * i must be a valid tab index from 0 to 6. All underlines are hidden and all labels turned
     * grey, then only tab i is shown and coloured blue.
     */
    private void switchCards(int i) {
        for (View viewCard : mViewCards) {
            viewCard.setVisibility(View.INVISIBLE);
        }
        mViewCards[i].setVisibility(View.VISIBLE);

        for (TextView textCard : mTextCards) {
            textCard.setTextColor(Color.parseColor("#999999"));
        }
        mTextCards[i].setTextColor(Color.parseColor("#2F7FDE"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The second tab is reselected on every resume, including the return from the form, so an
        // earlier tab choice is not kept.
        cardType = 20;
        switchCards(1);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (listItem != null) {
            // Clearing and notifying right away removes the old rows before the new response
            // arrives.
            listItem.clear();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;
        http();
    }

    @Override
    public void onLoad() {
        // The status is set before http() runs so the response code knows it is a load-more.
        WHAT_DID_STATUS = 1;
        WHAT_DID_PAGE++;
        http();
    }
}
