/*
 * Screen for issuing a lock authorization; the shown code sets its header title and right-hand
 * text and answers only the back row, by finishing.
 */
package com.ixtatec.home.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_door_lock_auth)
public class DoorLockAuthActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Must run before initData, whose two setText calls need the injected header fields.
        x.view().inject(this);
        initView();
        initData();
    }

    //初始化布局
    private void initView() {
    }

    //初始化数据
    private void initData() {
        mTvTopTitle.setText("发放授权");
        // The right-hand header text is set here rather than hidden, as the sibling door lock
        // screens do.
        mTvRight.setText("发送");

    }

    @Event({R.id.linearBack})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
        }
    }
}
