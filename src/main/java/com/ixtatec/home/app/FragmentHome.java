/*
 * onCreateView inflates the layout, and initView finds the views and binds each list adapter to a
 * list field kept for the fragment's lifetime. initData then starts nine independent requests, and
 * each callback fills only its own section. Image paths arrive relative. The apartment, store and
 * space sections prefix DataConstants.IMG_URL onto the items, and the banner and support sections
 * add it when building the URL. Row clicks read the list at the clicked position, so each list and
 * its adapter must be changed together.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.adapter.HomeCommunityActivitiesAdapter;
import com.ixtatec.adapter.MyBannerAdapter;
import com.ixtatec.base.BaseFragment;
import com.ixtatec.bean.DataBean;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.adapter.HomeHouseAdapter;
import com.ixtatec.home.app.adapter.HomeStoreAdapter;
import com.ixtatec.home.app.tongbaozhijia.TongBaoHomeActivity;
import com.ixtatec.home.app.tongbaozhijia.adapter.ShareSpacesAdapter;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.activity.ActivityDataReq;
import com.ixtatec.request.activity.ActivityReq;
import com.ixtatec.request.apartment.RoomDataReq;
import com.ixtatec.request.apartment.RoomReq;
import com.ixtatec.request.home.BannerDataReq;
import com.ixtatec.request.home.BannerReq;
import com.ixtatec.request.home.HomeApartmentDataReq;
import com.ixtatec.request.home.HomeApartmentReq;
import com.ixtatec.request.home.HomeNoticeReq;
import com.ixtatec.request.home.HomeStoreDataReq;
import com.ixtatec.request.home.HomeStoreReq;
import com.ixtatec.request.home.WeatherDataReq;
import com.ixtatec.utools.ListViewUtils;
import com.stx.xhb.xbanner.XBanner;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab: the banner, the latest notice, the weather, a tile to all functions
 * (HomeMoreActivity), the hot houses, the newest buildings, the stores, the community
 * activities, the customer service items and the shared spaces, each loaded from the server once
 * when the tab is created; a row or page opens its details. A failed request leaves its part as
 * laid out.
 */
public class FragmentHome extends BaseFragment implements View.OnClickListener {

    /**
     * Kept because httpBanner's callback later needs a context for the indicator.
     */
    private View mView;

