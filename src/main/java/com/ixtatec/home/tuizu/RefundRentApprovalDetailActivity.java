/*
 * Shows one lease-ending request in one of two modes chosen by the "unsubscribe_status" extra:
 * status 1 loads contract data for a new request from create_get by contract_id, and any other
 * value loads an existing request from detail by refund_id. Each load callback fills the same
 * contract views and stores its bean in a field that later clicks read. Submitting posts the
 * chosen time and type to create, and confirming posts the request id to confirm. Both closing
 * calls finish the activity when the server answers code 0 and stay open with the server message
 * otherwise.
 */
package com.ixtatec.home.tuizu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.HousessBean;
import com.ixtatec.http.HttpUrl;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.network.OkHttp3Util;
import com.ixtatec.request.refundrent.RefundRentContractDetailReq;
import com.ixtatec.request.refundrent.RefundRentDetailReq;
import com.ixtatec.utools.DateUtils;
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

@ContentView(R.layout.activity_refund_rent_approval_detail)
public class RefundRentApprovalDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.scrollView)
    private NestedScrollView scrollView;
    @ViewInject(R.id.llPrompt)
    private LinearLayout llPrompt;
    @ViewInject(R.id.ivStatus)
    private ImageView ivStatus;
    @ViewInject(R.id.llBaseInfo)
    private LinearLayout llBaseInfo;
    @ViewInject(R.id.tvValue1)
    private TextView tvValue1;
    @ViewInject(R.id.tvValue2)
    private TextView tvValue2;
    @ViewInject(R.id.tvValue3)
    private TextView tvValue3;
    @ViewInject(R.id.checkBoxNormal)
    private CheckBox checkBoxNormal;
    @ViewInject(R.id.checkBoxAbnormal)
    private CheckBox checkBoxAbnormal;
    @ViewInject(R.id.tvRefundTime)
    private TextView tvRefundTime;
    @ViewInject(R.id.llSelectRefundWay)
    private LinearLayout llSelectRefundWay;
    @ViewInject(R.id.llContractInfo)
    private LinearLayout llContractInfo;
    @ViewInject(R.id.tvValue7)
    private TextView tvValue7;
    @ViewInject(R.id.tvValue8)
    private TextView tvValue8;
    @ViewInject(R.id.tvValue9)
    private TextView tvValue9;
    @ViewInject(R.id.tvValue10)
    private TextView tvValue10;
    @ViewInject(R.id.tvIdentifyNo)
    private TextView tvIdentifyNo;
    @ViewInject(R.id.tvValue11)
    private TextView tvValue11;
    @ViewInject(R.id.tvRentFee)
    private TextView tvRentFee;
    @ViewInject(R.id.tvPledge)
    private TextView tvPledge;
    @ViewInject(R.id.tvServiceFee)
    private TextView tvServiceFee;
    @ViewInject(R.id.tvValue12)
    private TextView tvValue12;
    @ViewInject(R.id.tvValue13)
    private TextView tvValue13;
    @ViewInject(R.id.tvValue14)
    private TextView tvValue14;
    @ViewInject(R.id.tvValue15)
    private TextView tvValue15;
    @ViewInject(R.id.btnRequestRefundRent)
    private Button btnRequestRefundRent;
    @ViewInject(R.id.llFeeDetails)
    private LinearLayout llFeeDetails;
    @ViewInject(R.id.tvViewDetails)
    private TextView tvViewDetails;
    @ViewInject(R.id.tvHandleTime)
    private TextView tvHandleTime;
    @ViewInject(R.id.llHandleTime)
    private LinearLayout llHandleTime;
    @ViewInject(R.id.btnConfirm)
    private Button btnConfirm;
    @ViewInject(R.id.tvRefundDeposit)
    private TextView tvRefundDeposit;
    @ViewInject(R.id.tvRefundOther)
    private TextView tvRefundOther;

    /**
     * Set only by httpRefundRentContractDetail; it stays null until that response arrives, so the
     * view-details and confirm clicks do nothing before then or in the new-request mode.
     */
    private RefundRentContractDetailReq refundRentContractDetailReq;
    /**
     * Set by httpRefundRentDetail and read only inside that same callback.
     */
    private RefundRentDetailReq refundRentDetailReq;
    /**
     * The value 1 selects the new-request mode; a missing extra gives 0, which selects the
     * existing-request mode.
     */
    private int unsubscribe_status;
    /**
     * Contract id from the "id" extra, used as the create_get query parameter and sent as
     * contract_id when submitting.
     */
    private int contract_id;
    /**
     * Request id from the "refund_id" extra; it is 0 when absent, and it is posted as "id" by the
     * submit button in both modes.
     */
    private int refund_id;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection has to run before initView, because it fills the @ViewInject fields that
        // initView dereferences.
        x.view().inject(this);
        unsubscribe_status = getIntent().getIntExtra("unsubscribe_status", 0);
        contract_id = getIntent().getIntExtra("id", 0);
        refund_id = getIntent().getIntExtra("refund_id", 0);
        initView();
        initData();
    }

    private void initView() {
        ivBack.setOnClickListener(this);
        checkBoxNormal.setOnClickListener(this);
        checkBoxAbnormal.setOnClickListener(this);
        btnRequestRefundRent.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        tvViewDetails.setOnClickListener(this);

        // The picked timestamp is formatted with DateUtils.YYYY_MM_DD_HH_MM_SS into tvRefundTime,
        // the text that isVerify checks and httpRefundRentRequest posts as "time".
        tvRefundTime.setOnClickListener(v -> {
            Helper.showDateTimePicker(this, getString(R.string.select_date), false, timestamp -> {
                String time = Helper.formatDate(timestamp, DateUtils.YYYY_MM_DD_HH_MM_SS);
                tvRefundTime.setText(time);
                return null;
            });
        });

        // Only updates tvHandleTime's own text; nothing else in this class reads it.
        tvHandleTime.setOnClickListener(v -> {
            Helper.showDateTimePicker(this, getString(R.string.select_date), false, timestamp -> {
                String time = Helper.formatDate(timestamp, DateUtils.YYYY_MM_DD_HH_MM_SS);
                tvHandleTime.setText(time);
                return null;
            });
        });

        // Initial layout per mode; in the existing-request mode httpRefundRentContractDetail later
        // overrides llFeeDetails and llBaseInfo according to the returned status.
        if (unsubscribe_status == 1) { // 显示尚未提交审批状态
            llPrompt.setVisibility(View.VISIBLE);
            llBaseInfo.setVisibility(View.GONE);
            llFeeDetails.setVisibility(View.GONE);
        } else { // 显示已经提交了审批状态
            llPrompt.setVisibility(View.GONE);
            llBaseInfo.setVisibility(View.VISIBLE);
            llFeeDetails.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // The same mode flag picks the endpoint: create_get keyed by the contract id, or detail
        // keyed by the request id.
        if (unsubscribe_status == 1) {
            httpRefundRentDetail(contract_id);
        } else {
            httpRefundRentContractDetail(refund_id);
        }
    }

    /**
     * The refund time is the only required input; on failure a long toast explains why and the
     * submit request is not sent.
     */
    private boolean isVerify() {
        if (Helper.isEmpty(tvRefundTime)) {
            ToastUtil.showLongToast(this, "请选择退租时间！");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            // The two boxes act as a radio pair. A CheckBox toggles before its click listener
            // runs, so isChecked here is the new state. Clicking the box that was already checked
            // unchecks it, and the first branch re-checks it so it cannot be cleared. Clicking the
            // other box checks it, and the else branch clears its partner. Example: Normal
            // checked, Abnormal tapped → Abnormal becomes checked → Normal is set unchecked.
            case R.id.checkBoxNormal:
                if (!checkBoxNormal.isChecked()) {
                    checkBoxNormal.setChecked(true);
                } else {
                    checkBoxAbnormal.setChecked(false);
                }
                break;
            case R.id.checkBoxAbnormal:
                if (!checkBoxAbnormal.isChecked()) {
                    checkBoxAbnormal.setChecked(true);
                } else {
                    checkBoxNormal.setChecked(false);
                }
                break;
            // Opens the cost breakdown only once a request has been loaded, passing its
            // contract_unsubscribe_id.
            case R.id.tvViewDetails:
                if (refundRentContractDetailReq != null) {
                    intent = new Intent(RefundRentApprovalDetailActivity.this, CostDetailActivity.class);
                    intent.putExtra("contract_unsubscribe_id", refundRentContractDetailReq.getBase_info().getContract_unsubscribe_id());
                    startActivity(intent);
                }
                break;
            // The request is sent with the refund_id field as "id" and the contract id.
            case R.id.btnRequestRefundRent: // 申请退租按钮
                if (isVerify()) {
                    httpRefundRentRequest(refund_id, contract_id);
                }
                break;
            // Confirmation uses the contract_unsubscribe_id from the loaded base info, not the
            // refund_id extra.
            case R.id.btnConfirm: // 确认费用按钮
                if (refundRentContractDetailReq != null) {
                    httpRefundRentConfirm(refundRentContractDetailReq.getBase_info().getContract_unsubscribe_id());
                }
                break;
        }
    }

    /**
     * 获取合同的退租详情
     */
    private void httpRefundRentDetail(int id) {
        // The contract id goes straight into the query string, e.g. id 12 gives
        // "/api/unsubscribe/create_get?contract_id=12".
        String strUrl = "/api/unsubscribe/create_get" + "?contract_id=" + id;
        new XHttpClient(false, strUrl, RefundRentDetailReq.class, req -> {
            // Only code 0 changes the screen; any other code leaves the layout that initView set.
            if (req.getCode() == 0) {
                refundRentDetailReq = req.getData();
                ivStatus.setImageResource(R.mipmap.ic_refund_rent_status1);
                llSelectRefundWay.setVisibility(View.VISIBLE);
                btnRequestRefundRent.setVisibility(View.VISIBLE);
                tvValue7.setText(refundRentDetailReq.getNo()); // 合同编号
                tvValue8.setText(refundRentDetailReq.getStore_name()); // 门店
                // A contract can list several houses; their numbers are joined, and the single num
                // field is the fallback when the list is null or empty.
                if (refundRentDetailReq.getHouses() == null || refundRentDetailReq.getHouses().size() == 0) {
                    tvValue9.setText(refundRentDetailReq.getNum()); // 房间号
                } else {
                    StringBuilder builder = new StringBuilder();
                    // A comma is written before every number and the first one is stripped
                    // afterwards. Example: nums "101" and "102" build ",101,102", and replaceFirst
                    // turns it into "101,102".
                    for (RefundRentDetailReq.HousesBean housesBean : refundRentDetailReq.getHouses()) { // 房间号
                        builder.append(",");
                        builder.append(housesBean.getNum());
                    }
                    tvValue9.setText(builder.toString().replaceFirst(",", ""));
                }
                tvValue10.setText(refundRentDetailReq.getName()); // 客户姓名
                tvIdentifyNo.setText(refundRentDetailReq.getIdentity()); // 证件号码
                // The lease term is shown as "start - end" from the two raw date strings.
                String strFromTo = refundRentDetailReq.getStarted_at() + " - " + refundRentDetailReq.getEnded_at();
                tvValue11.setText(strFromTo); // 租赁期限
                tvRentFee.setText(refundRentDetailReq.getRent()); // 租金
                tvPledge.setText(refundRentDetailReq.getPledge()); // 押金
                tvServiceFee.setText(refundRentDetailReq.getService_fee()); // 服务费
                tvValue12.setText(refundRentDetailReq.getPay_period()); // 付款周期
                // The staff block is optional; when it is null, tvValue13 keeps whatever text it
                // had.
                if (refundRentDetailReq.getStaff() != null) {
                    tvValue13.setText(refundRentDetailReq.getStaff().getName()); // 租客经理
                }
                tvValue14.setText(refundRentDetailReq.getSigned_at()); // 签约时间
            }
        });
    }

    /**
     * 获取退租申请详情
     */
    private void httpRefundRentContractDetail(int id) {
        // The request id goes in as contract_unsubscribe_id, e.g. 5 gives
        // "/api/unsubscribe/detail?contract_unsubscribe_id=5".
        String strUrl = "/api/unsubscribe/detail" + "?contract_unsubscribe_id=" + id;
        new XHttpClient(false, strUrl, RefundRentContractDetailReq.class, req -> {
            if (req.getCode() == 0) {
                refundRentContractDetailReq = req.getData();
                // The status picks the status icon, the color of the status text and whether the
                // fee section and confirm button show. Only status 0 also shows the refund-way
                // selector and the submit button.
                if (refundRentContractDetailReq.getBase_info().getStatus() == 0) { // 待审批
                    ivStatus.setImageResource(R.mipmap.ic_refund_rent_status1);
                    tvValue1.setTextColor(getResources().getColor(R.color.red));
                    llFeeDetails.setVisibility(View.GONE);
                    btnConfirm.setVisibility(View.GONE);
                    llSelectRefundWay.setVisibility(View.VISIBLE);
                    btnRequestRefundRent.setVisibility(View.VISIBLE);
                } else if (refundRentContractDetailReq.getBase_info().getStatus() == 9) { // 审批不通过
                    ivStatus.setImageResource(R.mipmap.ic_refund_rent_status2);
                    tvValue1.setTextColor(getResources().getColor(R.color.green));
                    llFeeDetails.setVisibility(View.GONE);
                    btnConfirm.setVisibility(View.GONE);
                } else if (refundRentContractDetailReq.getBase_info().getStatus() == 10) { // 待确认费用（审批通过）
                    ivStatus.setImageResource(R.mipmap.ic_refund_rent_status3);
                    tvValue1.setTextColor(getResources().getColor(R.color.blue));
                    llFeeDetails.setVisibility(View.VISIBLE);
                    btnConfirm.setVisibility(View.VISIBLE);
                } else if (refundRentContractDetailReq.getBase_info().getStatus() == 20) { // 待财务退款（费用已确认）
                    ivStatus.setImageResource(R.mipmap.ic_refund_rent_status5);
                    tvValue1.setTextColor(getResources().getColor(R.color.green));
                    llFeeDetails.setVisibility(View.VISIBLE);
                    btnConfirm.setVisibility(View.GONE);
                } else { // 已退款
                    ivStatus.setImageResource(R.mipmap.ic_refund_rent_status4);
                    tvValue1.setTextColor(getResources().getColor(R.color.green));
                    llFeeDetails.setVisibility(View.VISIBLE);
                    btnConfirm.setVisibility(View.GONE);
                }

                // Whatever the status, the prompt is hidden and the base info is shown once a
                // request is loaded.
                llPrompt.setVisibility(View.GONE);
                llBaseInfo.setVisibility(View.VISIBLE);
                if (refundRentContractDetailReq.getBase_info() != null) {
                    RefundRentContractDetailReq.BaseInfoBean baseInfoBean = refundRentContractDetailReq.getBase_info();
                    // Type 0 is labelled abnormal and 1 normal; any other type leaves tvValue2
                    // unchanged.
                    if (baseInfoBean.getType() == 0) { // 退租类型
                        tvValue2.setText("非正常退租");
                    } else if (baseInfoBean.getType() == 1) {
                        tvValue2.setText("正常退租");
                    }
                    tvValue3.setText(baseInfoBean.getTime());
                    // Here every non-zero type checks the Normal box. Example: type 2 leaves the
                    // label untouched but checks Normal and clears Abnormal.
                    if (baseInfoBean.getType() == 0) { // 按退租类型选中正常退租或非正常退租
                        checkBoxAbnormal.setChecked(true);
                        checkBoxNormal.setChecked(false);
                    } else {
                        checkBoxAbnormal.setChecked(false);
                        checkBoxNormal.setChecked(true);
                    }
                    tvValue1.setText(baseInfoBean.getStatus_text()); // 退租申情状态
                    // Prefilling the stored time lets isVerify pass if the request is submitted
                    // again from this screen.
                    tvRefundTime.setText(baseInfoBean.getTime()); // 退租时间
                }
                if (refundRentContractDetailReq.getContract_info() != null) {
                    RefundRentContractDetailReq.ContractInfoBean contractInfoBean = refundRentContractDetailReq.getContract_info();
                    tvValue7.setText(contractInfoBean.getNo()); // 合同编号
                    tvValue8.setText(contractInfoBean.getStore_name()); // 门店
                    // Same comma joining as in httpRefundRentDetail, but over the contract info's
                    // getHousess list.
                    if (contractInfoBean.getHousess() == null || contractInfoBean.getHousess().size() == 0) {
                        tvValue9.setText(contractInfoBean.getNum()); // 房间号
                    } else {
                        StringBuilder builder = new StringBuilder();
                        for (HousessBean housesBean : contractInfoBean.getHousess()) { // 房间号
                            builder.append(",");
                            builder.append(housesBean.getNum());
                        }
                        tvValue9.setText(builder.toString().replaceFirst(",", ""));
                    }
                    tvValue10.setText(contractInfoBean.getName()); // 客户姓名
                    tvIdentifyNo.setText(contractInfoBean.getIdentity()); // 证件号码
                    String strFromTo = contractInfoBean.getStarted_at() + " - " + contractInfoBean.getEnded_at();
                    tvValue11.setText(strFromTo); // 租赁期限
                    tvRentFee.setText(contractInfoBean.getRent()); // 租金
                    tvPledge.setText(contractInfoBean.getPledge()); // 押金
                    tvServiceFee.setText(contractInfoBean.getService_fee()); // 服务费
                    tvValue12.setText(contractInfoBean.getPay_period()); // 付款周期
                    if (contractInfoBean.getStaff() != null) {
                        tvValue13.setText(contractInfoBean.getStaff().getName()); // 租客经理
                    }
                    tvValue14.setText(contractInfoBean.getSigned_at()); // 签约时间
                    // The enterprise is optional; tvValue15 is only written when it is present.
                    if (contractInfoBean.getEnterprise() != null) {
                        tvValue15.setText(contractInfoBean.getEnterprise().getName()); // 企业名称
                    }
                }
                // The two refund amounts come from the response's total block, apart from base and
                // contract info.
                tvRefundDeposit.setText(refundRentContractDetailReq.getTotal().getCompensation_refund());
                tvRefundOther.setText(refundRentContractDetailReq.getTotal().getRefund());
            }
        });
    }

    /**
     * 提交退租申请
     */
    private void httpRefundRentRequest(int id, int contract_id) {
        // Builds the JSON body, e.g. {"id":0,"contract_id":12,"time":"...","type":1}.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", id); // 退租申请ID
        paramsMap.put("contract_id", contract_id); // 合同ID
        paramsMap.put("time", tvRefundTime.getText().toString()); // 退租时间
        // "type" is left out when neither box is checked; otherwise it is 1 if Normal is checked,
        // else 0. Example: only Abnormal checked gives "type":0.
        if (checkBoxNormal.isChecked() || checkBoxAbnormal.isChecked()) { // 退租类型: 1 正常, 0 非正常
            paramsMap.put("type", checkBoxNormal.isChecked() ? 1 : 0);
        }
        Gson gson = new GsonBuilder().create();
        String params = gson.toJson(paramsMap);
        Log.d("HTTP", "params->" + params);
        // The progress indicator shown here is hidden again in each callback path below.
        showProgress(this);
        OkHttp3Util.getInstance(this).doPostJson(HttpUrl.HOST + "/api/unsubscribe/create", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String data = response.body().string();
                    Log.d("HTTP", data);
                    JSONObject jsonObject = new JSONObject(data);
                    // getInt throws when "code" is absent; the outer catch then hides the
                    // progress.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        runOnUiThread(() -> {
                            try {
                                ToastUtil.showShortToast(RefundRentApprovalDetailActivity.this, jsonObject.getString("message"));
                                hideProgress();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                        // On success the screen closes after posting the server message; on any
                        // other code it stays open with that message.
                        finish();
                    } else {
                        runOnUiThread(() -> {
                            try {
                                ToastUtil.showShortToast(RefundRentApprovalDetailActivity.this, jsonObject.getString("message"));
                                hideProgress();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgress();
                }
            }
        });
    }

    /**
     * 确认退租费用
     */
    private void httpRefundRentConfirm(int id) {
        // The body carries only the request id, e.g. {"id":5}.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", id); // 退租申请ID
        Gson gson = new GsonBuilder().create();
        String params = gson.toJson(paramsMap);
        Log.d("HTTP", "params->" + params);
        showProgress(this);
        // Response handling matches httpRefundRentRequest: code 0 toasts and finishes, other codes
        // only toast.
        OkHttp3Util.getInstance(this).doPostJson(HttpUrl.HOST + "/api/unsubscribe/confirm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String data = response.body().string();
                    Log.d("HTTP", data);
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        runOnUiThread(() -> {
                            try {
                                ToastUtil.showShortToast(RefundRentApprovalDetailActivity.this, jsonObject.getString("message"));
                                hideProgress();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                        finish();
                    } else {
                        runOnUiThread(() -> {
                            try {
                                ToastUtil.showShortToast(RefundRentApprovalDetailActivity.this, jsonObject.getString("message"));
                                hideProgress();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgress();
                }
            }
        });
    }
}
