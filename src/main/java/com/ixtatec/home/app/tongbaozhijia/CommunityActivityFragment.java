/*
 * Lists community activities in a pull-to-refresh RecyclerView and opens
 * CommunityActivitiesDetailsActivity for the tapped one. onCreateView inflates the layout, and
 * initView wires the adapter and the refresh listener; initData then fires the first request. The
 * callback of httpActivityBanner rewrites each image path to a full address, replaces listItem
 * when PAGE is 1 and notifies the adapter. listItem is handed to the adapter and is also what the
 * click handler and the callback read and change.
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
import com.ixtatec.home.app.CommunityActivitiesDetailsActivity;
import com.ixtatec.home.app.tongbaozhijia.adapter.CommunityActivityAdapter;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.home.BannerDataReq;
import com.ixtatec.request.home.BannerReq;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区活动
 */
public class CommunityActivityFragment extends BaseFragment {
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private CommunityActivityAdapter communityActivityAdapter;
    private List<BannerReq> listItem = new ArrayList<>();
    private int LIMIT = 10;
    private int PAGE = 1;
    public CommunityActivityFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_community_activity, container, false);
        initView(v);
        initData();
        return v;
    }
    private void initView(View view) {
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        communityActivityAdapter = new CommunityActivityAdapter(listItem);
        // The clicked position is used as an index into listItem, so the rows must stay in
        // listItem order. The activity id goes across as the "id" extra.
        communityActivityAdapter.setOnItemClickListener((adapter, view1, position) -> {
            Intent intent = new Intent(getContext(), CommunityActivitiesDetailsActivity.class);
            intent.putExtra("id",listItem.get(position).getId());
            startActivity(intent);
        });
        recyclerView.setAdapter(communityActivityAdapter);

        // Pull-to-refresh resets PAGE to 1, so the callback clears the old rows before adding the
        // new ones and then stops the refresh animation.
        smartRefreshLayout.setOnRefreshListener(refreshlayout -> {
            PAGE =1;
            httpActivityBanner();
        });

    }

    private void initData() {
        httpActivityBanner();
    }

    /**
     * 拉取活动Banner
     */
    private void httpActivityBanner() {
        new XHttpClient(false, "/api/index/activity",
                BannerDataReq.class, req -> {
            // Only a code of 0 is handled; any other code leaves listItem and the adapter as they
            // were.
            if (req.getCode() == 0) {
                if (req.getData() != null) {
                    // Image paths are made absolute in place before the items reach listItem: a
                    // path p becomes DataConstants.IMG_URL + p.
                    req.getData().forEach(item ->{
                        item.setImage(DataConstants.IMG_URL+item.getImage());
                    });
                }
                if (PAGE == 1){
                    listItem.clear();
                }
                // If data is null or empty after a page-1 clear, the list stays empty and the
                // adapter shows no rows.
                if (req.getData()!=null && req.getData().size() != 0){
                    listItem.addAll(req.getData());
                }
                communityActivityAdapter.notifyDataSetChanged();
                if (PAGE ==1){
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }
}
