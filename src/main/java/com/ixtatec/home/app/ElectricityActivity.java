/*
 * Hub screen for the smart electricity meter. It sets the title, hides the right-hand action and
 * sends each tap to one of four screens. Two of those taps open the same BaseRecordListActivity,
 * configured by string extras.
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

@ContentView(R.layout.activity_electricity)
public class ElectricityActivity extends BaseActivity {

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
        mTvTopTitle.setText("智能电表");
        mTvRight.setVisibility(View.INVISIBLE);
    }

    /**
     * linearFunc02 and linearFunc03 differ only in their title, name and type extras: usage
     * records use time and meter reading, anomaly records use anomaly time and anomaly type.
     */
    @Event({R.id.linearBack, R.id.linearFunc01, R.id.linearFunc02, R.id.linearFunc03, R.id.linearFunc04})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearFunc01:
                startActivity(new Intent(this, ElectricityBuyListActivity.class));
                break;
            case R.id.linearFunc02:
                Intent intent02 = new Intent(this, BaseRecordListActivity.class);
                intent02.putExtra("title", "用电记录");
                intent02.putExtra("name", "时间");
                intent02.putExtra("type", "电表读数");
                startActivity(intent02);
                break;
            case R.id.linearFunc03:
                Intent intent03 = new Intent(this, BaseRecordListActivity.class);
                intent03.putExtra("title", "异常记录");
                intent03.putExtra("name", "异常时间");
                intent03.putExtra("type", "异常类型");
                startActivity(intent03);
                break;
            case R.id.linearFunc04:
                startActivity(new Intent(this, ElectricityTypeActivity.class));
                break;
        }
    }

    private void initView() {
    }

}
