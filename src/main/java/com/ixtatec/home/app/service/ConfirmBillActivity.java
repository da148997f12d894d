/*
 * Shows one bill, looked up by the "pay_id" extra, and lets the user go on to payment.
 * initContentView injects the views, reads the "pay_id" and "type" extras, sets the click
 * listeners and calls httpPayList. httpPayList fetches the payment list and fills the screen from
 * its first entry. That entry is kept in paymentBean, which the pay button later reads to open
 * PayActivity. Until a non-empty response arrives, or when the user is not logged in, the pay
 * button does nothing.
 */
package com.ixtatec.home.app.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.services.PaymentBean;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.PayActivity;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.services.PaymentListReq;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_confirm_bill)
public class ConfirmBillActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.tvTotalAmount)
    private TextView tvTotalAmount;
    @ViewInject(R.id.tvValue1)
    private TextView tvValue1;
    @ViewInject(R.id.tvText2)
    private TextView tvText2;
    @ViewInject(R.id.tvValue2)
    private TextView tvValue2;
    @ViewInject(R.id.tvValue3)
    private TextView tvValue3;
    @ViewInject(R.id.tvValue4)
    private TextView tvValue4;
    @ViewInject(R.id.tvValue5)
    private TextView tvValue5;
    @ViewInject(R.id.tvValue6)
    private TextView tvValue6;
    @ViewInject(R.id.checkBoxZhifubao)
    private CheckBox checkBoxZhifubao;
    @ViewInject(R.id.checkBoxWechat)
    private CheckBox checkBoxWechat;
    @ViewInject(R.id.btnPay)
    private Button btnPay;

    /**
     * Values compared with the "type" extra to choose the label and value of the second row; any
     * other value leaves that row as the layout defines it.
     */
    public static final String CLEAN = "clean";
    public static final String SHARE = "share";
    /**
     * First entry of the last successful non-empty pay_list response; null until then.
     */
    private PaymentBean paymentBean;
    private String payId;
    private String type;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must come before initView, which sets listeners on the injected fields.
        x.view().inject(this);

        payId = getIntent().getStringExtra("pay_id");
        type = getIntent().getStringExtra("type");

        initView();
        initData();
    }


    public void initView() {
        ivBack.setOnClickListener(this);
        checkBoxZhifubao.setOnClickListener(this);
        checkBoxWechat.setOnClickListener(this);
        btnPay.setOnClickListener(this);

    }

    public void initData() {
        httpPayList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.checkBoxZhifubao:
                // A CheckBox toggles itself before onClick runs, so an unchecked box here means
                // the user tapped a box that was already checked, and it is checked again;
                // otherwise it was just checked and the other box is cleared.
                if (!checkBoxZhifubao.isChecked()) {
                    checkBoxZhifubao.setChecked(true);

                } else {
                    checkBoxWechat.setChecked(false);
                }
                break;
            case R.id.checkBoxWechat:
                if (!checkBoxWechat.isChecked()) {
                    checkBoxWechat.setChecked(true);

                } else {
                    checkBoxZhifubao.setChecked(false);
                }
                break;
            case R.id.btnPay:

                // Null until httpPayList has received at least one entry, so an early tap is
                // ignored.
                if (paymentBean != null) {
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("id", paymentBean.getOrder_id());
                    intent.putExtra("amount",paymentBean.getTotal_price());
                    startActivity(intent);
                }

                break;
        }
    }


    /**
     * 订单列表接口
     */
    private void httpPayList() {

        // Without login no request is made, so the fields stay empty and paymentBean stays null.
        if (!DataConstants.IS_LOGIN) {
            return;
        }
        String urlParam = "/api/incr/pay_list?id=" + payId;
        new XHttpClient(false, urlParam, PaymentListReq.class, new IHttpResponse<PaymentListReq>() {
            @Override
            public void onHttpResponse(PaymentListReq req) {
                if (req.getCode() == 0) {
                    // An empty or missing list returns before any field or paymentBean is touched.
                    if (req.getData() == null || req.getData().size() == 0) {
                        return;
                    }

                    paymentBean = req.getData().get(0);

                    if (CLEAN.equals(type)) {
                        tvValue1.setText(paymentBean.getApartment_name());
                        tvText2.setText("所在房号");
                        tvValue2.setText(paymentBean.getNum());
                    } else if (SHARE.equals(type)) {
                        tvValue1.setText(paymentBean.getApartment_name());
                        tvText2.setText("共享空间");
                        tvValue2.setText(paymentBean.getSpace_name());
                    }

                    // The third and fourth values are always blanked, whatever the response holds.
                    tvValue3.setText("");
                    tvValue4.setText("");
                    tvValue5.setText(paymentBean.getStarted_at());
                    // Shows the part of started_at after the first space, e.g. "A B" gives "B".
                    tvValue6.setText(paymentBean.getStarted_at().split(" ")[1]);

                    tvTotalAmount.setText(paymentBean.getTotal_price());



                }
            }
        }).showProgress(this);
    }

}
