/*
 * Lists the user's saved invoice headers in pages and lets the user add, edit or delete one.
 * onCreateView builds the views and at once requests page 1. Pull-to-refresh resets PAGE to 1 and
 * load-more increments it, and the shared list request either replaces or appends to listItem
 * depending on PAGE. Edit passes the chosen header's fields as extras to the add/edit screen, and
 * the add button and the add row open that screen with no extras. A delete that the server accepts
 * reloads the list from the first page.
 */
package com.ixtatec.home.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtatec.R;
import com.ixtatec.base.BaseFragment;
import com.ixtatec.bean.invoice.InvoiceHeaderBean;
import com.ixtatec.home.invoice.adapter.InvoiceHeaderAdapter;
import com.ixtatec.http.HttpUrl;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.network.OkHttp3Util;
import com.ixtatec.request.home.invoice.DeleteInvoiceHeaderDataReq;
import com.ixtatec.request.home.invoice.InvoiceHeaderDataReq;
import com.ixtatec.utools.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.util.BannerLifecycleObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 我的发票抬头
 */
public class InvoiceHeaderFragment extends BaseFragment implements BannerLifecycleObserver, View.OnClickListener {


    private ImageView ivBack;
    private Button btnAdd;
    private LinearLayout llNoData,llData;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout llAddHeader;

    private InvoiceHeaderAdapter invoiceHeaderAdapter;
    /**
     * The fragment owns this list and hands the same reference to the adapter, so changes appear
     * on screen only after notifyDataSetChanged.
     */
    private List<InvoiceHeaderBean> listItem = new ArrayList<>();

    /**
     * PAGE is the 1-based page number last requested, and LIMIT is the page size sent as "size".
     */
    private int PAGE = 1;
    private int LIMIT = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * 创建该Fragment的视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_invoice_header,container,false);
        initView(view);
        initData();
        return view;
    }


    private void initView(View v) {
        ivBack = v.findViewById(R.id.ivBack);
        llNoData = v.findViewById(R.id.llNoData);
        llData = v.findViewById(R.id.llData);
        llAddHeader = v.findViewById(R.id.llAddHeader);
        smartRefreshLayout = v.findViewById(R.id.smartRefreshLayout);
        recyclerView = v.findViewById(R.id.recyclerView);
        btnAdd = v.findViewById(R.id.btnAdd);

        ivBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        llAddHeader.setOnClickListener(this);

        invoiceHeaderAdapter = new InvoiceHeaderAdapter(listItem);
        invoiceHeaderAdapter.setOnItemClickListener((adapter, view, position) -> {
        });

        // Only these two child views in a row send clicks to the child listener below.
        invoiceHeaderAdapter.addChildClickViewIds(R.id.llEdit,R.id.llDelete);
        invoiceHeaderAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()){
                case R.id.llEdit:
                    // position indexes listItem directly, which works because the adapter was
                    // built over this same list.
                    InvoiceHeaderBean invoiceHeaderBean = listItem.get(position);
                    Intent intent = new Intent(getActivity(), AddInvoiceHeaderActivity.class);
                    // Some extra keys differ from the getter names ("tax_no" for the tax number,
                    // "phone" for the mobile), and the receiving screen must read them under these
                    // keys.
                    intent.putExtra("header_id",invoiceHeaderBean.getId());
                    intent.putExtra("invoice_type",invoiceHeaderBean.getInvoice_type());
                    intent.putExtra("header",invoiceHeaderBean.getHeader());
                    intent.putExtra("tax_no",invoiceHeaderBean.getTax_num());
                    intent.putExtra("address",invoiceHeaderBean.getAddress());
                    intent.putExtra("phone",invoiceHeaderBean.getMobile());
                    intent.putExtra("bank_account",invoiceHeaderBean.getBank_account());
                    intent.putExtra("bank_name",invoiceHeaderBean.getBank_name());
                    intent.putExtra("is_default",invoiceHeaderBean.getIs_default());
                    startActivity(intent);
                    break;
                case R.id.llDelete:
                    // The header is deleted on the server by its id as soon as the row is tapped,
                    // with no confirmation step.
                    httpDeleteInvoiceHeader(listItem.get(position).getId());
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

    private void initData() {
        httpInvoiceHeaderList();
    }

    public void refreshData() {
        //刷新第一页数据
        PAGE = 1;
        httpInvoiceHeaderList();
    }
    public void loadMoreData() {
        // PAGE is incremented before the request; for example, after pages 1 and 2 have loaded,
        // load-more asks for page=3&size=10.
        PAGE = PAGE + 1;

        //加载下一页数据
        httpInvoiceHeaderList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnAdd:
            case R.id.llAddHeader:
                Intent intent = new Intent(getContext(),AddInvoiceHeaderActivity.class);
                startActivity(intent);
                break;

        }
    }

    private void httpInvoiceHeaderList() {
        // For example, PAGE 2 with LIMIT 10 gives "?page=2&size=10".
        String endUrl = "?page="+PAGE+"&size="+LIMIT;
        new XHttpClient(true,"/api/invoice/headers"+endUrl, InvoiceHeaderDataReq.class,result -> {
            // Only a response code of 0 is handled; for any other code the list, the empty state
            // and the refresh indicators are left as they are.
            if (result.getCode() == 0) {
                // Page 1 replaces the list contents and later pages append to it. An empty later
                // page adds nothing but still finishes the load-more.
                if (PAGE == 1) {
                    listItem.clear();
                }

                if (result.getData() != null && result.getData().size() != 0) {
                    listItem.addAll(result.getData());
                }
                invoiceHeaderAdapter.notifyDataSetChanged();
                // PAGE decides which indicator is finished, matching the gesture that set it.
                if (PAGE == 1) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
                // The empty state depends on the whole list, not on the latest page, so an empty
                // extra page keeps the existing rows visible.
                if(listItem.size()>0){
                    llNoData.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                }else{
                    llNoData.setVisibility(View.VISIBLE);
                    llData.setVisibility(View.GONE);
                }
            }
        });
    }


    private void httpDeleteInvoiceHeader(int id) {
        // The header's server id becomes the last path segment of the DELETE URL.
        String url = HttpUrl.HOST + "/api/invoice/headers/"+id;
        showProgress(getActivity());
        OkHttp3Util.getInstance(getActivity()).doDelete(url, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                hideProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    hideProgress();
                    String data = response.body().string();

                    try {
                        DeleteInvoiceHeaderDataReq deleteResult = new Gson().fromJson(data, new TypeToken<DeleteInvoiceHeaderDataReq>() {
                        }.getType());
                        if (deleteResult.getCode() == 0) {
                            // Reloading from page 1 clears the list and fetches it again, so the
                            // deleted row disappears once the list response arrives.
                            refreshData();
                        }
                        // The server's message is shown whether or not the delete succeeded.
                        getActivity().runOnUiThread(() -> {
                            ToastUtil.showShortToast(getActivity(), deleteResult.getMessage());
                        });
                    } catch (Exception e) {
                        e.printStackTrace();

                        // This fallback runs when the body does not fit
                        // DeleteInvoiceHeaderDataReq. If "message" is missing, the outer catch
                        // only logs the error.
                        JSONObject jsonObject = new JSONObject(data);
                        String message = jsonObject.getString("message");
                        getActivity().runOnUiThread(() -> {
                            ToastUtil.showShortToast(getActivity(), message);
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {

    }
}
