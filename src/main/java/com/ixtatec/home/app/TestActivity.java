/*
 * Title-bar screen whose only working control is back, which finishes the activity; views are
 * injected in initContentView, while initView, initData and onClick do nothing.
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

@ContentView(R.layout.activity_test)
public class TestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The title and right-action views are injected but never changed here, so they keep their
     * layout values.
     */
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


    private void initView() {

    }

    private void initData() {


    }

    @Event({R.id.linearBack})
    private void getEvent(View view) {
        if (view.getId() == R.id.linearBack) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
