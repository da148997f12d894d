/*
 * Fills an about screen from one server call. initData sets the header title, hides the right-hand
 * header text and requests "/api/about". The callback receives the parsed AboutReq and, only when
 * its code is 0, loads the head and foot images and fills the content, phone, email and address
 * views. Any other code leaves the layout as it was inflated.
 */
package com.ixtatec.home.app;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.AboutReq;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.imgTop)
    private ImageView mImgTop;
    @ViewInject(R.id.tvContent)
    private TextView mTvContent;
    @ViewInject(R.id.tvPhone)
    private TextView mTvPhone;
    @ViewInject(R.id.tvEmail)
    private TextView mTvEmail;
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;
    @ViewInject(R.id.imgFoot)
    private ImageView mImgFoot;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
    }

    private void initData() {
        mTvTopTitle.setText("关于我们");
        // INVISIBLE keeps the view's space, so the header layout does not shift.
        mTvRight.setVisibility(View.INVISIBLE);
        http();
    }

    private void http() {
        XHttpClient httpClient = new XHttpClient(true, "/api/about", AboutReq.class, new IHttpResponse<AboutReq>() {
            @Override
            public void onHttpResponse(AboutReq request) {
                // Code 0 is the only result that updates the screen.
                if (request.getCode() == 0) {
                    // Glide gets the application context, so these loads are not tied to the
                    // activity's lifecycle.
                    Glide.with(getApplicationContext()).load(request.getHead_img()).into(mImgTop);
                    Glide.with(getApplicationContext()).load(request.getFoot_img()).into(mImgFoot);
                    // The content arrives as HTML; compact mode separates block elements with
                    // single line breaks.
                    Spanned spanned =Html.fromHtml(request.getContent(), Html.FROM_HTML_MODE_COMPACT);
                    mTvContent.setText(spanned);
                    mTvPhone.setText(request.getPhone());
                    mTvEmail.setText(request.getEmail());
                    mTvAddress.setText(request.getAddress());
                }
            }
        });
        httpClient.showProgress(this);
    }

    /**
     * xUtils routes clicks on linearBack here, and finish closes the screen.
     */
    @Event({R.id.linearBack})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.linearBack:
                finish();
                break;
        }
    }
}
