/*
 * Shows one device's details, fetched from the server using the id passed in the launching intent.
 * initContentView injects the annotated views, reads the id and fills the part-code table. It then
 * builds an XHttpClient for /api/equipment/{id} whose callback copies the response fields into the
 * text views. The apartment id from that response is kept in floorId and passed on when the user
 * opens the repair list through the more row, so that row carries a real value only after a
 * successful response has arrived.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.device.DeviceDetailsReq;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_device_details)
public class DeviceDetailsActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.tvNote)
    private TextView mTvNote;
    @ViewInject(R.id.tvNo)
    private TextView mTvNo;
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;
    @ViewInject(R.id.tvNum)
    private TextView mTvNum;
    @ViewInject(R.id.tvType)
    private TextView mTvType;
    @ViewInject(R.id.tvTags)
    private TextView mTvTags;
    @ViewInject(R.id.tvPart)
    private TextView mTvPart;
    @ViewInject(R.id.tvBelongId)
    private TextView mtvBelongId;
    @ViewInject(R.id.tvStaff)
    private TextView mTvStaff;
    @ViewInject(R.id.tvBrand)
    private TextView mTvBrand;
    @ViewInject(R.id.tvVersion)
    private TextView mTvVersion;
    @ViewInject(R.id.tvSpec)
    private TextView mTvSpec;
    @ViewInject(R.id.tvCompany)
    private TextView mTvCompany;
    @ViewInject(R.id.tvTime)
    private TextView mTvTime;
    @ViewInject(R.id.tvQualityCompany)
    private TextView mTvQualityCompany;
    @ViewInject(R.id.tvQualityMobile)
    private TextView mTvQualityMobile;
    @ViewInject(R.id.tvPrice)
    private TextView mTvPrice;
    @ViewInject(R.id.tvNumber)
    private TextView mTvNumber;
    @ViewInject(R.id.tvStatus)
    private TextView mTvStatus;

    /**
     * Maps the numeric part code in the response to the label shown in tvPart; it is filled once
     * in initData, before the request is built.
     */
    private Map<Integer, String> partMap = new HashMap<>();

    /**
     * Written only by the response callback, so it stays 0 until a response with code 0 arrives.
     */
    private int floorId;//楼层id
    private int id;//设备id

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection has to come first, because initView and initData use the @ViewInject fields,
        // which stay null until this call fills them.
        x.view().inject(this);
        initView();
        initData();
    }

    //初始化布局
    private void initView() {
        Intent intent = getIntent();
        // The default is the field's current value, which is still 0 here, so a launch without an
        // id extra requests /api/equipment/0.
        id = intent.getIntExtra("id", id);
    }

    //初始化数据
    private void initData() {
        mTvTopTitle.setText("设备信息");
        mTvRight.setText("");

        // Codes 1 through 7 are the only keys, so partMap.get returns null for any other part
        // value in the response.
        partMap.put(1, "客厅");
        partMap.put(2, "主卧室");
        partMap.put(3, "次卧室");
        partMap.put(4, "客卧室");
        partMap.put(5, "厨房");
        partMap.put(6, "卫生间");
        partMap.put(7, "阳台");

        http();
    }

    //设备详情
    private void http() {
        XHttpClient httpClient = new XHttpClient(true, "/api/equipment/" + id, DeviceDetailsReq.class, new IHttpResponse<DeviceDetailsReq>() {
            @Override
            public void onHttpResponse(DeviceDetailsReq deviceDetailsReq) {
                // Only a code of 0 is handled; any other code leaves every view with its layout
                // text.
                if (deviceDetailsReq.getCode() == 0) {
                    floorId = deviceDetailsReq.getApartment_id();
                    mTvNote.setText(deviceDetailsReq.getNote());
                    mTvNo.setText(deviceDetailsReq.getNo());
                    // House, tags and staff are each checked for null before use; a null one
                    // leaves only its own views untouched, and the remaining fields are still set.
                    if (deviceDetailsReq.getHouse() != null) {

                        mTvAddress.setText(deviceDetailsReq.getHouse().getApartment().getAddress());
                        mTvNum.setText(deviceDetailsReq.getHouse().getNum());
                    }
                    mTvType.setText(deviceDetailsReq.getType());
                    if (deviceDetailsReq.getTags() != null) {
                        mTvTags.setText(deviceDetailsReq.getTags().getTitle());
                    }
                    // A part value of 3, for example, looks up key 3 and shows the third label put
                    // in initData.
                    mTvPart.setText(partMap.get(deviceDetailsReq.getPart()));
                    mtvBelongId.setText(deviceDetailsReq.getBelong_id());
                    if (deviceDetailsReq.getStaff() != null) {
                        mTvStaff.setText(deviceDetailsReq.getStaff().getName());
                    }
                    mTvBrand.setText(deviceDetailsReq.getBrand());
                    mTvVersion.setText(deviceDetailsReq.getVersion());
                    mTvSpec.setText(deviceDetailsReq.getSpec());
                    mTvCompany.setText(deviceDetailsReq.getCompany());
                    mTvTime.setText(deviceDetailsReq.getTime());
                    mTvQualityCompany.setText(deviceDetailsReq.getQuality_company());
                    mTvQualityMobile.setText(deviceDetailsReq.getQuality_mobile());
                    mTvPrice.setText(deviceDetailsReq.getPrice());
                    mTvNumber.setText(deviceDetailsReq.getNumber());
                    mTvStatus.setText(deviceDetailsReq.getStatus());
                }
            }
        });
        httpClient.showProgress(this);
    }

    @Event({R.id.linearBack, R.id.linearRight, R.id.linearMore})
    private void getEvent(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            // Passes whatever floorId holds at tap time, for example 0 if the details response has
            // not come back yet.
            case R.id.linearMore:
                intent = new Intent(DeviceDetailsActivity.this, ApplyRepairListActivity.class);
                intent.putExtra("floorId", floorId);
                startActivity(intent);
                break;
        }
    }
}
