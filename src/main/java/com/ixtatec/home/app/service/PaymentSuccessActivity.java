/*
 * Shows a static payment-success layout; it reads no extras and loads no data. The back icon is
 * registered as a click target, but onClick has no cases, so the tap has no effect.
 */
package com.ixtatec.home.app.service;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_payment_success)
public class PaymentSuccessActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);

        initView();
        initData();
    }


    public void initView() {
        ivBack.setOnClickListener(this);
    }

    public void initData() {

    }

    @Override
    public void onClick(View view) {
    }
}
