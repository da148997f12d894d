/*
 * Shows one image whose path comes from the privates endpoint, under a fixed top-bar title. The
 * image base URL is put in front of the returned path and the result is loaded with Picasso, with
 * a placeholder shown while it loads. When the response code is not 0, the image view is left
 * unchanged.
 */
package com.ixtatec.home.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.squareup.picasso.Picasso;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_privates)
public class PrivatesActivity extends BaseActivity {
    @ViewInject(R.id.imgView)
    private ImageView imgView;
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    @Event({R.id.linearBack, R.id.linearRight})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
        }
    }

    private void initView() {
    }

    private void initData() {
        mTvTopTitle.setText("私人定制");
        mTvRight.setVisibility(View.INVISIBLE);

        http();
    }

    private void http() {
        new XHttpClient(false, "/api/privates", HttpRequest.class, new IHttpResponse<HttpRequest>() {
            @Override
            public void onHttpResponse(HttpRequest req) {
                // Only code 0 counts as success; the string form of the data is taken as the image
                // path.
                if (req.getCode() == 0) {
                    // Picasso loads into the view without blocking this callback, and the
                    // placeholder covers the time the download takes.
                    Picasso.with(getApplicationContext()).load(DataConstants.IMG_URL + req.getData().toString())
                            .placeholder(R.mipmap.icon_empty)
                            .into(imgView);
                }
            }
        }).showProgress(this);
    }
}
