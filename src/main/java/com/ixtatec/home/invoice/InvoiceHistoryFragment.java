/*
 * Shows the user's invoicing history in pages, filtered by fee type and by time period chosen from
 * two dropdowns. On view creation it requests page 1, loads the fee-type options from the server
 * and fills the period dropdown from a fixed list of 1, 3, 6 and 12 months. Each dropdown keeps a
 * map from its shown label to a bean. A selection looks up the label, stores that bean, or null
 * for the placeholder entry, and reloads from page 1. The list request adds filter parameters only
 * for selections that are not null.
 */
package com.ixtatec.home.invoice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtatec.R;
import com.ixtatec.base.BaseFragment;
import com.ixtatec.bean.DropdownDateBean;
import com.ixtatec.bean.invoice.InvoiceHistoryBean;
import com.ixtatec.bean.invoice.InvoiceTypeBean;
import com.ixtatec.home.invoice.adapter.InvoiceHistoryAdapter;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.home.invoice.InvoiceHistoryDataReq;
import com.ixtatec.request.home.invoice.InvoiceTypeListReq;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.util.BannerLifecycleObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.angmarch.views.NiceSpinner;

/**
 * 我的开票历史
 */
public class InvoiceHistoryFragment extends BaseFragment implements BannerLifecycleObserver, View.OnClickListener {


    private ImageView ivBack;
    private NiceSpinner spinnerType,spinnerDate;

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;

    private InvoiceHistoryAdapter invoiceHistoryAdapter;
    private List<InvoiceHistoryBean> listItem = new ArrayList<>();

    /**
     * Both maps are keyed by display text, so a spinner's selected label is enough to find its
     * bean.
     */
    private Map<String,InvoiceTypeBean> invoiceTypeBeanMap = new HashMap<>();
    private Map<String,DropdownDateBean> dropdownDateBeanMap = new HashMap<>();
    /**
     * null means no filter. Both selections start as null, so the first request is unfiltered.
     */
    private InvoiceTypeBean selectedInvoiceTypeBean;
    private DropdownDateBean selectedDropdownDateBean;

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

        View view=inflater.inflate(R.layout.fragment_invoice_history,container,false);
        initView(view);
        initData();
        return view;
    }


    private void initView(View v) {
        ivBack = v.findViewById(R.id.ivBack);
        spinnerType = v.findViewById(R.id.spinnerType);
        spinnerDate = v.findViewById(R.id.spinnerDate);
        smartRefreshLayout = v.findViewById(R.id.smartRefreshLayout);
        recyclerView = v.findViewById(R.id.recyclerView);

        ivBack.setOnClickListener(this);

        spinnerType.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            // The placeholder label at index 0 is not a key in the map, so choosing it clears this
            // filter.
            String key = parent.getItemAtPosition(position).toString();
            if(invoiceTypeBeanMap.get(key)!=null){
                selectedInvoiceTypeBean = invoiceTypeBeanMap.get(key);
            }else{
                selectedInvoiceTypeBean = null;
            }

            // Any filter change restarts from page 1, so rows loaded under the old filter are
            // replaced, not mixed in.
            refreshData();
        });

        spinnerDate.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String key = parent.getItemAtPosition(position).toString();
            if(dropdownDateBeanMap.get(key)!=null){
                selectedDropdownDateBean = dropdownDateBeanMap.get(key);
            }else{
                selectedDropdownDateBean = null;
            }
            refreshData();
        });

        invoiceHistoryAdapter = new InvoiceHistoryAdapter(listItem);
        invoiceHistoryAdapter.setOnItemClickListener((adapter, view, position) -> {

        });

        recyclerView.setAdapter(invoiceHistoryAdapter);

        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshData();
        });
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadMoreData();
        });

    }

    private void initData() {
        // The history request starts before the fee-type options arrive and is sent with no
        // filters.
        httpInvoiceHistoryList();

        httpInvoiceTypeList();
        httpInvoiceDateList();
    }

    public void refreshData() {
        //刷新第一页数据
        PAGE = 1;
        httpInvoiceHistoryList();
    }
    public void loadMoreData() {
        PAGE = PAGE + 1;

        //加载下一页数据
        httpInvoiceHistoryList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;
        }
    }

    private void httpInvoiceHistoryList() {
        String endUrl = "?page="+PAGE+"&size="+LIMIT;
        if(selectedInvoiceTypeBean !=null){
            // For example, on page 1 with a fee type selected and the three-month period, the
            // query is "?page=1&size=10&key=<type key>&period=3".
            endUrl += "&key="+ selectedInvoiceTypeBean.getKey();
        }
        if(selectedDropdownDateBean !=null){
            endUrl += "&period="+ selectedDropdownDateBean.getId();
        }
        new XHttpClient(true,"/api/invoice/history"+endUrl, InvoiceHistoryDataReq.class,result -> {
            if (result.getCode() == 0) {
                if (PAGE == 1) {
                    listItem.clear();
                }

                if (result.getData() != null && result.getData().size() != 0) {
                    listItem.addAll(result.getData());
                }
                invoiceHistoryAdapter.notifyDataSetChanged();
                if (PAGE == 1) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
            } else if (PAGE == 1) {
                smartRefreshLayout.finishRefresh();
            } else {
                // A failed load-more moves PAGE back, so the next attempt asks for the same page
                // again.
                PAGE--;
                smartRefreshLayout.finishLoadMore();
            }
        });
    }

    private void httpInvoiceTypeList() {
        XHttpClient xHttpClient = new XHttpClient(false,"/api/invoice/fee_type", InvoiceTypeListReq.class,result -> {
            if (result.getCode() == 0) {
                // Labels keep the server's order, and the placeholder is inserted at index 0, so
                // each spinner position is one more than the index in getData().
                List<String> strList = result.getData().stream().map(InvoiceTypeBean::getText).collect(Collectors.toList());
                strList.add(0,"费用类型");
                // Collectors.toMap throws IllegalStateException if two fee types have the same
                // text.
                invoiceTypeBeanMap = result.getData().stream().collect(Collectors.toMap(InvoiceTypeBean::getText, Function.identity()));

                spinnerType.attachDataSource(strList);
            }
        });
        xHttpClient.showProgress(getActivity());
    }

    private void httpInvoiceDateList() {
        List<DropdownDateBean> list = new ArrayList<>();
        // The first argument is the month count sent as "period" through getId, and the second is
        // the label shown in the spinner.
        list.add(new DropdownDateBean(1,"近一月"));
        list.add(new DropdownDateBean(3,"近三月"));
        list.add(new DropdownDateBean(6,"近半年"));
        list.add(new DropdownDateBean(12,"近一年"));

        List<String> strList = list.stream().map(DropdownDateBean::getName).collect(Collectors.toList());
        strList.add(0,"按时间");
        dropdownDateBeanMap = list.stream().collect(Collectors.toMap(DropdownDateBean::getName, Function.identity()));

        spinnerDate.attachDataSource(strList);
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
