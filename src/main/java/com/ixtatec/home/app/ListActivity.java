/*
 * Shows one of four server lists (community activities, FAQ, contracts or electricity top-ups) on
 * a single swipe-to-refresh screen, picked by the "type" intent extra. onResume and onRefresh
 * empty the lists, reset to page 1 and request the first page. onLoad asks for the next page. Each
 * successful response appends rows to that type's list, wraps the list in a new adapter and posts
 * WHAT_DID_STATUS to mHandler. The handler then attaches the adapter and ends either the refresh
 * (0) or the load-more (1). The page and status fields must be set before a request starts,
 * because the URL and the callback both read them.
 */
package com.ixtatec.home.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.adapter.CommunityActivitiesAdapter;
import com.ixtatec.adapter.ContractAdapter;
import com.ixtatec.adapter.FqAdapter;
import com.ixtatec.adapter.PowerRateAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.activity.ActivityDataReq;
import com.ixtatec.request.activity.ActivityReq;
import com.ixtatec.request.contract.ContractDataReq;
import com.ixtatec.request.contract.ContractReq;
import com.ixtatec.request.fq.FqDataReq;
import com.ixtatec.request.fq.FqReq;
import com.ixtatec.request.user.electric.UserElectricDataReq;
import com.ixtatec.request.user.electric.UserElectricReq;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 活动、F&Q、合同和电费列表
 */
@ContentView(R.layout.activity_list)
public class ListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{
    /**
     * Expected values of the "type" extra. A value matching none of them leaves the title unset,
     * requests nothing, and makes onLoad only advance the page counter.
     */
    private static final String COMMUNITY = "COMMUNITY", FQ = "FQ", CONTRACT = "CONTRACT", POWER = "POWER";

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;

    /**
     * One backing list per type, but only the list matching type is ever filled. Each adapter
     * wraps the same list instance, so clearing the list empties whatever adapter is showing it.
     */
    private List<ActivityReq> communityItem = new ArrayList<>();
    private List<FqReq> fqItem = new ArrayList<>();
    private List<ContractReq> contractItem = new ArrayList<>();
    private List<UserElectricReq> powerItem = new ArrayList<>();
    private CommunityActivitiesAdapter communityAdapter;
    private FqAdapter fqAdapter;
    private ContractAdapter contractAdapter;
    private PowerRateAdapter powerRateAdapter;

    /**
     * WHAT_DID_STATUS doubles as the message code for mHandler: 0 means a first page or refresh,
     * and 1 means load-more. WHAT_DID_PAGE is the page number appended to the paged URLs, starting
     * at 1.
     */
    private int WHAT_DID_STATUS = 0, WHAT_DID_PAGE = 1;

