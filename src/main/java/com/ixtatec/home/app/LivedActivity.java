/*
 * Shows the list of people living with the user, fetched once from the roommate endpoint when the
 * screen is created. The response rows are appended to listItem and wrapped in a LivedAdapter. A
 * message to mHandler then attaches that adapter on the main thread. There is no paging or
 * refresh.
 */
package com.ixtatec.home.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.adapter.LivedAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.user.lived.UserLivedDataReq;
import com.ixtatec.request.user.lived.UserLivedReq;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_lived)
public class LivedActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.listView)
    private ListView mListView;

    /**
     * Filled only once, because http() is called only from initData.
     */
    private List<UserLivedReq> listItem = new ArrayList<>();
    private LivedAdapter livedAdapter;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);

        initView();
        initData();
    }

    private void initView(){

    }

    private void initData(){
        mTvTopTitle.setText("同住人");
        mTvRight.setVisibility(View.INVISIBLE);
        // The request is made at creation time, not in onResume, so returning to this screen does
        // not reload it.
        http();
    }

    private void http(){

        new XHttpClient(false, "/api/user/roommate", UserLivedDataReq.class, new IHttpResponse<UserLivedDataReq>() {
            @Override
            public void onHttpResponse(UserLivedDataReq request) {

                // On a non-zero code nothing is shown and the list stays empty.
                if(request.getCode() == 0){
                    listItem.addAll(request.getData());
                    livedAdapter = new LivedAdapter(getApplicationContext(), listItem);

                    // The message code is ignored; any message just attaches the adapter.
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).showProgress(this);
    }

    @Event({R.id.linearBack})
    private void getEvent(View view){
        switch (view.getId()){

            case R.id.linearBack:
                finish();
                break;
        }
    }

    /**
     * Built during activity construction, so it runs on the main thread.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            mListView.setAdapter(livedAdapter);
        }
    };
}
