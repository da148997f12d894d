/*
 * Collects a house reservation: the house id arrives in the launching Intent, name and mobile are
 * prefilled from the logged-in user, and an image captcha is loaded at once. Tapping the code
 * button sends the mobile, the typed captcha and the captcha key to request an SMS code. When that
 * request succeeds, a 60-second countdown keeps the button disabled. The next-step action posts
 * the chosen date, contact details, SMS code and note, and on success opens ReservePdfActivity and
 * closes this screen. Tapping the captcha image fetches a fresh captcha.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aitangba.pickdatetime.DatePickDialog;
import com.aitangba.pickdatetime.OnSureListener;
import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.HttpUrl;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.utools.ImageUtils;
import com.ixtatec.utools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_reserve_next)
public class ReserveNextActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DANTA";

    /**
     * Captcha key from the last successful captcha response; it must accompany the typed captcha
     * in the SMS request and stays null until a captcha has loaded.
     */
    private String key;
    /**
     * House id from the "id" Intent extra, 0 when the extra is absent, sent as house_id in the
     * reservation.
     */
    private int id;

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.tvTime)
    private TextView mTvTime;
    @ViewInject(R.id.etName)
    private EditText mEtName;
    @ViewInject(R.id.etPhone)
    private EditText mEtPhone;
    @ViewInject(R.id.etSmsPhone)
    private EditText mEtSmsPhone;
    @ViewInject(R.id.etContent)
    private EditText mEtContent;
    @ViewInject(R.id.btnCode)
    private Button mBtnCode;

    @ViewInject(R.id.imgSmsCaptcha)
    private ImageView mImgSmsCaptcha;

    /**
     * Seconds left in the resend countdown; it is set on the UI thread, decremented on the
     * AsyncTask background thread and read again in onPostExecute.
     */
    private int progressBarCount;
    private @ViewInject(R.id.etSmsCaptcha)
    EditText mEtSmsCaptcha;

    @Override
    protected void initContentView(Bundle savedInstanceState) {

        // Injection must run before initView and initData, because both touch the annotated views.
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        id = getIntent().getIntExtra("id", 0);
    }

    private void initData() {

        mTvTopTitle.setText("租房信息");
        mTvRight.setText("下一步");
        // USER_INFO may be null, in which case name and phone stay empty for the user to fill in.
        if (DataConstants.USER_INFO != null) {
            mEtName.setText(DataConstants.USER_INFO.getName());
            mEtPhone.setText(DataConstants.USER_INFO.getMobile());
        }
        httpCaptcha();
    }

    private void http() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("house_id", id);
        jsonObject.put("time", mTvTime.getText().toString().trim());
        jsonObject.put("name", mEtName.getText().toString().trim());
        jsonObject.put("mobile", mEtPhone.getText().toString().trim());
        // The SMS code is read from mEtSmsPhone, while mEtSmsCaptcha holds the image captcha sent
        // by httpSms.
        jsonObject.put("code", mEtSmsPhone.getText().toString().trim());
        jsonObject.put("note", mEtContent.getText().toString().trim());

        new XHttpClient(false, "/api/house/reserve", jsonObject.toJSONString()
                , HttpRequest.class, request -> {
            // A code of 0 means the reservation was accepted; any other code shows the server
            // message and keeps the form open for another try.
            if (request.getCode() == 0) {
                startActivity(new Intent(getApplicationContext(), ReservePdfActivity.class));
                finish();
            } else {
                ToastUtil.showLongToastCenter(this, request.getMessage());
            }
        }).showProgress(this);
    }

    private void httpCaptcha() {
        RequestParams requestCallBody = new RequestParams(HttpUrl.HOST + HttpUrl.CAPTCHA);
        requestCallBody.setAsJsonContent(true);
        requestCallBody.setBodyContent("");
        requestCallBody.addHeader("Content-Type", "application/json");
        // The response is JSON whose key field is stored and whose img field is a base64 image
        // decoded into a bitmap. The error, cancel and finish callbacks do nothing, so a failed
        // load leaves the previous key and image in place.
        x.http().get(requestCallBody, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                JSONObject jsonObject = JSONObject.parseObject(result);
                key = jsonObject.getString("key");
                mImgSmsCaptcha.setImageBitmap(ImageUtils.base64ToBitmap(jsonObject.getString("img")));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void httpSms() {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "book");
        jsonObject.put("key", key);
        jsonObject.put("mobile", mEtPhone.getText().toString().trim());
        jsonObject.put("captcha", mEtSmsCaptcha.getText().toString().trim());

        new XHttpClient(true, "/api/sms", jsonObject.toJSONString(), HttpRequest.class, request -> {

            // The countdown only starts after the server accepts the request, so a rejected
            // captcha leaves the button enabled for a retry.
            if (request.getCode() == 0) {
                new MyAsyncTack().execute();
            } else {
                ToastUtil.showLongToastCenter(this, request.getMessage());
            }
        }).showProgress(this);
    }

    /**
     * 禁止输入验证码后按钮的状态
     */
    private class MyAsyncTack extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the background loop, so the button is already disabled
            // and the count reset to 60 before the first tick.
            progressBarCount = 60;
            mBtnCode.setText("60秒可重发");
            mBtnCode.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Sleeps one second per pass and publishes the decremented count, so the label reads
            // 59, 58 and so on down to 0 over about 60 seconds. An interrupted sleep skips that
            // pass's decrement, which leaves the count above zero at the end.
            for (int i = 0; i < 60; i++) {

                try {
                    Thread.sleep(1000);
                    progressBarCount--;
                    publishProgress(progressBarCount);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            mBtnCode.setText(values[0] + "秒后重发");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Shows the remaining count, then swaps in the original label when the count reached
            // 0, and re-enables the button in either case.
            mBtnCode.setText("" + progressBarCount);
            if (mBtnCode.getText().equals("0")) {
                mBtnCode.setText("获取验证码");
            }
            mBtnCode.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 选择选择时间
     *
     * @param textView
     * @param types
     */
    private void showDatePickDialog(TextView textView, int... types) {

        // The picker is bounded from the current moment to six years ahead, with the current
        // moment preselected, so past dates cannot be chosen.
        Calendar currentDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.YEAR, 6);
        new DatePickDialog
                .Builder()
                .setTypes(types)
                .setCurrentDate(currentDate.getTime())//默认显示当前时间
                .setStartDate(startDate.getTime())//起始时间
                .setEndDate(endDate.getTime())//终止时间
                .setOnSureListener(new OnSureListener() {

                    @Override
                    public void onSure(Date date) {

                        // The chosen date is written zero-padded as yyyy-MM-dd, and that text is
                        // what http() later sends as time.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        String dateString = formatter.format(date);
                        textView.setText(dateString);
                    }
                }).show(this);
    }

    @Event({R.id.linearBack, R.id.linearRight, R.id.linearTime, R.id.btnCode, R.id.imgSmsCaptcha})
    private void getEvent(View view) {
        // Back closes the screen, the right-hand action submits, the time row opens the picker for
        // mTvTime, the code button requests an SMS, and the captcha image reloads the captcha.
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearRight:
                http();
                break;
            case R.id.linearTime:
                showDatePickDialog(mTvTime, 1, 2, 4);
                break;
            case R.id.btnCode:
                httpSms();
                break;
            case R.id.imgSmsCaptcha:
                httpCaptcha();
                break;
            default:
                break;
        }
    }
}
