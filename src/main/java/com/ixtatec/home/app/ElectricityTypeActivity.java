/*
 * Shows the room power screen. After view injection it sets the title and hides the right-hand
 * action. Its only handled tap, on linearBack, closes the activity. initView is empty, so all
 * setup is in initData.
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

@ContentView(R.layout.activity_electricity_type)
public class ElectricityTypeActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    private void initData() {
        mTvTopTitle.setText("房间通电");
        mTvRight.setVisibility(View.INVISIBLE);
    }

    @Event(R.id.linearBack)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
        }
    }

    private void initView() {
    }
}
