/*
 * Shows the room's item list. xUtils injects the layout and views, then one request to
 * /api/equipment appends its results to listItem and builds an adapter over it. A handler message
 * then sets that adapter on the ListView. Tapping a row opens DeviceDetailsActivity with that
 * item's id. The header shows the room number taken from the check-in record cached in
 * DataConstants, and the back button finishes the activity.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.adapter.GoodsDetailedAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.user.equipment.UserEquipmentDataReq;
import com.ixtatec.request.user.equipment.UserEquipmentReq;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_goods_detailed_list)
public class GoodsDetailedListActivity extends BaseActivity {
    @ViewInject(R.id.listView)
    private ListView mListView;
    /**
     * One list instance is shared by the adapter, the scroll listener and the row-click handler,
     * so list positions index straight into it.
     */
    private List<UserEquipmentReq> listItem = new ArrayList<>();
    private GoodsDetailedAdapter listAdapter;

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;//标题
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;//右侧
    @ViewInject(R.id.tvName)
    private TextView mTvName;//房间编号

    /**
     * WHAT_DID_STATUS is the message code sent to mHandler. WHAT_DID_PAGE is never changed here,
     * so the request is always for page 1.
     */
    private int WHAT_DID_STATUS = 0, WHAT_DID_PAGE = 1;
    /**
     * Ignores msg.what and installs whatever adapter listAdapter holds at that moment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            mListView.setAdapter(listAdapter);

        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must come first: the @ViewInject fields stay null until it runs, and initView
        // uses them.
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, DeviceDetailsActivity.class);
            // This relies on listItem holding exactly the adapter's rows in the same order.
            intent.putExtra("id", listItem.get(position).getId());
            startActivity(intent);
        });
        // Reads the USER_HANDLE set by the check-in query, which is null until some screen has
        // run that query. It, its info and the number may be null, and then the name stays
        // unchanged.
        if (DataConstants.USER_HANDLE != null && DataConstants.USER_HANDLE.getInfo() != null && DataConstants.USER_HANDLE.getInfo().getNum() != null) {
            mTvName.setText(DataConstants.USER_HANDLE.getInfo().getNum());
        }
    }

    private void initData() {
        mTvTopTitle.setText("房间物品清单");
        mTvRight.setText("我要定制");
        http();
    }

    private void http() {
        // The URL becomes "/api/equipment?page=1".
        new XHttpClient(true, "/api/equipment?page=" + WHAT_DID_PAGE, UserEquipmentDataReq.class, new IHttpResponse<UserEquipmentDataReq>() {
            @Override
            public void onHttpResponse(UserEquipmentDataReq req) {
                // A response with null data leaves the list and adapter untouched. Otherwise its
                // items are appended, so a repeated call would add to the earlier rows rather than
                // replace them.
                if (req.getData() != null) {
                    listItem.addAll(req.getData());
                    listAdapter = new GoodsDetailedAdapter(getApplicationContext(), listItem);
                    // The adapter is built here but applied through mHandler, which sets it on the
                    // ListView.
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                }
            }
        }).showProgress(this);
    }

    /**
     * xUtils binds clicks on linearBack to this method, and a click there closes the screen.
     */
    @Event(value = {R.id.linearBack})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.linearBack:
                finish();
                break;
            default:
                break;
        }
    }


}
