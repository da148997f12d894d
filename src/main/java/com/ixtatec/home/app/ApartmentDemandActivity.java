/*
 * Collects a rental-demand form and submits it to "/api/apartment/checkin". On start it fetches a
 * captcha image and the area and tenancy-type options, and the spinner listeners turn the chosen
 * names into the ids held in area and type. Sending an SMS code needs the phone number, the typed
 * captcha and the key from the last captcha fetch. A successful send starts a 60-second countdown
 * that disables the code button. A popup date picker fills dateTime, and submit sends every field
 * together with the SMS code the user typed.
 */
package com.ixtatec.home.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.HttpUrl;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.NameReq;
import com.ixtatec.request.TitleReq;
import com.ixtatec.request.apartment.ConditionReq;
import com.ixtatec.utools.ImageUtils;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.angmarch.views.NiceSpinner;
import org.apache.commons.lang3.StringUtils;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_apartment_demand)
public class ApartmentDemandActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.imgTop)
    private ImageView mImgTop;
    @ViewInject(R.id.spinnerArea)
    private NiceSpinner mSpinnerArea;
    @ViewInject(R.id.etAddress)
    private EditText mEtAddress;
    @ViewInject(R.id.spinnerType)
    private NiceSpinner mSpinnerType;
    @ViewInject(R.id.etMinAmount)
    private EditText mEtMinAmount;
    @ViewInject(R.id.etMaxAmount)
    private EditText mEtMaxAmount;
    @ViewInject(R.id.etArea)
    private EditText mEtArea;
    @ViewInject(R.id.etShi)
    private EditText mEtShi;
    @ViewInject(R.id.etTing)
    private EditText mEtTing;
    @ViewInject(R.id.etWei)
    private EditText mEtWei;
    @ViewInject(R.id.tvDateTime)
    private TextView mTvDateTime;
    @ViewInject(R.id.etName)
    private EditText mEtName;
    @ViewInject(R.id.etPhone)
    private EditText mEtPhone;
    @ViewInject(R.id.etDescription)
    private EditText mEtDescription;
    @ViewInject(R.id.etCaptcha)
    private EditText mEtCaptcha;
    @ViewInject(R.id.imgCaptcha)
    private ImageView mImgCaptcha;
    @ViewInject(R.id.btnCode)
    private Button mBtnCode;
    @ViewInject(R.id.etSms)
    private EditText mEtSms;

    /**
     * Id of the chosen area. 0 means the prompt row or no selection, and it is sent as area_id
     * either way.
     */
    private int area;
    /**
     * Id of the chosen tenancy tag, with the same 0 rule; sent as tag_id.
     */
    private int type;
    /**
     * Move-in date as yyyy-MM-dd, set only by the date popup's confirm button and null until then.
     */
    private String dateTime;
    /**
     * Captcha key from the latest captcha response. The SMS request sends it with the typed
     * captcha, and each captcha refresh replaces it.
     */
    private String key;
    /**
     * Seconds left in the resend countdown; the background loop writes it and the UI thread reads
     * it after the loop ends.
     */
    private int progressBarCount;
    /**
     * Maps each display name to its area entry, because a spinner choice only yields text and must
     * be turned back into an id. The whole map is replaced when the options arrive.
     */
    private Map<String, NameReq> areaMap = new HashMap<>();
    private Map<String, TitleReq> typeMap = new HashMap<>();
    /**
     * Date popup; a new one is built on each tap of the time row.
     */
    private MyPupWindows dateTimeWindows;
    /**
     * Window attributes reused to dim the activity while the popup shows and to restore it
     * afterwards.
     */
    private WindowManager.LayoutParams params;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must come before initView and initData, since both use the injected views.
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        // Position 0 is the prompt entry, which has no map entry. Choosing it resets area to 0.
        mSpinnerArea.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            if (areaMap.get(name) != null) {
                area = areaMap.get(name).getId();
            } else {
                area = 0;
            }
        });

        // Same rule as the area spinner: the prompt row resets type to 0.
        mSpinnerType.setOnSpinnerItemSelectedListener((parent, view, position, id) -> {
            String name = parent.getItemAtPosition(position).toString();
            if (typeMap.get(name) != null) {
                type = typeMap.get(name).getId();
            } else {
                type = 0;
            }
        });
    }

    private void initData() {
        mTvTopTitle.setText("需求登记");
        mTvRight.setText("提交");

        // The captcha and the options are requested in parallel, and neither waits for the other.
        httpCaptcha();
        httpTags();
    }

    private void httpTags() {
        new XHttpClient(true, "/api/apartment/condition", ConditionReq.class, new IHttpResponse<ConditionReq>() {
            @Override
            public void onHttpResponse(ConditionReq object) {
                // On a non-zero code nothing changes, and the spinners keep their previous data.
                if (object.getCode() == 0) {
                    // Spinner row i+1 holds area i, since the prompt is inserted at index 0.
                    // Example: areas [A (id 3), B (id 7)] show as [prompt, A, B], and choosing B
                    // sets area to 7 through areaMap.
                    List<String> areaNames = object.getArea().stream().map(NameReq::getName).collect(Collectors.toList());
                    areaNames.add(0, "请选择您的意向区域");
                    // If two areas share a name, the first one is kept.
                    areaMap = object.getArea().stream().collect(Collectors.toMap(NameReq::getName, Function.identity(), (a, b) -> a));
                    mSpinnerArea.attachDataSource(areaNames);

                    List<String> tagTitles = object.getTags().stream().map(TitleReq::getTitle).collect(Collectors.toList());
                    tagTitles.add(0, "请选择承租方式");
                    // Same rule for tag titles.
                    typeMap = object.getTags().stream().collect(Collectors.toMap(TitleReq::getTitle, Function.identity(), (a, b) -> a));
                    mSpinnerType.attachDataSource(tagTitles);
                }
            }
        }).showProgress(this);


    }

    private void httpCaptcha() {
        // Plain GET with an empty JSON body; the response carries a "key" and a base64 "img".
        RequestParams requestParams = new RequestParams(HttpUrl.HOST + HttpUrl.CAPTCHA);
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent("");
        requestParams.addHeader("Content-Type", "application/json");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject captcha = JSONObject.parseObject(result);
                // The key is stored first, then the image decoded from base64 replaces the old
                // one.
                key = captcha.getString("key");
                mImgCaptcha.setImageBitmap(ImageUtils.base64ToBitmap(captcha.getString("img")));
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
        // The type "check" is sent as given. Mobile and captcha are trimmed, and key is the one
        // from the last captcha response, or null if none has arrived.
        JSONObject object = new JSONObject();
        object.put("type", "check");
        object.put("mobile", mEtPhone.getText().toString().trim());
        object.put("captcha", mEtCaptcha.getText().toString().trim());
        object.put("key", key);
        new XHttpClient(true, "/api/sms", object.toJSONString(), HttpRequest.class, httpRequest -> {
            if (httpRequest.getCode() == 0) {
                // The countdown starts only after the server returns code 0. On any other code the
                // button stays enabled and the server's message is shown.
                new MyAsyncTack().execute();
            } else {
                ToastUtil.showLongToastCenter(this, httpRequest.getMessage());
            }
        }).showProgress(this);
    }

    private void httpSubmit() {
        // Text fields go out trimmed, as strings, without checks. area_id and tag_id are 0 when
        // the prompt row is chosen, and check_in_time is whatever dateTime holds.
        JSONObject object = new JSONObject();
        object.put("area_id", area);
        object.put("address", mEtAddress.getText().toString().trim());
        object.put("tag_id", type);
        object.put("min_price", mEtMinAmount.getText().toString().trim());
        object.put("max_price", mEtMaxAmount.getText().toString().trim());
        object.put("area", mEtArea.getText().toString().trim());
        object.put("layout_room", mEtShi.getText().toString().trim());
        object.put("layout_hall", mEtTing.getText().toString().trim());
        object.put("layout_toilet", mEtWei.getText().toString().trim());
        object.put("check_in_time", dateTime);
        object.put("name", mEtName.getText().toString().trim());
        object.put("mobile", mEtPhone.getText().toString().trim());
        object.put("description", mEtDescription.getText().toString().trim());
        object.put("code", mEtSms.getText().toString().trim());
        new XHttpClient(true, "/api/apartment/checkin", object.toJSONString(), HttpRequest.class, new IHttpResponse<HttpRequest>() {
            @Override
            public void onHttpResponse(HttpRequest response) {
                // The server's message is shown for both success and failure, and the form is left
                // as it is.
                ToastUtil.showLongToastCenter(getApplicationContext(), response.getMessage());
            }
        }).showProgress(this);
    }

    private void showDateTimeWindows() {
        dateTimeWindows = new MyPupWindows(this, R.layout.dialog_date_time);
        // Centred in the window, using the bottom bar view as the anchor.
        dateTimeWindows.showAtLocation(findViewById(R.id.linearBottom), Gravity.CENTER, 0, 0);

        params = getWindow().getAttributes();
        // Dims the activity to 70% opacity; the dismiss listener below sets it back to 1.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        DatePicker datePicker = dateTimeWindows.pop_window_view.findViewById(R.id.dateTimePicker);
        // Hide the picker's header section
        ViewGroup viewGroup = (ViewGroup) datePicker.getChildAt(0);
        LinearLayout header = (LinearLayout) viewGroup.getChildAt(0);
        header.setVisibility(View.GONE);

        Button btnConfirm = dateTimeWindows.pop_window_view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String month;
                String day;

                // getMonth is zero-based, so 1 is added, and values below 10 get a leading zero.
                // Example: month index 2 and day 5 give "03" and "05".
                if ((datePicker.getMonth() + 1) < 10) {
                    month = "0" + (datePicker.getMonth() + 1);
                } else {
                    month = "" + (datePicker.getMonth() + 1);
                }
                if ((datePicker.getDayOfMonth()) < 10) {
                    day = "0" + (datePicker.getDayOfMonth());
                } else {
                    day = "" + datePicker.getDayOfMonth();
                }

                // The year is printed as is, giving yyyy-MM-dd.
                dateTime = String.format("%s-%s-%s", datePicker.getYear(), month, day);
                mTvDateTime.setText(dateTime);
                dateTimeWindows.close();
            }
        });

        Button btnCancel = dateTimeWindows.pop_window_view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimeWindows.close();
            }
        });

        // Restores full opacity whenever the popup is dismissed.
        dateTimeWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * xUtils routes clicks on these five views here.
     */
    @Event({R.id.linearBack, R.id.linearTime, R.id.btnCode, R.id.linearSubmit, R.id.imgCaptcha})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearTime:
                showDateTimeWindows();
                break;
            case R.id.imgCaptcha:
                httpCaptcha();
                break;
            case R.id.btnCode:
                // isBlank treats whitespace-only input as empty, so a phone of only spaces is
                // rejected too.
                if (StringUtils.isBlank(mEtPhone.getText())) {
                    ToastUtil.showLongToastCenter(this, "请输入手机号码");
                    return;
                }

                if (StringUtils.isBlank(mEtCaptcha.getText())) {
                    ToastUtil.showLongToastCenter(this, "请输入验证码");
                    return;
                }
                httpSms();

                break;
            case R.id.linearSubmit:
                httpSubmit();
                break;
        }
    }

    /**
     * Resend countdown: a background loop ticks once a second for 60 seconds and publishes each
     * remaining count to the button.
     */
    private class MyAsyncTack extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the loop, so the button is disabled before the first
            // tick.
            progressBarCount = 60;
            mBtnCode.setText("60秒可重发");
            mBtnCode.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < 60; i++) {
                try {
                    // If the sleep is interrupted, the exception is caught and that tick is not
                    // counted, so the count can end above 0.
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
        protected void onProgressUpdate(Integer... result) {
            // Example: after the first second the button shows 59 followed by the resend suffix.
            mBtnCode.setText(result[0] + "秒后重发");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Shows the final count. Only when it is exactly 0 is it replaced by the get-code
            // label, and the button is re-enabled either way.
            mBtnCode.setText(progressBarCount + "");
            if (mBtnCode.getText().equals("0")) {
                mBtnCode.setText("获取验证码");
            }
            mBtnCode.setEnabled(true);
        }
    }
}
