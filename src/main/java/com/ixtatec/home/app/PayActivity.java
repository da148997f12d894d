/*
 * Checkout screen for one order. It reads the order id, amount and from_page from the launching
 * intent, lets the user pick one of two payment methods, and on the pay button asks /api/pay for
 * payment data for that id. For Alipay, the returned data goes to the Alipay PayTask on a
 * background thread, and the result is posted back to mHandler, which shows the outcome and
 * finishes the screen. For WeChat, the reply fields are put into a PayReq that is sent through
 * api, and the screen finishes at once. Paying is refused until a method is tapped.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.ixtatec.R;
import com.ixtatec.alipay.AuthResult;
import com.ixtatec.alipay.PayResult;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.PayDataReq;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
 * <p>Title: 支付</p> <br>
 */
@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseActivity {
    //toolbar
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @ViewInject(R.id.tvAmount)
    private TextView mTvAmount;// 金额
    @ViewInject(R.id.imgAliPay)
    private ImageView mImgAliPay;
    @ViewInject(R.id.imgWxPay)
    private ImageView mImgWxPay;
    @ViewInject(R.id.btnPay)
    private Button mBtnPay;

    /**
     * Order id sent to /api/pay; it is 0 if the intent had no id extra.
     */
    private int id;
    /**
     * Shown as text in the amount field and in the button label; for example, 25.00 gives
     * 支付￥25.00.
     */
    private String amount;
    /**
     * Stays 0 until a method row is tapped; until then btnPay only shows a prompt.
     */
    private int pay;// 1=>"alipay", 2=>"weixin",

    //Data
    public static final String PAGE_GO_BILL = "go_bill";
    /**
     * Taken from the from_page extra. Only PAGE_GO_BILL changes what happens after a successful
     * Alipay payment.
     */
    private String fromPage;

    /**
     * Message codes that pick the branch in mHandler's handleMessage.
     */
    private static final int SDK_PAY_FLAG = 10;
    private static final int SDK_AUTH_FLAG = 20;
    /**
     * Created on the activity's thread, so results from the Alipay background thread are handled
     * there, where toasts and activity changes are made.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.i("ALIPAY", JSONObject.toJSONString(payResult));
                        ToastUtil.showShortToastCenter(PayActivity.this.getApplicationContext(), "支付成功");

                        // When the screen was opened from the bill page, every activity in this
                        // task is finished and the bill list is opened fresh; the finish call
                        // below runs in either case.
                        if (!Helper.isEmpty(fromPage) && fromPage.equalsIgnoreCase(PAGE_GO_BILL)) {
                            ActivityCompat.finishAffinity(PayActivity.this);
                            Intent intent = new Intent(PayActivity.this, BillListActivity.class);
                            startActivity(intent);
                        }

                    } else {
                        Log.i("ALIPAY", JSONObject.toJSONString(payResult));
                        ToastUtil.showShortToastCenter(PayActivity.this.getApplicationContext(), resultStatus);
                    }
                    // The screen closes after any Alipay payment result, success or not.
                    finish();
                    break;
                case SDK_AUTH_FLAG:
                    // The authorization result is judged on both resultStatus and resultCode;
                    // either way its status is only shown as a toast.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String authStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(authStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Log.i("ALIPAY", JSONObject.toJSONString(authResult));
                        ToastUtil.showShortToastCenter(PayActivity.this.getApplicationContext(), authStatus);
                    } else {
                        // 其他状态值则为授权失败
                        Log.i("ALIPAY", JSONObject.toJSONString(authResult));
                        ToastUtil.showShortToastCenter(PayActivity.this.getApplicationContext(), authStatus);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        // The extras are read before the views are filled, so the amount text and the button label
        // can use them.
        id = getIntent().getIntExtra("id", 0);
        amount = getIntent().getStringExtra("amount");
        fromPage = getIntent().getStringExtra("from_page");

        mTvAmount.setText(amount);
        mBtnPay.setText(String.format("支付￥%s", amount));
    }

    private void initData() {
        mTvTopTitle.setText("收银台");
        mTvRight.setVisibility(View.INVISIBLE);
    }

    private void httpWxPay() {
        JSONObject root = new JSONObject();
        root.put("id", id);
        root.put("type", 2);
        // type 2 is sent for WeChat, as type 1 is for Alipay in httpAliPay.
        new XHttpClient(true, "/api/pay", root.toJSONString(), PayDataReq.class, new IHttpResponse<PayDataReq>() {
            @Override
            public void onHttpResponse(PayDataReq response) {
                if (response.getCode() == 0) {
                    PayReq req = new PayReq();
                    req.appId = response.getAppid();
                    req.partnerId = response.getPartnerid();
                    req.prepayId = response.getPrepayid();
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = response.getNoncestr();
                    req.timeStamp = response.getTimestamp();
                    req.sign = response.getSign();
                    api.sendReq(req);
                    // The activity finishes right after handing the request over, without waiting
                    // for the payment outcome.
                    finish();

                } else {
                    ToastUtil.showShortToastCenter(getApplicationContext(), response.getMessage());
                }
            }
        }).showProgress(PayActivity.this);
    }

    private void httpAliPay() {
        JSONObject root = new JSONObject();
        root.put("id", id);
        root.put("type", 1);
        // Same endpoint with type 1; the reply's data field is taken as the Alipay order string.
        new XHttpClient(false, "/api/pay", root.toJSONString(), HttpRequest.class, new IHttpResponse<HttpRequest>() {
            @Override
            public void onHttpResponse(HttpRequest response) {
                if (response.getCode() == 0) {
                    final String payInfo = response.getData().toString();
                    // payV2 blocks until the user leaves the Alipay flow, so it runs off the main
                    // thread and reports back through a Message.
                    Runnable payRunnable = () -> {
                        PayTask alipay = new PayTask(PayActivity.this);
                        Map<String, String> result = alipay.payV2(payInfo, true);
                        Log.i("msp", result.toString());

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    };
                    // 在后台线程中调起支付
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                } else {
                    ToastUtil.showShortToastCenter(getApplicationContext(), response.getMessage());
                }
            }
        }).showProgress(PayActivity.this);
    }

    @Event({R.id.linearBack, R.id.linearAliPay, R.id.linearWxPay, R.id.btnPay})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearAliPay:
                pay = 1;
                // Tapping a row records the choice and swaps the two icons, so only the chosen
                // method shows zhifuxuanzhong.
                mImgAliPay.setImageResource(R.mipmap.zhifuxuanzhong);
                mImgWxPay.setImageResource(R.mipmap.zhifuweixuanzhong);
                break;
            case R.id.linearWxPay:
                pay = 2;
                mImgAliPay.setImageResource(R.mipmap.zhifuweixuanzhong);
                mImgWxPay.setImageResource(R.mipmap.zhifuxuanzhong);
                break;

            case R.id.btnPay:
                // Dispatches on the saved choice; if none has been made yet, it shows a prompt and
                // sends nothing.
                if (pay == 1) {
                    // ===> 支付宝
                    httpAliPay();
                } else if (pay == 2) {
                    // ===> 微信
                    httpWxPay();
                } else {
                    ToastUtil.showLongToastCenter(PayActivity.this, "请选择支付方式");
                }
                break;
        }
    }

}
