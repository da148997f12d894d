/*
 * Fixed confirmation text is put up first with the totals block hidden, then the request detail is
 * fetched by the id from the intent. Parts of the answer overwrite status, time, contract number
 * and amounts, each only when it is present. Clicks close the screen, open the fee breakdown for
 * the same id, or open the history and close this screen.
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
import com.ixtatec.bean.tuizu.TotalBean;
import com.ixtatec.http.HttpUrl;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.refundrent.RefundRentContractDetailReq;
import com.ixtatec.utools.Helper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 退租确认结果: opened by TuizuRequestActivity once the server has accepted the confirmation, with
 * the request id as the int extra "contract_unsubscribe_id". It reloads the request and shows its
 * status and the two refund totals (TotalBean), and links to the fee breakdown and the history.
 * Without the extra only the fixed confirmation text is shown.
 */
@ContentView(R.layout.activity_refund_rent_confirm)
public class RefundRentConfirmActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.ivStatus)
    private ImageView ivStatus;
    @ViewInject(R.id.tvStatus)
    private TextView tvStatus;
    @ViewInject(R.id.tvPrompt)
    private TextView tvPrompt;
    @ViewInject(R.id.llTotal)
    private LinearLayout llTotal;
    @ViewInject(R.id.tvHeTongNo)
    private TextView tvHeTongNo;
    @ViewInject(R.id.tvRefundTime)
    private TextView tvRefundTime;
    @ViewInject(R.id.tvRefundDeposit)
    private TextView tvRefundDeposit;
    @ViewInject(R.id.tvRefundOther)
    private TextView tvRefundOther;
    @ViewInject(R.id.tvViewDetails)
    private TextView tvViewDetails;
    @ViewInject(R.id.btnHistory)
    private Button btnHistory;
    @ViewInject(R.id.btnDone)
    private Button btnDone;

    /**
     * Missing extra gives 0, and any value not above 0 skips the network call.
     */
    private int contract_unsubscribe_id;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Must run before initView, which uses the injected views; until then those fields are
        // null.
        x.view().inject(this);
        contract_unsubscribe_id = getIntent().getIntExtra("contract_unsubscribe_id", 0);
        initView();
        initData();
    }

    private void initView() {
        ivBack.setOnClickListener(this);
        tvViewDetails.setOnClickListener(this);
        btnHistory.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        // Shown until the request is loaded; the amounts stay hidden until then.
        ivStatus.setImageResource(R.mipmap.ic_refund_rent_status5);
        tvStatus.setText("退租已确认");
        tvPrompt.setText("您的退租申请已确认，我们将尽快为您办理退款。");
        llTotal.setVisibility(View.GONE);
    }

    private void initData() {
        // Ids of 0 or below never reach the server, so the fixed text stays.
        if (contract_unsubscribe_id > 0) {
            httpRefundRentContractDetail(contract_unsubscribe_id);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ivBack:
            case R.id.btnDone:
                finish();
                break;
            case R.id.tvViewDetails:
                intent = new Intent(RefundRentConfirmActivity.this, CostDetailActivity.class);
                // CostDetailActivity receives the same id, 0 if this screen had none.
                intent.putExtra("contract_unsubscribe_id", contract_unsubscribe_id);
                startActivity(intent);
                break;
            case R.id.btnHistory:
                // History is opened without an id, and this screen finishes, so back from history
                // does not land here.
                intent = new Intent(RefundRentConfirmActivity.this, RefundRentHistoryActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * The same detail query as TuizuRequestActivity. A non-zero code keeps the fixed text.
     */
    private void httpRefundRentContractDetail(int id) {
        // false makes the whole body map onto RefundRentContractDetailReq, whose type parameter is
        // itself, so req.getData() is the detail. The request is already sent when showProgress
        // runs; the dialog opens only if no answer has come yet, and closes when the callback
        // runs.
        new XHttpClient(false, HttpUrl.REFUND_RENT_CONTRACT_DETAIL + "?id=" + id, RefundRentContractDetailReq.class,
                req -> {
                    // XHttpClient turns network and parse failures into code -1, so they also end
                    // here.
                    if (req.getCode() != 0 || req.getData() == null) {
                        return;
                    }
                    RefundRentContractDetailReq detail = req.getData();
                    if (detail.getBase_info() != null) {
                        // An empty status text leaves 退租已确认 in place rather than blanking the
                        // label.
                        if (!Helper.isEmpty(detail.getBase_info().getStatus_text())) {
                            tvStatus.setText(detail.getBase_info().getStatus_text()); // 退租申请状态
                        }
                        // Time and contract number are set as received, so a null value shows as
                        // empty text.
                        tvRefundTime.setText(detail.getBase_info().getTime()); // 退租时间
                    }
                    if (detail.getContract_info() != null) {
                        tvHeTongNo.setText(detail.getContract_info().getNo()); // 合同编号
                    }
                    TotalBean total = detail.getTotal();
                    if (total != null) {
                        tvRefundDeposit.setText(total.getCompensation_refund()); // 退还押金
                        tvRefundOther.setText(total.getRefund()); // 退还其他费用
                        // The amounts appear only once totals arrive; without them the block stays
                        // hidden.
                        llTotal.setVisibility(View.VISIBLE);
                    }
                }).showProgress(this);
    }
}
