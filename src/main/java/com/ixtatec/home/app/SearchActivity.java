/*
 * Searches apartments, houses and news, and keeps a history of up to eight search terms. The
 * history is stored as a JSON string array under the "search" preference key, loaded on start and
 * drawn as tappable chips, three per row; tapping a chip fills the box and searches for it. Each
 * search records the term and empties the three result lists. It then requests /api/search and
 * fills whichever groups come back non-empty, posting one Handler message per group so the Handler
 * hides the history and shows that section. Section headers open the full list screens.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.adapter.ApartmentFloorAdapter;
import com.ixtatec.adapter.ApartmentRoomAdapter;
import com.ixtatec.adapter.PolicyAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.apartment.FloorReq;
import com.ixtatec.request.apartment.RoomReq;
import com.ixtatec.request.policy.PolicyReq;
import com.ixtatec.request.serach.SearchDataReq;
import com.ixtatec.utools.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity {

    @ViewInject(R.id.etSearch)
    private EditText mEtSearch;
    @ViewInject(R.id.tbLabels)
    private TableLayout mTableLabels;
    @ViewInject(R.id.linearFloor)
    private LinearLayout mLinearFloor;
    @ViewInject(R.id.floorListView)
    private ListView mFloorListView;
    @ViewInject(R.id.linearRecord)
    private LinearLayout mLinearRecord;
    @ViewInject(R.id.linearRoom)
    private LinearLayout mLinearRoom;
    @ViewInject(R.id.roomListView)
    private ListView mRoomListView;
    @ViewInject(R.id.linearPolicy)
    private LinearLayout mLinearPolicy;
    @ViewInject(R.id.policyListView)
    private ListView mPolicyListView;

    //列表适配器
    private ApartmentFloorAdapter floorAdapter;
    private ApartmentRoomAdapter roomAdapter;
    private PolicyAdapter policyAdapter;
    //数据源
    private List<FloorReq> floorListItem = new ArrayList<>();
    private List<RoomReq> roomListItem = new ArrayList<>();
    private List<PolicyReq> policyListItem = new ArrayList<>();
    /**
     * Search history, oldest first; replaced by the parsed stored list when one exists.
     */
    private List<String> records = new ArrayList<>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {

        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {

        mEtSearch.setFocusable(true);
        mEtSearch.setFocusableInTouchMode(true);
        mEtSearch.requestFocus();
        // Keeps the keyboard shown on open, so the focused search box can be typed into at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void initData() {

        floorAdapter = new ApartmentFloorAdapter(this, floorListItem);
        roomAdapter = new ApartmentRoomAdapter(this, roomListItem);
        policyAdapter = new PolicyAdapter(this, policyListItem);

        TableRow tableRow = null;
        String searchString = SharedPreferencesUtils.getString(this, "search", null);
        if (searchString != null) {
            // parseArray replaces the empty default list with the stored one, so the chips match
            // what was last saved.
            records = JSONObject.parseArray(searchString, String.class);
        }
        for (int i = 0; i < records.size(); i++) {
            String title = records.get(i);
            // A new row starts at every third term: with five terms, terms 0 to 2 go in the first
            // row and 3 to 4 in the second. Index 0 always creates a row, so tableRow is set
            // before the first addView.
            if (i % 3 == 0) {
                tableRow = new TableRow(this);
                mTableLabels.addView(tableRow);
            }
            // Chip height, margins and padding are given in dp and converted to pixels by dip2px.
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    dip2px(24));
            layoutParams.setMargins(dip2px(7), dip2px(7), 0, 0);
            TextView textView = new TextView(this);
            textView.setPadding(dip2px(10), 0, dip2px(10), 0);
            textView.setLayoutParams(layoutParams);
            textView.setBackgroundResource(R.drawable.linear_rounded_white_5);
            textView.setText(title);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(12);
            textView.setGravity(Gravity.CENTER);
            textView.setMaxLines(1);
            // Long terms are cut to one line of at most 10 ems, with an ellipsis at the end.
            textView.setMaxEms(10);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setOnClickListener(view -> {

                TextView textView1 = (TextView) view;
                // The chip's text goes through http(), so a tapped term is also passed to onSearch
                // again.
                mEtSearch.setText(textView1.getText().toString());
                http(textView1.getText().toString());
            });
            tableRow.addView(textView);
        }
    }

    private void http(String search) {

        // Blank terms, empty or whitespace only, are ignored: they neither enter the history nor
        // clear the results.
        if (StringUtils.isBlank(search)) {
            return;
        }
        onSearch(search);
        floorListItem.clear();
        roomListItem.clear();
        policyListItem.clear();
        // Clearing and notifying before the request empties any previous results while the new
        // search runs.
        floorAdapter.notifyDataSetChanged();
        roomAdapter.notifyDataSetChanged();
        policyAdapter.notifyDataSetChanged();

        new XHttpClient(true, "/api/search?search=" + search, SearchDataReq.class, request -> {
            // Each non-empty group sends its own message, 0 for apartments, 1 for houses and 2 for
            // news. A response with two non-empty groups therefore makes two sections visible.
            if (request.getCode() == 0) {
                if (request.getApartments() != null && request.getApartments().size() > 0) {
                    floorListItem.addAll(request.getApartments());
                    mHandler.sendEmptyMessage(0);
                }
                if (request.getHouses() != null && request.getHouses().size() > 0) {
                    roomListItem.addAll(request.getHouses());
                    mHandler.sendEmptyMessage(1);
                }

                if (request.getNews() != null && request.getNews().size() > 0) {
                    policyListItem.addAll(request.getNews());
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).showProgress(this);
    }

    @Event({R.id.linearBack, R.id.linearSearch, R.id.linearClean, R.id.linearFloor, R.id.linearRoom, R.id.linearPolicy})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearSearch:
                http(mEtSearch.getText().toString().trim());
                break;
            case R.id.linearClean:

                // Clearing history removes the chips, the in-memory list and the stored preference
                // together, so none of them return on the next start.
                mTableLabels.removeAllViews();
                records.clear();
                SharedPreferencesUtils.remove(this, "search");
                break;
            case R.id.linearFloor:

                startActivity(new Intent(this, ApartmentFloorListActivity.class));
                break;
            case R.id.linearRoom:

                startActivity(new Intent(this, ApartmentRoomListActivity.class));
                break;
            case R.id.linearPolicy:

                startActivity(new Intent(this, PolicyListActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 记录搜搜索缓存
     *
     * @param search
     */
    private void onSearch(String search) {

        // When eight terms are already held, the oldest is dropped first. With eight stored terms
        // and a new ninth, the saved list still holds eight, starting from the former second
        // oldest.
        if (records.size() >= 8) {
            records.remove(0);
        }

        // A term already present is not appended again, and the method returns before saving, so
        // its stored position does not change.
        if (records.contains(search)) {
            return;
        }
        records.add(search);
        SharedPreferencesUtils.putString(this, "search", JSONObject.toJSONString(records));
    }

    private Handler mHandler = new Handler() {

        // Every message hides the history section; message 0 shows apartments, 1 shows houses, and
        // any other value shows news.
        @Override
        public void handleMessage(Message msg) {

            mLinearRecord.setVisibility(View.GONE);
            if (msg.what == 0) {
                mLinearFloor.setVisibility(View.VISIBLE);
                mFloorListView.setAdapter(floorAdapter);
            } else if (msg.what == 1) {
                mLinearRoom.setVisibility(View.VISIBLE);
                mRoomListView.setAdapter(roomAdapter);
            } else {
                mLinearPolicy.setVisibility(View.VISIBLE);
                mPolicyListView.setAdapter(policyAdapter);
            }
        }
    };

    /**
     * Converts dp to pixels with the display density and truncates toward zero. At density 2.0,
     * 24dp gives 48; at density 1.5, 7dp gives 10, because 10.5 is truncated.
     */
    private int dip2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, getResources().getDisplayMetrics());
    }
}
