/*
 * Shows the user's saved invoice headers as a paged, pull-to-refresh list loaded from
 * /api/invoice/headers, and returns the tapped header to RequestInvoiceActivity. PAGE is shared
 * state: refreshData and loadMoreData set it before each request, and the response callback reads
 * it to choose between replacing and appending rows and between ending a refresh or a load-more.
 * Every resume reloads page 1, so additions and edits made in AddInvoiceHeaderActivity appear on
 * return. Deleting sends a DELETE for the row's id and, on success, also reloads from page 1.
 */
package com.ixtatec.home.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.invoice.InvoiceHeaderBean;
import com.ixtatec.home.invoice.adapter.InvoiceHeaderAdapter;
import com.ixtatec.http.HttpUrl;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.network.OkHttp3Util;
import com.ixtatec.request.home.invoice.DeleteInvoiceHeaderDataReq;
import com.ixtatec.request.home.invoice.InvoiceHeaderDataReq;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 发票 - 选择抬头
 */
@ContentView(R.layout.activity_select_invoice_header)
public class SelectInvoiceHeaderActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.btnAdd)
    private Button btnAdd;

    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;

    @ViewInject(R.id.llNoData)
    private LinearLayout llNoData;

    @ViewInject(R.id.llData)
    private LinearLayout llData;

    private InvoiceHeaderAdapter invoiceHeaderAdapter;
    /**
     * Rows behind the adapter; they are cleared and refilled in place, and each change is followed
     * by notifyDataSetChanged.
     */
    private List<InvoiceHeaderBean> listItem = new ArrayList<>();
    /**
     * One-based page number of the latest request; LIMIT is the page size sent as the size
     * parameter.
     */
    private int PAGE = 1;
    private int LIMIT = 10;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);

        initView();
        initData();
    }

    private void initView() {
        ivBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        invoiceHeaderAdapter = new InvoiceHeaderAdapter(listItem);
        // Puts the row's fields into an Intent under the keys
        // RequestInvoiceActivity.onActivityResult reads, sets RESULT_CODE and finishes, which
        // returns control to that form.
        invoiceHeaderAdapter.setOnItemClickListener((adapter, view, position) -> {

            Intent intent = new Intent(SelectInvoiceHeaderActivity.this, RequestInvoiceActivity.class);
            InvoiceHeaderBean bean = listItem.get(position);
            intent.putExtra("invoice_type", bean.getInvoice_type());
            intent.putExtra("header", bean.getHeader());
            intent.putExtra("tax_num", bean.getTax_num());
            intent.putExtra("mobile", bean.getMobile());
            intent.putExtra("address", bean.getAddress());
            intent.putExtra("bank_name", bean.getBank_name());
            intent.putExtra("bank_account", bean.getBank_account());
            setResult(RequestInvoiceActivity.RESULT_CODE, intent);
            finish();

        });
        // Only these two child ids are routed to the child click listener; taps elsewhere on a row
        // go to the item click listener above.
        invoiceHeaderAdapter.addChildClickViewIds(R.id.llEdit, R.id.llDelete);
        invoiceHeaderAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()){
                case R.id.llDelete:
                    InvoiceHeaderBean bean = listItem.get(position);
                    // There is no confirmation step: the delete request goes out immediately, and
                    // the list is refreshed only when the server reports success.
                    httpDeleteInvoiceHeader(bean.getId());
                    break;
                case R.id.llEdit:
                    InvoiceHeaderBean editedHeader = listItem.get(position);
                    Intent intent = new Intent(SelectInvoiceHeaderActivity.this, AddInvoiceHeaderActivity.class);
                    // The editor receives the tax number and phone under tax_no and phone, unlike
                    // the tax_num and mobile keys used when returning a header; the add button
                    // starts the same activity without any of these extras.
                    intent.putExtra("header_id", editedHeader.getId());
                    intent.putExtra("invoice_type", editedHeader.getInvoice_type());
                    intent.putExtra("header", editedHeader.getHeader());
                    intent.putExtra("tax_no", editedHeader.getTax_num());
                    intent.putExtra("address", editedHeader.getAddress());
                    intent.putExtra("phone", editedHeader.getMobile());
                    intent.putExtra("bank_account", editedHeader.getBank_account());
                    intent.putExtra("bank_name", editedHeader.getBank_name());
                    intent.putExtra("is_default", editedHeader.getIs_default());
                    startActivity(intent);
                    break;
            }
        });
        recyclerView.setAdapter(invoiceHeaderAdapter);

        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshData();
        });
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadMoreData();
        });
    }

    /**
     * Resets to page 1 so that the callback clears listItem before adding, replacing the list
     * instead of appending to it.
     */
    public void refreshData(){
        PAGE = 1;
        httpInvoiceHeaderList();
    }

    /**
     * Advances PAGE before the request; if the server rejects that page, the callback steps PAGE
     * back, so the next load-more asks for the same page again.
     */
    public void loadMoreData(){
        PAGE += 1;
        httpInvoiceHeaderList();
    }

    /**
     * Runs on every return to this screen, so the list reflects headers added, edited or deleted
     * elsewhere, at the cost of dropping any pages loaded beyond the first.
     */
    @Override
    protected void onResume(){
        super.onResume();

        // 刷新数据
        refreshData();
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.btnAdd:
                startActivity(new Intent(this, AddInvoiceHeaderActivity.class));
                break;
        }
    }

    /**
     * 发票抬头列表
     */
    private void httpInvoiceHeaderList(){
        // Example: with PAGE 3 and LIMIT 10, the request path is
        // /api/invoice/headers?page=3&size=10.
        String url = "?page="+PAGE+"&size="+LIMIT;
        new XHttpClient(true, "/api/invoice/headers"+url, InvoiceHeaderDataReq.class, req -> {
            // A non-zero code leaves the list and the empty-state views as they are; it ends the
            // refresh indicators and steps a failed next page back.
            if( req.getCode() == 0 ){
                // Clearing only for page 1 makes a refresh replace the rows, while later pages
                // append to them.
                if( PAGE == 1 ){
                    listItem.clear();
                }
                // A null or empty page adds nothing; on page 1 that leaves the list empty and
                // switches to the no-data view below.
                if( req.getData() != null && req.getData().size() != 0 ){
                    listItem.addAll(req.getData());
                }
                invoiceHeaderAdapter.notifyDataSetChanged();

                // 关闭刷新、加载更多
                if( PAGE == 1 ){
                    smartRefreshLayout.finishRefresh();
                }else {
                    smartRefreshLayout.finishLoadMore();
                }

                if( listItem.size() > 0 ){
                    llNoData.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                }else {
                    llNoData.setVisibility(View.VISIBLE);
                    llData.setVisibility(View.GONE);
                }

            } else if( PAGE == 1 ){
                smartRefreshLayout.finishRefresh();
            }else {
                PAGE--;
                smartRefreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * 删除发票抬头
     */
    private void httpDeleteInvoiceHeader(int headerId){
        // Built from HttpUrl.HOST with the header id in the path; for example, id 42 gives HOST +
        // "/api/invoice/headers/42".
        String url = HttpUrl.HOST + "/api/invoice/headers/"+headerId;
        OkHttp3Util.getInstance(this).doDelete(url, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Hides the progress indicator but otherwise ignores the failure, so the list is
                // not changed.
                hideProgress();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    hideProgress();

                    String req_string = response.body().string();
                    // The body is parsed with Gson; a malformed body throws inside the try and is
                    // only printed, leaving the list unchanged.
                    DeleteInvoiceHeaderDataReq req = new Gson().fromJson(req_string, new TypeToken<DeleteInvoiceHeaderDataReq>() {
                    }.getType());

                    if( req.getCode() == 0 ){

                        // Reloads page 1 so the deleted row disappears and the empty state is
                        // recomputed.
                        refreshData();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

}
