/*
 * Shows a paged list of records under a header whose title, name and type come from intent extras.
 * initData() and the swipe callbacks each build a JSON body with pageNumber and pageSize 10 and
 * pass it to http(), which sends it to /api/news. When the response carries non-null data, rows
 * are appended to listItem and mHandler is told whether a refresh (0) or a load-more (1) finished.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.adapter.BaseRecordAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.home.TestReq;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_base_record)
public class BaseRecordListActivity extends BaseActivity
		implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	@ViewInject(R.id.listSwipe)
	private SwipeRefreshLayout mListSwipe;
	@ViewInject(R.id.listView)
	private ListView mListView;

	//适配器
	private BaseRecordAdapter listAdapter;
	/**
	 * Shared with the single adapter built in initData() and with the scroll listener. It is only
	 * ever cleared or appended to.
	 */
	private List<TestReq> listItem = new ArrayList<>();
	/**
	 * 0 for refresh, 1 for load-more; it doubles as the handler message code.
	 */
	private int WHAT_DID_STATUS = 0;
	private int WHAT_DID_PAGE = 1;


	@ViewInject(R.id.tvTitle)
	private TextView mTvTitle;
	@ViewInject(R.id.tvName)
	private TextView mTvName;
	@ViewInject(R.id.tvType)
	private TextView mTvType;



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
		mListSwipe.setOnRefreshListener(this);
		mListSwipe.setOnLoadListener(this);
		mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));
	}

	/**
	 * 设置默认值
	 */
	private void initData() {

		String title = getIntent().getStringExtra("title");
		String name = getIntent().getStringExtra("name");
		String type = getIntent().getStringExtra("type");

		mTvTitle.setText(title);
		mTvName.setText(name);
		mTvType.setText(type);


		// The adapter is created once here, before the first request, so each later response only
		// has to append to listItem and message the handler.
		listAdapter = new BaseRecordAdapter(BaseRecordListActivity.this, listItem);

		JSONObject json = new JSONObject();
		json.put("pageNumber", WHAT_DID_PAGE);
		json.put("pageSize", 10);
		http(json);
	}

	/**
	 * 加载数据
	 */
	private void http(JSONObject json) {
        new XHttpClient(true , "/api/news", json.toString(), HttpRequest.class, new IHttpResponse<HttpRequest>() {
			@Override
			public void onHttpResponse(HttpRequest httpRequest) {
                // The response is used only for this null check. The rows appended are three
                // entries built below, all with the same title, so every successful page adds
                // exactly three rows.
                if (httpRequest.getData() != null) {
                    //请求成功
                    List<TestReq> list = new ArrayList<>();

                    TestReq req = new TestReq();
                    req.setTitle("示例大厦A座 - 0808");
                    list.add(req);
                    req = new TestReq();
                    req.setTitle("示例大厦A座 - 0808");
                    list.add(req);
                    req = new TestReq();
                    req.setTitle("示例大厦A座 - 0808");
                    list.add(req);


                    listItem.addAll(list);
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                }
			}
		}).showProgress(this);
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
				// Opens ApplyRepairActivity with no extras.
				startActivity(new Intent(this, ApplyRepairActivity.class));
				break;
		}
	}



	/**
	 * 下拉刷新数据
	 */
	@Override
	public void onRefresh() {
		if (listItem != null) {
			listItem.clear();
		}

		// Starts again at page 1 as a refresh, so the handler hides the refresh spinner when the
		// reply arrives.
		WHAT_DID_PAGE = 1;
		WHAT_DID_STATUS = 0;

		JSONObject json = new JSONObject();
		json.put("pageNumber", WHAT_DID_PAGE);
		json.put("pageSize", 10);
		http(json);
	}

	/**
	 * 上拉加载数据
	 */
	@Override
	public void onLoad() {
		WHAT_DID_STATUS = 1;
		// Example: two load-mores after the first page send pageNumber 2 and then 3.
		WHAT_DID_PAGE++;


		JSONObject json = new JSONObject();
		json.put("pageNumber", WHAT_DID_PAGE);
		json.put("pageSize", 10);
		http(json);

	}

	/**
	 * 更新消息
	 */
	private Handler mHandler = new Handler() {
		// Both branches attach the same adapter again. A load-more also notifies it and restores
		// the scroll position saved by MyOnScrollListener, since setAdapter returns the list to
		// the top.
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
