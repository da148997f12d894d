/*
 * Loads the user's messages once on start from /api/user/message and shows them with a new
 * MessageAdapter. A null or empty list shows the no-data view. A nonzero code shows the server's
 * message in a toast.
 */
package com.ixtatec.home.app;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.adapter.MessageAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.message.MessageDataReq;
import com.ixtatec.utools.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消息中心: the user's messages.
 */
@ContentView(R.layout.activity_message_list)
public class MessageListActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;

    @ViewInject(R.id.listView)
    private ListView mListView;

    @ViewInject(R.id.linearNoData)
    private LinearLayout mLinearNoData;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        mTvTopTitle.setText("消息中心");
        http();
    }

    private void http() {
        new XHttpClient(false, "/api/user/message", MessageDataReq.class, req -> {
            if (req.getCode() == 0) {
                // The adapter is built with the reply's list itself; nothing is kept in a field.
                mListView.setAdapter(new MessageAdapter(this, req.getData()));
                // A null list and an empty list both count as no data.
                mLinearNoData.setVisibility(req.getData() == null || req.getData().isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                ToastUtil.showLongToastCenter(this, req.getMessage());
            }
        }).showProgress(this);
    }

    @Event({R.id.linearBack})
    private void getEvent(View view) {
        // Only the back button is registered, so any event here closes the screen.
        finish();
    }
}
