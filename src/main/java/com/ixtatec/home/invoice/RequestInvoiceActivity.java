/*
 * Collects the details for an invoice request covering an amount and a list of order numbers taken
 * from the launching Intent, then hands everything to CheckInvoiceActivity. Fields can be typed by
 * hand or filled from a saved header. Tapping the header row starts SelectInvoiceHeaderActivity
 * for a result, and onActivityResult copies the returned values into the form and opens the
 * collapsible buyer section. onClick keeps the person and company boxes mutually exclusive, and
 * the next button proceeds only when isVerify finds the title, tax number and email filled.
 */
package com.ixtatec.home.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.utools.AppUtils;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.ToastUtil;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 申请开票
 */
@ContentView(R.layout.activity_request_invoice)
public class RequestInvoiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult; onActivityResult acts only when this code
     * comes back paired with RESULT_CODE.
     */
    public static final int REQUEST_CODE = 20;
    /**
     * Result code that SelectInvoiceHeaderActivity sets when a header is picked; any other result,
     * such as a plain back press from that screen, leaves the form untouched.
     */
    public static final int RESULT_CODE = 21;

    /**
     * Read from the "amount" extra, defaulting to 0 when absent, then shown in tvAmount and
     * forwarded unchanged.
     */
    private double amount;
    /**
     * Read from the "order_no_list" extra but forwarded to CheckInvoiceActivity under the
     * different key "order_nos".
     */
    private ArrayList<String> orderNoList;

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.tvAmount)
    private TextView tvAmount;
    @ViewInject(R.id.checkBoxPerson)
    private CheckBox checkBoxPerson;
    @ViewInject(R.id.checkBoxCompany)
    private CheckBox checkBoxCompany;
    @ViewInject(R.id.llSelectHeader)
    private LinearLayout llSelectHeader;
    @ViewInject(R.id.edHeader)
    private EditText edHeader;
    @ViewInject(R.id.edDutyParagraph)
    private EditText edDutyParagraph;
    @ViewInject(R.id.edEmail)
    private EditText edEmail;
    @ViewInject(R.id.rlMore)
    private RelativeLayout rlMore;
    @ViewInject(R.id.tvExpandDes)
    private TextView tvExpandDes;
    @ViewInject(R.id.ivDropdown)
    private ImageView ivDropdown;
    @ViewInject(R.id.expandable_layout)
    private ExpandableLayout expandable_layout;
    @ViewInject(R.id.edPurchaser)
    private EditText edPurchaser;
    @ViewInject(R.id.edPhone)
    private EditText edPhone;
    @ViewInject(R.id.edAddress)
    private EditText edAddress;
    @ViewInject(R.id.edRemark)
    private EditText edRemark;
    @ViewInject(R.id.edBankOfDeposit)
    private EditText edBankOfDeposit;
    @ViewInject(R.id.edBankAccount)
    private EditText edBankAccount;
    @ViewInject(R.id.btnNext)
    private Button btnNext;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must run before initView, otherwise the @ViewInject fields are still null when
        // listeners are attached.
        x.view().inject(this);

        amount = getIntent().getDoubleExtra("amount", 0);
        orderNoList = getIntent().getStringArrayListExtra("order_no_list");

        initView();
        initData();
    }

    private void initData() {

    }

    private void initView() {
        tvAmount.setText(AppUtils.doubleToString2(amount));

        ivBack.setOnClickListener(this);
        checkBoxCompany.setOnClickListener(this);
        checkBoxPerson.setOnClickListener(this);
        llSelectHeader.setOnClickListener(this);
        rlMore.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    /**
     * Checks every required field rather than stopping at the first gap, so with all three empty
     * the user sees three toasts and gets false.
     */
    private boolean isVerify(){
        boolean valid = true;
        if( Helper.isEmpty(edHeader) ){
            ToastUtil.showLongToast(this, "发票抬头为空！");
            valid = false;
        }
        if( Helper.isEmpty(edDutyParagraph) ){
            ToastUtil.showLongToast(this, "税号为空！");
            valid = false;
        }
        if( Helper.isEmpty(edEmail) ){
            ToastUtil.showLongToast(this, "邮箱为空！");
            valid = false;
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned Intent carries only header fields; email, purchaser and remark are not
        // among them and keep what the user typed.
        if( requestCode == REQUEST_CODE && resultCode == RESULT_CODE ){

            int invoice_type = data.getIntExtra("invoice_type", 0);
            // 1 selects person and 2 selects company, matching the invoice_main values sent by
            // btnNext; any other value, including the 0 default for a missing extra, leaves both
            // boxes as they were.
            if( invoice_type == 1 ){
                checkBoxPerson.setChecked(true);
                checkBoxCompany.setChecked(false);
            }else if( invoice_type == 2 ){
                checkBoxPerson.setChecked(false);
                checkBoxCompany.setChecked(true);
            }

            String header = data.getStringExtra("header");
            edHeader.setText(header);

            String tax_num = data.getStringExtra("tax_num");
            edDutyParagraph.setText(tax_num);

            // Expanded so that the phone, address and bank fields filled in below are visible,
            // with the label and arrow set to the same expanded state the rlMore toggle uses.
            expandable_layout.setExpanded(true);
            tvExpandDes.setText("点击收起");
            ivDropdown.setImageDrawable(getResources().getDrawable(R.drawable.ic_dropup));

            String mobile = data.getStringExtra("mobile");
            edPhone.setText(mobile);

            String address = data.getStringExtra("address");
            edAddress.setText(address);

            String bank_name = data.getStringExtra("bank_name");
            edBankOfDeposit.setText(bank_name);

            String bank_account = data.getStringExtra("bank_account");
            edBankAccount.setText(bank_account);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.llSelectHeader:
                startActivityForResult(new Intent(this, SelectInvoiceHeaderActivity.class), REQUEST_CODE);
                break;
            // The box has already flipped its own state when this runs. If the click unchecked it,
            // it is checked again, so it cannot be cleared directly; if the click checked it, the
            // other box is cleared. Example: with person checked, tapping company leaves company
            // checked and person cleared, so the pair behaves like a radio group.
            case R.id.checkBoxCompany:
                if( !checkBoxCompany.isChecked() ){
                    checkBoxCompany.setChecked(true);
                }else {
                    checkBoxPerson.setChecked(false);
                }
                break;
            case R.id.checkBoxPerson:
                if( !checkBoxPerson.isChecked() ){
                    checkBoxPerson.setChecked(true);
                }else {
                    checkBoxCompany.setChecked(false);
                }
                break;
            case R.id.rlMore:
                // Toggle first, then read isExpanded, so the label and arrow reflect the new
                // state.
                expandable_layout.toggle();
                if( expandable_layout.isExpanded() ) {
                    tvExpandDes.setText("点击收起");
                    ivDropdown.setImageDrawable(getResources().getDrawable(R.drawable.ic_dropup));
                }else {
                    tvExpandDes.setText("购买方信息、备注等");
                    ivDropdown.setImageDrawable(getResources().getDrawable(R.drawable.ic_dropdown2));
                }
                break;
            case R.id.btnNext:
                if( isVerify() ){
                    Intent intent = new Intent(this, CheckInvoiceActivity.class);
                    intent.putExtra("amount", amount);
                    intent.putStringArrayListExtra("order_nos", orderNoList);
                    // Company is tested first and sends 2, person sends 1; if neither box is
                    // checked, no invoice_main extra is added at all.
                    if( checkBoxCompany.isChecked() ) { intent.putExtra("invoice_main", 2); }
                    else if( checkBoxPerson.isChecked() ) { intent.putExtra("invoice_main", 1); }
                    intent.putExtra("header", edHeader.getText().toString() );
                    intent.putExtra("tax_num", edDutyParagraph.getText().toString() );
                    // Always sent as the fixed value 2; nothing on this screen changes it.
                    intent.putExtra("invoice_category", 2 );
                    intent.putExtra("email", edEmail.getText().toString() );

                    // The optional buyer-section fields are sent even when empty, as empty
                    // strings.
                    intent.putExtra("buyer", edPurchaser.getText().toString() );
                    intent.putExtra("mobile", edPhone.getText().toString() );
                    intent.putExtra("address", edAddress.getText().toString() );
                    intent.putExtra("remark", edRemark.getText().toString() );
                    intent.putExtra("bank_name", edBankOfDeposit.getText().toString() );
                    intent.putExtra("bank_account", edBankAccount.getText().toString() );

                    startActivity(intent);
                }
                break;
        }
    }

}