    private String type = "";

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);

        // Read once. Every later branch compares this value against the four constants.
        type = getIntent().getStringExtra("type");

        initView();
        initData();
    }

    private void initView(){
        // Pull-down calls onRefresh and pull-up calls onLoad on this activity.
        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
    }

    private void initData(){
        mTvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Responses append with addAll, so the lists are emptied here so that coming back to the
        // screen does not duplicate rows, and the first page is fetched again as a first page.
        if(communityItem != null) communityItem.clear();
        if(fqItem != null) fqItem.clear();
        if(contractItem != null) contractItem.clear();
        if(powerItem != null) powerItem.clear();
        // Tells whichever adapter is currently attached that its list is now empty, so stale rows
        // disappear before the first page arrives.
        if(mListView.getAdapter() != null) ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        // Page 1 with status 0 makes the coming response take the handler's first-page branch.
        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;

        if(type.equals(COMMUNITY)){
            mTvTopTitle.setText("我的活动");
            httpCommunity();
        }else if(type.equals(FQ)){
            mTvTopTitle.setText("F&Q");
            httpFq();
        }else if(type.equals(CONTRACT)){
            mTvTopTitle.setText("合同列表");
            // Only the contract title also changes colour.
            mTvTopTitle.setTextColor(getResources().getColor(R.color.text_3));
            httpContract();
        }else if(type.equals(POWER)){
            mTvTopTitle.setText("电费充值");
            httpPowerRate();
        }
    }

    private void httpCommunity(){

        // Runs only when the server code is 0; any other code leaves the list and the swipe
        // indicators as they were. The status sent to the handler is read when the response
        // arrives, so it reflects the last refresh or load call. Example: after two onLoad calls
        // the URL ends in page=3 and status is 1.
        new XHttpClient(true, "/api/activity?page=" + WHAT_DID_PAGE, ActivityDataReq.class, new IHttpResponse<ActivityDataReq>() {
            @Override
            public void onHttpResponse(ActivityDataReq request) {

                if(request.getCode() == 0){

                    // Appends rather than replaces, so page 2 rows follow page 1 rows in the same
                    // list.
                    communityItem.addAll(request.getData());
                    communityAdapter = new CommunityActivitiesAdapter(getApplicationContext(), communityItem);
                    // The scroll listener is replaced on every response, always bound to the same
                    // list instance.
                    mListView.setOnScrollListener(new MyOnScrollListener(mListView, communityItem));
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                }
            }
        }).showProgress(this);
    }

    private void httpFq(){

        // Same flow as httpCommunity, against the FAQ endpoint and fqItem.
        new XHttpClient(true, "/api/faq?page=" + WHAT_DID_PAGE, FqDataReq.class, new IHttpResponse<FqDataReq>() {
            @Override
            public void onHttpResponse(FqDataReq request) {

                if(request.getCode() == 0){

                    fqItem.addAll(request.getData());
                    fqAdapter = new FqAdapter(getApplicationContext(), fqItem);
                    mListView.setOnScrollListener(new MyOnScrollListener(mListView, fqItem));
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                }
            }
        }).showProgress(this);
    }

    private void httpContract(){
        // Same flow as httpCommunity, against the contract endpoint and contractItem.
        new XHttpClient(true, "/api/contract?page=" + WHAT_DID_PAGE, ContractDataReq.class, new IHttpResponse<ContractDataReq>() {
            @Override
            public void onHttpResponse(ContractDataReq request) {

                if(request.getCode() == 0){

                    contractItem.addAll(request.getData());
                    contractAdapter = new ContractAdapter(getApplicationContext(), contractItem);
                    mListView.setOnScrollListener(new MyOnScrollListener(mListView, contractItem));
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                }
            }
        }).showProgress(this);
    }

    private void httpPowerRate(){
        // No page parameter. This list is fetched from onResume and onRefresh; onLoad does not
        // request it.
        new XHttpClient(false, "/api/user/electric", UserElectricDataReq.class, new IHttpResponse<UserElectricDataReq>() {
            @Override
            public void onHttpResponse(UserElectricDataReq request) {
                if(request.getCode() == 0){

                    // The whole electricity list comes back in this one response.
                    powerItem.addAll(request.getData());
                    powerRateAdapter = new PowerRateAdapter(getApplicationContext(), powerItem);
                    mListView.setOnScrollListener(new MyOnScrollListener(mListView, powerItem));
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                }
            }
        }).showProgress(this);
    }

    @Event({R.id.linearBack})
    private void getEvent(View view){
        switch (view.getId()){

            case R.id.linearBack:
                finish();
                break;
        }
    }

    /**
     * Created while the activity is being constructed, so this handler runs on the main thread.
     * That lets the network callbacks hand adapter changes over to it.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                // First page: attaching the adapter shows the list from the top, and the pull-down
                // spinner is stopped.
                case 0:
                    if(type.equals(COMMUNITY)){
                        mListView.setAdapter(communityAdapter);
                    }else if(type.equals(FQ)){
                        mListView.setAdapter(fqAdapter);
                    }else if(type.equals(CONTRACT)){
                        mListView.setAdapter(contractAdapter);
                    }else if(type.equals(POWER)){
                        mListView.setAdapter(powerRateAdapter);
                    }

                    mListSwipe.setRefreshing(false);
                    break;
                // Load-more: the adapter is swapped for one over the longer list, which would
                // scroll back to the top.
                case 1:
                    if(type.equals(COMMUNITY)){
                        mListView.setAdapter(communityAdapter);
                        communityAdapter.notifyDataSetChanged();
                    }else if(type.equals(FQ)){
                        mListView.setAdapter(fqAdapter);
                        fqAdapter.notifyDataSetChanged();
                    }else if(type.equals(CONTRACT)){
                        mListView.setAdapter(contractAdapter);
                        contractAdapter.notifyDataSetChanged();
                    }else if(type.equals(POWER)){
                        mListView.setAdapter(powerRateAdapter);
                        powerRateAdapter.notifyDataSetChanged();
                    }

                    // Puts the list back at the row and offset stored in MyOnScrollListener's
                    // static fields, so the newly appended rows appear below where the user was.
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {

        // Same reset as onResume, but the title is left alone.
        if(communityItem != null) communityItem.clear();
        if(fqItem != null) fqItem.clear();
        if(contractItem != null) contractItem.clear();
        if(powerItem != null) powerItem.clear();
        if(mListView.getAdapter() != null) ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();

        WHAT_DID_PAGE = 1;
        WHAT_DID_STATUS = 0;

        if(type.equals(COMMUNITY)){
            httpCommunity();
        }else if(type.equals(FQ)){
            httpFq();
        }else if(type.equals(CONTRACT)){
            httpContract();
        }else if(type.equals(POWER)){
            httpPowerRate();
        }
    }

    @Override
    public void onLoad() {

        // The electricity list has no pages: there is nothing more to load.
        if(type.equals(POWER)){
            mListSwipe.setLoading(false);
            return;
        }
        WHAT_DID_STATUS = 1;
        // Example: from page 1 this requests page=2. Status 1 makes the response go through the
        // handler's load-more branch.
        WHAT_DID_PAGE = WHAT_DID_PAGE + 1;

        if(type.equals(COMMUNITY)){
            httpCommunity();
        }else if(type.equals(FQ)){
            httpFq();
        }else if(type.equals(CONTRACT)){
            httpContract();
        }
    }
}
