/*
 * Shows a paged list of cleaning service requests from the server, filtered by a status tab, and
 * lets the user refresh, load more, cancel a request or rate a finished one. Tab clicks and
 * onResume set cardType and call onRefresh, which clears the shared list and resets the page to 1,
 * while onLoad advances the page. Both end in http, which appends the page and hands off to
 * mHandler, using WHAT_DID_STATUS as the message code to finish the refresh or load-more UI. Rows
 * route back through itemClick to a cancel request or to a rating popup whose star and anonymity
 * state lives in activity fields until submit. The top-right action checks the user's check-in
 * info before opening the form for a new request.
 */
package com.ixtatec.home.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
import com.ixtatec.adapter.ApplyCleanAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.home.app.service.AddCleanActivity;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.OKHttpClient;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.apply.ApplyCleanDataReq;
import com.ixtatec.request.apply.ApplyCleanReq;
import com.ixtatec.request.user.UserHandleReq;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is its own click, row-action, refresh and load listener, and xUtils builds the
 * layout from the ContentView annotation.
 */
@ContentView(R.layout.activity_apply_clean_list)
public class ApplyCleanListActivity extends BaseActivity
        implements View.OnClickListener, ApplyCleanAdapter.InnerItemOnclickListener,
        SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @ViewInject(R.id.linearNoData)
    private LinearLayout mLinearNoData;
    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;

    /**
     * This list is filled in place and never replaced, because the scroll listener and each
     * adapter built in http are given this same object; onRefresh clears it and each successful
     * page appends to it.
     */
    private List<ApplyCleanReq> listItem = new ArrayList<>();//列表对象
    private ApplyCleanAdapter listAdapter;
    /**
     * Holds this activity so the anonymous response callback in http can pass it to each new
     * adapter.
     */
    private ApplyCleanAdapter.InnerItemOnclickListener itemOnclickListener;
    /**
     * WHAT_DID_STATUS is 0 for a refresh and 1 for a load-more, and it is also sent as the
     * mHandler message code; WHAT_DID_PAGE is the 1-based page put in the request URL.
     */
    private int WHAT_DID_STATUS = 0, WHAT_DID_PAGE = 1;

    /**
     * Read from the launching intent and true when absent; when false the apply label is hidden
     * and a linearRight click does nothing.
     */
    private boolean is_edit;

    //--------下拉选项------------
    private LinearLayout[] mLinearCards;
    /**
     * The three tab arrays share one order, so index i in each is the same tab and matches the
     * position given to switchCards.
     */
    private View[] mViewCards;
    private TextView[] mTextCards;
    private int cardType = 10;//10(申报),20(接受),30(完成),31(拒绝),32(取消),40(关闭),1(全部)

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must run first, since initView and initData use the injected views.
        x.view().inject(this);
        setStatusBarMode(this, R.color.white);
        is_edit = getIntent().getBooleanExtra("is_edit", true);

        initView();
        initData();
    }

    @Override
    public void setStatusBarMode(Activity act, int color) {
        Window win = act.getWindow();
        //改变系统状态栏颜色
        win.setStatusBarColor(act.getResources().getColor(color));
        //设置状态栏深色字体
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Clearing translucency lets the color set above show, and the light-status-bar flag makes
        // the icons dark against white.
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void initView() {
        itemOnclickListener = this;
        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
        // The scroll listener gets the same list object as the adapters; mHandler reads its static
        // scrollPos and scrollTop back after a load-more.
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));

        mLinearCards = new LinearLayout[]{
                findViewById(R.id.linearCard01),//申报
                findViewById(R.id.linearCard02),//接受
                findViewById(R.id.linearCard03),//完成
                findViewById(R.id.linearCard04),//拒绝
                findViewById(R.id.linearCard05),//取消
                findViewById(R.id.linearCard06),//关闭
                findViewById(R.id.linearCard07),//全部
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
        // Only the tab containers get this activity as listener here; onClick maps each one to its
        // server status and tab index.
        for (LinearLayout linear : mLinearCards) {
            linear.setOnClickListener(this);
        }
    }

    private void initData() {
        mTvTopTitle.setText("保洁服务");
        mTvRight.setText("申请服务");
        if (is_edit) {
            mTvRight.setVisibility(View.VISIBLE);
        } else {
            mTvRight.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the rating popup for request id and dims the window while it shows. The star views are
     * kept in activity fields and registered with this activity, so taps reach onClick, which
     * calls switchMannerStar or switchQualityStar to write manner and quality.
     */
    private void showCommentWindows(final int id) {
        // Each popup starts with no stars and not anonymous, as it shows.
        manner = 0;
        quality = 0;
        isHide = false;
        final MyPupWindows myPupWindows = new MyPupWindows(this, R.layout.dialog_evaluate);
        myPupWindows.showAtLocation(findViewById(R.id.linearBottom), Gravity.CENTER, 0, 0);
        //使屏幕半透明--------
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        // The dim is undone only in the dismiss listener set below, which puts alpha back to 1.
        getWindow().setAttributes(params);

        // Replacing the arrays for each popup makes the star handlers act on the views of the
        // popup now showing.
        imgMannerStars = new ImageView[]{
                myPupWindows.pop_window_view.findViewById(R.id.imgMannerStar01),
                myPupWindows.pop_window_view.findViewById(R.id.imgMannerStar02),
                myPupWindows.pop_window_view.findViewById(R.id.imgMannerStar03),
                myPupWindows.pop_window_view.findViewById(R.id.imgMannerStar04),
                myPupWindows.pop_window_view.findViewById(R.id.imgMannerStar05)
        };

        imgQualityStars = new ImageView[]{
                myPupWindows.pop_window_view.findViewById(R.id.imgQualityStar01),
                myPupWindows.pop_window_view.findViewById(R.id.imgQualityStar02),
                myPupWindows.pop_window_view.findViewById(R.id.imgQualityStar03),
                myPupWindows.pop_window_view.findViewById(R.id.imgQualityStar04),
                myPupWindows.pop_window_view.findViewById(R.id.imgQualityStar05)
        };

        for (ImageView imageView : imgMannerStars) {
            imageView.setOnClickListener(this);
        }
        for (ImageView imageView : imgQualityStars) {
            imageView.setOnClickListener(this);
        }

        final ImageView imgHide = myPupWindows.pop_window_view.findViewById(R.id.imgHide);
        final EditText etContent = myPupWindows.pop_window_view.findViewById(R.id.etContent);

        LinearLayout linearHide = myPupWindows.pop_window_view.findViewById(R.id.linearHide);
        Button btnSubmit = myPupWindows.pop_window_view.findViewById(R.id.btnSubmit);

        // Toggles isHide and swaps the icon to match; httpComment sends it as 1 or 0.
        linearHide.setOnClickListener(v -> {
            if (isHide) {
                isHide = false;
                imgHide.setImageResource(R.mipmap.niming);
            } else {
                isHide = true;
                imgHide.setImageResource(R.mipmap.niming2);
            }
        });

        btnSubmit.setOnClickListener(v -> {
            // Sends whatever manner and quality hold now, which is 0 for a row where no star was
            // tapped, along with the trimmed text, which may be empty.
            httpComment(id, etContent.getText().toString().trim(), isHide, manner, quality);

            myPupWindows.close();
        });

        //设置pop监听
        myPupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //pop消失
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        LinearLayout llClose = myPupWindows.pop_window_view.findViewById(R.id.linearClose);
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPupWindows.close();
            }
        });
    }

    /**
     * Requests page WHAT_DID_PAGE of type 2 records, using the current cardType as status, and
     * shows the progress indicator while it runs.
     */
    private void http() {
        new XHttpClient(true,
                "/api/repair?page=" + WHAT_DID_PAGE + "&type=2&status=" + cardType,
                ApplyCleanDataReq.class,
                new IHttpResponse<ApplyCleanDataReq>() {
                    @Override
                    public void onHttpResponse(ApplyCleanDataReq req) {
                        if (req.getCode() == 0) {
                            // Rows are appended to what is already there; onRefresh empties the
                            // list before page 1, so a refresh starts from nothing.
                            listItem.addAll(req.getData());
                            // A new adapter is built for each page and set on the list in
                            // mHandler.
                            listAdapter = new ApplyCleanAdapter(getApplicationContext(), listItem, itemOnclickListener);
                            // For example, after onLoad sets status 1 and page 2, this sends
                            // message 1, and the handler restores the scroll position.
                            mHandler.sendEmptyMessage(WHAT_DID_STATUS);

                            // This depends on the whole list, so an empty page 2 keeps the rows
                            // from page 1 without the no-data view.
                            mLinearNoData.setVisibility(listItem.size() == 0 ? View.VISIBLE : View.GONE);
                        } else if (WHAT_DID_STATUS == 1) {
                            // A failed page is asked for again by the next load-more.
                            WHAT_DID_PAGE--;
                            mListSwipe.setLoading(false);
                        } else {
                            // A failed refresh only stops the spinner; the list stays empty and
                            // the page stays at 1.
                            mListSwipe.setRefreshing(false);
                        }
                    }
                }).showProgress(this);
    }

    /**
     * Calls the repair endpoint for id through OKHttpClient. On success it reloads the current tab
     * from page 1 and shows the server message; a nonzero code shows nothing.
     */
    private void httpCancel(int id) {
        new OKHttpClient(true,
                "/api/repair/" + id,
                HttpRequest.class,
                new IHttpResponse() {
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
     * Posts the rating as JSON, with is_hide as 1 or 0 and manner and quality from 0 to 5. The
     * server message is shown whatever the code, and the list is not reloaded.
     */
    private void httpComment(int id, String content, boolean is_hide, int manner, int quality) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("content", content);
        jsonObject.put("is_hide", is_hide ? 1 : 0);
        jsonObject.put("manner", manner);
        jsonObject.put("quality", quality);
        new XHttpClient(true,
                "/api/repair/star",
                jsonObject.toJSONString(),
                HttpRequest.class,
                new IHttpResponse() {
                    @Override
                    public void onHttpResponse(HttpRequest req) {
                        if (req.getCode() == 0) {
                            ToastUtil.showShortToastCenter(getApplicationContext(), req.getMessage());
                        } else {
                            ToastUtil.showShortToastCenter(getApplicationContext(), req.getMessage());
                        }
                    }
                }).showProgress(this);
    }

    @Override
    public void onClick(View v) {
        // Tab cases set the server status and the matching tab index, then reload from page 1; for
        // example, linearCard04 gives status 31 and index 3. Star cases only change the rating in
        // progress.
        switch (v.getId()) {
            case R.id.linearCard01: {
                cardType = 10;
                switchCards(0);
                onRefresh();
                break;
            }
            case R.id.linearCard02: {
                cardType = 20;
                switchCards(1);
                onRefresh();
                break;
            }
            case R.id.linearCard03: {
                cardType = 30;
                switchCards(2);
                onRefresh();
                break;
            }
            case R.id.linearCard04: {
                cardType = 31;
                switchCards(3);
                onRefresh();
                break;
            }
            case R.id.linearCard05: {
                cardType = 32;
                switchCards(4);
                onRefresh();
                break;
            }
            case R.id.linearCard06: {
                cardType = 40;
                switchCards(5);
                onRefresh();
                break;
            }
            case R.id.linearCard07: {
                cardType = 1;
                switchCards(6);
                onRefresh();
                break;
            }

            case R.id.imgMannerStar01: {
                switchMannerStar(0);
                break;
            }
            case R.id.imgMannerStar02: {
                switchMannerStar(1);
                break;
            }
            case R.id.imgMannerStar03: {
                switchMannerStar(2);
                break;
            }
            case R.id.imgMannerStar04: {
                switchMannerStar(3);
                break;
            }
            case R.id.imgMannerStar05: {
                switchMannerStar(4);
                break;
            }
            case R.id.imgQualityStar01: {
                switchQualityStar(0);
                break;
            }
            case R.id.imgQualityStar02: {
                switchQualityStar(1);
                break;
            }
            case R.id.imgQualityStar03: {
                switchQualityStar(2);
                break;
            }
            case R.id.imgQualityStar04: {
                switchQualityStar(3);
                break;
            }
            case R.id.imgQualityStar05: {
                switchQualityStar(4);
                break;
            }
        }
    }

    /**
     * xUtils binds these two ids to getEvent through the annotation, so they are not registered in
     * initView.
     */
    @Event(value = {
            R.id.linearRight,
            R.id.linearBack
    })
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearRight: {
                // Only in edit mode does this check the user's check-in state before opening the
                // request form.
                if (is_edit) {
                    httpUserHandleResult();
                }
                break;
            }

            case R.id.linearBack: {
                finish();
                break;
            }
        }
    }

    /**
     * The row action depends on its status: 10 cancels the request, 30 opens the rating popup, and
     * any other status does nothing.
     */
    @Override
    public void itemClick(View view, ApplyCleanReq req) {
        if (req.getStatus() == 10) {
            httpCancel(req.getId());
        } else if (req.getStatus() == 30) {
            showCommentWindows(req.getId());
        }
    }

    /**
     * position must be 0 to 6. Only the chosen tab's underline is visible and only its label is blue.
     * The other labels are grey.
     */
    private void switchCards(int position) {
        for (View view : mViewCards) {
            view.setVisibility(View.INVISIBLE);
        }
        mViewCards[position].setVisibility(View.VISIBLE);

        for (TextView textView : mTextCards) {
            textView.setTextColor(Color.parseColor("#999999"));
        }
        mTextCards[position].setTextColor(Color.parseColor("#2F7FDE"));
    }

    /**
     * Rating values are kept in fields because star taps arrive through onClick, apart from the
     * submit handler that reads them.
     */
    private int manner;
    private ImageView[] imgMannerStars;

    /**
     * index is the 0-based star index, and manner is stored as 1 to 5. For example, index = 2 gives
     * manner 3 and fills stars 0 to 2. manner is 0 until a star is tapped, and each new popup
     * sets it back to 0.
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

    private int quality;
    private ImageView[] imgQualityStars;

    /**
     * Same rule as switchMannerStar. For example, index = 4 gives quality 5 with all stars filled.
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

    //加载
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the WHAT_DID_STATUS value sent from http: 0 finishes a refresh and 1
            // finishes a load-more.
            switch (msg.what) {
                case 0: {
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                }

                case 1: {
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    // Setting a new adapter resets the scroll, so the position saved by
                    // MyOnScrollListener is put back and the list does not jump to the top.
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
                }
            }
        }
    };

    /**
     * Window attributes reused to dim the screen to 0.7 while the rating popup shows and to
     * restore 1 after it is dismissed.
     */
    private WindowManager.LayoutParams params;
    private boolean isHide = false;//是否匿名

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume selects tab index 1 with status 20 and reloads, so neither the tab chosen
        // before leaving nor the initial cardType of 10 survives. This call also loads the list
        // the first time the screen opens.
        cardType = 20;
        switchCards(1);
        onRefresh();
    }

    @Override
    public void onRefresh() {//获取信息
        // Clearing in place and notifying the old adapter empties the view at once, before the new
        // page arrives.
        if (listItem != null) {
            listItem.clear();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        // Resetting to refresh mode makes http send message 0, and a failure then stops refreshing
        // rather than loading.
        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;
        http();
    }

    @Override
    public void onLoad() {
        WHAT_DID_STATUS = 1;
        // The page is raised before the request, and http lowers it again if the response code is
        // not 0.
        WHAT_DID_PAGE++;
        http();
    }

    private void httpUserHandleResult() {
        // Without a login nothing happens and no message is shown.
        if (!DataConstants.IS_LOGIN) {
            return;
        }
        new XHttpClient(false,
                "/api/user/handle",
                UserHandleReq.class, req -> {
            // Saves the result in DataConstants.USER_HANDLE, then opens the request form only if
            // it has info; otherwise it shows a not-checked-in toast. A nonzero code does nothing.
            if (req.getCode() == 0) {
                DataConstants.USER_HANDLE = req.getData();

                if (req.getCode() == 0) {
                    if (DataConstants.USER_HANDLE.getInfo() != null) {
                        startActivity(new Intent(this, AddCleanActivity.class));
                    } else {
                        ToastUtil.showShortToast(ApplyCleanListActivity.this, "用户暂未办理入住！");
                    }
                } else {
                    ToastUtil.showShortToast(ApplyCleanListActivity.this, req.getMessage());
                }
            }
        });
    }
}
