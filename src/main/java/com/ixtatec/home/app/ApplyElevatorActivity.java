/*
 * Shows a form for requesting replacement elevator-control cards and sends it to
 * "/api/ladderCard". The form is prefilled from the shared user data in DataConstants. Taps on the
 * back and right header areas reach getEvent, which either closes the screen or submits through
 * http(). When the server returns code 0, the user is taken to ElevatorListActivity and this
 * screen closes. Any other code only shows the server's message.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.utools.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_apply_elevator)
public class ApplyElevatorActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;// 标题
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;// 右面文字

    @ViewInject(R.id.tvNum)
    private TextView mTvNum;
    @ViewInject(R.id.etContent)
    private EditText mEtContent;
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;
    @ViewInject(R.id.etName)
    private EditText mEtName;
    @ViewInject(R.id.etPhone)
    private EditText mEtPhone;
    @ViewInject(R.id.etNum)
    private EditText mEtNum;
    @ViewInject(R.id.tvStoreName)
    private TextView tvStoreName;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection has to run before initView and initData, because every @ViewInject field is
        // null until it does.
        x.view().inject(this);
        //初始化界面布局
        initView();
        //设置界面数据
        initData();
    }

    private void initData() {
        mTvTopTitle.setText("梯控卡补办");
        mTvRight.setText("提交");

        // Both USER_HANDLE and its info are checked before anything is read from them. Brand, num
        // and address are each set only when non-null, so the layout's default text stays in place
        // otherwise.
        if (DataConstants.USER_HANDLE != null && DataConstants.USER_HANDLE.getInfo() != null) {

            if (DataConstants.USER_HANDLE.getInfo().getBrand() != null) {
                tvStoreName.setText(DataConstants.USER_HANDLE.getInfo().getBrand());
            }
            if (DataConstants.USER_HANDLE.getInfo().getNum() != null) {
                mTvNum.setText(DataConstants.USER_HANDLE.getInfo().getNum());
            }
            if (DataConstants.USER_HANDLE.getInfo().getAddress() != null) {
                mTvAddress.setText(DataConstants.USER_HANDLE.getInfo().getAddress());
            }

        }

        if (DataConstants.USER_INFO != null) {
            mEtName.setText(DataConstants.USER_INFO.getName());
            mEtPhone.setText(DataConstants.USER_INFO.getMobile());
        }

        // The requested quantity starts at 1. It is sent as the trimmed text of this field, with
        // no numeric check.
        mEtNum.setText("1");
    }

    private void initView() {
    }

    private void http() {

        // A note longer than 200 characters blocks submission with a toast. The length is measured
        // before trimming, so 199 characters plus two trailing spaces (201) are rejected.
        if (mEtContent.getText().toString()!= null && mEtContent.getText().toString().length()>200){
            ToastUtil.showShortToastCenter(ApplyElevatorActivity.this,"备注字数过长");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("realname",mEtName.getText().toString().trim());//联系人姓名
        jsonObject.put("mobile",mEtPhone.getText().toString().trim());//联系人手机
        jsonObject.put("num",mEtNum.getText().toString().trim());//申请数量
        jsonObject.put("note",mEtContent.getText().toString().trim());//备注

        XHttpClient xhttpClient = new XHttpClient(true, "/api/ladderCard", jsonObject.toString(), HttpRequest.class, new IHttpResponse<HttpRequest>() {
            @Override
            public void onHttpResponse(HttpRequest result) {
                // Only code 0 leads to the list screen. finish() takes the filled form off the
                // back stack.
                if (result.getCode() == 0){
                    ToastUtil.showShortToastCenter(getApplicationContext(),result.getMessage());
                    Intent intent = new Intent(ApplyElevatorActivity.this, ElevatorListActivity.class);
                    intent.putExtra("is_edit", false);
                    startActivity(intent);
                    finish();
                }else {
                    ToastUtil.showShortToastCenter(getApplicationContext(),result.getMessage());
                }
            }
        });
        xhttpClient.showProgress(this);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * xUtils binds clicks on the back and right header containers to this method, and a tap on the
     * right container submits the form.
     */
    @Event({R.id.linearBack, R.id.linearRight})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearRight:
                http();

                break;
            default:
                break;

        }
    }

}
