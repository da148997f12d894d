/*
 * Shows a contract's details and refund figures, and lets the tenant confirm the request. On
 * creation it binds the annotated views, reads the id and from_page extras, hides the confirm
 * button when opened from history, then loads the detail by id. A load with code 0 fills the text
 * views and stores the result in refundRentContractDetailReq. That field gates both clicks:
 * opening the cost details and confirming only act after such a load. Confirming posts the id as
 * JSON and, on code 0, opens the confirmation screen and closes this one; any other code shows the
 * server's message.
 */
package com.ixtatec.home.tuizu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.HousessBean;
import com.ixtatec.http.HttpUrl;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.network.OkHttp3Util;
import com.ixtatec.request.refundrent.RefundRentContractDetailReq;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_tuizu_request)
public class TuizuRequestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Value of the from_page extra, compared ignoring case, that hides the confirm button so the
     * screen only displays the record.
     */
    public static final String FROM_HISTORY = "history";

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;

    @ViewInject(R.id.btnConfirm)
    private Button btnConfirm;

    @ViewInject(R.id.tvHeTongNo)
    private TextView tvHeTongNo;

    @ViewInject(R.id.tvProjectName)
    private TextView tvProjectName;

    @ViewInject(R.id.tvHouseNo)
    private TextView tvHouseNo;

    @ViewInject(R.id.tvLessee)
    private TextView tvLessee;

    @ViewInject(R.id.tvLeaseTerm)
    private TextView tvLeaseTerm;

    @ViewInject(R.id.tvPaymentPeriod)
    private TextView tvPaymentPeriod;

    @ViewInject(R.id.tvSignatory)
    private TextView tvSignatory;

    @ViewInject(R.id.tvSigningTime)
    private TextView tvSigningTime;

    @ViewInject(R.id.tvEnterprise)
    private TextView tvEnterprise;

    @ViewInject(R.id.tvViewDetails)
    private TextView tvViewDetails;

    @ViewInject(R.id.tvRefundDeposit)
    private TextView tvRefundDeposit;

    @ViewInject(R.id.tvRefundOther)
    private TextView tvRefundOther;

    /**
     * Null until a detail load returns code 0; onClick checks it so neither follow-up action runs
     * on an unfilled screen.
     */
    private RefundRentContractDetailReq refundRentContractDetailReq;

    /**
     * Replaced in initContentView by the from_page extra, which is null rather than this empty
     * default when the launching intent does not set it.
     */
    private String fromPage = "";

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must come first, since initView and the response callback both use the
        // injected views.
        x.view().inject(this);
        // A missing extra yields 0, which is still sent to the server as the id.
        id = getIntent().getIntExtra("id", 0);
        fromPage = getIntent().getStringExtra("from_page");
        initView();
        initData();
    }

    private void initView() {
        // The emptiness check runs before equalsIgnoreCase, and the case-insensitive match means
        // "History" or "HISTORY" also hide the button.
        if (!Helper.isEmpty(fromPage) && fromPage.equalsIgnoreCase(FROM_HISTORY)) {
            btnConfirm.setVisibility(View.GONE);
        }
        ivBack.setOnClickListener(this);
        tvViewDetails.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * Id from the "id" extra, reused as the query id, as the confirm body id and as the
     * contract_unsubscribe_id extra passed to the next screens.
     */
    private int id;

    private void initData() {
        httpRefundRentContractDetail(id);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack: {
                onBackPressed();
                break;
            }
            case R.id.tvViewDetails: {
                // Opens the cost details with the same id, but only after the contract detail has
                // loaded successfully.
                if (refundRentContractDetailReq != null) {
                    Intent intent = new Intent(this, CostDetailActivity.class);
                    intent.putExtra("contract_unsubscribe_id", id);
                    startActivity(intent);
                }
                break;
            }
            case R.id.btnConfirm: {
                // Without a loaded detail the tap does nothing, so a confirm cannot be sent before
                // the screen shows what is being confirmed.
                if (refundRentContractDetailReq != null) {
                    httpRequestRefundRent(id);
                }
                break;
            }
        }
    }

    private void httpRefundRentContractDetail(int id) {
        // The id goes in the query string, e.g. id 12 requests REFUND_RENT_CONTRACT_DETAIL +
        // "?id=12"; parsing into RefundRentContractDetailReq and calling back is left to
        // XHttpClient.
        new XHttpClient(false, HttpUrl.REFUND_RENT_CONTRACT_DETAIL + "?id=" + id, RefundRentContractDetailReq.class,
                new IHttpResponse<RefundRentContractDetailReq>() {
                    @Override
                    public void onHttpResponse(RefundRentContractDetailReq response) {
                        // Any code other than 0 leaves the views as laid out and the field null,
                        // which keeps both buttons inert.
                        if (response.getCode() == 0) {
                            refundRentContractDetailReq = response.getData();
                            tvHeTongNo.setText(refundRentContractDetailReq.getContract_info().getNo());
                            // Apartment, houses, staff, enterprise and total are each checked for
                            // null; a missing one leaves its view unchanged instead of clearing
                            // it.
                            if (refundRentContractDetailReq.getContract_info().getApartment() != null) {
                                tvProjectName.setText(refundRentContractDetailReq.getContract_info().getApartment().getName());
                            }
                            if (refundRentContractDetailReq.getContract_info().getHousess() != null) {
                                // Each number gets a leading comma and replaceFirst strips the
                                // first one: 101 and 102 give ",101,102" and then "101,102"; an
                                // empty list gives an empty string.
                                StringBuilder stringBuilder = new StringBuilder();
                                for (HousessBean housess : refundRentContractDetailReq.getContract_info().getHousess()) {
                                    stringBuilder.append(",");
                                    stringBuilder.append(housess.getNum());
                                }
                                tvHouseNo.setText(stringBuilder.toString().replaceFirst(",", ""));
                            }
                            tvLessee.setText(refundRentContractDetailReq.getContract_info().getName());
                            String start = refundRentContractDetailReq.getContract_info().getStarted_at();
                            String end = refundRentContractDetailReq.getContract_info().getEnded_at();
                            // Start and end are joined with " - " exactly as returned, with no
                            // date formatting here.
                            String leaseTerm = start + " - " + end;
                            tvLeaseTerm.setText(leaseTerm);
                            tvPaymentPeriod.setText(refundRentContractDetailReq.getContract_info().getPay_period());
                            if (refundRentContractDetailReq.getContract_info().getStaff() != null) {
                                tvSignatory.setText(refundRentContractDetailReq.getContract_info().getStaff().getName());
                            }
                            tvSigningTime.setText(refundRentContractDetailReq.getContract_info().getSigned_at());
                            if (refundRentContractDetailReq.getContract_info().getEnterprise() != null) {
                                tvEnterprise.setText(refundRentContractDetailReq.getContract_info().getEnterprise().getName());
                            }
                            // Both refund figures come from the same total object and are shown as
                            // received.
                            if (refundRentContractDetailReq.getTotal() != null) {
                                tvRefundDeposit.setText(refundRentContractDetailReq.getTotal().getCompensation_refund());
                                tvRefundOther.setText(refundRentContractDetailReq.getTotal().getRefund());
                            }
                        }
                    }
                });
    }

    private void httpRequestRefundRent(int id) {
        // Gson turns the map into a one-field JSON body, e.g. id 12 becomes {"id":12}.
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        Gson gson = new GsonBuilder().create();
        String paramsJson = gson.toJson(params);
        Log.d("HTTP", "params->" + paramsJson);
        // The progress shown here is hidden first thing in both callbacks, so either a failure or
        // a response ends it.
        showProgress(this);
        OkHttp3Util.getInstance(this).doPostJson(HttpUrl.HOST + HttpUrl.REFUND_RENT_CONFIRM, paramsJson, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only hides the progress; no message is shown and the screen
                // stays open for another tap.
                hideProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideProgress();
                try {
                    // An OkHttp body can be read only once, so it is kept in result for both
                    // logging and parsing.
                    String result = response.body().string();
                    Log.d("HTTP", result);
                    JSONObject jsonObject = new JSONObject(result);
                    // A body without a numeric code throws here and falls to the outer catch,
                    // which only prints the stack trace.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Intent intent = new Intent(TuizuRequestActivity.this, RefundRentConfirmActivity.class);
                        intent.putExtra("contract_unsubscribe_id", id);
                        startActivity(intent);
                        // finish removes this screen so going back from the confirmation screen
                        // does not return to it.
                        finish();
                    } else {
                        // The toast is posted through runOnUiThread so it runs on the main thread
                        // whatever thread delivered this callback.
                        runOnUiThread(() -> {
                            try {
                                ToastUtil.showShortToast(TuizuRequestActivity.this, jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
