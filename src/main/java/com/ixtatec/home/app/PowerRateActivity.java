/*
 * Top-up screen for the electricity record passed as the serializable "req" extra. It shows that
 * record's store, house number, address and meter readings, and takes an amount from one of eight
 * preset buttons or from a text field. It then posts an order built from the record's contract and
 * fee ids. On success it opens the payment screen with the returned order id and the amount. The
 * field money holds the chosen preset, and 0 means no preset was picked, so the typed amount is
 * used instead.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.user.electric.UserElectricReq;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_power_rate)
public class PowerRateActivity extends BaseActivity implements View.OnClickListener {
    private Button[] btnPays;
    /**
     * 0 means no preset is chosen; each preset button click sets it to that button's amount.
     */
    private int money;

    @ViewInject(R.id.tvStoreName)
    private TextView tvStoreName;
    @ViewInject(R.id.tvNum)
    private TextView mTvNum;
    @ViewInject(R.id.tvTotalAmount)
    private TextView mTvTotalAmount;
    @ViewInject(R.id.tvLeftAmount)
    private TextView mTvLeftAmount;
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;
    @ViewInject(R.id.tvTime)
    private TextView mTvTime;

    @ViewInject(R.id.etMoney)
    private EditText mEtMoney;

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    private UserElectricReq req;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    @Event({R.id.linearBack, R.id.linearRight, R.id.btnPay})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearRight:
                startActivity(new Intent(this, ElectricityBuyListActivity.class));
                break;
            case R.id.btnPay:
                // The order needs the record's contract and fee ids, so paying does nothing when
                // no record was passed in.
                if (req != null) {
                    httpOrder();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPay30:
                // Each case passes the button's index in btnPays together with its amount; for
                // example btnPay100 is index 2 and sets money to 100.
                switchBtnPay(0);
                money = 30;
                break;
            case R.id.btnPay50:
                switchBtnPay(1);
                money = 50;
                break;
            case R.id.btnPay100:
                switchBtnPay(2);
                money = 100;
                break;
            case R.id.btnPay150:
                switchBtnPay(3);
                money = 150;
                break;
            case R.id.btnPay200:
                switchBtnPay(4);
                money = 200;
                break;
            case R.id.btnPay300:
                switchBtnPay(5);
                money = 300;
                break;
            case R.id.btnPay400:
                switchBtnPay(6);
                money = 400;
                break;
            case R.id.btnPay500:
                switchBtnPay(7);
                money = 500;
                break;
        }
    }

    /**
     * Every button is first reset to the grey style, and then only the one at pos is shown in
     * blue.
     */
    private void switchBtnPay(int pos) {
        for (Button btn : btnPays) {
            btn.setBackgroundResource(R.drawable.linear_rounded_grey_5);
            btn.setTextColor(Color.parseColor("#666666"));
        }
        btnPays[pos].setBackgroundResource(R.drawable.linear_rounded_blue_3);
        btnPays[pos].setTextColor(Color.parseColor("#FFFFFF"));
    }

    private void initView() {
        req = (UserElectricReq) getIntent().getSerializableExtra("req");

        // The order here sets the indexes that onClick passes to switchBtnPay, so the two must
        // stay in step.
        btnPays = new Button[]{
                findViewById(R.id.btnPay30), findViewById(R.id.btnPay50),
                findViewById(R.id.btnPay100), findViewById(R.id.btnPay150),
                findViewById(R.id.btnPay200), findViewById(R.id.btnPay300),
                findViewById(R.id.btnPay400), findViewById(R.id.btnPay500)
        };
        for (Button btn : btnPays) {
            btn.setOnClickListener(this);
        }
    }

    private void initData() {
        mTvTopTitle.setText("电费充值");
        mTvRight.setText("缴费记录");

        if (req != null) {
            tvStoreName.setText(req.getStore_name());
            mTvNum.setText(req.getHouse().getNum());
            mTvAddress.setText(req.getApartment().getAddress());
            // Each reading is shown with a unit suffix added after the value.
            mTvTotalAmount.setText(String.format("%s度", req.getTotal_amount()));
            mTvLeftAmount.setText(String.format("%s度", req.getLeft_amount()));
            mTvTime.setText(req.getTime());
        }
    }

    private void httpOrder() {
        JSONObject json = new JSONObject();
        json.put("id", req.getContract_id());
        json.put("fee_id", req.getFee_id());
        // A preset takes priority over the text field. The typed text is read only when money is
        // 0, and is parsed as a whole number with Integer.parseInt.
        if (money == 0) {
            if (!Helper.isEmpty(mEtMoney)) {
                json.put("money", Integer.parseInt(mEtMoney.getText().toString()));
            } else {
                // An empty field with no preset shows a toast and sends no order.
                ToastUtil.showShortToastCenter(this, "请输入金额！");
                return;
            }
        } else json.put("money", money);

        new XHttpClient(false, "/api/user/electric/order", json.toJSONString(), HttpRequest.class,
                new IHttpResponse<HttpRequest>() {
                    @Override
                    public void onHttpResponse(HttpRequest response) {
                        if (response.getCode() == 0) {
                            Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                            // The response data holds the new order id, read as text and parsed
                            // into an int for the payment screen.
                            intent.putExtra("id", Integer.parseInt(response.getData().toString()));
                            // The amount is read back from the request JSON as a string, so both
                            // the preset path and the typed path send it the same way.
                            intent.putExtra("amount", json.getString("money"));
                            startActivity(intent);
                            // Once an order succeeds, the preset is cleared, so the next order
                            // uses the text field unless a button is pressed again.
                            money = 0;
                        } else {
                            ToastUtil.showShortToastCenter(getApplicationContext(), response.getMessage());
                        }
                    }
                }).showProgress(this);
    }
}
