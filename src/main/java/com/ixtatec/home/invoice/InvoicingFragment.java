/*
 * Lists orders that can be invoiced, lets the user filter, page through and select them, and sends
 * the selected orders to RequestInvoiceActivity. initData fills the fee-type spinner from the
 * server, fills the date spinner from four fixed ranges and loads the first page. Every filter
 * change, search, pull-to-refresh or outside refreshData call resets to page 1 and reloads through
 * httpInvoiceList, while load-more advances PAGE. The shared listItem holds every loaded row with
 * its selection flag. Row taps, the select-all box and the request button all read it, and the
 * amount shown is the sum of the totals of selected rows.
 */
package com.ixtatec.home.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtatec.R;
import com.ixtatec.base.BaseFragment;
import com.ixtatec.bean.DropdownDateBean;
import com.ixtatec.bean.invoice.InvoiceBean;
import com.ixtatec.bean.invoice.InvoiceTypeBean;
import com.ixtatec.home.invoice.adapter.InvoicingAdapter;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.home.invoice.InvoiceDataReq;
import com.ixtatec.request.home.invoice.InvoiceTypeListReq;
import com.ixtatec.utools.AppUtils;
import com.ixtatec.utools.DateUtils;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.angmarch.views.NiceSpinner;

public class InvoicingFragment extends BaseFragment implements View.OnClickListener {
    private View mView;

    private ImageView ivBack;
    private EditText edSearch;
    private NiceSpinner spinnerType;
    private NiceSpinner spinnerDate;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private InvoicingAdapter invoicingAdapter;
    private LinearLayout llTotal;
    private CheckBox checkBoxAll;
    private TextView tvTotalAmount;
    private Button btnRequestInvoice;

    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<InvoiceBean> listItem = new ArrayList<>();

    /**
     * Null means no filter of that kind. The placeholder first entry of each spinner maps to null
     * because it has no entry in the maps below.
     */
    private InvoiceTypeBean selectedInvoiceTypeBean;
    private DropdownDateBean selectedDropdownDateBean;
    /**
     * Keyed by the label shown in the spinner, which is how the selection listeners turn the
     * chosen text back into a bean.
     */
    private Map<String, InvoiceTypeBean> invoiceTypeBeanMap = new HashMap<>();
    private Map<String, DropdownDateBean> dropdownDateBeanMap = new HashMap<>();

