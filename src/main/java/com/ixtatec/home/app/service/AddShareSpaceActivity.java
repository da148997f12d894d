/*
 * Books a time slot in a shared space at the user's store and then starts payment for it. On
 * start, contact and store details are filled in from the signed-in user, and the store's spaces
 * are loaded into a spinner and a name-keyed map. Picking a space, a start hour or an end hour
 * asks the server for a price once all three are set and the end is not before the start. A
 * successful price reply enables Next. Submitting posts the booking, keeps the returned id in
 * payId, and opens payment for the first bill listed under that id. The selection fields are
 * shared by the pickers, the spinner and the HTTP methods.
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
import com.ixtatec.bean.services.PaymentBean;
import com.ixtatec.bean.services.ShareSpaceBean;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.AgreeOnWebviewActivity;
import com.ixtatec.home.app.PayActivity;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.home.HomeStoreDataReq;
import com.ixtatec.request.home.HomeStoreReq;
import com.ixtatec.request.services.PaymentListReq;
import com.ixtatec.request.services.sharespaces.AddShareSpacesReq;
import com.ixtatec.request.services.sharespaces.GetShareSpacesPriceReq;
import com.ixtatec.request.services.sharespaces.ShareSpacesListReq;
import com.ixtatec.utools.AppUtils;
import com.ixtatec.utools.DateUtils;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.angmarch.views.NiceSpinner;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_share_space)
public class AddShareSpaceActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ivBack)
    ImageView ivBack;

    @ViewInject(R.id.edPeople)
    EditText edPeople;

    @ViewInject(R.id.edPhone)
    EditText edPhone;

    @ViewInject(R.id.tvStore)
    TextView tvStore;

    @ViewInject(R.id.tvStartTime)
    TextView tvStartTime;

    @ViewInject(R.id.llStartTime)
    LinearLayout llStartTime;

    @ViewInject(R.id.tvEndTime)
    TextView tvEndTime;

    @ViewInject(R.id.llEndTime)
    LinearLayout llEndTime;

    @ViewInject(R.id.llRoot)
    LinearLayout llRoot;

    @ViewInject(R.id.spShareSpaces)
    NiceSpinner spShareSpaces;

    @ViewInject(R.id.tvUnitPrice)
    TextView tvUnitPrice;

    @ViewInject(R.id.tvTotalAmount)
    TextView tvTotalAmount;

    @ViewInject(R.id.edRemark)
    EditText edRemark;

    @ViewInject(R.id.checkBoxIAgree)
    CheckBox checkBoxIAgree;

    @ViewInject(R.id.tvAgreeOn)
    TextView tvAgreeOn;

    @ViewInject(R.id.btnNext)
    Button btnNext;

    private String payId;
    /**
     * Maps each space's display name to its bean so the spinner's text selection can be turned
     * back into a space. It is replaced whenever the list loads.
     */
    private Map<String, ShareSpaceBean> shareSpaceBeanMap = new HashMap<>();
    /**
     * An empty string means "not chosen"; once picked it holds the hour followed by ":00:00",
     * which is the form sent to the price and booking calls.
     */
    private String selectedStartTime = "";
    private String selectedEndTime = "";
    /**
     * Null while the spinner shows its placeholder or nothing has been chosen; the price request
     * and validation both depend on it.
     */
    private ShareSpaceBean selectedShareSpaceBean;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    public void initView() {
        // Tapping empty space clears focus and hides the keyboard. Returning false lets the touch
        // carry on to other handlers.
        llRoot.setOnTouchListener((v, event) -> {
            llRoot.requestFocus();
            Helper.hideKeyboard(this);
            return false;
        });

        ivBack.setOnClickListener(this);
        tvAgreeOn.setOnClickListener(this);
        llStartTime.setOnClickListener(view -> {
            // The row and its text view both open the same picker, so either tap sets the start
            // time.
            Helper.showDateHoursPicker(this, getString(R.string.select_start_time), false, time -> {
                String strTime = Helper.formatDate(time, DateUtils.YYYY_MM_DD_HH_MM_SS);
                // Keeps the text before the first colon, which drops minutes and seconds when the
                // pattern puts the hour first. For example, date + " 14:35:20" shows date + " 14"
                // and is stored as date + " 14:00:00".
                strTime = strTime.split(":")[0];
                selectedStartTime = strTime + ":00:00";
                tvStartTime.setText(strTime);
                // A price is only asked for once a space is chosen and checkDateTime accepts both
                // times; until then the total is left as it is.
                if (selectedShareSpaceBean != null && checkDateTime()) {
                    httpGetShareSpacesTotalAmount();
                }
                return null;
            });
        });

        tvStartTime.setOnClickListener(view -> {
            Helper.showDateHoursPicker(this, getString(R.string.select_start_time), false, time -> {
                String strTime = Helper.formatDate(time, DateUtils.YYYY_MM_DD_HH_MM_SS);
                strTime = strTime.split(":")[0];
                selectedStartTime = strTime + ":00:00";
                tvStartTime.setText(strTime);
                if (selectedShareSpaceBean != null && checkDateTime()) {
                    httpGetShareSpacesTotalAmount();
                }
                return null;
            });
        });

        // The end-time pickers mirror the start ones and write selectedEndTime instead.
        llEndTime.setOnClickListener(view -> {
            Helper.showDateHoursPicker(this, getString(R.string.select_end_time), false, time -> {
                String strTime = Helper.formatDate(time, DateUtils.YYYY_MM_DD_HH_MM_SS);
                strTime = strTime.split(":")[0];
                selectedEndTime = strTime + ":00:00";
                tvEndTime.setText(strTime);
                if (selectedShareSpaceBean != null && checkDateTime()) {
                    httpGetShareSpacesTotalAmount();
                }
                return null;
            });
        });

        tvEndTime.setOnClickListener(view -> {
            Helper.showDateHoursPicker(this, getString(R.string.select_end_time), false, time -> {
                String strTime = Helper.formatDate(time, DateUtils.YYYY_MM_DD_HH_MM_SS);
                strTime = strTime.split(":")[0];
                selectedEndTime = strTime + ":00:00";
                tvEndTime.setText(strTime);
                if (selectedShareSpaceBean != null && checkDateTime()) {
                    httpGetShareSpacesTotalAmount();
                }
                return null;
            });
        });

        spShareSpaces.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            // The placeholder item at position 0 has no map entry, so picking it clears the
            // selection.
            if (shareSpaceBeanMap.get(name) != null) {
                selectedShareSpaceBean = shareSpaceBeanMap.get(name);
                // The list price is shown at once, while the total for the chosen hours still
                // comes from the server.
                tvUnitPrice.setText(selectedShareSpaceBean.getPrice());
                if (selectedShareSpaceBean != null && checkDateTime()) {
                    httpGetShareSpacesTotalAmount();
                }
            } else {
                selectedShareSpaceBean = null;
            }
        });

        btnNext.setOnClickListener(this);
        // Next stays disabled until the price request succeeds, so a booking cannot be sent before
        // a total has been shown.
        btnNext.setEnabled(false);
    }


    public void initData() {
        if (DataConstants.USER_INFO != null) {
            edPeople.setText(DataConstants.USER_INFO.getName());
            edPhone.setText(DataConstants.USER_INFO.getMobile());
        }
        // The store name and id come from the user handle, and without it no spaces are loaded and
        // the spinner stays empty.
        if (DataConstants.USER_HANDLE != null && DataConstants.USER_HANDLE.getInfo() != null) {
            String store_name = DataConstants.USER_HANDLE.getInfo().getBrand();
            tvStore.setText(store_name);
            httpShareSpacesList(DataConstants.USER_HANDLE.getInfo().getStore_id());
        }
    }

    /**
     * Each failed check adds its own toast, and all checks run before the result is returned.
     */
    private boolean isVerify() {
        boolean valid = true;
        if (selectedShareSpaceBean == null) {
            ToastUtil.showLongToast(this, "请选择共享空间！");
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
        if (Helper.isEmpty(selectedStartTime)) {
            ToastUtil.showLongToast(this, "请选择开始时间！");
            valid = false;
        }
        if (Helper.isEmpty(selectedEndTime)) {
            ToastUtil.showLongToast(this, "请选择结束时间！");
            valid = false;
        }
        if (!checkBoxIAgree.isChecked()) {
            ToastUtil.showLongToast(this, "请阅读并勾选协议！");
            valid = false;
        }
        return valid;
    }

    /**
     * Returns true only when both times are set, both parse with the same pattern, and the end is
     * at or after the start. Equal times pass. A reversed order shows a toast, and a parse failure
     * only prints the stack trace; in both cases false is returned.
     */
    private boolean checkDateTime() {               //判断结束时间是否小于开始时间
        if (!Helper.isEmpty(selectedStartTime) && !Helper.isEmpty(selectedEndTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat(DateUtils.YYYY_MM_DD_HH_MM_SS);
            try {
                Date startDate = sdf.parse(selectedStartTime);
                Date endDate = sdf.parse(selectedEndTime);
                long result = endDate.getTime() - startDate.getTime();
                if (result >= 0) {
                    return true;
                } else {
                    ToastUtil.showShortToast(this, "结束时间小于开始时间！");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.btnNext:
                if (this.isVerify()) {
                    httpAddShareSpaces();
                }
                break;
            case R.id.tvAddress:
                startActivity(new Intent(this, AgreeOnWebviewActivity.class));
                break;
            case R.id.tvAgreeOn:
                Intent intent = new Intent(this, AgreeOnWebviewActivity.class);
                intent.putExtra("url", "https://www.rental-service.example/mobile/rental?alias=space");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void httpAddShareSpaces() {
        Map<String, Object> map = new HashMap<>();
        // store_id is left out of the map when no user handle is present.
        if (DataConstants.USER_HANDLE != null && DataConstants.USER_HANDLE.getInfo() != null) {
            map.put("store_id", DataConstants.USER_HANDLE.getInfo().getStore_id());
        }
        // isVerify has already confirmed that a space is selected, so this is not null on the
        // normal path.
        map.put("space_id", selectedShareSpaceBean.getId());
        map.put("contacts", edPeople.getText().toString());
        map.put("contacts_num", edPhone.getText().toString());
        map.put("remark", edRemark.getText().toString());
        map.put("started_at", selectedStartTime);
        map.put("ended_at", selectedEndTime);
        // Without a login the method returns here, and no request or message follows.
        if (!DataConstants.IS_LOGIN) {
            return;
        }
        new XHttpClient(false, true, "/api/incr/space", map, AddShareSpacesReq.class, req -> {
            if (req.getCode() == 0) {
                // The returned id is kept so httpPayList can look up the bills for this booking.
                payId = req.getData().getId();
                httpPayList();
            } else {
                ToastUtil.showShortToastCenter(this, req.getMessage());
            }
        }).showProgress(this);
    }

    private void httpHouseNoList() {
        // The placeholder is inserted first, and the store names from the reply are appended after
        // it in this local list.
        List<String> allHouses = new ArrayList<>();
        allHouses.add(0, "请选择");
        new XHttpClient(false, "/api/index/store", HomeStoreDataReq.class, req -> {
            if (req.getCode() == 0) {
                if (req.getData() != null && req.getData().size() != 0) {
                    List<String> data = req.getData()
                            .stream()
                            .map(HomeStoreReq::getName)
                            .collect(Collectors.toList());
                    allHouses.addAll(data);
                }
            }
        }).showProgress(this);
    }


    private void httpShareSpacesList(int id) {
        // Asks only for the spaces of the given store.
        String url = "?store_id=" + id;
        new XHttpClient(false, "/api/incr/spaces" + url, ShareSpacesListReq.class, req -> {
            if (req.getCode() == 0) {
                List<String> data = req.getData().stream().map(ShareSpaceBean::getName).collect(Collectors.toList());
                // The placeholder goes at index 0 so that the first spinner entry maps to no
                // space.
                data.add(0, "请选择");
                // Collectors.toMap throws IllegalStateException if two spaces share a name, since
                // names are the keys.
                shareSpaceBeanMap = req.getData().stream().collect(Collectors.toMap(ShareSpaceBean::getName, Function.identity()));
                spShareSpaces.attachDataSource(data);
            }
        }).showProgress(this);
    }

    private void httpGetShareSpacesTotalAmount() {
        // Repeats the callers' checks so the request is never built with a missing space or time.
        if (selectedShareSpaceBean == null || Helper.isEmpty(selectedStartTime) || Helper.isEmpty(selectedEndTime)) {
            return;
        }
        // The times are joined into the query as stored, with the ":00:00" suffix.
        String url = "?space_id=" + selectedShareSpaceBean.getId() + "&started_at=" + selectedStartTime + "&ended_at=" + selectedEndTime;
        new XHttpClient(false, "/api/incr/space_price" + url, GetShareSpacesPriceReq.class,
                req -> {
                    if (req.getCode() == 0) {
                        // Shows the server's total for the chosen space and hours, and it enables
                        // Next. A non-zero code leaves both unchanged.
                        tvTotalAmount.setText(AppUtils.doubleToString2(req.getData().getTotal_price()));
                        btnNext.setEnabled(true);
                    }
                }

        ).showProgress(this);
    }

    private void httpPayList() {
        //获取收款列表
        if (!DataConstants.IS_LOGIN) {
            return;
        }
        // Only the first bill in the list is used; its order id, amount and a from_page marker go
        // to PayActivity. An empty list opens nothing, and this screen is not closed either way.
        new XHttpClient(false, "/api/incr/pay_list?id=" + payId, PaymentListReq.class, req -> {
            if (req.getCode() == 0) {
                if (req.getData() != null && req.getData().size() != 0) {
                    PaymentBean bean = req.getData().get(0);
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("id", bean.getOrder_id());
                    intent.putExtra("amount", bean.getTotal_price());
                    intent.putExtra("from_page", "go_bill");
                    startActivity(intent);
                }
            }
        }).showProgress(this);
    }

}
