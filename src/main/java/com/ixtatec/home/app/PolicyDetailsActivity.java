/*
 * Shows one news item whose id comes from the launching intent: the request fills the header
 * fields and logo, and renders the item's HTML body into mTvContent. Each inline image in that
 * body gets a placeholder drawable at once, while its own background thread downloads the picture
 * and posts the drawable and decoded bitmap to handler, which swaps the picture in on the main
 * thread. A non-empty "title" extra replaces the default top-bar title. Injection in
 * initContentView has to run before initData, because initData and the request callback write to
 * the injected views.
 */
package com.ixtatec.home.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.policy.PolicyDetailsReq;
import com.ixtatec.utools.Helper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.net.URL;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_policy_details)
public class PolicyDetailsActivity extends BaseActivity {
    /**
     * Taken from the "id" extra, 0 when it is absent, and appended to the details request path.
     */
    private int id;
    private String title;
    /**
     * Receives an image's drawable and its decoded bitmap from the download thread and applies it
     * on the thread that created this handler.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Pair<LevelListDrawable, Bitmap> image = (Pair<LevelListDrawable, Bitmap>) msg.obj;
            Bitmap bitmap = image.second;
            // The image could not be decoded; keep the placeholder
            if (bitmap == null) {
                return;
            }
            BitmapDrawable bd = new BitmapDrawable(null, bitmap);
            // The downloaded picture becomes level 1, next to the placeholder at level 0.
            // Switching the level changes which one is drawn, and the bounds grow from the 200x200
            // placeholder to the bitmap's real size.
            image.first.addLevel(1, 1, bd);
            image.first.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            image.first.setLevel(1);
            // Setting the same text again makes the view lay out its image spans anew, so the
            // resized drawable takes its full space rather than staying clipped to the placeholder
            // size.
            mTvContent.setText(mTvContent.getText());
            mTvContent.invalidate();
        }
    };

    @ViewInject(R.id.tvTitle)
    private TextView mtvTitle;
    @ViewInject(R.id.tvTime)
    private TextView mTvTime;
    @ViewInject(R.id.tvIntro)
    private TextView mTvIntro;
    @ViewInject(R.id.tvIssuer)
    private TextView mTvIssuer;
    @ViewInject(R.id.tvSource)
    private TextView mTvSource;
    @ViewInject(R.id.imgLogo)
    private RoundedImageView imgLogo;
    @ViewInject(R.id.tvContent)
    private TextView mTvContent;

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        id = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("title");
        initView();
        initData();
    }

    @Event(R.id.linearBack)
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
        // When the "title" extra is missing or empty, a fixed default title is shown.
        if (!Helper.isEmpty(title)) mTvTopTitle.setText(title);
        else mTvTopTitle.setText("资讯中心");
        mTvRight.setVisibility(View.INVISIBLE);

        http();
    }

    private void http() {
        new XHttpClient(true, "/api/news/" + id, PolicyDetailsReq.class, req -> {
            // When the response is null, the views keep whatever the layout gave them.
            if (req != null){
                mtvTitle.setText(req.getTitle());
                mTvIntro.setText(req.getIntro());
                mTvIssuer.setText(req.getIssuer());
                mTvSource.setText(req.getSource());
                mTvTime.setText(req.getCreated_at());

                // The response holds only an image path, so the shared image base URL is prepended
                // before Glide loads it into the logo.
                Glide.with(this).load(DataConstants.IMG_URL+req.getImage()).into(imgLogo);

                // The image getter must return a drawable at once. It returns a new
                // placeholder-holding drawable for each image now and fills it in later from a
                // thread.
                mTvContent.setText(Html.fromHtml(req.getContent(), Html.FROM_HTML_MODE_COMPACT, source -> {
                    // A new drawable is made for each image source, so each thread fills in only
                    // its own image.
                    LevelListDrawable drawable = new LevelListDrawable();
                    drawable.addLevel(0, 0, getResources().getDrawable(R.mipmap.ic_launcher));
                    // These bounds set the space the placeholder takes in the text until the real
                    // size is known.
                    drawable.setBounds(0, 0, 200, 200);
                    new Thread(()->{
                        //通过路径获取网络图片
                        try {
                            URL url = new URL(source);
                            // decodeStream returns null when the bytes are not a picture; that
                            // null is still sent and the handler ignores it.
                            Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
                            Message msg = handler.obtainMessage();
                            msg.what = 1123;
                            msg.obj = Pair.create(drawable, bitmap);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            // On a bad URL or a network error no message is sent, so the
                            // placeholder stays.
                            e.printStackTrace();
                        }
                    }).start();
                    // Html.fromHtml needs the drawable right away; it is filled in later, after
                    // the text is already shown.
                    return drawable;
                }, null));

            }
        }).showProgress(this);
    }
}