    /**
     * PAGE is 1-based: refreshData resets it to 1 and load-more increments it. The response
     * callback compares it with 1 to decide whether to replace or append rows.
     */
    private int PAGE = 1;//页数，从1开始
    private int LIMIT = 10;//每页多少条数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        mView = inflater.inflate(R.layout.fragment_invoicing, container, false);
        initView(mView);
        initData();
        return mView;
    }

    private void initView(View view) {
        // Views are read from mView, which onCreateView assigns before calling this method, not
        // from the parameter.
        ivBack = mView.findViewById(R.id.ivBack);
        edSearch = mView.findViewById(R.id.edSearch);
        spinnerType = mView.findViewById(R.id.spinnerType);
        spinnerDate = mView.findViewById(R.id.spinnerDate);
        smartRefreshLayout = mView.findViewById(R.id.smartRefreshLayout);
        recyclerView = mView.findViewById(R.id.recyclerView);
        llTotal = mView.findViewById(R.id.llTotal);
        checkBoxAll = mView.findViewById(R.id.checkBoxAll);
        tvTotalAmount = mView.findViewById(R.id.tvTotalAmount);
        btnRequestInvoice = mView.findViewById(R.id.btnRequestInvoice);

        ivBack.setOnClickListener(this);
        checkBoxAll.setOnClickListener(this);
        btnRequestInvoice.setOnClickListener(this);

        edSearch.setOnEditorActionListener((v, actionId, event) -> {
            // The search runs for the keyboard's search action (which brings no KeyEvent) and for
            // the Enter key (action 0 with its KeyEvent).
            if (actionId == 0 || actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    refreshData();
                    return true;
                }
            }
            return false;
        });

        spinnerType.setOnSpinnerItemSelectedListener((parent, itemView, position, id) -> {
            // Choosing the placeholder at index 0 finds nothing in the map and clears the filter.
            // Either way the list reloads from page 1.
            String name = parent.getItemAtPosition(position).toString();
            if (invoiceTypeBeanMap.get(name) != null) {
                selectedInvoiceTypeBean = invoiceTypeBeanMap.get(name);
            } else {
                selectedInvoiceTypeBean = null;
            }
            refreshData();
        });

        spinnerDate.setOnSpinnerItemSelectedListener((parent, itemView, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            if (dropdownDateBeanMap.get(name) != null) {
                selectedDropdownDateBean = dropdownDateBeanMap.get(name);
            } else {
                selectedDropdownDateBean = null;
            }
            refreshData();
        });

        invoicingAdapter = new InvoicingAdapter(listItem);
        // Registering the checkbox as a child click view sends taps on it to the child listener
        // below instead of the row listener; both toggle the row in the same way.
        invoicingAdapter.addChildClickViewIds(R.id.checkbox);
        invoicingAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            // Only rows with status 0 can be toggled; taps on other rows are ignored. The total is
            // rebuilt over all loaded rows, e.g. selected rows with totals 12.5 and 7.5 pass 20.0
            // to doubleToString2. The request button is enabled only while that sum is above 0.
            if (listItem.get(position).getStatus() == 0) {
                if (listItem.get(position).isSelected()) {
                    listItem.get(position).setSelected(false);
                } else {
                    listItem.get(position).setSelected(true);
                }
                invoicingAdapter.notifyDataSetChanged();
                double totalSelected = 0;
                for (InvoiceBean bean : listItem) {
                    if (bean.isSelected()) {
                        totalSelected = new BigDecimal(totalSelected).add(new BigDecimal(bean.getTotal())).doubleValue();
                    }
                }
                tvTotalAmount.setText(AppUtils.doubleToString2(totalSelected));
                if (totalSelected > 0) {
                    btnRequestInvoice.setEnabled(true);
                } else {
                    btnRequestInvoice.setEnabled(false);
                }
            }

        });
        invoicingAdapter.setOnItemChildClickListener((adapter, childView, position) -> {
            if (childView.getId() == R.id.checkbox) {
                if (listItem.get(position).getStatus() == 0) {
                    if (listItem.get(position).isSelected()) {
                        listItem.get(position).setSelected(false);
                    } else {
                        listItem.get(position).setSelected(true);
                    }
                    invoicingAdapter.notifyDataSetChanged();
                    double totalSelected = 0;
                    for (InvoiceBean bean : listItem) {
                        if (bean.isSelected()) {
                            totalSelected = new BigDecimal(totalSelected).add(new BigDecimal(bean.getTotal())).doubleValue();
                        }
                    }
                    tvTotalAmount.setText(AppUtils.doubleToString2(totalSelected));
                    if (totalSelected > 0) {
                        btnRequestInvoice.setEnabled(true);
                    } else {
                        btnRequestInvoice.setEnabled(false);
                    }
                }
            }
        });
        recyclerView.setAdapter(invoicingAdapter);

        // Pull-to-refresh reloads page 1, which clears the list and recalculates the amount in the
        // response callback.
        smartRefreshLayout.setOnRefreshListener(refreshlayout -> {
            refreshData();
        });
        smartRefreshLayout.setOnLoadMoreListener(refreshlayout -> {
            // PAGE advances before the request so httpInvoiceList asks for the next page; the
            // callback steps it back if the server answers with a non-zero code.
            PAGE++;
            httpInvoiceList();
        });
    }

    /**
     * Public so the hosting activity can trigger a reload on resume. Resetting PAGE to 1 makes the
     * response replace listItem instead of extending it.
     */
    public void refreshData() {
        PAGE = 1;
        httpInvoiceList();
    }

    private void initData() {
        // Only the fee types and the invoice list come from the server; the date choices are built
        // locally.
        httpInvoiceTypeList();
        httpInvoiceDateList();
        httpInvoiceList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;
            case R.id.checkBoxAll:
                // Select-all marks only status 0 rows, but clearing unselects every row.
                // calculateTotal updates only the amount text; the request button follows the box.
                if (checkBoxAll.isChecked()) {
                    if (listItem.size() != 0) {
                        for (InvoiceBean bean : listItem) {
                            if (bean.getStatus() == 0) {
                                bean.setSelected(true);
                            }
                        }
                        if (invoicingAdapter != null) {
                            invoicingAdapter.notifyDataSetChanged();
                        }
                        calculateTotal();
                    }
                } else {
                    if (listItem.size() != 0) {
                        for (InvoiceBean bean : listItem) {
                            bean.setSelected(false);
                        }
                        if (invoicingAdapter != null) {
                            invoicingAdapter.notifyDataSetChanged();
                        }
                        calculateTotal();
                    }
                }
                btnRequestInvoice.setEnabled(checkBoxAll.isChecked());
                break;
            case R.id.btnRequestInvoice:
                // Collects the order numbers and the sum of the totals of all selected rows in one
                // pass. The sum is sent as the double extra "amount" and the numbers as the string
                // list extra "order_no_list". With nothing selected, the sum stays 0 and a toast
                // is shown instead.
                double totalSelected = 0;
                ArrayList<String> orderNOs = new ArrayList<>();
                for (InvoiceBean bean : listItem) {
                    if (bean.isSelected()) {
                        orderNOs.add(bean.getOrder_no());
                        totalSelected = new BigDecimal(totalSelected).add(new BigDecimal(bean.getTotal())).doubleValue();
                    }
                }
                if (totalSelected > 0) {
                    Intent intent = new Intent(getContext(), RequestInvoiceActivity.class);
                    intent.putExtra("amount", totalSelected);
                    intent.putStringArrayListExtra("order_no_list", orderNOs);
                    startActivity(intent);
                } else {
                    ToastUtil.showShortToast(getActivity(), "\u6ca1\u6709\u9009\u62e9\u53d1\u7968\uff01");
                }
                break;
        }
    }

    /**
     * Recomputes the amount text from scratch and updates nothing else; a null or empty list gives
     * 0.
     */
    private void calculateTotal() {
        double totalSelected = 0;
        if (listItem != null && listItem.size() != 0) {
            for (InvoiceBean bean : listItem) {
                if (bean.isSelected()) {
                    totalSelected = new BigDecimal(totalSelected).add(new BigDecimal(bean.getTotal())).doubleValue();
                }
            }
        }
        tvTotalAmount.setText(AppUtils.doubleToString2(totalSelected));
    }

    private void httpInvoiceList() {
        // Builds the query step by step. For example, page 2 with a fee type and the three-month
        // range gives "?page=2&size=10&fee_type=<key>&end_time=<today>&start_time=<today minus 3
        // months>", with both dates formatted by DateUtils.YYYY_MM_DD.
        String parameter = "?page=" + PAGE + "&size=" + LIMIT;
        if (selectedInvoiceTypeBean != null)
        {
            parameter = parameter + "&fee_type=" + selectedInvoiceTypeBean.getKey();
        }
        if (selectedDropdownDateBean != null) {
            parameter = parameter + "&end_time=" + Helper.formatDate(Calendar.getInstance().getTime(), DateUtils.YYYY_MM_DD);
            if (selectedDropdownDateBean.getId() == 1) {//近一月
                // Calendar.add clamps to the last valid day, so one month before March 31 falls on
                // the last day of February.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -1);
                parameter = parameter + "&start_time=" + Helper.formatDate(calendar.getTime(), DateUtils.YYYY_MM_DD);
            } else if (selectedDropdownDateBean.getId() == 3) {//近三月
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -3);
                parameter = parameter + "&start_time=" + Helper.formatDate(calendar.getTime(), DateUtils.YYYY_MM_DD);
            } else if (selectedDropdownDateBean.getId() == 6) {//近半年
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -6);
                parameter = parameter + "&start_time=" + Helper.formatDate(calendar.getTime(), DateUtils.YYYY_MM_DD);
            } else if (selectedDropdownDateBean.getId() == 12) {//近一年
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.YEAR, -1);
                parameter = parameter + "&start_time=" + Helper.formatDate(calendar.getTime(), DateUtils.YYYY_MM_DD);
            } else {
                // Any id other than 1, 3, 6 or 12 sends an empty start_time next to end_time.
                parameter = parameter + "&start_time=";
            }
        }
        if (!Helper.isEmpty(edSearch)) {
            // The search text is appended as typed, after the other filters.
            parameter = parameter + "&order_no=" + edSearch.getText().toString();
        }
        XHttpClient xHttpClient = new XHttpClient(false, "/api/invoice/orders" + parameter, InvoiceDataReq.class, invoiceDataReq -> {
            if (invoiceDataReq.getCode() == 0) {
                // Page 1 replaces the list and later pages append to it. A non-zero code leaves
                // the list unchanged, ends the indicator and steps a failed next page back.
                if (PAGE == 1) {
                    listItem.clear();
                }
                // Null or empty data adds nothing, so an empty later page leaves the rows as they
                // were.
                if (invoiceDataReq.getData() != null && invoiceDataReq.getData().size() != 0) {
                    listItem.addAll(invoiceDataReq.getData());
                }
                invoicingAdapter.notifyDataSetChanged();
                if (PAGE == 1) {
                    smartRefreshLayout.finishRefresh();
                    // Recalculated only after a first page, because that page replaced every row
                    // the old amount was built from.
                    calculateTotal();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
            } else if (PAGE == 1) {
                smartRefreshLayout.finishRefresh();
            } else {
                PAGE--;
                smartRefreshLayout.finishLoadMore();
            }
        });
        // Only first-page loads show the progress indicator; load-more requests run without it.
        if (PAGE == 1) {
            xHttpClient.showProgress(getActivity());
        }
    }

    private void httpInvoiceTypeList() {
        XHttpClient xHttpClient = new XHttpClient(false, "/api/invoice/fee_type", InvoiceTypeListReq.class, req -> {
            if (req.getCode() == 0) {
                // Labels keep the server's order after a placeholder inserted at index 0. The map
                // leaves that placeholder out, so choosing it clears the fee-type filter.
                // Collectors.toMap throws IllegalStateException if two fee types share a text.
                // Nothing changes in the spinner when the code is not 0.
                List<String> stringList = req.getData().stream().map(t -> t.getText()).collect(Collectors.toList());
                stringList.add(0, "\u8d39\u7528\u7c7b\u578b");
                invoiceTypeBeanMap = req.getData().stream().collect(Collectors.toMap(InvoiceTypeBean::getText, Function.identity()));
                spinnerType.attachDataSource(stringList);
            }
        });
        xHttpClient.showProgress(getActivity());
    }

    private void httpInvoiceDateList() {
        // The ids 1, 3, 6 and 12 are the values httpInvoiceList branches on. The first three
        // subtract that many months, and 12 subtracts one year.
        List<DropdownDateBean> dropdownDateBeans = new ArrayList<>();
        dropdownDateBeans.add(new DropdownDateBean(1, "\u8fd1\u4e00\u6708"));
        dropdownDateBeans.add(new DropdownDateBean(3, "\u8fd1\u4e09\u6708"));
        dropdownDateBeans.add(new DropdownDateBean(6, "\u8fd1\u534a\u5e74"));
        dropdownDateBeans.add(new DropdownDateBean(12, "\u8fd1\u4e00\u5e74"));
        List<String> stringList = dropdownDateBeans.stream().map(t -> t.getName()).collect(Collectors.toList());
        // The placeholder at index 0 has no map entry, so choosing it sends no date range at all.
        stringList.add(0, "\u6309\u65f6\u95f4");
        dropdownDateBeanMap = dropdownDateBeans.stream().collect(Collectors.toMap(DropdownDateBean::getName, Function.identity()));
        spinnerDate.attachDataSource(stringList);
    }

}
