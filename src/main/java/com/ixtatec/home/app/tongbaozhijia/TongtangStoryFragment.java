/*
 * Shows a pull-to-refresh list of story items fetched from the news endpoint and opens each one in
 * a web view. onCreateView builds the views and the adapter, then runs the first fetch, and a pull
 * gesture runs the same fetch again. httpStoryBanner turns each item's image path into a full URL,
 * refills listItem and redraws the adapter. listItem is the one list that both the adapter and the
 * click handler read.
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
import com.ixtatec.home.app.tongbaozhijia.adapter.TongtangStoryAdapter;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.home.BannerDataReq;
import com.ixtatec.request.home.BannerReq;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TongtangStoryFragment extends BaseFragment {

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private TongtangStoryAdapter tongtangStoryAdapter;
    /**
     * The click handler indexes this list by adapter position, so it must stay in step with what
     * the adapter shows. It is cleared and refilled in place, never reassigned.
     */
    private List<BannerReq> listItem = new ArrayList<>();
    /**
     * Read from the fragment arguments and passed to the web view as its title; it stays null when
     * no arguments were set.
     */
    private String title;

    private int LIMIT = 99;
    private int PAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tongtang_story, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);

        tongtangStoryAdapter = new TongtangStoryAdapter(listItem);

        tongtangStoryAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // The tapped row's item id is appended to the story page path; for example, an item
            // with id 12 opens .../story/12.
            String url = "https://www.service-host.example/mobile/index/story/" + listItem.get(position).getId();
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            startActivity(intent);
        });

        recyclerView.setAdapter(tongtangStoryAdapter);

        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            PAGE = 1;
            httpStoryBanner();
        });
    }

    private void initData() {
        httpStoryBanner();
    }

    private void httpStoryBanner(){
        new XHttpClient(true, "/api/news?page=1&size=4&category_id=29",
                BannerDataReq.class, req -> {
            if (req.getCode() == 0) {
                if (req.getData() != null) {
                    req.getData().forEach((item) -> {
                        // Image paths arrive relative. Prefixing them before the items are stored
                        // means the adapter's Glide call gets a full URL.
                        item.setImage(DataConstants.IMG_URL + item.getImage());
                    });
                }

                // A first-page load replaces the rows instead of appending to them, so a refresh
                // does not duplicate entries.
                if (PAGE == 1) {
                    listItem.clear();
                }

                if (req.getData() != null && req.getData().size() != 0) {
                    listItem.addAll(req.getData());
                }

                tongtangStoryAdapter.notifyDataSetChanged();
                // Stops the pull-to-refresh indicator once the new rows are in place.
                if (PAGE == 1) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }



}
