/*
 * Entry screen for lease ending: each onResume asks get_count whether a request is available,
 * shows the returned prompt text, and enables the request button only when the returned id is
 * above 0. The button opens TuizuRequestActivity with that id. The other rows open the history
 * list or dial a fixed number through AppUtils.callPhone.
 */
package com.ixtatec.home.tuizu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.refundrent.IsRefundRentReq;
import com.ixtatec.utools.AppUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_tui_piao)
public class TuiPiaoActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.llHistory)
    private LinearLayout llHistory;
    @ViewInject(R.id.tvPrompt)
    private TextView tvPrompt;
    @ViewInject(R.id.llKeufu)
    private LinearLayout llKeufu;
    @ViewInject(R.id.btnTuizu)
    private Button btnTuizu;

    /**
     * Holds the last successful get_count response; a later failed call disables the button but
     * leaves this value in place.
     */
    private IsRefundRentReq isRefundRentReq;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        ivBack.setOnClickListener(this);
        llHistory.setOnClickListener(this);
        llKeufu.setOnClickListener(this);
        btnTuizu.setOnClickListener(this);
    }

    private void initData() {
    }

    @Override
    protected void onResume() {
        // Querying here rather than in initData reloads the availability each time the screen
        // comes back to the front, for example after returning from the request or history
        // screens.
        super.onResume();
        httpGetIsRefundRent();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.llHistory:
                intent = new Intent(TuiPiaoActivity.this, RefundRentHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.llKeufu:
                AppUtils.callPhone(this, "13800000000");
                break;
            case R.id.btnTuizu:
                // Guards against a tap before any response has arrived or when the server returned
                // no usable id.
                if (isRefundRentReq != null && isRefundRentReq.getId() > 0) {
                    intent = new Intent(TuiPiaoActivity.this, TuizuRequestActivity.class);
                    intent.putExtra("id", isRefundRentReq.getId());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 是否可以退租申请
     */
    private void httpGetIsRefundRent() {
        // The progress indicator is started on the client; a non-zero code only disables the
        // button and keeps the previous prompt text.
        new XHttpClient(false, "/api/unsubscribe/get_count", IsRefundRentReq.class, req -> {
            if (req.getCode() == 0) {
                isRefundRentReq = req.getData();
                tvPrompt.setText(isRefundRentReq.getFont());
                if (req.getData().getId() > 0) {
                    btnTuizu.setEnabled(true);
                } else {
                    btnTuizu.setEnabled(false);
                }
            } else {
                btnTuizu.setEnabled(false);
            }
        }).showProgress(this);
    }
}
