/*
 * Lists orders a page at a time, filtered by five status tabs, and opens the payment screen when
 * an order's item button is pressed. http() requests /api/order for the current page and status. A
 * successful reply is appended to listItem, a new BillAdapter is built over it, and mHandler is
 * sent WHAT_DID_STATUS so it can end either the refresh or the load-more. Tab clicks reset the
 * page through onRefresh(), and onLoad() moves on to the next page. The first load comes from
 * initData() with the WAIT status.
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
import com.ixtatec.adapter.BillAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.OrderStatusEnum;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.order.OrderDataReq;
import com.ixtatec.request.order.OrderReq;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 账单列表
 */
@ContentView(R.layout.activity_bill_list)
public class BillListActivity
		extends BaseActivity
		implements View.OnClickListener, BillAdapter.InnerItemOnclickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	@ViewInject(R.id.listSwipe)
	private SwipeRefreshLayout mListSwipe;
	@ViewInject(R.id.listView)
	private ListView mListView;
	@ViewInject(R.id.linearNoData)
	private LinearLayout mLinearNoData;

	//适配器
	private BillAdapter listAdapter;
	/**
	 * Collects rows across pages until onRefresh() clears it. The same instance is handed to the
	 * scroll listener and to every adapter.
	 */
	private List<OrderReq> listItem = new ArrayList<>();
	/**
	 * 0 for refresh, 1 for load-more; used as the handler message code.
	 */
	private int WHAT_DID_STATUS = 0;
	private int WHAT_DID_PAGE = 1;
	/**
	 * Order status sent to the server, starting with OrderStatusEnum.WAIT; onClick() replaces it
	 * with the chosen tab's code.
	 */
	private int status = OrderStatusEnum.WAIT.getCode();

	@ViewInject(R.id.tvTopTitle)
	private TextView mTvTopTitle;
	@ViewInject(R.id.tvRight)
	private TextView mTvRight;
	private BillAdapter.InnerItemOnclickListener itemOnclickListener;


	/**
	 * Filled in tab order by initView(), so switchCards(index) reaches a tab's container,
	 * indicator and label with one index.
	 */
	private LinearLayout[] mLinearCards;
	private View[] mViewCards;
	private TextView[] mTextCards;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		x.view().inject(this);

		initView();
		initData();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		itemOnclickListener = this;
		LinearLayout linearCard01, linearCard02, linearCard03, linearCard04, linearCard05;
		linearCard01 = findViewById(R.id.linearCard01);
		linearCard02 = findViewById(R.id.linearCard02);
		linearCard03 = findViewById(R.id.linearCard03);
		linearCard04 = findViewById(R.id.linearCard04);
		linearCard05 = findViewById(R.id.linearCard05);
		mLinearCards = new LinearLayout[]{linearCard01, linearCard02, linearCard03, linearCard04, linearCard05};
		mViewCards = new View[]{findViewById(R.id.viewCard01), findViewById(R.id.viewCard02), findViewById(R.id.viewCard03), findViewById(R.id.viewCard04), findViewById(R.id.viewCard05)};
		mTextCards = new TextView[]{findViewById(R.id.tvCard01), findViewById(R.id.tvCard02), findViewById(R.id.tvCard03), findViewById(R.id.tvCard04), findViewById(R.id.tvCard05)};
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
		mTvTopTitle.setText("账单列表");
		// INVISIBLE rather than GONE, so the hidden label still takes up its space in the header.
		mTvRight.setVisibility(View.INVISIBLE);
		http();
	}

	/**
	 * 加载数据
	 */
	private void http() {

		// ALL_DATA sends status with an empty value rather than leaving the parameter out; any
		// other status sends its code. Example: page 3 with ALL_DATA requests
		// /api/order?page=3&status=.
		String code_url = "";
		if (status != OrderStatusEnum.ALL_DATA.getCode()) {
			code_url = "&status=" + status;
		} else {
			code_url = "&status=";
		}

		new XHttpClient(true, "/api/order?page=" + WHAT_DID_PAGE + code_url, OrderDataReq.class, new IHttpResponse<OrderDataReq>() {
			@Override
			public void onHttpResponse(OrderDataReq httpRequest) {
				// Only code 0 appends rows; there is no branch for other codes.
				if (httpRequest.getCode() == 0) {
					//请求成功
					listItem.addAll(httpRequest.getData());
					// A new adapter is built on each success and attached by mHandler. Its
					// item-click listener is this activity, through itemOnclickListener.
					listAdapter = new BillAdapter(getApplicationContext(), listItem, itemOnclickListener);
					mHandler.sendEmptyMessage(WHAT_DID_STATUS);
					mLinearNoData.setVisibility(listItem.size() == 0 ? View.VISIBLE : View.GONE);
				}
			}

		}).showProgress(this);
	}

	/**
	 * 支付
	 *
	 * @param view
	 */
	@Override
	public void itemClick(View view, OrderReq req) {
		// Passes the order's id and total to PayActivity as the extras id and amount.
		Intent intent = new Intent(getApplicationContext(), PayActivity.class);
		intent.putExtra("id", req.getId());
		intent.putExtra("amount", req.getTotal());
		startActivity(intent);
	}

	/**
	 * 点击监听
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Tabs 1 to 5 map to WAIT, COMPLETE, DELETE, CANCEL and ALL_DATA, and each one reloads
		// from page 1 through onRefresh().
		switch (v.getId()) {
			case R.id.linearCard01:
				status = OrderStatusEnum.WAIT.getCode();
				switchCards(0);
				onRefresh();
				break;
			case R.id.linearCard02:
				status = OrderStatusEnum.COMPLETE.getCode();
				switchCards(1);
				onRefresh();
				break;
			case R.id.linearCard03:
				status = OrderStatusEnum.DELETE.getCode();
				switchCards(2);
				onRefresh();
				break;
			case R.id.linearCard04:
				status = OrderStatusEnum.CANCEL.getCode();
				switchCards(3);
				onRefresh();
				break;
			case R.id.linearCard05:
				status = OrderStatusEnum.ALL_DATA.getCode();
				switchCards(4);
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
		switch (view.getId()) {
			case R.id.linearBack:
				finish();
				break;
			case R.id.linearRight:
				// Opens ApplyCleanActivity with no extras.
				startActivity(new Intent(this, ApplyCleanActivity.class));
				break;
		}
	}

	/**
	 * 切换卡片
	 *
	 * @param index
	 */
	private void switchCards(int index) {
		// index must be 0 to 4, one for each of the five tabs.
		for (View cardView : mViewCards) {
			cardView.setVisibility(View.INVISIBLE);
		}
		mViewCards[index].setVisibility(View.VISIBLE);

		for (TextView textView : mTextCards) {
			textView.setTextColor(Color.parseColor("#999999"));
		}
		mTextCards[index].setTextColor(Color.parseColor("#2F7FDE"));
	}

	/**
	 * 下拉刷新数据
	 */
	@Override
	public void onRefresh() {
		if (listItem != null) {
			listItem.clear();
		}

		// Page and mode are reset after clearing, so http() asks for page 1 with the current
		// status, and the handler ends the refresh spinner.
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
		// Example: after a refresh, the first load-more requests page 2.
		WHAT_DID_PAGE++;
		http();
	}

	/**
	 * 更新消息
	 */
	private Handler mHandler = new Handler() {
		// Message 0 ends a refresh. Message 1 ends a load-more and restores the scroll position
		// saved by MyOnScrollListener, since setAdapter returns the list to the top.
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
