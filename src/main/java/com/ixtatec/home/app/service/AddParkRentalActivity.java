/*
 * Collects a parking-space rental request and submits it. A park is chosen in SelectParkActivity,
 * whose result supplies the park id and monthly unit price. The month counter times that price
 * gives the total, and the Next button is enabled only while the total is positive. Submitting
 * checks every required field, then posts the form; on success the rental's bill screen opens and
 * this screen closes. The form works together with the view fields, parkingId, count and
 * unit_price, so the result handler and the counter buttons both go through calculateTotal.
 */
package com.ixtatec.home.app.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.AgreeOnWebviewActivity;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.services.parking.AddParkingRateReq;
import com.ixtatec.utools.AppUtils;
import com.ixtatec.utools.DateUtils;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.ToastUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_park_rental)
public class AddParkRentalActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;

    @ViewInject(R.id.checkBoxBusiness)
    private CheckBox checkBoxBusiness;

    @ViewInject(R.id.checkBoxPerson)
    private CheckBox checkBoxPerson;

    @ViewInject(R.id.btnSub)
    private Button btnSub;

    @ViewInject(R.id.btnAdd)
    private Button btnAdd;

    @ViewInject(R.id.edPeople)
    private EditText edPeople;

    @ViewInject(R.id.edPhone)
    private EditText edPhone;

    @ViewInject(R.id.edCarNo)
    private EditText edCarNo;

    @ViewInject(R.id.tvParkName)
    private TextView tvParkName;

    @ViewInject(R.id.llSelectPark)
    private LinearLayout llSelectPark;

    @ViewInject(R.id.tvUnitPrice)
    private TextView tvUnitPrice;

    @ViewInject(R.id.tvTotalAmount)
    private TextView tvTotalAmount;

    @ViewInject(R.id.tvUnitPriceDes)
    private TextView tvUnitPriceDes;

    @ViewInject(R.id.edNumber)
    private EditText edNumber;

    @ViewInject(R.id.tvStartTime)
    private TextView tvStartTime;

    @ViewInject(R.id.checkBoxIAgree)
    private CheckBox checkBoxIAgree;

    @ViewInject(R.id.tvAgreeOn)
    private TextView tvAgreeOn;

    @ViewInject(R.id.btnNext)
    private Button btnNext;


    /**
     * Zero means no park has been picked yet; isVerify relies on this to block submission.
     */
    private int parkingId = 0;
    /**
     * Rental length in months, kept at 1 or more by the minus button.
     */
    private int count = 1;

    /**
     * Monthly price taken from the park selection result; it stays 0 until a park is returned, so
     * the total stays 0 too.
     */
    private double unit_price = 0;

    public static final int REQUEST_CODE = 0;
    public static final int RESULT_CODE = 1;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // The injection must run first: until then every @ViewInject field is null, and initView
        // would fail on the first listener.
        x.view().inject(this);
        initView();
        initData();
    }

    public void initView() {
        ivBack.setOnClickListener(this);
        checkBoxBusiness.setOnClickListener(this);
        checkBoxPerson.setOnClickListener(this);
        llSelectPark.setOnClickListener(this);
        btnSub.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        tvAgreeOn.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // The date shown here is also the value sent as started_at, so its text format is what the
        // server receives.
        tvStartTime.setOnClickListener(view -> Helper.showDatePicker(this, getString(R.string.select_start_time), false, time -> {
            String strTime = Helper.formatDate(time, DateUtils.YYYY_MM_DD);
            tvStartTime.setText(strTime);
            return null;
        }));
    }


    public void initData() {
        if (DataConstants.USER_INFO != null) {
            edPeople.setText(DataConstants.USER_INFO.getName());
            edPhone.setText(DataConstants.USER_INFO.getMobile());
        }
        // Shows the starting count of 1, so the field and the counter agree before the first
        // click.
        edNumber.setText(String.valueOf(count));

    }


    /**
     * Every check runs, even after one fails, so the user gets one toast for each missing item
     * instead of only the first.
     */
    private boolean isVerify() {
        boolean valid = true;
        if (Helper.isEmpty(edCarNo)) {
            ToastUtil.showLongToast(this, "车牌号为空！");
            valid = false;
        }
        if (Helper.isEmpty(edPeople)) {
            ToastUtil.showLongToast(this, "联系人为空！");
            valid = false;
        }
        if (Helper.isEmpty(edPhone)) {
            ToastUtil.showLongToast(this, "联系人电话为空！");
            valid = false;
        }
        if (parkingId == 0) {
            ToastUtil.showLongToast(this, "请选择停车场！");
            valid = false;
        }
        if (Helper.isEmpty(tvStartTime)) {
            ToastUtil.showLongToast(this, "请选择开始时间！");
            valid = false;
        }
        if (!checkBoxIAgree.isChecked()) {
            ToastUtil.showLongToast(this, "请阅读并勾选协议！");
            valid = false;
        }
        return valid;
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.checkBoxBusiness:
                // A CheckBox toggles itself before this listener runs. If it reads unchecked here,
                // the user just unticked it, so it is ticked again. Otherwise the other box is
                // cleared, so the two act as a single choice.
                if (!checkBoxBusiness.isChecked()) {
                    checkBoxBusiness.setChecked(true);
                } else {
                    checkBoxPerson.setChecked(false);
                }
                break;
            case R.id.checkBoxPerson:
                if (!checkBoxPerson.isChecked()) {
                    checkBoxPerson.setChecked(true);
                } else {
                    checkBoxBusiness.setChecked(false);
                }
                break;
            case R.id.llSelectPark:
                Intent intent = new Intent(this, SelectParkActivity.class);
                intent.putExtra("key", "value");
                // The reply comes back through onActivityResult, which accepts it only with this
                // REQUEST_CODE and with RESULT_CODE as the result.
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.btnSub:
                // Keeps the count at 1 or more: with count 1, a tap leaves it at 1, while the
                // field and total are still refreshed.
                if (count - 1 >= 1) {
                    --count;
                }
                edNumber.setText(String.valueOf(count));
                calculateTotal();
                break;
            case R.id.btnAdd:
                ++count;
                edNumber.setText(String.valueOf(count));
                calculateTotal();
                break;
            case R.id.tvAgreeOn:
                Intent agreementIntent = new Intent(this, AgreeOnWebviewActivity.class);
                agreementIntent.putExtra("url", "https://www.rental-service.example/mobile/rental?alias=parking");
                startActivity(agreementIntent);
                break;
            case R.id.btnNext:
                if (this.isVerify()) {
                    httpAddParkingRental();
                }
                break;
            default:
                break;
        }
    }


    private void calculateTotal() {         //计算总价
        // Multiplies with BigDecimal and converts back to double. For example, a unit price of
        // 350.5 and 3 months give 1051.5, shown through doubleToString2.
        double total = new BigDecimal(unit_price)
                .multiply(new BigDecimal(count)).doubleValue();
        if (total > 0) {
            btnNext.setEnabled(true);
        } else {
            btnNext.setEnabled(false);
        }
        tvTotalAmount.setText(AppUtils.doubleToString2(total));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // The selected park's values are read only when both codes match. Missing extras fall back
        // to 0, which leaves parkingId unset for validation.
        if (requestCode == REQUEST_CODE && RESULT_CODE == resultCode) {
            parkingId = data.getIntExtra("parking_id", 0);
            String parkName = data.getStringExtra("name");
            unit_price = data.getDoubleExtra("total_price", 0);
            double manage_fee = data.getDoubleExtra("manage_fee", 0);
            double park_fee = data.getDoubleExtra("park_fee", 0);

            tvParkName.setText(parkName);
            tvUnitPrice.setText("¥" + AppUtils.doubleToString2(unit_price) + "/月");

            // The price breakdown text is built but then set to GONE, so it is not visible.
            String unitPriceDes = "单价包括：管理费¥" + AppUtils.doubleToString2(manage_fee) + "/月，车位租赁费¥" + AppUtils.doubleToString2(park_fee) + "/月";
            tvUnitPriceDes.setText(unitPriceDes);
            tvUnitPriceDes.setVisibility(View.GONE);
            // Recomputes the total with the new price and the current count, which also turns the
            // Next button on or off.
            calculateTotal();
        }
    }


    private void httpAddParkingRental() {               //停车租赁提交
        Map<String, Object> map = new HashMap<>();
        // customer_type is 1 for business and 2 for person, and it is left out of the map when
        // neither box is ticked.
        if (checkBoxBusiness.isChecked()) {
            map.put("customer_type", 1);
        } else if (checkBoxPerson.isChecked()) {
            map.put("customer_type", 2);
        }
        map.put("parking_id", parkingId);
        map.put("vehicle_num", edCarNo.getText().toString());
        map.put("contacts", edPeople.getText().toString());
        map.put("contacts_num", edPhone.getText().toString());
        // The month count is read from the edNumber text rather than from count, so whatever the
        // field shows is what gets sent.
        map.put("rent_month_num", edNumber.getText().toString());
        map.put("started_at", tvStartTime.getText().toString());
        // Without a login the method returns here, and no request or message follows.
        if (!DataConstants.IS_LOGIN) {
            return;
        }
        new XHttpClient(false, true, "/api/incr/park_place", map, AddParkingRateReq.class, req -> {
            // Code 0 is success: the rental's bills (by the pay id the server answers) open and the
            // screen closes. Otherwise the server message is shown and the form stays open.
            if (req.getCode() == 0) {
                ToastUtil.showShortToastCenter(this, "信息提交成功");
                Intent intent = new Intent(this, ParkingRateActivity.class);
                intent.putExtra("pay_id", req.getData().getId());
                startActivity(intent);
                finish();
            } else {
                ToastUtil.showShortToastCenter(this, req.getMessage());
            }
        }).showProgress(this);
    }
}
