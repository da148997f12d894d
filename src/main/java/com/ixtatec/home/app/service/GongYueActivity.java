/*
 * Lists the entries from /api/pacts for one store, with the first entry shown as a large title
 * image and the rest in a two-column grid. On start, httpApartmentList fetches /api/faq/category
 * and shows the first category and its first store in the two filter labels. It then puts that
 * store's id in storeId and calls httpGongyueList. Tapping the filter opens SelectStoreActivity
 * for a result, and a matching result replaces the labels and storeId and reloads the list.
 * Tapping the title image or a grid item opens GongyueDetailActivity with that entry's title and
 * image paths.
 */
package com.ixtatec.home.app.service;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.CategoryOneBean;
import com.ixtatec.bean.CategoryTwoBean;
import com.ixtatec.bean.services.GongyueBean;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.SelectStoreActivity;
import com.ixtatec.home.app.service.adapter.GongyueAdapter;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.fq.ApartmentFilterDataReq;
import com.ixtatec.request.services.GongyueListReq;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 公约
 */
@ContentView(R.layout.activity_gong_yue)
public class GongYueActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.llFilter)
    LinearLayout llFilter;
    @ViewInject(R.id.tvFilter1)
    TextView tvFilter1;
    @ViewInject(R.id.tvFilter2)
    TextView tvFilter2;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.image1)
    private ImageView image1;

    private GongyueAdapter gongyueAdapter;
    /**
     * Backing list shared with gongyueAdapter; it holds every fetched entry except the first, so
     * grid position i is response item i + 1.
     */
    private List<GongyueBean> gongyueBeanList = new ArrayList<>();

    /**
     * First entry of the latest non-empty response; it backs both image1 and image1's click.
     */
    private GongyueBean firstGongyueBean;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        setStatusBarFullTransparent();

        initView();
        initData();
    }

    /**
     * Lets the layout draw under a fully transparent status bar; it runs right after injection and
     * before initView.
     */
    protected void setStatusBarFullTransparent() {
        Window window = getWindow();
        // 取消半透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏全透明
        window.setStatusBarColor(Color.TRANSPARENT);
        // 使 ContentView 内容延伸到状态栏下
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public void initView() {
        ivBack.setOnClickListener(this);
        image1.setOnClickListener(this);
        llFilter.setOnClickListener(this);

        // The adapter gets this same list instance, so later clear/add calls followed by
        // notifyDataSetChanged update the grid without a new adapter.
        gongyueAdapter = new GongyueAdapter(gongyueBeanList);
        gongyueAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(GongYueActivity.this, GongyueDetailActivity.class);
                // putStringArrayListExtra needs an ArrayList, so the entry's images are copied
                // into one; position indexes gongyueBeanList directly.
                ArrayList<String> images = new ArrayList<>(gongyueBeanList.get(position).getImages());
                intent.putExtra("title", gongyueBeanList.get(position).getTitle());
                intent.putStringArrayListExtra("images", images);
                startActivity(intent);
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(gongyueAdapter);
    }

    public void initData() {
        httpApartmentList();
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.llFilter:
                Intent intent = new Intent(this, SelectStoreActivity.class);
                intent.putExtra("key", "value");
                // The pick comes back through onActivityResult, which checks both REQUEST_CODE and
                // RESULT_CODE.
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.image1:
                if (firstGongyueBean != null) {
                    Intent detailIntent = new Intent(this, GongyueDetailActivity.class);
                    ArrayList<String> images = new ArrayList<>(firstGongyueBean.getImages());
                    detailIntent.putExtra("title", firstGongyueBean.getTitle());
                    detailIntent.putStringArrayListExtra("images", images);
                    startActivity(detailIntent);
                }
                break;
        }
    }


    /**
     * REQUEST_CODE tags the store picker launch; its result is used only when the picker returns
     * RESULT_CODE.
     */
    public final static int REQUEST_CODE = 100;
    public final static int RESULT_CODE = 101;

    /**
     * Sent as store_id. It is first set from the first store of the category response, and later
     * from the picker's "filter2_id".
     */
    private String storeId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other code pair, such as RESULT_CANCELED after backing out of the picker, keeps the
        // current labels and list.
        if (REQUEST_CODE == requestCode && RESULT_CODE == resultCode) {
            String filter1_id = data.getStringExtra("filter1_id");
            String name1 = data.getStringExtra("name1");
            tvFilter1.setText(name1);

            // The next request sends this value as store_id.
            storeId = data.getStringExtra("filter2_id");
            String name2 = data.getStringExtra("name2");
            tvFilter2.setText(name2);

            httpGongyueList();

        }
    }


    /**
     * 获取公约列表
     */
    private void httpGongyueList() {


        // Without login the request is skipped, and the grid and title image keep what they show.
        if (!DataConstants.IS_LOGIN) {
            return;
        }

        String urlParam = "?store_id=" + storeId;

        new XHttpClient(false, "/api/pacts" + urlParam, GongyueListReq.class, new IHttpResponse<GongyueListReq>() {
            @Override
            public void onHttpResponse(GongyueListReq req) {
                if (req.getCode() == 0) {

                    List<GongyueBean> gongyueBeans = req.getData();
                    // Clearing comes before the empty check, so an empty response empties the grid
                    // while image1 and firstGongyueBean keep the previous entry.
                    gongyueBeanList.clear();
                    if (gongyueBeans == null || gongyueBeans.size() == 0) {
                        gongyueAdapter.notifyDataSetChanged();
                        return;
                    }
                    firstGongyueBean = gongyueBeans.get(0);
                    // title_image holds a path that is appended to DataConstants.IMG_URL to form
                    // the full URL.
                    String titleImage = DataConstants.IMG_URL + firstGongyueBean.getTitle_image();
                    Log.d("url", titleImage);

                    Glide.with(GongYueActivity.this)
                            .load(titleImage)
                            .into(image1);

                    // Index 0 is skipped because it is already shown in image1; e.g. 5 entries
                    // give one title image and 4 grid cells.
                    for (int i = 0; i < gongyueBeans.size(); i++) {

                        if (i == 0) {
                            continue;
                        }
                        gongyueBeanList.add(gongyueBeans.get(i));
                    }

                    gongyueAdapter.notifyDataSetChanged();
                }
            }

        }).showProgress(this);

    }

    /**
     * 获取租赁信息筛选
     */
    private void httpApartmentList() {

        new XHttpClient(false, "/api/faq/category", ApartmentFilterDataReq.class, new IHttpResponse<ApartmentFilterDataReq>() {
            @Override
            public void onHttpResponse(ApartmentFilterDataReq req) {
                // A non-zero code leaves the filter labels unchanged and requests no list.
                if (req.getCode() == 0) {

                    if (req.getData() == null || req.getData().size() == 0) {
                        return;
                    }
                    // Only the first category and its first store serve as the default filter.
                    CategoryOneBean categoryOneBean = req.getData().get(0);
                    tvFilter1.setText(categoryOneBean.getName());
                    // A category with no stores sets the first label only; no list is requested
                    // until the user picks a store.
                    if (categoryOneBean.getStore() == null || categoryOneBean.getStore().size() == 0) {
                        return;
                    }

                    CategoryTwoBean categoryTwoBean = categoryOneBean.getStore().get(0);
                    tvFilter2.setText(categoryTwoBean.getName());
                    storeId = categoryTwoBean.getId();
                    httpGongyueList();
                }
            }
        }).showProgress(this);


    }
}
