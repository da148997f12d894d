/*
 * Shows one entry's title and up to two of its images, taken from the "title" and "images" extras
 * that GongYueActivity sets. initView loads images 0 and 1 through Glide as bitmaps into ivImage1
 * and ivImage2. Each view is resized to the screen width with the image's aspect ratio, and any
 * further images are not shown.
 */
package com.ixtatec.home.app.service;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.service.adapter.GongyueDetailAdapter;
import com.ixtatec.utools.AppUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_gongyue_detail)
public class GongyueDetailActivity extends BaseActivity {

    public static final String TAG = GongyueDetailActivity.class.getSimpleName();
    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(R.id.ivImage1)
    private ImageView ivImage1;
    @ViewInject(R.id.ivImage2)
    private ImageView ivImage2;
    private GongyueDetailAdapter gongyueDetailAdapter;

    /**
     * Relative image paths from the "images" extra; null when the extra is absent.
     */
    private ArrayList<String> imageList;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        String title = getIntent().getStringExtra("title");
        tvTitle.setText(title);

        // Must be read before initView, which iterates this list.
        imageList = getIntent().getStringArrayListExtra("images");
        initView();
        initData();
    }


    public void initView() {
        ivBack.setOnClickListener(view -> onBackPressed());

        // With no images only the title and the back button are shown.
        if (imageList == null || imageList.size() == 0) {
            return;
        }

        // Only indices 0 and 1 have a view, so the loop does nothing past the second item.
        for (int i = 0; i < imageList.size(); i++) {

            if (i == 0) {
                String url = DataConstants.IMG_URL + imageList.get(i);
                Log.d("url", url);
                // Loading into a SimpleTarget instead of the view hands over the decoded bitmap,
                // so the view can be sized from the bitmap's dimensions before it is shown.
                Glide.with(this).asBitmap()
                        .load(url)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                int imageWidth = resource.getWidth();
                                int imageHeight = resource.getHeight();
                                int screenWidth = AppUtils.getScreenWidth(GongyueDetailActivity.this);
                                // Keeps the aspect ratio at screen width, e.g. an 800x600 image on
                                // a 1080-px screen gives 600 * 1080 / 800 = 810; multiplying
                                // before dividing avoids losing precision in int math.
                                int scaledHeight = imageHeight * screenWidth / imageWidth;
                                ViewGroup.LayoutParams params = ivImage1.getLayoutParams();
                                params.height = scaledHeight;
                                params.width = screenWidth;

                                ivImage1.setImageBitmap(resource);
                            }
                        });
            } else if (i == 1) {
                String url = DataConstants.IMG_URL + imageList.get(i);
                Log.d("url", url);
                Glide.with(this).asBitmap()
                        .load(url)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                int imageWidth = resource.getWidth();
                                int imageHeight = resource.getHeight();
                                int screenWidth = AppUtils.getScreenWidth(GongyueDetailActivity.this);
                                // Same scaling as for the first image, applied to ivImage2.
                                int scaledHeight = imageHeight * screenWidth / imageWidth;
                                ViewGroup.LayoutParams params = ivImage2.getLayoutParams();
                                params.height = scaledHeight;
                                params.width = screenWidth;

                                ivImage2.setImageBitmap(resource);
                            }
                        });
            }


        }


    }

    /**
     * Nothing to load here; all data arrives in the intent.
     */
    public void initData() {

    }


}
