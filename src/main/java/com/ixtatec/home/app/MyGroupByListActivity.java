/*
 * Shows the user's group-buy orders in a paged list filtered by one of four tabs, and lets each
 * row open either checkout or a star-rating comment dialog. The tab clicks, pull-to-refresh and
 * load-more all end in http(). http() fetches page WHAT_DID_PAGE for status cardType, appends the
 * rows to listItem and posts WHAT_DID_STATUS to mHandler, so the handler knows whether to stop the
 * refresh spinner or the load spinner. onRefresh must clear listItem and reset the page before
 * fetching, because http() only appends. A comment dialog stores quality, manner and isHide in
 * fields that httpComment reads when it posts.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.adapter.MyGroupBuyAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.user.group.UserGroupDataReq;
import com.ixtatec.request.user.group.UserGroupReq;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
 * <p>Title: 我的团购列表</p> <br>
 */
@ContentView(R.layout.activity_my_group_buy_list)
public class MyGroupByListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, View.OnClickListener, MyGroupBuyAdapter.InnerItemOnclickListener {
    /**
     * 判断是刷新还是加载更多
     */
    private int WHAT_DID_STATUS = 0;
    /**
     * Page number put into the request URL. It starts at 1, onRefresh resets it to 1, onLoad
     * raises it, and a failed load lowers it again.
     */
    private int WHAT_DID_PAGE = 1;

    //toolbar
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @ViewInject(R.id.linearNoData)
    private LinearLayout mLinearNoData;
    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;
    @ViewInject(R.id.listView)
    private ListView mListView;

    // card
    private LinearLayout mLinearCards[];
    /**
     * The four tab arrays are filled in the same order, so an index from 0 to 3 given to
     * switchCards picks the matching underline view and label.
     */
    private View[] mViewCards;
    private TextView[] mTextCards;


    //Data
    private MyGroupBuyAdapter listAdapter;
    private List<UserGroupReq> listItem = new ArrayList<>();
    /**
     * Status filter sent as the status query parameter. The tab clicks in onClick set it; before
     * any tab is chosen it is 0, the same value the fourth tab sets.
     */
    private int cardType = 0;
    /**
     * Whether the comment is sent as hidden. The dialog's hide row toggles it, and httpComment
     * sends it as 1 or 0.
     */
    private boolean isHide = false;
    /**
     * switchQualityStar and switchMannerStar set these, and each new dialog starts them again at 0
     * (with isHide false), so a dialog sends only its own choice. If no star is tapped, 0 is sent.
     */
    private int quality = 0;
    private int manner = 0;

    // comment dialog
    private ImageView[] imgMannerStars;
    private ImageView[] imgQualityStars;

    /**
     * Holds this activity so the anonymous response callback in http() can pass it to each new
     * adapter as the row click listener.
     */
    private MyGroupBuyAdapter.InnerItemOnclickListener listener;
    /**
     * Window attributes used to dim the activity to 0.7 alpha while the comment dialog shows, and
     * to restore 1 when it is dismissed.
     */
    private WindowManager.LayoutParams params;