    //轮播图
    private Banner mBanner;
    //消息提示
    private TextView mTvNotice;
    private TextView mTvNoticeTime;
    //天气
    private TextView mTvWeather;
    private TextView mTvTemperature;
    //全部功能
    private LinearLayout mLinearMore;
    //热门房源
    private RecyclerView mRecyclerHouse;
    private HomeHouseAdapter houseAdapter;
    private List<RoomReq> houseListItem = new ArrayList<>();
    //最新楼栋
    private XBanner mApartmentBanner;
    //门店
    private RecyclerView mRecyclerStore;
    private HomeStoreAdapter storeAdapter;
    private List<HomeStoreReq> storeListItem = new ArrayList<>();
    //社区活动
    private ListView mListActivity;
    private HomeCommunityActivitiesAdapter activityAdapter;
    private List<ActivityReq> activityListItem = new ArrayList<>();
    //客户服务
    private XBanner mSupportBanner;
    //新空间
    private RecyclerView mRecyclerSpace;
    private ShareSpacesAdapter spaceAdapter;
    private List<BannerReq> spaceListItem = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager attaches the returned view.
        mView = inflater.inflate(R.layout.activity_fragment_home, container, false);
        initView(mView);
        // Runs after initView, because the callbacks fill the adapters and views that initView
        // sets up.
        initData();
        return mView;
    }

    private void initView(View view) {
        mBanner = view.findViewById(R.id.banner);
        mTvNotice = view.findViewById(R.id.tvNotice);
        mTvNoticeTime = view.findViewById(R.id.tvNoticeTime);
        mTvWeather = view.findViewById(R.id.tvWeather);
        mTvTemperature = view.findViewById(R.id.tvTemperature);
        mLinearMore = view.findViewById(R.id.linearMore);
        mRecyclerHouse = view.findViewById(R.id.recyclerHouse);
        mApartmentBanner = view.findViewById(R.id.apartmentBanner);
        mRecyclerStore = view.findViewById(R.id.recyclerStore);
        mListActivity = view.findViewById(R.id.listActivity);
        mSupportBanner = view.findViewById(R.id.supportBanner);
        mRecyclerSpace = view.findViewById(R.id.recyclerSpace);

        // The more tile and three text links all go to onClick, which switches on the view id.
        mLinearMore.setOnClickListener(this);
        view.findViewById(R.id.tvDemand).setOnClickListener(this);
        view.findViewById(R.id.tvStoreList).setOnClickListener(this);
        view.findViewById(R.id.tvTongBao).setOnClickListener(this);

        // The adapters hold the lists below, so responses refill those lists in place.
        houseAdapter = new HomeHouseAdapter(houseListItem);
        houseAdapter.setOnItemClickListener((adapter, v, position) -> {
            Intent intent = new Intent(getContext(), ApartmentRoomDetailsActivity.class);
            // The room details screen gets both the room id and its layout.
            intent.putExtra("id", houseListItem.get(position).getId());
            intent.putExtra("layout", houseListItem.get(position).getLayout());
            startActivity(intent);
        });
        mRecyclerHouse.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerHouse.setAdapter(houseAdapter);

        storeAdapter = new HomeStoreAdapter(storeListItem);
        storeAdapter.setOnItemClickListener((adapter, v, position) ->
                startActivity(new Intent(getContext(), StoreDetailsActivity.class).putExtra("id", storeListItem.get(position).getId())));
        // Stores scroll in one horizontal row; the other lists are vertical.
        mRecyclerStore.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerStore.setAdapter(storeAdapter);

        activityAdapter = new HomeCommunityActivitiesAdapter(getActivity(), activityListItem);
        mListActivity.setAdapter(activityAdapter);

        spaceAdapter = new ShareSpacesAdapter(spaceListItem);
        spaceAdapter.setOnItemClickListener((adapter, v, position) -> {
            Intent intent = new Intent(getContext(), ShareSpaceDetailsActivity.class);
            intent.putExtra("id", spaceListItem.get(position).getId());
            intent.putExtra("title", spaceListItem.get(position).getName());
            startActivity(intent);
        });
        mRecyclerSpace.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerSpace.setAdapter(spaceAdapter);
    }

    private void initData() {
        httpBanner();
        httpNotice();
        httpWeather();
        httpHouse();
        httpApartment();
        httpStore();
        httpActivity();
        httpSupport();
        httpSpace();
    }

    /**
     * 轮播图
     */
    private void httpBanner() {
        new XHttpClient(false, "/api/banner", BannerDataReq.class, req -> {
            // Both a zero code and a non-null list are needed; otherwise the banner is left
            // untouched.
            if (req.getCode() == 0 && req.getData() != null) {
                // Image paths are relative to IMG_URL.
                List<DataBean> beanList = new ArrayList<>();
                req.getData().forEach(item -> {
                    DataBean bean = new DataBean();
                    // Plain concatenation with no separator added. An image of uploads/a.jpg
                    // becomes IMG_URL directly followed by uploads/a.jpg.
                    bean.setUrl(DataConstants.IMG_URL + item.getImage());
                    beanList.add(bean);
                });
                // Only the URLs are copied into DataBean, so banner pages do not open anything.
                mBanner.setAdapter(new MyBannerAdapter(beanList))
                        .setIndicator(new CircleIndicator(mView.getContext()));
            }
        });
    }

    /**
     * 消息提示: the latest notice, its name before its content.
     */
    private void httpNotice() {
        new XHttpClient(true, "/api/index/notice", HomeNoticeReq.class, req -> {
            if (req.getCode() == 0 && req.getContent() != null) {
                // Example: name 物业 and content 停水 show as "物业: 停水". A null name shows only the
                // content. A null content skips the notice and its time.
                mTvNotice.setText(req.getName() == null ? req.getContent() : req.getName() + ": " + req.getContent());
                mTvNoticeTime.setText(req.getCreated_at());
            }
        });
    }

    /**
     * 天气
     */
    private void httpWeather() {
        new XHttpClient(true, "/api/weather", WeatherDataReq.class, req -> {
            if (req.getCode() == 0) {
                mTvWeather.setText(req.getWeather());
                mTvTemperature.setText(req.getTemperature());
            }
        });
    }

    /**
     * 热门房源
     */
    private void httpHouse() {
        new XHttpClient(false, "/api/house/hot", RoomDataReq.class, req -> {
            if (req.getCode() == 0 && req.getData() != null) {
                // Clearing first means a repeated call replaces the rows instead of adding
                // duplicates.
                houseListItem.clear();
                houseListItem.addAll(req.getData());
                houseAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 最新楼栋, shown as banner pages of their images; a page opens its building.
     */
    private void httpApartment() {
        new XHttpClient(false, "/api/index/apartment", HomeApartmentDataReq.class, req -> {
            if (req.getCode() == 0 && req.getData() != null) {
                // Prefixed once here, so each page loads a full URL.
                req.getData().forEach(item -> item.setImage(DataConstants.IMG_URL + item.getImage()));
                // The loader is set before the data. Each page casts its model to
                // HomeApartmentReq, the type of the list passed to setBannerData, and sets its
                // click listener each time it is bound.
                mApartmentBanner.loadImage(new XBanner.XBannerAdapter() {
                    @Override
                    public void loadBanner(XBanner banner, Object model, View view, int position) {
                        Glide.with(view).load(((HomeApartmentReq) model).getImage()).into((ImageView) view);
                        view.setOnClickListener(v -> startActivity(new Intent(getContext(), ApartmentFloorDetailsActivity.class)
                                .putExtra("id", ((HomeApartmentReq) model).getId())));
                    }
                });
                mApartmentBanner.setBannerData(req.getData());
            }
        });
    }

    /**
     * 商店: the shops that StoreListActivity and StoreDetailsActivity show
     */
    private void httpStore() {
        new XHttpClient(false, "/api/index/shop", HomeStoreDataReq.class, req -> {
            if (req.getCode() == 0 && req.getData() != null) {
                // HomeStoreAdapter loads the image as given, so the prefix is added here.
                req.getData().forEach(item -> item.setImage(DataConstants.IMG_URL + item.getImage()));
                // Replaced in place so storeAdapter, which holds storeListItem, sees the new rows
                // once notified.
                storeListItem.clear();
                storeListItem.addAll(req.getData());
                storeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 社区活动; a row opens the activity's details (HomeCommunityActivitiesAdapter).
     */
    private void httpActivity() {
        new XHttpClient(false, "/api/index/activity", ActivityDataReq.class, req -> {
            if (req.getCode() == 0 && req.getData() != null) {
                activityListItem.clear();
                activityListItem.addAll(req.getData());
                // The adapter is notified before the height is set, so the height is worked out
                // with the new rows.
                activityAdapter.notifyDataSetChanged();
                // The list sits in a scroll view, so it is given the height of all its rows.
                ListViewUtils.setListViewHeightBasedOnChildren(mListActivity);
            }
        });
    }

    /**
     * 客户服务, shown as banner pages of their images; a page opens its item.
     */
    private void httpSupport() {
        new XHttpClient(false, "/api/index/support", BannerDataReq.class, req -> {
            if (req.getCode() == 0 && req.getData() != null) {
                // Unlike the apartments, the items keep their relative paths and the prefix is
                // added inside the Glide call. A page opens SupportDetailsActivity with its item
                // id.
                mSupportBanner.loadImage((banner, model, view, position) -> {
                    Glide.with(view).load(DataConstants.IMG_URL + ((BannerReq) model).getImage()).into((ImageView) view);
                    view.setOnClickListener(v -> startActivity(new Intent(getContext(), SupportDetailsActivity.class)
                            .putExtra("id", ((BannerReq) model).getId())));
                });
                mSupportBanner.setBannerData(req.getData());
            }
        });
    }

    /**
     * 新空间: the shared spaces (type 2), as ShareSpacesFragment lists them.
     */
    private void httpSpace() {
        // The type=2 query picks the shared spaces. Clicking a row passes its id and name as the
        // title.
        new XHttpClient(true, "/api/index/sharespace?type=2", BannerDataReq.class, req -> {
            if (req.getCode() == 0 && req.getData() != null) {
                // ShareSpacesAdapter loads the image as given, so the prefix is added here.
                req.getData().forEach(item -> item.setImage(DataConstants.IMG_URL + item.getImage()));
                spaceListItem.clear();
                spaceListItem.addAll(req.getData());
                spaceAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearMore:
                startActivity(new Intent(getContext(), HomeMoreActivity.class));
                break;
            case R.id.tvDemand:
                startActivity(new Intent(getContext(), ApartmentDemandActivity.class));
                break;
            case R.id.tvStoreList:
                startActivity(new Intent(getContext(), StoreListActivity.class));
                break;
            case R.id.tvTongBao:
                // Opens the TongBao home with page 0.
                startActivity(new Intent(getContext(), TongBaoHomeActivity.class).putExtra("page", 0));
                break;
        }
    }
}
