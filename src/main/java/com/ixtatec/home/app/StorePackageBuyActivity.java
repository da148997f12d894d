/*
 * Shows a checkout screen for one combo passed in the launching intent under "combosReq", lets the
 * user pick a quantity from 1 to 99, and submits an order. The combo is read in initContentView
 * before initView, because every label and the total() calculation read its fields. The click
 * handler keeps count, its two count labels and its two total labels in step. http() posts the
 * combo id, the discounted unit price and the count to the order endpoint, and closes the screen
 * when the response code is 0.
 */
package com.ixtatec.home.app;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.store.StoreCombosReq;
import com.ixtatec.utools.ToastUtil;

import java.math.BigDecimal;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_store_package_buy)
public class StorePackageBuyActivity extends BaseActivity {
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @ViewInject(R.id.imgLogo)
    private ImageView mImgLogo;
    @ViewInject(R.id.tvName)
    private TextView mTvName;
    @ViewInject(R.id.tvTime)
    private TextView mTvTime;
    @ViewInject(R.id.tvReserve)
    private TextView mTvReserve;
    @ViewInject(R.id.tvAmount)
    private TextView mTvAmount;
    @ViewInject(R.id.tvOriginal)
    private TextView mTvOriginal;
    @ViewInject(R.id.tvCount)
    private TextView mTvCount;
    @ViewInject(R.id.tvCount2)
    private TextView mTvCount2;
    @ViewInject(R.id.tvTotal)
    private TextView mTvTotal;
    @ViewInject(R.id.tvTotal2)
    private TextView mTvTotal2;

    @ViewInject(R.id.imgSub)
    private ImageView mImgSub;
    /**
     * Quantity being ordered. The bounds checks in the click handler keep it within 1..99, and it
     * is sent as "num".
     */
    private int count = 1;

    /**
     * Combo being bought, read straight from the intent; every label and total() read it directly,
     * so it must be present.
     */
    private StoreCombosReq combosReq;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection runs before initView so the @ViewInject fields are bound when initView first
        // uses them.
        x.view().inject(this);
        combosReq = (StoreCombosReq) getIntent().getSerializableExtra("combosReq");
        initView();
        initData();
    }

    private void initView() {
        // Only the first image is loaded, so the combo's image list must hold at least one entry.
        Glide.with(this)
                .load(DataConstants.IMG_URL + combosReq.getImage().get(0))
                .into(mImgLogo);
        mTvName.setText(combosReq.getName());
        mTvTime.setText(combosReq.getPeriod());
        // A reserve value of 0 picks the first label; any other value picks the second.
        mTvReserve.setText(combosReq.getReserve() == 0 ? "免预约" : "需要预约");
        mTvAmount.setText(combosReq.getPriceDiscount());
        mTvOriginal.setText(combosReq.getPrice());
        // ORs in the strike-through flag so the original price is crossed out while the view's
        // other paint flags are kept.
        mTvOriginal.setPaintFlags(mTvOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The count starts at 1, so both counts show 1 and both totals first show one unit's
        // discounted price.
        mTvTotal.setText(total(count));
        mTvTotal2.setText(total(count));
        mTvCount.setText(count + "");
        mTvCount2.setText(count + "");
    }

    private void initData() {
        mTvTopTitle.setText("提交订单");
        mTvRight.setVisibility(View.INVISIBLE);
    }

    private void http() {
        JSONObject json = new JSONObject();
        json.put("id", combosReq.getId());
        // The price sent is the discounted unit price, not the total; the quantity travels
        // separately as "num".
        json.put("price", combosReq.getPriceDiscount());
        json.put("num", count);

        new XHttpClient(
                true,
                "/api/combo/order",
                json.toString(),
                HttpRequest.class,
                new IHttpResponse<HttpRequest>() {
                    @Override
                    public void onHttpResponse(HttpRequest httpRequest) {

                        // Only code 0 closes the screen, but the server's message is toasted in
                        // either case.
                        if (httpRequest.getCode() == 0) {
                            finish();
                        }
                        ToastUtil.showShortToastCenter(getApplicationContext(), httpRequest.getMessage());
                    }
                })
                .showProgress(StorePackageBuyActivity.this);

    }

    @Event(value = {R.id.linearBack, R.id.imgSub, R.id.imgAdd, R.id.btnSubmit})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.btnSubmit:
                http();
                break;
            case R.id.imgAdd:
                // Caps the quantity at 99, so a tap at 99 changes nothing. Any successful increase
                // leaves count above 1, so the minus icon switches to its active image.
                if (count < 99) {
                    count++;
                    mTvTotal.setText(total(count));
                    mTvTotal2.setText(total(count));
                    mTvCount.setText(count + "");
                    mTvCount2.setText(count + "");
                    mImgSub.setImageResource(R.mipmap.jianshao2);
                }
                break;
            case R.id.imgSub:
                // Stops at 1. The check below runs even when nothing changed, so a minus tap at 1
                // also sets the idle icon.
                if (count > 1) {
                    count--;
                    mTvTotal.setText(total(count));
                    mTvTotal2.setText(total(count));
                    mTvCount.setText(count + "");
                    mTvCount2.setText(count + "");
                }
                if (count == 1) {
                    mImgSub.setImageResource(R.mipmap.jianshao);
                }
                break;
        }
    }

    /**
     * Uses BigDecimal so decimal prices multiply exactly. For example, a discounted price "12.50"
     * and a count of 3 give "37.50". A price string that is not numeric makes the BigDecimal
     * constructor throw NumberFormatException.
     */
    private String total(int count) {
        BigDecimal quantity = BigDecimal.valueOf(count);
        BigDecimal unitPrice = new BigDecimal(combosReq.getPriceDiscount());

        return quantity.multiply(unitPrice).toString();
    }

}
