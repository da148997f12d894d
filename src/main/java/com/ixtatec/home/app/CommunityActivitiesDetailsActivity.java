/*
 * Shows one community activity fetched by the id from the launching intent, fills in its details,
 * renders its HTML description with images loaded in the background, and offers sign-up and
 * sharing. The fetched details are kept in detailsReq, which the share buttons and sign-up check
 * before use, since both can be tapped before the response arrives. Images in the description
 * reach the screen in two steps: the image getter returns a placeholder at once, then a worker
 * thread downloads the bitmap and hands it to handler on the main thread. The share popup dims the
 * window while open, and its dismiss listener restores it.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.activity.ActivityDetailsReq;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.utools.WxShareUtil;
import com.ixtatec.view.MyPupWindows;

import java.net.URL;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_community_activities_details)
public class CommunityActivitiesDetailsActivity extends BaseActivity {
    @ViewInject(R.id.imgLogo)
    private ImageView imgLogo;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvStartTime)
    private TextView mTvStartTime;
    @ViewInject(R.id.tvTime)
    private TextView mTvTime;
    @ViewInject(R.id.tvUserCount)
    private TextView mTvUserCount;
    @ViewInject(R.id.tvStatus)
    private TextView mTvStatus;
    @ViewInject(R.id.skbProgress)
    private SeekBar mSkbProgress;
    @ViewInject(R.id.tvEndTime)
    private TextView mTvEndTime;
    @ViewInject(R.id.tvContent)
    private TextView mTvContent;
    @ViewInject(R.id.btnSignUp)
    private Button mBtnSignUp;
    /**
     * Activity id from the intent extra "id", 0 when absent; used in the request path, the share
     * link and the sign-up intent.
     */
    private int id;
    /**
     * Null until a successful response; share and sign-up do nothing while it is null.
     */
    private ActivityDetailsReq detailsReq;
    /**
     * Window attributes changed to dim the screen behind the share popup and reset on dismiss.
     */
    private WindowManager.LayoutParams params;
    MyPupWindows shareWindows;
    /**
     * Runs on the main thread. It puts the bitmap in as level 1 of its image's drawable and sizes
     * the drawable to it. Setting the same text again makes the TextView lay out with the new
     * bounds.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The pair built by the image getter's thread: the drawable already placed in the text
            // and the downloaded bitmap. msg.what is not checked.
            Pair<LevelListDrawable, Bitmap> image = (Pair<LevelListDrawable, Bitmap>) msg.obj;
            Bitmap bitmap = image.second;
            // The image could not be decoded; keep the placeholder
            if (bitmap == null) {
                return;
            }
            Drawable drawable = new BitmapDrawable(null, bitmap);
            image.first.addLevel(1, 1, drawable);
            image.first.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            image.first.setLevel(1);
            mTvContent.setText(mTvContent.getText());
            mTvContent.invalidate();
        }
    };
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        // Read before initData because the request path is built from it.
        id=getIntent().getIntExtra("id",0);
        initView();
        initData();
    }

    private void initView() {
        // Disabled so the bar only shows the sign-up count and cannot be dragged.
        mSkbProgress.setClickable(false);
        mSkbProgress.setEnabled(false);
    }
    private void initData(){
        http();
    }
    private void http(){
        // Fetches the details from /api/activity/ plus the id; code 0 fills the screen, any other
        // code shows the server's message in a toast.
        new XHttpClient(true, "/api/activity/" + id, ActivityDetailsReq.class
                , detailsReq -> {
                    if (detailsReq.getCode()==0){
                        // Kept so the share buttons and sign-up can read the title and status
                        // later.
                        this.detailsReq =detailsReq;
                        // The image path from the response is appended to the image base URL
                        // constant.
                        Glide.with(this).load(DataConstants.IMG_URL+detailsReq.getImage()).into(imgLogo);
                        mTvTitle.setText(detailsReq.getTitle());
                        mTvStartTime.setText(detailsReq.getStart_time());
                        mTvEndTime.setText(detailsReq.getEnd_time());
                        mTvTime.setText(detailsReq.getTime());
                        // Appending an empty string passes a String; a bare int would be taken by
                        // setText as a string resource id.
                        mTvUserCount.setText(detailsReq.getUsers_count()+"");
                        // Max is the capacity and progress the sign-ups, so 12 sign-ups of 40 fill
                        // the bar 30 percent.
                        mSkbProgress.setMax(detailsReq.getNumber());
                        mSkbProgress.setProgress(detailsReq.getUsers_count());
                        // Status 0 marks sign-up as closed, and only then are the status label and
                        // button greyed and relabelled; other statuses keep the layout's defaults.
                        if (detailsReq.getStatus()==0){
                            mTvStatus.setText("报名结束");
                            mTvStatus.setTextColor(Color.parseColor(DataConstants.GREY));
                            mBtnSignUp.setText("报名已结束");
                            mBtnSignUp.setBackgroundResource(R.drawable.linear_rounded_cccc_20);
                        }
                        // The image getter is called on the main thread for each image in the
                        // content and must return a drawable at once: one per image, with the
                        // launcher icon at 200x200 as level 0 until level 1 gets the downloaded
                        // bitmap. The download runs on a new thread because network access on the
                        // main thread is not allowed.
                        mTvContent.setText(Html.fromHtml(detailsReq.getContent(), Html.FROM_HTML_MODE_COMPACT, source -> {
                            LevelListDrawable drawable = new LevelListDrawable();
                            drawable.addLevel(0, 0, getResources().getDrawable(R.mipmap.ic_launcher));
                            drawable.setBounds(0, 0, 200,200);
                            new Thread(() ->{
                                try {
                                    // A thrown exception, such as a bad URL or a failed
                                    // connection, is only printed and sends no message, so that
                                    // image keeps its placeholder.
                                    Bitmap bitmap = BitmapFactory.decodeStream(new URL(source).openStream());
                                    Message msg = handler.obtainMessage();
                                    msg.what = 1123;
                                    msg.obj = Pair.create(drawable, bitmap);
                                    handler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }).start();
                            return drawable;
                        },null));

                    }else{
                        ToastUtil.showLongToastCenter(getApplicationContext(),detailsReq.getMessage());
                    }
        }).showProgress(this);
    }
    /**
     * Builds a new popup on each call, anchored at the bottom; the window alpha of 0.7 dims the
     * screen until onDismiss sets it back to 1.
     */
    private void showShareWindows(){
        shareWindows = new MyPupWindows(this, R.layout.dialog_share);
        shareWindows.showAtLocation(findViewById(R.id.linearBottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        ImageView wx = shareWindows.pop_window_view.findViewById(R.id.imgShareWx);
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launcher icon is decoded on each tap and used as the share thumbnail.
                Bitmap bmp = BitmapFactory.decodeResource(CommunityActivitiesDetailsActivity.this.getResources(),
                        R.mipmap.ic_launcher);
                WxShareUtil util=new WxShareUtil();
                // The shared link is built from the activity id.
                String url="https://www.share-host.example/mobile/activity/"+id;
                // The two share buttons differ only in the last argument, 0 here and 1 for the
                // second one. Before the details have loaded there is no title to share.
                if (detailsReq == null) return;
                util.shareUrl(api,url,detailsReq.getTitle(),bmp,null,0);
            }
        });
        ImageView pyq = shareWindows.pop_window_view.findViewById(R.id.imgSharePyq);
        pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bmp = BitmapFactory.decodeResource(CommunityActivitiesDetailsActivity.this.getResources(),
                        R.mipmap.ic_launcher);
                WxShareUtil util=new WxShareUtil();
                String url="https://www.share-host.example/mobile/activity/"+id;
                if (detailsReq == null) return;
                util.shareUrl(api,url,detailsReq.getTitle(),bmp,null,1);
            }
        });

        Button cancel = shareWindows.pop_window_view.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWindows.close();
            }
        });

        // Restores full opacity however the popup is closed, undoing the dim set above.
        shareWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }
    @Event({R.id.linearBack,R.id.btnSignUp,R.id.imgShare})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.linearBack:
                finish();
                break;
            case R.id.btnSignUp:
                // Ignored until details are loaded and while the status is 0; otherwise the id is
                // passed on to the sign-up screen.
                if (detailsReq == null || detailsReq.getStatus()==0){
                    return;
                }
                Intent intent=new Intent(this,CommunityActivitiesSubmitActivity.class);
                intent.putExtra("id",id);
                startActivity(intent);
                break;
            case R.id.imgShare:
                showShareWindows();
                break;
        }
    }
}
