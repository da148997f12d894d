/*
 * Shows the fee breakdown for one rent-cancellation request. The request id arrives as an intent
 * extra and the views are injected. An adapter is then attached over a list the activity keeps,
 * and a single HTTP call fills that list and refreshes the adapter.
 */
package com.ixtatec.home.tuizu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.tuizu.FeeResultListBean;
import com.ixtatec.home.tuizu.adapter.RefundRentFeeAdapter;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.refundrent.RefundRentFeeReq;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 费用明细
 * */
@ContentView(R.layout.activity_cost_detail)
public class CostDetailActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    private int contract_unsubscribe_id;

    private List<FeeResultListBean> listItem = new ArrayList<>();

    private int PAGE = 1;
    private int LIMIT = 10;

    private RefundRentFeeAdapter refundRentFeeAdapter;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must run before initView, which dereferences ivBack and recyclerView.
        x.view().inject(this);

        // A missing extra yields 0, which is still sent as the query id.
        contract_unsubscribe_id = getIntent().getIntExtra("contract_unsubscribe_id",0);

        initView();
        initData();
    }

    public void initView() {
        ivBack.setOnClickListener(this);

        // The adapter holds listItem itself, so the response callback only edits this list and
        // then calls notifyDataSetChanged.
        refundRentFeeAdapter = new RefundRentFeeAdapter(listItem);
        recyclerView.setAdapter(refundRentFeeAdapter);

    }

    public void initData() {
        httpRefundRentFeeList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    /**
     * 费用明细
     * */
    private void httpRefundRentFeeList(){
        String query = "?contract_unsubscribe_id="+contract_unsubscribe_id;

        new XHttpClient(false,"/api/unsubscribe/fee_list"+query,RefundRentFeeReq.class, new IHttpResponse<RefundRentFeeReq>() {

            @Override
            public void onHttpResponse(RefundRentFeeReq req) {

                // Code 0 is the success case. Any other code leaves the list and the adapter as
                // they were.
                if(req.getCode()==0) {
                    // PAGE stays at its starting value of 1, so each successful response replaces
                    // the list contents instead of appending.
                    if(PAGE==1) {
                        listItem.clear();
                    }

                    if(req.getData()!=null && !req.getData().isEmpty()) {
                        // Only the first data entry's list is appended. A null or empty data array
                        // leaves the list cleared.
                        listItem.addAll(req.getData().get(0).getList());
                    }

                    refundRentFeeAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
