/*
 * Signs the user up for an activity whose id comes from the launching intent's "id" extra, or 0 if
 * it is absent. On start it fetches a captcha image and its key. The SMS request then sends that
 * key, the typed captcha and the mobile number, and on success a 60-second countdown disables the
 * code button. Submitting posts the id, name, mobile, chosen sex and SMS code; on code 0 it closes
 * the screen, and it shows the server message either way. The key and progressBarCount fields
 * carry state between these steps.
 */
package com.ixtatec.home.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.HttpUrl;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.utools.ImageUtils;
import com.ixtatec.utools.StringUtils;
import com.ixtatec.utools.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_community_activities_submit)
public class CommunityActivitiesSubmitActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;

    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @ViewInject(R.id.etName)
    private TextView mEtName;

    @ViewInject(R.id.etPhone)
    private TextView mEtPhone;

    @ViewInject(R.id.etCaptcha)
    private TextView mEtCaptcha;

    @ViewInject(R.id.etSms)
    private TextView mEtSms;

    @ViewInject(R.id.imgMan)
    private ImageView mImgMan;

    @ViewInject(R.id.imgWoMan)
    private ImageView mImgWoMan;

    @ViewInject(R.id.imgCaptcha)
    private ImageView mImgCaptcha;

    @ViewInject(R.id.btnCode)
    private Button mBtnCode;

    /**
     * Holds the captcha key from the latest captcha response. It stays null until the first
     * response arrives, and it changes each time the image is tapped.
     */
    private String key;
    /**
     * 0 until the second option is picked; the two sex options set it to 0 or 1.
     */
    private int sex = 0;
    private int id;
    /**
     * Seconds left in the SMS countdown. The background loop writes it, and the UI thread reads
     * it.
     */
    private int progressBarCount;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        id = getIntent().getIntExtra("id", 0);

        initView();
        initData();
    }

    private void initView() {

    }

    private void initData() {
        mTvTopTitle.setText("我要报名");
        mTvRight.setText("提交");

        // Name and mobile are prefilled only when user info is present.
        if (DataConstants.USER_INFO != null) {
            mEtName.setText(DataConstants.USER_INFO.getName());
            mEtPhone.setText(DataConstants.USER_INFO.getMobile());
        }

        httpCaptcha();
    }

    private void httpCaptcha() {
        // A GET with an empty JSON body. The response holds key and img, and img is a Base64 image
        // that ImageUtils decodes.
        RequestParams requestParams = new RequestParams(HttpUrl.HOST + HttpUrl.CAPTCHA);
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent("");
        requestParams.addHeader("Content-Type", "application/json");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                // Storing the key ties the next SMS request to the captcha now on screen.
                key = jsonObject.getString("key");

                mImgCaptcha.setImageBitmap(ImageUtils.base64ToBitmap(jsonObject.getString("img")));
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
        // The SMS request sends key together with the typed captcha. A nonzero reply code shows
        // its message as a toast, and no countdown starts.
        jsonObject.put("type", "signup");
        jsonObject.put("key", key);
        jsonObject.put("mobile", mEtPhone.getText().toString().trim());
        jsonObject.put("captcha", mEtCaptcha.getText().toString().trim());

        new XHttpClient(true, "/api/sms", jsonObject.toJSONString(), HttpRequest.class, (request) -> {
            if (request.getCode() == 0) {
                new MyAsyncTack().execute();
            } else {
                ToastUtil.showLongToastCenter(this, request.getMessage());
            }
        }).showProgress(this);
    }

    private void httpSubmit() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("realname", mEtName.getText().toString().trim());
        jsonObject.put("mobile", mEtPhone.getText().toString().trim());
        jsonObject.put("sex", sex);
        // verify carries the SMS code. The form is sent without local checks, so the server's
        // message is the only feedback on a rejection.
        jsonObject.put("verify", mEtSms.getText().toString().trim());

        new XHttpClient(true, "/api/activity", jsonObject.toJSONString(), HttpRequest.class, (request) -> {
            if (request.getCode() == 0) {
                ToastUtil.showLongToastCenter(this, request.getMessage());
                finish();
            } else {
                ToastUtil.showLongToastCenter(this, request.getMessage());
            }
        }).showProgress(this);
    }

    @Event({R.id.linearBack, R.id.imgCaptcha, R.id.linearMan, R.id.linearWoMan, R.id.linearRight, R.id.btnCode})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.imgCaptcha:
                httpCaptcha();
                break;
            case R.id.linearMan:
                sex = 0;
                // The two images swap between yuanlan and yuanhui, so the chosen option is the one
                // shown with yuanlan.
                mImgMan.setImageResource(R.mipmap.yuanlan);
                mImgWoMan.setImageResource(R.mipmap.yuanhui);
                break;
            case R.id.linearWoMan:
                sex = 1;
                mImgMan.setImageResource(R.mipmap.yuanhui);
                mImgWoMan.setImageResource(R.mipmap.yuanlan);
                break;
            case R.id.linearRight:
                httpSubmit();
                break;
            case R.id.btnCode:
                // The mobile number is checked locally before any SMS request is made.
                if (!StringUtils.isPhone(mEtPhone.getText().toString().trim())) {
                    ToastUtil.showShortToastCenter(this, "请输入正确的手机号码");
                    return;
                }
                // the countdown starts once the SMS request succeeds
                httpSms();
                break;
        }
    }

    /**
     * Runs the resend countdown. onPreExecute, onProgressUpdate and onPostExecute run on the UI
     * thread, and doInBackground runs on a worker thread.
     */
    private class MyAsyncTack extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBarCount = 60;
            mBtnCode.setText("60秒可重发");
            mBtnCode.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Counts down in 60 one-second steps; for example, after the third step the button
            // reads 57秒后重发. An interrupted sleep skips that step's decrement, so the count can
            // finish above 0.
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
            // When the count reached 0, the number is replaced by the normal label; otherwise the
            // leftover number stays on the button. The button is re-enabled in both cases.
            mBtnCode.setText(progressBarCount + "");
            if (mBtnCode.getText().equals("0")) {
                mBtnCode.setText("获取验证码");
            }
            mBtnCode.setEnabled(true);
        }
    }
}
