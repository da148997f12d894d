/*
 * Loads one support entry by the id passed in the launching intent and shows its title, creation
 * time, cover image and HTML body. initContentView injects the views, reads the id, and initData
 * sets the header and starts the request. When the response arrives, the body is parsed with
 * Html.fromHtml. Each embedded image first shows a placeholder while a background thread downloads
 * it. The thread posts the drawable and bitmap to handler, which swaps the bitmap in on the main
 * thread and re-sets the text so the view redraws.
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
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.policy.PolicyDetailsReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.net.URL;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_share_space_details)
public class SupportDetailsActivity extends BaseActivity {
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.imgLogo)
    private RoundedImageView imgLogo;
    @ViewInject(R.id.tvContent)
    private TextView mTvContent;

    @ViewInject(R.id.tvSource)
    private TextView tvSource;
    /**
     * Entry id taken from the intent extra "id". It is 0 when the extra is absent, and it is
     * appended to the request path unchanged.
     */
    private int id;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must come before initData, because the annotated view fields stay null until
        // it runs.
        x.view().inject(this);
        id = getIntent().getIntExtra("id", 0);
        initView();
        initData();
    }


    private void initView() {

    }

    private void initData() {

        mTvTopTitle.setText("内容详情");
        // INVISIBLE rather than GONE, so the right action keeps its space in the title bar layout.
        mTvRight.setVisibility(View.INVISIBLE);
        http();
    }

    private void http() {
        // For id 42 the request path is "/api/index/supportview/42". The JSON reply is parsed into
        // PolicyDetailsReq and handed to the lambda below.
        new XHttpClient(true, "/api/index/supportview/" + id
                , PolicyDetailsReq.class, req -> {
                    // A null response leaves every view with its layout defaults.
                    if (req != null) {
                        mTvTitle.setText(req.getName());
                        tvSource.setText(req.getCreated_at());
                        // The cover URL is DataConstants.IMG_URL followed by the relative image
                        // path the server returned.
                        Glide.with(this).load(DataConstants.IMG_URL + req.getImage()).into(imgLogo);
                        Spanned text = Html.fromHtml(req.getContent(), Html.FROM_HTML_MODE_COMPACT, new ImageGetter() {

                            public Drawable getDrawable(final String source) {
                                // Html.fromHtml calls getDrawable on the calling thread, so the
                                // download runs on a new thread and the placeholder is returned at
                                // once: a new one for each image, level 0 holding the launcher
                                // icon, level 1 getting the downloaded bitmap in the handler.
                                LevelListDrawable drawable = new LevelListDrawable();
                                drawable.addLevel(0, 0, getResources().getDrawable(R.mipmap.ic_launcher));
                                // Fixed 200x200 bounds reserve room in the text for the
                                // placeholder until the handler resizes the drawable to the real
                                // bitmap.
                                drawable.setBounds(0, 0, 200, 200);
                                new Thread(() -> {
                                    try {
                                        // source is used as an absolute URL. A bad URL or network
                                        // error is only printed, which leaves the placeholder in
                                        // place.
                                        Bitmap bitmap = BitmapFactory.decodeStream(new URL(source).openStream());
                                        Message msg = handler.obtainMessage();
                                        // handleMessage never checks this code; it treats every
                                        // message it gets as a drawable-and-bitmap pair.
                                        msg.what = 1123;
                                        msg.obj = Pair.create(drawable, bitmap);
                                        // Sending through handler moves the drawable change onto
                                        // the thread that built the handler. Views may only be
                                        // touched from the main thread.
                                        handler.sendMessage(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }).start();
                                return drawable;
                            }
                        }, null);
                        mTvContent.setText(text);
                    }
                }).showProgress(this);
    }

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Pair<LevelListDrawable, Bitmap> image = (Pair<LevelListDrawable, Bitmap>) msg.obj;
            Bitmap bm = image.second;
            // 图片无法解码时保留占位图
            if (bm == null) {
                return;
            }
            BitmapDrawable bitmapDrawable = new BitmapDrawable(null, bm);
            //适配
            image.first.addLevel(1, 1, bitmapDrawable);
            // The bounds grow from the 200x200 placeholder to the bitmap's pixel size, so the text
            // lays out around the full image.
            image.first.setBounds(0, 0, bm.getWidth(), bm.getHeight());

            //刷新
            image.first.setLevel(1);

            //重新设置text去显示图片
            mTvContent.setText(mTvContent.getText());
            // Resetting the same Spanned makes TextView measure the changed drawable bounds again;
            // without it, the image would stay drawn at its old size.
            mTvContent.invalidate();
        }
    };


    /**
     * The back control is the only event bound here, and it closes the screen.
     */
    @Event({R.id.linearBack})
    private void getEvent(View view) {
        if (view.getId() == R.id.linearBack) {
            finish();
        }
    }
}
