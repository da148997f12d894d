/*
 * Collects a viewing appointment for a room and posts it to the server. initContentView reads
 * floorId and roomId from the Intent. httpLayout then fetches that floor's layouts into houseList,
 * from which the house picker is built. The date dialog fills the time field, and the sex buttons
 * and picker keep their choices in fields. The header's right button calls httpBespeak, which
 * sends everything as one JSON object and closes the screen on code 0.
 */
package com.ixtatec.home.app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aitangba.pickdatetime.DatePickDialog;
import com.aitangba.pickdatetime.OnSureListener;
import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.picker.ActionListener;
import com.ixtatec.picker.BaseDialogFragment;
import com.ixtatec.picker.MyPickerItem;
import com.ixtatec.picker.SimplePickerDialog;
import com.ixtatec.request.TitleReq;
import com.ixtatec.request.apartment.LayoutDataReq;
import com.ixtatec.utools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_apartment_bespeak)
public class ApartmentBespeakActivity extends BaseActivity {

    @ViewInject(R.id.imgTop)
    private ImageView mImgTop;
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.etName)
    private EditText mEtName;
    @ViewInject(R.id.etPhone)
    private EditText mEtPhone;
    @ViewInject(R.id.imgMan)
    private ImageView mImgMan;
    @ViewInject(R.id.imgWoMan)
    private ImageView mImgWoMan;
    @ViewInject(R.id.tvDateTime)
    private TextView mTvDateTime;
    @ViewInject(R.id.tvHouse)
    private TextView mTvHouse;
    @ViewInject(R.id.etNote)
    private EditText mEtNote;
    @ViewInject(R.id.tvMan)
    private TextView mTvMan;
    @ViewInject(R.id.tvWoMan)
    private TextView mTvWoMan;
    /**
     * Defaults to 0 when the Intent carries no "floorId".
     */
    private int floorId;
    /**
     * Zero means no room is preselected; httpLayout only presets the layout when this is non-zero.
     */
    private int roomId;
    /**
     * Set from the matching layout entry or the picker choice; stays 0 if neither happens.
     */
    private int layoutId;
    /**
     * 0 for the man option, 1 for the woman option; an untouched form sends 0.
     */
    private int sex;
    /**
     * Empty until the layout response replaces it, so a picker opened before then has no items.
     */
    private List<TitleReq> houseList = new ArrayList<TitleReq>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        floorId = getIntent().getIntExtra("floorId", 0);
        roomId = getIntent().getIntExtra("roomId", 0);
        initView();
        initData();
    }

    private void initData() {
        mTvTopTitle.setText("预约看房");
        mTvRight.setText("提交");
        httpLayout();
    }

    private void httpLayout() {
        // The path embeds floorId, so with no extra the request is for "/api/apartment/layout/0".
        XHttpClient httpClient = new XHttpClient(false, "/api/apartment/layout/" + floorId, LayoutDataReq.class, request -> {
            if (request.getCode() == 0) {
                houseList = request.getData();
                //从房间设置默认位置
                if (roomId != 0) {
                    // Because a layout matches only when its id equals roomId, layoutId ends up
                    // equal to roomId; if ids repeat, the last match sets the title.
                    for (TitleReq titleReq : houseList) {
                        if (titleReq.getId() == roomId) {
                            mTvHouse.setText(titleReq.getTitle());
                            layoutId = titleReq.getId();
                        }
                    }
                }
            }
        });
        httpClient.showProgress(this);
    }

    private void httpBespeak() {
        // Only the note length is checked: 200 characters pass, 201 are refused with a toast and
        // nothing is sent. The other fields go out trimmed, as typed.
        if (!(mEtNote.getText() != null && mEtNote.getText().toString().length() > 200)) {
            String url = "/api/house/bespeak";
            JSONObject object = new JSONObject();
            object.put("apartment_id", floorId);//公寓id
            object.put("house_id", roomId);//房源id
            object.put("layout_id", layoutId);//房源类型
            object.put("name", mEtName.getText().toString().trim());//真实姓名
            object.put("mobile", mEtPhone.getText().toString().trim());//手机号码
            object.put("sex", sex);//性别
            object.put("time", mTvDateTime.getText().toString().trim());//看房时间
            object.put("note", mEtNote.getText().toString().trim());//看房需求
            // The server message is shown either way; only code 0 closes the screen, so a failed
            // booking keeps the form filled for another try.
            IHttpResponse<HttpRequest> response = (request) -> {
                if (request.getCode() == 0) {
                    ToastUtil.showShortToastCenter(getApplicationContext(), request.getMessage());
                    finish();
                } else {
                    ToastUtil.showShortToastCenter(getApplicationContext(), request.getMessage());
                }
            };
            // This constructor form carries the JSON string built above as the request body.
            XHttpClient xHttpClient = new XHttpClient(true, url, object.toString(), HttpRequest.class, response);
            xHttpClient.showProgress(this);
        } else {
            ToastUtil.showShortToastCenter(this, "需求描述过长");
        }
    }

    /**
     * 选择时间
     */
    private void showDatePickDialog(final TextView view, int... type) {
        // The current time is taken once, when the dialog is built, and later choices are compared
        // with that moment.
        final Calendar nowCalendar = Calendar.getInstance();// 当前日期
        final Calendar firstCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        // The selectable range runs from now to six years ahead.
        endCal.add(Calendar.YEAR, 6);
        new DatePickDialog.Builder()
                .setTypes(type)
                .setCurrentDate(nowCalendar.getTime())
                .setStartDate(firstCal.getTime())
                .setEndDate(endCal.getTime())
                .setOnSureListener(new OnSureListener() {
                    @Override
                    public void onSure(Date date) {
                        //日期选择的时候判断是否小于当前时间date
                        if (date.getTime() >= nowCalendar.getTime().getTime()) {
                            // Only the day is written back, so any time-of-day part of the
                            // selection is dropped from the submitted "time".
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String simpleFormat = sdf.format(date);
                            view.setText(simpleFormat);
                        } else {
                            ToastUtil.showShortToastCenter(ApartmentBespeakActivity.this, "不能选择小于当前时间!");
                        }
                    }
                })
                .show(this);
    }

    /**
     * Builds a new picker from the current houseList on each call. On done, the selected item's id
     * becomes layoutId and its text is shown in mTvHouse.
     */
    BaseDialogFragment housePicker() {
        SimplePickerDialog pickerDialog = SimplePickerDialog.newInstance(0, new ActionListener() {
            @Override
            public void onDoneClick(BaseDialogFragment dialog) {
                // The listener receives the base dialog type, so the instanceof check guards the
                // casts.
                if (dialog instanceof SimplePickerDialog) {
                    layoutId = ((SimplePickerDialog) dialog).getSelectedItem().getId();
                    mTvHouse.setText(((SimplePickerDialog) dialog).getSelectedItem().getText());
                }
            }

            @Override
            public void onCancelClick(BaseDialogFragment dialog) {
            }
        });
        List<MyPickerItem> pickerItems = new ArrayList<MyPickerItem>();
        for (TitleReq titleReq : houseList) {
            // Each layout's id travels with its title, so the selection maps straight back to a
            // layout id.
            pickerItems.add(new MyPickerItem(titleReq.getId(), titleReq.getTitle()));
        }
        pickerDialog.setPickerItems(pickerItems);
        return pickerDialog;
    }

    /**
     * xUtils binds clicks on these six views to this method.
     */
    @Event({R.id.linearBack, R.id.linearRight, R.id.linearMan, R.id.linearTime,R.id.linearWoMan,R.id.linearHouse})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearRight:
                httpBespeak();
                break;
            case R.id.linearMan:
                // Each option sets sex and swaps both images and text colours, so only the chosen
                // side carries #47D6AA.
                sex = 0;
                mImgMan.setImageResource(R.mipmap.yuanlv);
                mImgWoMan.setImageResource(R.mipmap.yuanhui);
                mTvMan.setTextColor(Color.parseColor("#47D6AA"));
                mTvWoMan.setTextColor(Color.parseColor("#CCCCCC"));
                break;
            case R.id.linearWoMan:
                sex = 1;
                mImgMan.setImageResource(R.mipmap.yuanhui);
                mImgWoMan.setImageResource(R.mipmap.yuanlv);
                mTvMan.setTextColor(Color.parseColor("#CCCCCC"));
                mTvWoMan.setTextColor(Color.parseColor("#47D6AA"));
                break;
            case R.id.linearTime:
                showDatePickDialog(mTvDateTime, 1, 2, 4);
                break;
            case R.id.linearHouse:
                // A fresh picker per click reflects houseList as loaded at that moment.
                housePicker().show(getFragmentManager(), "dialog");
                break;
        }
    }

    /**
     * Empty; called before initData.
     */
    private void initView() {

    }
}
