/*
 * Lists the payment entries for one "pay_id" and opens PayActivity for the entry whose pay button
 * is tapped. The list is fetched again from /api/incr/pay_list on every onResume, so returning
 * from PayActivity shows the current state. Each response replaces the contents of listItem, which
 * the adapter shares. The button handler reads the order id, total price and order status from
 * that same list.
 */
package com.ixtatec.home.app.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.services.PaymentBean;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.PayActivity;
import com.ixtatec.home.app.service.adapter.ParkingRateAdapter;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.services.PaymentListReq;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 停车费
 */
@ContentView(R.layout.activity_parking_rate)
public class ParkingRateActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    private ParkingRateAdapter parkingRateAdapter;

    /**
     * Shared with parkingRateAdapter, so the adapter position indexes it directly.
     */
    private List<PaymentBean> listItem = new ArrayList<>();

    private int LIMIT = 10;
    /**
     * Nothing here changes PAGE, so every response clears the list before adding.
     */
    private int PAGE = 1;

    private String payId;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);

        payId = getIntent().getStringExtra("pay_id");

        initView();
        initData();
    }

    public void initView() {
        ivBack.setOnClickListener(this);

        parkingRateAdapter = new ParkingRateAdapter(listItem);
        // The button must be registered as a child click view, or onItemChildClick never fires for
        // it.
        parkingRateAdapter.addChildClickViewIds(R.id.btnPay);
        parkingRateAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.btnPay) {

                    // Counts the entries with order status 40 across the whole list, not only the
                    // tapped one.
                    int paidCount = 0;
                    for (PaymentBean paymentBean:listItem){
                        if (paymentBean.getOrder_status()==40){
                            paidCount++;
                        }
                    }

                    Intent intent = new Intent(ParkingRateActivity.this, PayActivity.class);
                    intent.putExtra("id",listItem.get(position).getOrder_id());
                    intent.putExtra("amount",listItem.get(position).getTotal_price());

                    // "from_page" is set to "go_bill" only when exactly one entry has status 40;
                    // zero, or two or more, leave it out.
                    if (paidCount==1){
                        intent.putExtra("from_page", "go_bill");
                    }

                    startActivity(intent);

                }
            }
        });

        recyclerView.setAdapter(parkingRateAdapter);
    }

    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on every resume, including the first, which is why initData is empty.
        httpPayList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }


    /**
     * 订单列表接口
     */
    private void httpPayList() {

        // Without login no request is made and the list keeps its rows.
        if (!DataConstants.IS_LOGIN) {
            return;
        }
        String urlParam = "/api/incr/pay_list?id=" + payId;
        new XHttpClient(false, urlParam, PaymentListReq.class, new IHttpResponse<PaymentListReq>() {
            @Override
            public void onHttpResponse(PaymentListReq req) {
                if (req.getCode() == 0) {

                    if (PAGE == 1) {
                        listItem.clear();
                    }
                    List<PaymentBean> data = req.getData();
                    // Null or empty data still leaves the list cleared, and the adapter is
                    // notified, so the screen shows no rows.
                    if (data != null && data.size() != 0) {
                        listItem.addAll(data);
                    }
                    parkingRateAdapter.notifyDataSetChanged();
                }
            }
        }).showProgress(this);
    }
}
