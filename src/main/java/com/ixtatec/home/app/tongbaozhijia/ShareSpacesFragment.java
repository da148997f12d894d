/*
 * Lists shared spaces from the sharespace endpoint with type=2 in a pull-to-refresh RecyclerView,
 * and opens WebViewActivity on the share_space page of the tapped item. onCreate takes the tab
 * title from the arguments. onCreateView builds the views and fires the first request. The
 * callback of httpShareSpaceBanner prefixes the image paths, replaces the rows when PAGE is 1 and
 * notifies the adapter, which was built around listItem.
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
import com.ixtatec.home.app.tongbaozhijia.adapter.ShareSpacesAdapter;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.home.BannerDataReq;
import com.ixtatec.request.home.BannerReq;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 共享空间
 */
public class ShareSpacesFragment extends BaseFragment {
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private ShareSpacesAdapter shareSpacesAdapter;
    private List<BannerReq> listItem = new ArrayList<>();
    private int LIMIT = 99;
    private int PAGE = 1;
    /**
     * This tab's title, read from the bundle the activity gives this fragment.
     */
    private String title;
    public ShareSpacesFragment() {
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
        View v = inflater.inflate(R.layout.fragment_share_spaces, container, false);
        initView(v);
        initData();
        return v;
    }
    private void initView(View view) {

        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        shareSpacesAdapter = new ShareSpacesAdapter(listItem);
        // The page address is built from the id of the item at the clicked position in listItem.
        // The title extra carries this fragment's title, which is null if no arguments were given.
        shareSpacesAdapter.setOnItemClickListener((adapter, view1, position) -> {
            String url = "https://www.community-portal.example/mobile/index/share_space/"+listItem.get(position).getId();
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url",url);
            intent.putExtra("title",title);
            startActivity(intent);
        });
        recyclerView.setAdapter(shareSpacesAdapter);
        // Pulling to refresh resets PAGE to 1, so the callback drops the old rows before adding
        // fresh ones and ends the refresh.
        smartRefreshLayout.setOnRefreshListener(refreshlayout -> {
            PAGE =1;
            httpShareSpaceBanner();
        });

    }

    private void initData() {
        httpShareSpaceBanner();
    }

    /**
     * 共享空间Banner
     */
    private void httpShareSpaceBanner() {
        new XHttpClient(true, "/api/index/sharespace?type=2",
                BannerDataReq.class, req -> {
            // Only a response code of 0 changes anything; other codes leave the rows and the
            // adapter untouched.
            if (req.getCode() == 0) {
                if (req.getData() != null) {
                    // The image paths are rewritten in place to DataConstants.IMG_URL followed by
                    // the path the server sent.
                    req.getData().forEach(item ->{
                        item.setImage(DataConstants.IMG_URL+item.getImage());
                    });
                }
                if (PAGE == 1){
                    listItem.clear();
                }
                // A null or empty data list after a page-1 clear leaves the list with no rows.
                if (req.getData()!=null && req.getData().size() != 0){
                    listItem.addAll(req.getData());
                }
                shareSpacesAdapter.notifyDataSetChanged();
                if (PAGE ==1){
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }
}
