/*
 * Menu screen for the door lock that sends each of five function rows to its own activity, plus a
 * back row that closes the screen. It keeps no state: initData only sets the title and hides the
 * right-hand header text, and all navigation happens in getEvent.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_door_lock)
public class DoorLockActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Runs before initData so that mTvTopTitle and mTvRight are already bound when initData
        // sets them.
        x.view().inject(this);
        initView();
        initData();
    }

    //初始化布局
    private void initView() {
    }

    //初始化数据
    private void initData() {
        mTvTopTitle.setText("智能门锁");
        // INVISIBLE hides the text but keeps its space in the header layout, unlike GONE.
        mTvRight.setVisibility(View.INVISIBLE);
    }

    @Event({R.id.linearBack, R.id.linearFunc01, R.id.linearFunc02, R.id.linearFunc03, R.id.linearFunc04, R.id.linearFunc05})
    private void getEvent(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearFunc01:
                intent = new Intent(DoorLockActivity.this, DoorLockDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.linearFunc02:
                intent = new Intent(DoorLockActivity.this, DoorLockPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.linearFunc03:
                intent = new Intent(DoorLockActivity.this, DoorLockAuthListActivity.class);
                startActivity(intent);
                break;
            case R.id.linearFunc04:
                intent = new Intent(DoorLockActivity.this, DoorLockRecordListActivity.class);
                startActivity(intent);
                break;
            // The fifth row reuses the generic BaseRecordListActivity, giving it the screen title
            // and two column labels through the title, name and type extras; the other rows start
            // their screens with no extras.
            case R.id.linearFunc05:
                intent = new Intent(DoorLockActivity.this, BaseRecordListActivity.class);
                intent.putExtra("title", "异常记录");
                intent.putExtra("name", "异常时间");
                intent.putExtra("type", "异常类型");
                startActivity(intent);
                break;
        }
    }
}