    /**
     * Bound to the thread that built the activity, so http() hands view work to it by message.
     * msg.what is the WHAT_DID_STATUS value at send time: 0 for a refresh and 1 for a load-more.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    //刷新
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:
                    //加载
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    // Setting a new adapter puts the list back at the top, so the position saved
                    // in MyOnScrollListener's static fields is restored to keep the user where
                    // they were before the load.
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must run first, because initView and initData use the @ViewInject fields,
        // which stay null until inject fills them.
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
        // The scroll listener gets the same listItem instance that http() appends to; the list is
        // only cleared and appended to, never replaced, so the listener keeps seeing the current
        // rows.
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));

        mLinearCards = new LinearLayout[]{findViewById(R.id.linearCard01), findViewById(R.id.linearCard02), findViewById(R.id.linearCard03), findViewById(R.id.linearCard04)};
        mViewCards = new View[]{findViewById(R.id.viewCard01), findViewById(R.id.viewCard02), findViewById(R.id.viewCard03), findViewById(R.id.viewCard04)};
        mTextCards = new TextView[]{findViewById(R.id.tvCard01), findViewById(R.id.tvCard02), findViewById(R.id.tvCard03), findViewById(R.id.tvCard04)};

        // Every tab routes to onClick below, which tells them apart by view id.
        for (LinearLayout linearLayout : mLinearCards) {
            linearLayout.setOnClickListener(this);
        }
    }

    private void initData() {
        listener = this;
        mTvTopTitle.setText("我的团购");
        mTvRight.setVisibility(View.INVISIBLE);

        // The first load uses the starting values: page 1, status 0 and WHAT_DID_STATUS 0, so the
        // handler treats it as a refresh.
        http();
    }

    /**
     * id is the combo id and order_id the order id that httpComment posts; itemClick takes both
     * from the tapped row.
     */
    private void showCommentWindows(int id, int order_id) {
        final MyPupWindows myPopWindows = new MyPupWindows(this, R.layout.dialog_evaluate);
        quality = 0;
        manner = 0;
        isHide = false;
        // The dialog is anchored to linearBottom and centered in the window.
        myPopWindows.showAtLocation(findViewById(R.id.linearBottom), Gravity.CENTER, 0, 0);


        //控制背景
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        // The star arrays are rebuilt from each new dialog's views, so switchMannerStar and
        // switchQualityStar act on the most recently opened dialog.
        imgMannerStars = new ImageView[]{
                myPopWindows.pop_window_view.findViewById(R.id.imgMannerStar01),
                myPopWindows.pop_window_view.findViewById(R.id.imgMannerStar02),
                myPopWindows.pop_window_view.findViewById(R.id.imgMannerStar03),
                myPopWindows.pop_window_view.findViewById(R.id.imgMannerStar04),
                myPopWindows.pop_window_view.findViewById(R.id.imgMannerStar05)
        };
        imgQualityStars = new ImageView[]{
                myPopWindows.pop_window_view.findViewById(R.id.imgQualityStar01),
                myPopWindows.pop_window_view.findViewById(R.id.imgQualityStar02),
                myPopWindows.pop_window_view.findViewById(R.id.imgQualityStar03),
                myPopWindows.pop_window_view.findViewById(R.id.imgQualityStar04),
                myPopWindows.pop_window_view.findViewById(R.id.imgQualityStar05)
        };
        for (int i = 0; i < imgMannerStars.length; i++) {
            // Copied into a final local so each click listener keeps its own index and not the
            // loop variable.
            final int starIndex = i;
            imgMannerStars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMannerStar(starIndex);
                }
            });
        }
        for (int i = 0; i < imgQualityStars.length; i++) {
            final int starIndex = i;
            imgQualityStars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchQualityStar(starIndex);
                }
            });
        }


        final ImageView imgHide = myPopWindows.pop_window_view.findViewById(R.id.imgHide);
        final EditText etContent = myPopWindows.pop_window_view.findViewById(R.id.etContent);
        LinearLayout linearHide = myPopWindows.pop_window_view.findViewById(R.id.linearHide);
        Button btnSubmit = myPopWindows.pop_window_view.findViewById(R.id.btnSubmit);

        // Each tap flips isHide and swaps the icon to match: niming2 while hidden and niming while
        // shown.
        linearHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHide) {
                    // 显示
                    isHide = false;
                    imgHide.setImageResource(R.mipmap.niming);
                } else {
                    // 隐藏
                    isHide = true;
                    imgHide.setImageResource(R.mipmap.niming2);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text may be empty; it is sent as is, together with the current star
                // values.
                String content = etContent.getText().toString().trim();
                // The request starts before the dialog closes, so closing does not wait for the
                // reply.
                httpComment(id, order_id, content);
                myPopWindows.close();
            }
        });

        //关闭事件
        myPopWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Restores full opacity when the popup is dismissed, undoing the 0.7 alpha set when it
            // opened.
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        LinearLayout linearClose = myPopWindows.pop_window_view.findViewById(R.id.linearClose);
        linearClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopWindows.close();
            }
        });

    }

    /**
     * The rating is the 1-based star count. Tapping the third star (index 2) sets manner to 3,
     * gives stars 0 to 2 the wujiaoxing2 image and gives stars 3 and 4 the wujiaoxing image.
     */
    private void switchMannerStar(int index) {
        manner = index + 1;
        for (int i = 0; i < imgMannerStars.length; i++) {
            if (i <= index) {
                imgMannerStars[i].setImageResource(R.mipmap.wujiaoxing2);
            } else {
                imgMannerStars[i].setImageResource(R.mipmap.wujiaoxing);
            }
        }
    }

    /**
     * Same scheme as switchMannerStar, applied to the quality row: index 4 sets quality to 5 and
     * gives all five stars wujiaoxing2.
     */
    private void switchQualityStar(int index) {
        quality = index + 1;
        for (int i = 0; i < imgQualityStars.length; i++) {
            if (i <= index) {
                imgQualityStars[i].setImageResource(R.mipmap.wujiaoxing2);
            } else {
                imgQualityStars[i].setImageResource(R.mipmap.wujiaoxing);
            }
        }
    }

    private void http() {
        // Builds the URL from the current page and tab; for example, page 2 on the second tab
        // gives /api/order/combo?page=2&status=40.
        new XHttpClient(true, "/api/order/combo?page=" + WHAT_DID_PAGE + "&status=" + cardType, UserGroupDataReq.class, new IHttpResponse<UserGroupDataReq>() {
            @Override
            public void onHttpResponse(UserGroupDataReq response) {
                if (response.getCode() == 0) {
                    listItem.addAll(response.getData());
                    // Every successful reply builds a new adapter over the whole accumulated list,
                    // and the handler then sets it on the list view.
                    listAdapter = new MyGroupBuyAdapter(getApplicationContext(), listItem, listener);
                    // 告诉主线程执行任务
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);

                    // Shown only when no rows are listed: an empty last page keeps the earlier rows.
                    mLinearNoData.setVisibility(listItem.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // A failed page is asked for again on the next pull.
                    if (WHAT_DID_STATUS == 1) {
                        WHAT_DID_PAGE--;
                    }
                    // Both spinners are stopped because the failed call may have come from either
                    // a refresh or a load.
                    mListSwipe.setRefreshing(false);
                    mListSwipe.setLoading(false);
                }
            }
        }).showProgress(MyGroupByListActivity.this);
    }

    private void httpComment(int combo_id, int order_id, String content) {
        // Sends the dialog's choices and the row's ids as a JSON body. A reply with code 0 shows
        // its message; other codes show nothing.
        JSONObject root = new JSONObject();
        root.put("id", combo_id);
        root.put("order_id", order_id);
        root.put("is_hide", isHide ? 1 : 0);
        root.put("manner", manner);
        root.put("quality", quality);
        root.put("content", content);
        new XHttpClient(true, "/api/combo/comment", root.toJSONString(), UserGroupDataReq.class, new IHttpResponse<UserGroupDataReq>() {
            @Override
            public void onHttpResponse(UserGroupDataReq response) {
                if (response.getCode() == 0) {
                    // 提示消息
                    ToastUtil.showShortToastCenter(getApplicationContext(), response.getMessage());
                }
            }
        }).showProgress(MyGroupByListActivity.this);
    }

    @Override
    public void onClick(View v) {
        // Each tab sets its status code, highlights its own index and restarts from page 1 through
        // onRefresh, so the old tab's rows are cleared before the new fetch.
        switch (v.getId()) {
            case R.id.linearCard01:
                cardType = 30;
                switchCards(0);
                onRefresh();
                break;
            case R.id.linearCard02:
                cardType = 40;
                switchCards(1);
                onRefresh();
                break;
            case R.id.linearCard03:
                cardType = 1;
                switchCards(2);
                onRefresh();
                break;
            case R.id.linearCard04:
                cardType = 0;
                switchCards(3);
                onRefresh();
                break;
        }
    }

    @Event({R.id.linearBack})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                // The back row closes this screen.
                finish();
                break;
        }
    }

    @Override
    public void itemClick(View view, UserGroupReq userGroupReq) {
        // An unpaid order (status 30) goes to the checkout with its id and total.
        if (userGroupReq.getStatus() == 30) {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("id", userGroupReq.getId());
            intent.putExtra("amount", userGroupReq.getTotal());
            startActivity(intent);
            return;
        }
        // Any other status opens the comment dialog with the row's combo id and order id.
        showCommentWindows(userGroupReq.getCombo_id(), userGroupReq.getId());
    }

    /**
     * Hides every underline and greys every label, then shows only the chosen index's underline
     * and turns its label blue. The index must be 0 to 3 to match the arrays.
     */
    private void switchCards(int index) {
        for (View view : mViewCards) {
            view.setVisibility(View.INVISIBLE);
        }
        mViewCards[index].setVisibility(View.VISIBLE);
        for (TextView textView : mTextCards) {
            textView.setTextColor(Color.parseColor("#999999"));
        }
        mTextCards[index].setTextColor(Color.parseColor("#2F7FDE"));
    }

    @Override
    public void onRefresh() {
        // Clearing before the fetch is needed because http() appends; the adapter is told at once
        // so the list does not show old rows while the request runs.
        if (listItem != null) {
            listItem.clear();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        // Resetting both makes the response handler stop the refresh spinner, and paging starts
        // again from 1.
        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;
        http();

    }

    @Override
    public void onLoad() {
        // Marks the request as a load, so the handler restores the scroll position and a failure
        // steps the page back; for example, from page 1 this asks for page 2.
        WHAT_DID_STATUS = 1;
        WHAT_DID_PAGE += 1;
        http();

    }
}
