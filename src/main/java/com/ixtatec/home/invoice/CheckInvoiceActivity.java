/*
 * Shows a confirmation screen for an invoice request and submits it. Every invoice field arrives
 * as an Intent extra and is copied into fields in initData, and a few of those fields are shown in
 * text views. Pressing submit packs all the fields into a JSON map and posts it to the
 * invoice-create endpoint. A response code of 0 opens the success screen. Any other code, or a
 * body that does not parse into the response type, shows the server's message as a short toast.
 */
package com.ixtatec.home.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.HttpUrl;
import com.ixtatec.network.OkHttp3Util;
import com.ixtatec.request.home.invoice.InvoiceRequestDataReq;
import com.ixtatec.utools.AppUtils;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_check_invoice)
public class CheckInvoiceActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.btnSubmit)
    private Button btnSubmit;
    /**
     * These defaults match the fallbacks passed to the getXxxExtra calls in initData, so a missing
     * extra leaves the same value: amount 0, invoice_main 2 and invoice_category 1.
     */
    private double amount = 0;
    private ArrayList<String> order_nos;
    private int invoice_main = 2;
    private String header;
    private String tax_num;
    private int invoice_category = 1;
    private String email,buyer,mobile,address,remark;
    private String bank_name, bank_account;

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.tvAmount)
    private TextView tvAmount;
    @ViewInject(R.id.tvHeader)
    private TextView tvHeader;
    @ViewInject(R.id.tvTaxNo)
    private TextView tvTaxNo;
    @ViewInject(R.id.tvAdress)
    private TextView tvAdress;
    @ViewInject(R.id.tvEmail)
    private TextView tvEmail;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must run before initView, because the @ViewInject fields stay null until
        // x.view().inject binds them.
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        ivBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        amount = intent.getDoubleExtra("amount",0);
        order_nos = intent.getStringArrayListExtra("order_nos");
        invoice_main = intent.getIntExtra("invoice_main",2);
        header = intent.getStringExtra("header");
        tax_num = intent.getStringExtra("tax_num");
        invoice_category = intent.getIntExtra("invoice_category",1);
        email = intent.getStringExtra("email");
        buyer = intent.getStringExtra("buyer");
        mobile = intent.getStringExtra("mobile");
        address = intent.getStringExtra("address");
        remark = intent.getStringExtra("remark");
        bank_name = intent.getStringExtra("bank_name");
        bank_account = intent.getStringExtra("bank_account");

        tvAmount.setText(AppUtils.doubleToString2(amount));
        tvHeader.setText(header);
        tvTaxNo.setText(tax_num);
        tvAdress.setText(address);
        tvEmail.setText(email);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.btnSubmit:
                httpInvoiceRequest();
                break;
        }
    }

    private void httpInvoiceRequest() {
        // When the user is not logged in, submission silently does nothing: no progress indicator,
        // request or message.
        if(!DataConstants.IS_LOGIN) return;

        // Each extra goes out under the same key it was read with, so the previous screen's extra
        // names and the server's field names must match.
        Map<String,Object> params = new HashMap<>();
        params.put("invoice_category",invoice_category);
        params.put("order_nos",order_nos);
        params.put("invoice_main",invoice_main);
        params.put("header",header);
        params.put("tax_num",tax_num);
        params.put("email",email);

        params.put("buyer",buyer);
        params.put("mobile",mobile);
        params.put("address",address);
        params.put("remark",remark);

        params.put("bank_name",bank_name);
        params.put("bank_account",bank_account);

        Gson gson = new GsonBuilder().create();
        String params_json = gson.toJson(params);
        Log.d("HTTP","params->"+params_json);
        String url = HttpUrl.HOST + "/api/invoice/create";
        // The progress indicator shown here is hidden in both callbacks, so both a completed and a
        // failed request dismiss it.
        showProgress(CheckInvoiceActivity.this);
        OkHttp3Util.getInstance(CheckInvoiceActivity.this).doPostJson(url, params_json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideProgress();
                try {
                    // The response body can be read only once, so the text is kept in data for the
                    // fallback parse below.
                    String data = response.body().string();
                    Log.d("HTTP", data);

                    try {
                        // If the body's shape does not fit InvoiceRequestDataReq, Gson throws and
                        // control moves to the inner catch, which reads only the top-level
                        // "message" field.
                        InvoiceRequestDataReq createResult = new Gson().fromJson(data, new TypeToken<InvoiceRequestDataReq>() {}.getType());
                        if (createResult.getCode() == 0) {
                            Intent intent = new Intent(CheckInvoiceActivity.this,InvoiceSubmitSuccessActivity.class);
                            startActivity(intent);
                        } else {
                            // OkHttp runs this callback on a background thread, so the toast is
                            // posted to the UI thread.
                            runOnUiThread(() -> {
                                ToastUtil.showShortToast(CheckInvoiceActivity.this, createResult.getMessage());
                            });
                        }
                    }catch (Exception e){
                        e.printStackTrace();

                        // If the body is not a JSON object or has no "message" key, this throws,
                        // and the outer catch only prints the stack trace.
                        JSONObject jsonObject = new JSONObject(data);
                        String message = jsonObject.getString("message");
                        // An empty message produces no toast at all.
                        if(!Helper.isEmpty(message)){
                            runOnUiThread(() -> {
                                ToastUtil.showShortToast(CheckInvoiceActivity.this, message);
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
