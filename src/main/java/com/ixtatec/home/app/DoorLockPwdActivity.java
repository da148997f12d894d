/*
 * Temporary password screen for the door lock; the shown code only sets the header title, hides
 * the right-hand header text and finishes on the back row.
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

@ContentView(R.layout.activity_door_lock_pwd)
public class DoorLockPwdActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Must come before initView and initData, since the header TextViews are bound only by
        // this injection.
        x.view().inject(this);
        initView();
        initData();
    }

    //初始化布局
    private void initView() {
    }

    //初始化数据
    private void initData() {
        mTvTopTitle.setText("临时密码");
        // INVISIBLE hides the text while keeping the header's spacing.
        mTvRight.setVisibility(View.INVISIBLE);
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
