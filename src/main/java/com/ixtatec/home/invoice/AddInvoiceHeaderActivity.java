/*
 * Lets the user create a new invoice header or edit an existing one; the header_id extra decides
 * which, with zero meaning create and any other value updating that id. Intent extras prefill the
 * form, and then the saved headers are fetched so the header field offers them as a dropdown that
 * fills the other fields when one is picked. The two type checkboxes act as a pair, and after any
 * tap exactly one of them is checked. Saving runs isVerify first, then either posts a new header
 * through XHttpClient or sends a PUT through OkHttp3Util. Each path closes the screen on a zero
 * response code.
 */
package com.ixtatec.home.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.invoice.InvoiceHeaderBean;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.HttpUrl;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.network.OkHttp3Util;
import com.ixtatec.request.home.invoice.InvoiceAddHeaderDataReq;
import com.ixtatec.request.home.invoice.InvoiceHeaderDataReq;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_invoice_header)
public class AddInvoiceHeaderActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.checkBoxCompany)
    private CheckBox checkBoxCompany;
    @ViewInject(R.id.checkBoxPerson)
    private CheckBox checkBoxPerson;
    @ViewInject(R.id.edDutyParagraph)
    private EditText edDutyParagraph;
    @ViewInject(R.id.edPhone)
    private EditText edPhone;
    @ViewInject(R.id.edAddress)
    private EditText edAddress;
    @ViewInject(R.id.edBankOfDeposit)
    private EditText edBankOfDeposit;
    @ViewInject(R.id.edBankAccount)
    private EditText edBankAccount;
    @ViewInject(R.id.switchDefault)
    private Switch switchDefault;
    @ViewInject(R.id.btnSave)
    private Button btnSave;
    @ViewInject(R.id.actInvoiceHeader)
    private AutoCompleteTextView actInvoiceHeader;

    /**
     * Holds the last fetched header list; each list response clears and refills it.
     */
    private List<InvoiceHeaderBean> invoiceHeaderBeanList = new ArrayList<>();
    private InvoiceHeaderBean selectedInvoiceHeaderBean;
    /**
     * Maps each header title to its saved header for the dropdown lookup. Each list response
     * replaces it wholesale, so it is empty until the first response arrives.
     */
    private Map<String, InvoiceHeaderBean> headerBeanMap = new HashMap<>();

    /**
     * Zero when no header_id extra was passed, which makes save create a header rather than update
     * one.
     */
    private int invoiceHeaderId;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must run before initView, because the annotated view fields are null until
        // then.
        x.view().inject(this);
        initView();
        initData();
    }

    public void initView() {
        ivBack.setOnClickListener(this);

        checkBoxCompany.setOnClickListener(this);
        checkBoxPerson.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    public void initData() {
        Intent intent = getIntent();
        invoiceHeaderId = intent.getIntExtra("header_id", 0);
        int invoiceType = intent.getIntExtra("invoice_type", 0);
        String companyName = intent.getStringExtra("header");
        String companyDutyParagraph = intent.getStringExtra("tax_no");
        String companyAddress = intent.getStringExtra("address");
        String companyPhone = intent.getStringExtra("phone");
        String companyBankName = intent.getStringExtra("bank_name");
        String companyBankAccount = intent.getStringExtra("bank_account");
        int invoiceDefault = intent.getIntExtra("is_default", 0);

        // Type 1 checks the person box and type 2 the company box. Any other value, including the
        // default 0, leaves both boxes untouched, so isVerify still demands a choice if neither is
        // checked.
        if (invoiceType == 1) {
            checkBoxPerson.setChecked(true);
            checkBoxCompany.setChecked(false);
        } else if (invoiceType == 2) {
            checkBoxPerson.setChecked(false);
            checkBoxCompany.setChecked(true);
        }

        // Only non-empty extras overwrite the fields, so a missing extra leaves that field as it
        // was.
        if (!Helper.isEmpty(companyName)) {
            actInvoiceHeader.setText(companyName);
        }

        if (!Helper.isEmpty(companyDutyParagraph)) {
            edDutyParagraph.setText(companyDutyParagraph);
        }

        if (!Helper.isEmpty(companyAddress)) {
            edAddress.setText(companyAddress);
        }

        if (!Helper.isEmpty(companyPhone)) {
            edPhone.setText(companyPhone);
        }

        if (!Helper.isEmpty(companyBankName)) {
            edBankOfDeposit.setText(companyBankName);
        }

        if (!Helper.isEmpty(companyBankAccount)) {
            edBankAccount.setText(companyBankAccount);
        }

        if (invoiceDefault == 1) {
            switchDefault.setChecked(true);
        } else {
            switchDefault.setChecked(false);
        }

        // Runs after prefilling. The dropdown is attached only when this response arrives.
        httpInvoiceHeaderList();
    }

    /**
     * Picking an entry looks its text up in headerBeanMap. A hit overwrites the header, tax
     * number, phone, address and bank fields, while the type boxes and the default switch keep
     * their state.
     */
    private void initAutoCompleteAsDropdown(AutoCompleteTextView autoCompleteTextView, List<String> dataList) {
        autoCompleteTextView.setAdapter(new ArrayAdapter<>(this, R.layout.item_cell, dataList));
        autoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {
            Helper.hideKeyboard(this);
            String header = parent.getItemAtPosition(position).toString();
            // A title that is not in the map leaves the form unchanged.
            if (headerBeanMap.get(header) != null) {
                selectedInvoiceHeaderBean = headerBeanMap.get(header);

                actInvoiceHeader.setText(selectedInvoiceHeaderBean.getHeader());
                edDutyParagraph.setText(selectedInvoiceHeaderBean.getTax_num());
                edPhone.setText(selectedInvoiceHeaderBean.getMobile());
                edAddress.setText(selectedInvoiceHeaderBean.getAddress());
                edBankOfDeposit.setText(selectedInvoiceHeaderBean.getBank_name());
                edBankAccount.setText(selectedInvoiceHeaderBean.getBank_account());
            }
        });
    }

    private boolean isVerify() {
        boolean valid = true;

        // Every check runs even after one fails, so a single tap can show several toasts. The
        // result is false if any check failed.
        if (!checkBoxCompany.isChecked() && !checkBoxPerson.isChecked()) {
            ToastUtil.showLongToast(this, "请选择发票类型！");
            valid = false;
        }

        if (Helper.isEmpty(actInvoiceHeader)) {
            ToastUtil.showLongToast(this, "发票抬头为空！");
            valid = false;
        }

        if (Helper.isEmpty(edDutyParagraph)) {
            ToastUtil.showLongToast(this, "税号为空！");
            valid = false;
        }

        return valid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            // Android toggles a CheckBox before its click listener runs, so an unchecked state
            // here means the user tapped the box that was already checked; it is re-checked so
            // that one type stays selected. Otherwise the tap has just checked it, and the other
            // box is cleared. For example, with company checked, tapping company turns it off and
            // then back on, while tapping person turns person on and company off.
            case R.id.checkBoxCompany:
                if (!checkBoxCompany.isChecked()) {
                    checkBoxCompany.setChecked(true);
                } else {
                    checkBoxPerson.setChecked(false);
                }

                break;
            case R.id.checkBoxPerson:
                if (!checkBoxPerson.isChecked()) {
                    checkBoxPerson.setChecked(true);
                } else {
                    checkBoxCompany.setChecked(false);
                }

                break;
            case R.id.btnSave:
                if (isVerify()) {
                    // A non-zero id from the intent means the form was opened on an existing
                    // header.
                    if (invoiceHeaderId != 0) {
                        httpUpdateInvoiceHeader(invoiceHeaderId);
                    } else {
                        httpAddInvoiceHeader();
                    }
                }
                break;
        }
    }

    private void httpInvoiceHeaderList() {
        // Requests only the first 100 saved headers; any beyond those are not offered in the
        // dropdown.
        new XHttpClient(true,
                "/api/invoice/headers" + "?page=1&size=100",
                InvoiceHeaderDataReq.class, req -> {
            if (req.getCode() == 0) {
                List<InvoiceHeaderBean> invoiceHeaderBeans = req.getData();

                // Cleared before adding, so a repeated response does not duplicate entries.
                invoiceHeaderBeanList.clear();

                if (invoiceHeaderBeans != null && invoiceHeaderBeans.size() != 0) {
                    invoiceHeaderBeanList.addAll(invoiceHeaderBeans);
                }

                // With null data, the dropdown keeps its previous adapter and map, if it has any.
                if (invoiceHeaderBeans != null) {
                    List<String> headerList = req.getData().stream().map(InvoiceHeaderBean::getHeader).collect(Collectors.toList());
                    // Two saved headers may share a title; picking that title fills the first one.
                    headerBeanMap = req.getData().stream().collect(Collectors.toMap(InvoiceHeaderBean::getHeader, Function.identity(), (first, second) -> first));
                    initAutoCompleteAsDropdown(actInvoiceHeader, headerList);
                }
            }
        });
    }

    private void httpAddInvoiceHeader() {
        // Without a login, save does nothing and gives no feedback.
        if(!DataConstants.IS_LOGIN){
            return;
        }

        Map<String, Object> invoiceHeader = new HashMap<>();

        // Person maps to type 1 and company to type 2; isVerify has already made sure one of them
        // is checked.
        if (checkBoxPerson.isChecked()) {
            invoiceHeader.put("invoice_type", 1);
        } else if (checkBoxCompany.isChecked()) {
            invoiceHeader.put("invoice_type", 2);
        }

        invoiceHeader.put("header", actInvoiceHeader.getText().toString());
        invoiceHeader.put("tax_num", edDutyParagraph.getText().toString());

        // Empty optional fields are left out of the body here, while the update path sends them
        // even when empty.
        if (!Helper.isEmpty(edPhone)) {
            invoiceHeader.put("mobile", edPhone.getText().toString());
        }

        if (!Helper.isEmpty(edAddress)) {
            invoiceHeader.put("address", edAddress.getText().toString());
        }

        if (!Helper.isEmpty(edBankOfDeposit)) {
            invoiceHeader.put("bank_name", edBankOfDeposit.getText().toString());
        }

        if (!Helper.isEmpty(edBankAccount)) {
            invoiceHeader.put("bank_account", edBankAccount.getText().toString());
        }

        // The switch maps to 1 or 0, the same values initData reads from the is_default extra.
        if (switchDefault.isChecked()) {
            invoiceHeader.put("is_default", 1);
        } else {
            invoiceHeader.put("is_default", 0);
        }

        new XHttpClient(false, true, "/api/invoice/headers", invoiceHeader, InvoiceAddHeaderDataReq.class, req -> {
            if (req.getCode() == 0) {
                finish();
            } else {
                ToastUtil.showShortToast(this, req.getMessage());
            }
        });
    }

    private void httpUpdateInvoiceHeader(int headerId) {
        // Builds the same keys as httpAddInvoiceHeader, except that every optional field is always
        // sent. Clearing a field in the form therefore sends an empty string for it.
        Map<String, Object> invoiceHeader = new HashMap<>();

        if (checkBoxPerson.isChecked()) {
            invoiceHeader.put("invoice_type", 1);
        } else if (checkBoxCompany.isChecked()) {
            invoiceHeader.put("invoice_type", 2);
        }

        invoiceHeader.put("header", actInvoiceHeader.getText().toString());
        invoiceHeader.put("tax_num", edDutyParagraph.getText().toString());
        invoiceHeader.put("mobile", edPhone.getText().toString());
        invoiceHeader.put("address", edAddress.getText().toString());
        invoiceHeader.put("bank_name", edBankOfDeposit.getText().toString());
        invoiceHeader.put("bank_account", edBankAccount.getText().toString());

        if (switchDefault.isChecked()) {
            invoiceHeader.put("is_default", 1);
        } else {
            invoiceHeader.put("is_default", 0);
        }

        // The id is appended to the headers path on HttpUrl.HOST; for example, id 7 gives HOST +
        // "/api/invoice/headers/7".
        String url = HttpUrl.HOST + "/api/invoice/headers/" + headerId;

        // Both callbacks hide this progress indicator, so every outcome of the call clears it.
        showProgress(this);
        OkHttp3Util.getInstance(this).doPut(url, invoiceHeader, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                hideProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideProgress();

                try {
                    // A response body can be read as a string only once, so it is kept in
                    // responseStr for both the Gson parse and the JSON fallback.
                    String responseStr = response.body().string();
                    Log.d("HTTP", responseStr);

                    try {
                        Gson gson = new Gson();
                        InvoiceAddHeaderDataReq req = gson.fromJson(responseStr, new TypeToken<InvoiceAddHeaderDataReq>() {
                        }.getType());

                        // Only the update path stores 2 in InvoiceTabActivity.currentPage before
                        // closing; the add path leaves it unchanged.
                        if (req.getCode() == 0) {
                            InvoiceTabActivity.currentPage = 2;
                            finish();
                        } else {
                            // The toast is posted to the main thread with runOnUiThread, where
                            // toasts must be shown.
                            runOnUiThread(() -> {
                                ToastUtil.showShortToast(AddInvoiceHeaderActivity.this, req.getMessage());
                            });
                        }

                    } catch (Exception e) {
                        // Reached when Gson cannot map the body or returns null (the getCode call
                        // then throws). The message is then read straight from the raw JSON.
                        e.printStackTrace();

                        // If the body is not a JSON object or has no message field, JSONObject
                        // throws and the outer catch only logs the error, so no toast appears.
                        JSONObject object = new JSONObject(responseStr);
                        String msg = object.getString("message");
                        runOnUiThread(()-> {
                            ToastUtil.showShortToast(AddInvoiceHeaderActivity.this, msg);
                        });
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
