/*
 * Shows one shared-space item. It reads the item id and an optional title from the launching
 * intent, fetches the item from the server, and fills in the name, creation time, logo and HTML
 * body. Images inside the HTML body are downloaded on background threads. getImage gives TextView
 * a placeholder drawable at once. The main-thread handler then swaps in the bitmap and re-sets the
 * text so the layout picks up the new size.
 */
package com.ixtatec.home.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.policy.PolicyDetailsReq;
import com.ixtatec.utools.Helper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.net.URL;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description: 共享空间详情
 */
@ContentView(R.layout.activity_share_space_details)
public class ShareSpaceDetailsActivity extends BaseActivity {
    private int id;
    private String title;

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvSource)
    private TextView mTvSource;
    @ViewInject(R.id.tvContent)
    private TextView mTvContent;
    @ViewInject(R.id.imgLogo)
    private RoundedImageView imgLogo;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        // A missing id falls back to 0, which is still sent to the server as the path segment.
        id = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("title");
        initView();
        initData();
    }

    private void initData() {
        // Without a passed title, the header shows the generic shared-space label.
        if (!Helper.isEmpty(title)) {
            mTvTopTitle.setText(title);
        } else {
            mTvTopTitle.setText("共享空间");
        }
        mTvRight.setVisibility(View.INVISIBLE);
        http();
    }

    private void http() {
        // A null response leaves every field blank. The logo URL is the image path appended to the
        // shared image base URL.
        new XHttpClient(true, "/api/index/sharespace/" + id, PolicyDetailsReq.class, req -> {
            if (req != null) {
                mTvTitle.setText(req.getName());
                mTvSource.setText(req.getCreated_at());
                Glide.with(this).load(DataConstants.IMG_URL + req.getImage()).into(imgLogo);
                // getImage is called once per img tag while the HTML is parsed, before the spanned
                // text is set.
                CharSequence content = Html.fromHtml(req.getContent(), Html.FROM_HTML_MODE_COMPACT, this::getImage, null);
                mTvContent.setText(content);
            }
        }).showProgress(this);
    }

    /**
     * Each image in the content gets its own drawable. Level 0 holds the placeholder and level 1
     * holds the loaded bitmap.
     */
    private Drawable getImage(String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        //使用子线程异步加载
        new Thread(() -> {
            //填充样式
            drawable.addLevel(0, 0, getResources().getDrawable(R.mipmap.ic_launcher));
            // The placeholder bounds are fixed at 200 by 200 until the real bitmap replaces them.
            drawable.setBounds(0, 0, 200, 200);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(new URL(source).openStream());
                Message message = handler.obtainMessage();
                message.what = 1123;
                message.obj = new Object[]{drawable, bitmap};
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        return drawable;
    }

    //接收异步加载的图片
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LevelListDrawable drawable = (LevelListDrawable) ((Object[]) msg.obj)[0];
            Bitmap bitmap = (Bitmap) ((Object[]) msg.obj)[1];
            // decodeStream returns null for data it cannot decode, and the placeholder then stays.
            if (bitmap == null) {
                return;
            }
            //用加载的bitmap替换占位图
            BitmapDrawable bitmapDrawable = new BitmapDrawable(null, bitmap);
            drawable.addLevel(1, 1, bitmapDrawable);
            // The bounds follow the bitmap's pixel size, for example 640 by 480, replacing the 200
            // by 200 placeholder box.
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.setLevel(1);
            //重新更新TextView
            mTvContent.setText(mTvContent.getText());
            //刷新
            mTvContent.invalidate();
        }
    };


    private void initView() {
    }

    @Event({R.id.linearBack})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
        }
    }
}
