/*
 * Lists community organizations from the sharespace endpoint with type=1 in a pull-to-refresh
 * RecyclerView, and opens WebViewActivity on a share_space page for the tapped item. onCreate
 * reads the tab title from the arguments. onCreateView builds the views and fires the first
 * request. The callback of httpCommunityBanner prefixes the image paths, replaces the rows when
 * PAGE is 1 and notifies the adapter, which was built around listItem.
 */
package com.ixtatec.home.app.tongbaozhijia;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtatec.R;
import com.ixtatec.base.BaseFragment;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.WebViewActivity;
import com.ixtatec.home.app.tongbaozhijia.adapter.CommunityOrganizationAdapter;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.home.BannerDataReq;
import com.ixtatec.request.home.BannerReq;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区组织
 */
public class CommunityOrganizationFragment extends BaseFragment {
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private CommunityOrganizationAdapter communityOrganizationAdapter;
    private List<BannerReq> listItem = new ArrayList<>();
    private int LIMIT = 99;
    private int PAGE = 1;
    /**
     * This tab's title, from the bundle the activity gives this fragment.
     */
    private String title;
    public CommunityOrganizationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_community_organization, container, false);
        initView(v);
        initData();
        return v;
    }
    private void initView(View view) {
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        communityOrganizationAdapter = new CommunityOrganizationAdapter(listItem);
        // The page address ends with the tapped item's id, looked up by position in listItem. The
        // title extra passes this fragment's title, which stays null when no arguments were set.
        communityOrganizationAdapter.setOnItemClickListener((adapter, view1, position) -> {
            String url = "https://www.community-portal.example/mobile/index/share_space/"+listItem.get(position).getId();
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url",url);
            intent.putExtra("title",title);
            startActivity(intent);
        });
        recyclerView.setAdapter(communityOrganizationAdapter);
        // Refreshing sets PAGE back to 1, which makes the callback clear the old rows and finish
        // the refresh.
        smartRefreshLayout.setOnRefreshListener(refreshlayout -> {
            PAGE =1;
            httpCommunityBanner();
        });

    }

    private void initData() {
        httpCommunityBanner();
    }


    /**
     * 拉取社区Banner
     */
    private void httpCommunityBanner() {
        new XHttpClient(true, "/api/index/sharespace?type=1",
                BannerDataReq.class, req -> {
            // Responses with a non-zero code are ignored, so the current rows and the adapter stay
            // unchanged.
            if (req.getCode() == 0) {
                if (req.getData() != null) {
                    // Each image path gets DataConstants.IMG_URL prepended in place, before the
                    // items are added to listItem.
                    req.getData().forEach(item ->{
                        item.setImage(DataConstants.IMG_URL+item.getImage());
                    });
                }
                if (PAGE == 1){
                    listItem.clear();
                }
                // If data is null or empty after a page-1 clear, no rows remain.
                if (req.getData()!=null && req.getData().size() != 0){
                    listItem.addAll(req.getData());
                }
                communityOrganizationAdapter.notifyDataSetChanged();
                if (PAGE ==1){
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }
}
