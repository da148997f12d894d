/*
 * Shows repair requests as a paged list filtered by one of seven status tabs, and lets an item's
 * button cancel a request. Every load goes through http(), which asks /api/repair for one page; on
 * success it appends the rows to the shared listItem, rebuilds the adapter and posts a message to
 * mHandler. mHandler then attaches the adapter and ends the pull-to-refresh or load-more spinner.
 * onRefresh() clears the list and starts again at page 1, while onLoad() asks for the next page,
 * and WHAT_DID_STATUS records which of the two is in flight. Tab clicks, onResume and a successful
 * cancel all go through onRefresh().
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
import com.ixtatec.adapter.ApplyRepairAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.OKHttpClient;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.apply.ApplyRepairDataReq;
import com.ixtatec.request.apply.ApplyRepairReq;
import com.ixtatec.utools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的报修
 */
@ContentView(R.layout.activity_apply_repair_list)
public class ApplyRepairListActivity
		extends BaseActivity
		implements View.OnClickListener, ApplyRepairAdapter.InnerItemOnclickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	@ViewInject(R.id.listSwipe)
	private SwipeRefreshLayout mListSwipe;
	@ViewInject(R.id.listView)
	private ListView mListView;
	@ViewInject(R.id.linearNoData)
	private LinearLayout mLinearNoData;

	//适配器
	private ApplyRepairAdapter listAdapter;
	/**
	 * Holds every row fetched since the last refresh. It is cleared in place and never reassigned,
	 * so the MyOnScrollListener and each adapter built over it keep seeing the same list.
	 */
	private List<ApplyRepairReq> listItem = new ArrayList<>();
	/**
	 * 0 while a refresh is in flight, 1 while a load-more is. http() sends it as the message code,
	 * so it selects which branch of mHandler runs.
	 */
	private int WHAT_DID_STATUS = 0;
	/**
	 * 1-based page sent to /api/repair: reset to 1 by onRefresh(), raised by onLoad(), and lowered
	 * again if that page fails.
	 */
	private int WHAT_DID_PAGE = 1;
	/**
	 * Status filter sent as the status parameter, set from the chosen tab by onClick() and
	 * onResume(). No load starts before onResume() replaces the initial 10 with 20.
	 */
	private int cardType = 10;
	/**
	 * Read from the intent's is_edit extra, defaulting to true when absent. False hides the
	 * right-hand button and stops it from opening ApplyRepairActivity.
	 */
	private boolean is_edit;

	@ViewInject(R.id.tvRight)
	private TextView mTvRight;
	@ViewInject(R.id.tvTopTitle)
	private TextView mTvTopTitle;
	private ApplyRepairAdapter.InnerItemOnclickListener itemOnclickListener;


	/**
	 * The three card arrays are filled in the same tab order, so one index in switchCards()
	 * addresses a tab's container, indicator and label together.
	 */
	private LinearLayout mLinearCards[];
	private View mViewCards[];
	private TextView mTextCards[];

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		x.view().inject(this);

		is_edit = getIntent().getBooleanExtra("is_edit", true);

		initView();
		initData();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		itemOnclickListener = this;
		LinearLayout linearCard01, linearCard02, linearCard03, linearCard04, linearCard05, linearCard06, linearCard07;
		linearCard01 = findViewById(R.id.linearCard01);
		linearCard02 = findViewById(R.id.linearCard02);
		linearCard03 = findViewById(R.id.linearCard03);
		linearCard04 = findViewById(R.id.linearCard04);
		linearCard05 = findViewById(R.id.linearCard05);
		linearCard06 = findViewById(R.id.linearCard06);
		linearCard07 = findViewById(R.id.linearCard07);
		mLinearCards = new LinearLayout[]{linearCard01, linearCard02, linearCard03, linearCard04, linearCard05, linearCard06, linearCard07};
		mViewCards = new View[]{findViewById(R.id.viewCard01), findViewById(R.id.viewCard02), findViewById(R.id.viewCard03), findViewById(R.id.viewCard04), findViewById(R.id.viewCard05), findViewById(R.id.viewCard06), findViewById(R.id.viewCard07)};
		mTextCards = new TextView[]{findViewById(R.id.tvCard01), findViewById(R.id.tvCard02), findViewById(R.id.tvCard03), findViewById(R.id.tvCard04), findViewById(R.id.tvCard05), findViewById(R.id.tvCard06), findViewById(R.id.tvCard07)};
		for (LinearLayout linearLayout : mLinearCards) {
			linearLayout.setOnClickListener(this);
		}

		mListSwipe.setOnRefreshListener(this);
		mListSwipe.setOnLoadListener(this);
		mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));
	}

	/**
	 * 设置默认值
	 */
	private void initData() {
		mTvTopTitle.setText("我的报修");
		mTvRight.setText("我要报修");
		//判断是否可以编辑
		if (is_edit) {
			mTvRight.setVisibility(View.VISIBLE);
		} else {
			mTvRight.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载数据
	 */
	private void http() {
		// Example: a load-more on the third tab with the page raised to 2 requests
		// /api/repair?page=2&type=1&status=30.
		new XHttpClient(true, "/api/repair?page=" + WHAT_DID_PAGE + "&type=1&status=" + cardType, ApplyRepairDataReq.class, new IHttpResponse<ApplyRepairDataReq>() {
			@Override
			public void onHttpResponse(ApplyRepairDataReq httpRequest) {
				// Only code 0 appends rows. Any other code leaves the list and the adapter
				// untouched, but still ends the refresh or load-more.
				if (httpRequest.getCode() == 0) {
					//请求成功
					listItem.addAll(httpRequest.getData());
					// A fresh adapter is built over the same list on every success, and mHandler
					// attaches it to the ListView.
					listAdapter = new ApplyRepairAdapter(getApplicationContext(), listItem, itemOnclickListener);
					mHandler.sendEmptyMessage(WHAT_DID_STATUS);

					// The empty view appears only after a successful response with zero rows in
					// total, such as a refresh whose first page is empty.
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

	/**
	 * 取消报修
	 *
	 * @param id
	 */
	private void httpCancel(int id) {
		// Sends the repair id in the path. On code 0 the list reloads from page 1 and the server's
		// message is shown as a toast; any other code leaves the list as it is and shows nothing.
		new OKHttpClient(true, "/api/repair/" + id, HttpRequest.class, new IHttpResponse<HttpRequest>() {
			@Override
			public void onHttpResponse(HttpRequest httpRequest) {
				if (httpRequest.getCode() == 0) {
					//请求成功
					onRefresh();
					ToastUtil.showShortToastCenter(getApplicationContext(), httpRequest.getMessage());
				}
			}
		}).showProgress(this);
	}


	/**
	 * 点击监听
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Each tab sets its status, highlights itself and reloads from page 1. Tabs 1 to 7 map to
		// statuses 10, 20, 30, 31, 32, 40 and 1.
		switch (v.getId()) {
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
			default:
				break;
		}
	}

	/**
	 * 响应事件
	 *
	 * @param view
	 */
	@Event({R.id.linearBack, R.id.linearRight})
	private void getEvent(View view) {
		// xUtils binds these clicks through @Event, so this method runs although it is private.
		switch (view.getId()) {
			case R.id.linearBack:
				finish();
				break;
			case R.id.linearRight:
				//我要报修
				if (is_edit) {
					startActivity(new Intent(this, ApplyRepairActivity.class));
				}
				break;
		}
	}

	/**
	 * 子项按钮点击监听
	 *
	 * @param view
	 * @param id
	 */
	@Override
	public void itemClick(View view, int id) {
		// The adapter reports only the repair id, and the cancel request is sent straight away.
		httpCancel(id);
	}

	/**
	 * 切换卡片
	 *
	 * @param index
	 */
	private void switchCards(int index) {
		// index must be 0 to 6. Any other value throws ArrayIndexOutOfBoundsException, and only
		// after every indicator has already been hidden.
		for (View cardView : mViewCards) {
			cardView.setVisibility(View.INVISIBLE);
		}
		mViewCards[index].setVisibility(View.VISIBLE);

		for (TextView textView : mTextCards) {
			textView.setTextColor(Color.parseColor("#999999"));
		}
		mTextCards[index].setTextColor(Color.parseColor("#2F7FDE"));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to this screen, including after ApplyRepairActivity closes, so the
		// list always reopens on the second tab (status 20) from page 1.
		cardType = 20;
		switchCards(1);
		onRefresh();
	}

	/**
	 * 下拉刷新数据
	 */
	@Override
	public void onRefresh() {
		// Clearing before the request and notifying the current adapter removes the old rows at
		// once, so the previous tab's data does not show while the new page loads.
		if (listItem != null) {
			listItem.clear();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}

		WHAT_DID_PAGE = 1;
		WHAT_DID_STATUS = 0;
		http();
	}

	/**
	 * 上拉加载数据
	 */
	@Override
	public void onLoad() {
		WHAT_DID_STATUS = 1;
		// Example: after page 1, a load-more asks for page 2, and if that fails the page drops
		// back to 1.
		WHAT_DID_PAGE++;
		http();
	}

	/**
	 * 更新消息
	 */
	private Handler mHandler = new Handler() {
		// Message 0 ends a refresh by attaching the adapter and hiding the refresh spinner.
		// Message 1 ends a load-more; setAdapter returns the list to the top, so the position
		// saved by MyOnScrollListener is restored before the loading indicator is hidden.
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
}
