/*
 * Lets the user rent lockers at the current store: pick lockers, choose a start date and a month
 * count, then submit to "/api/locker". initData loads the store's lockers into specsList. Tapping
 * the specs row opens a bottom popup, where itemClick toggles each locker's check flag. Confirm
 * joins the checked lockers' numbers for display and their ids into specIds. http() sends specIds
 * with the start date and month count, and on code 0 opens LockerListActivity and finishes.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.adapter.LockerSpecsAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.NameDataReq;
import com.ixtatec.request.NameReq;
import com.ixtatec.request.locker.LockerSpecsDataReq;
import com.ixtatec.request.locker.LockerSpecsReq;
import com.ixtatec.utools.DateUtils;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_apply_locker)
public class ApplyLockerActivity extends BaseActivity implements View.OnClickListener, LockerSpecsAdapter.InnerItemOnclickListener {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;// 标题
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;// 右面文字
    @ViewInject(R.id.tvStore)
    private TextView tvStore;
    @ViewInject(R.id.tvStartTime)
    private TextView mTvStartTime;
    @ViewInject(R.id.llDateStart)
    private LinearLayout llDateStart;//开始时间
    @ViewInject(R.id.tvEndTime)
    private TextView mTvEndTime;
    @ViewInject(R.id.llDateEnd)
    private LinearLayout llDateEnd;//到期时间


    @ViewInject(R.id.linearSpecs)
    private LinearLayout linearSpecs;
    @ViewInject(R.id.tvSpec)
    private TextView mTvSpecs;

    @ViewInject(R.id.btnSub)
    private Button btnSub;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.edNumber)
    private EditText edNumber;
    @ViewInject(R.id.btnSubmit)
    private Button btnSubmit;


    private int floor;
    private int area;
    private int unit;
    /**
     * Month count shown in edNumber. It starts at 1 and the minus button never takes it below 1.
     */
    private int count = 1;


    /**
     * Store entries keyed by store name, filled by httpFloor.
     */
    private Map<String, NameReq> floorMapList = new HashMap<>();
    private List<NameReq> unitList = new ArrayList<>();
    private List<NameReq> areaList = new ArrayList<>();
    /**
     * Lockers returned for the store. Each entry's check flag records whether it is selected, and
     * Confirm reads those flags.
     */
    private List<LockerSpecsReq> specsList = new ArrayList<>();

    /**
     * Window attributes, reused to dim the activity while the popup is open and to restore it on
     * dismiss.
     */
    private WindowManager.LayoutParams params;
    private LockerSpecsAdapter listAdapter;
    /**
     * Set to this activity in initView and passed to each adapter, so row clicks arrive at
     * itemClick.
     */
    private LockerSpecsAdapter.InnerItemOnclickListener itemOnclickListener;

    /**
     * Comma-joined ids of the confirmed lockers, sent as locker_id. httpSpecs resets it to empty
     * and Confirm sets it.
     */
    private String specIds = "";

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        //初始化界面布局
        initView();
        //设置界面数据
        initData();

    }

    /**
     * 初始化当前界面
     */
    private void initView() {
        itemOnclickListener = this;
        linearSpecs.setOnClickListener(this);
        btnSub.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // The start row and its text both open the same picker. The chosen milliseconds are
        // formatted as YYYY_MM_DD into the start text, which http() sends as started_at. The
        // callback returns null because its type expects a return value.
        llDateStart.setOnClickListener(v -> Helper.showDatePicker(this,getString(R.string.select_start_time),false,milli -> {
            String format = Helper.formatDate(milli, DateUtils.YYYY_MM_DD);
            mTvStartTime.setText(format);
            return null;
        }));
        mTvStartTime.setOnClickListener(v -> Helper.showDatePicker(this,getString(R.string.select_start_time),false,milli -> {
            String format = Helper.formatDate(milli, DateUtils.YYYY_MM_DD);
            mTvStartTime.setText(format);
            return null;
        }));

        // The end-date pickers only update the displayed end time; http() does not read it.
        llDateEnd.setOnClickListener(v -> Helper.showDatePicker(this,getString(R.string.select_end_time),false,milli -> {
            String format = Helper.formatDate(milli, DateUtils.YYYY_MM_DD);
            mTvEndTime.setText(format);
            return null;
        }));
        mTvEndTime.setOnClickListener(v ->Helper.showDatePicker(this,getString(R.string.select_end_time),false,milli -> {
            String format = Helper.formatDate(milli, DateUtils.YYYY_MM_DD);
            mTvEndTime.setText(format);
            return null;
        }));
    }



    /**
     * 设置界面数据
     */
    private void initData() {
        mTvTopTitle.setText("储物柜租赁");
        mTvRight.setText("提交");

        edNumber.setText(String.valueOf(count));
        // The store name and locker list load only when the handle and its info exist. Otherwise
        // specsList stays empty and tapping the specs row shows a toast instead of the popup.
        if (DataConstants.USER_HANDLE != null && DataConstants.USER_HANDLE.getInfo() != null) {
            String store_name = DataConstants.USER_HANDLE.getInfo().getBrand();
            tvStore.setText(store_name);
            httpSpecs(DataConstants.USER_HANDLE.getInfo().getStore_id());

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.btnSub:
                // The count drops only when the result stays at least 1, so pressing minus at 1
                // leaves it at 1. The plus button has no upper bound.
                if (count - 1 >= 1) {
                    count -= 1;
                }
                edNumber.setText(String.valueOf(count));
                break;
            case R.id.btnAdd:
                count += 1;
                edNumber.setText(String.valueOf(count));
                break;
            case R.id.linearSpecs:
                    if (specsList != null && specsList.size() != 0) {
                        showSpecsWindows();
                    }else {
                            ToastUtil.showShortToastCenter(this, "没有规格数据！");
                        }
                break;
            case R.id.btnSubmit:
                http();
                break;
            default:
                break;
        }


    }

    /**
     * 提交
     */
    private void http() {

        JSONObject jsonObject = new JSONObject();
        // locker_id is a comma list such as "5,7", or "" if nothing was confirmed. rent_month_num
        // is the field's text, which can differ from count if the user typed into it.
        jsonObject.put("locker_id",specIds);
        jsonObject.put("started_at",mTvStartTime.getText().toString());
        jsonObject.put("rent_month_num",edNumber.getText().toString());
        XHttpClient xHttpClient = new XHttpClient(true, "/api/locker", jsonObject.toString(), HttpRequest.class, new IHttpResponse<HttpRequest>() {
            @Override
            public void onHttpResponse(HttpRequest result) {
                if (result.getCode() == 0) {
                    ToastUtil.showShortToastCenter(getApplicationContext(), result.getMessage());
                    Intent intent = new Intent(ApplyLockerActivity.this, LockerListActivity.class);
                    intent.putExtra("is_edit", false);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showShortToastCenter(getApplicationContext(), result.getMessage());
                }

            }
        });
        xHttpClient.showProgress(this);

    }

    /**
     * 门店列表
     */
    private void httpFloor() {
        JSONObject jsonObject = new JSONObject();
        XHttpClient xHttpClient = new XHttpClient(false, "/api/house/store", jsonObject.toString(), NameDataReq.class, new IHttpResponse<NameDataReq>() {
            @Override
            public void onHttpResponse(NameDataReq result) {
                if (result.getCode() == 0) {
                    // The placeholder is put at index 0 ahead of the store names. Collectors.toMap
                    // throws IllegalStateException if two stores share a name.
                    List<String> floorList = result.getData().stream().map(NameReq::getName).collect(Collectors.toList());
                    floorList.add(0, "请选择门店");

                    floorMapList= result.getData().stream().collect(Collectors.toMap(NameReq::getName, Function.identity()));

                }
            }
        });
        xHttpClient.showProgress(this);
    }


    /**
     * 批量规格
     */
    private void httpSpecs(int store_id) {
        // The previous selection and list are cleared before the request. On success the list
        // reference is replaced with the response data, and the spec text is cleared on code 0.
        specIds = "";

        specsList.clear();
        Map<String,Object> map = new HashMap<>();
        map.put("store_id",store_id);
        XHttpClient xHttpClient = new XHttpClient(false, "/api/locker/locker", map, LockerSpecsDataReq.class, result -> {
            if (result.getCode() == 0) {
                mTvSpecs.setText("");
                if (result.getData() != null && result.getData().size()!= 0){

                    specsList = result.getData();

                }else {
                    ToastUtil.showLongToast(getApplicationContext(),"没有规格数据");
                }
            }
        });
        xHttpClient.showProgress(this);

    }


    /**
     * 规格选择弹窗
     */

    private void showSpecsWindows() {
        MyPupWindows menuWindow = new MyPupWindows(this, R.layout.dialog_select);// 加载弹出布局
        // The popup is shown at the bottom, centred horizontally, anchored to linearBottom.
        menuWindow.showAtLocation(findViewById(R.id.linearBottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 显示在底部

        // Alpha 0.7 dims the activity behind the popup, and the dismiss listener below restores it
        // to 1.
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        TextView tvCancel = menuWindow.pop_window_view.findViewById(R.id.tvCancel);//取消
        TextView tvConfirm = menuWindow.pop_window_view.findViewById(R.id.tvConfirm);//确定
        ListView listView = menuWindow.pop_window_view.findViewById(R.id.listView);//列表

        // A new adapter is built over the current specsList each time the popup opens. Because the
        // same bean objects are reused, check flags survive between openings.
        listAdapter = new LockerSpecsAdapter(getApplicationContext(),specsList, itemOnclickListener);
        listView.setAdapter(listAdapter);

        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        tvCancel.setOnClickListener(v -> menuWindow.close());//关闭弹出框

        tvConfirm.setOnClickListener(v -> {
            StringBuilder lockerNos = new StringBuilder();
            StringBuilder lockerIds = new StringBuilder();
            // Checked lockers with numbers A1 and A3 and ids 5 and 7 build ",A1,A3" and ",5,7".
            // replaceFirst then strips the leading comma, giving "A1,A3" and "5,7". With nothing
            // checked, both strings are "".
            for (LockerSpecsReq bean : specsList) {
                if (bean.isCheck() == true) {
                    lockerNos.append(",").append(bean.getNo());
                    lockerIds.append(",").append(bean.getId());

                }
            }

            String specsString = lockerNos.toString().replaceFirst(",", "");
            mTvSpecs.setText(specsString);
            specIds = lockerIds.toString().replaceFirst(",", "");

            menuWindow.close();
        });

    }

    @Override
    public void itemClick(View v, LockerSpecsReq bean) {
        // Flips the row's selection, and notifyDataSetChanged redraws the rows so the new check
        // state shows.
        if (bean.isCheck() == true) {
            bean.setCheck(false);
        } else {
            bean.setCheck(true);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * linearBack closes the screen. linearRight has no action here; submission goes through
     * btnSubmit in onClick.
     */
    @Event({R.id.linearBack, 2131296910, 2131296767, R.id.linearRight})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearRight:


                break;
        }
    }



}
