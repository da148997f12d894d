/*
 * Lets the user pick a parking spot from a paged, searchable list served by /api/incr/parking and
 * returns it to the caller as an activity result. PAGE and the search box together define each
 * request: refreshData resets PAGE to 1, loadMoreData advances it, and the response handler clears
 * listItem on page 1 and appends otherwise. Refresh comes from pull-to-refresh or the keyboard
 * search action, and load-more from the end of the list. Tapping a row checks its box, sets the
 * result with the spot's id, name and fees, and finishes.
 */
package com.ixtatec.home.app.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.services.ParkingBean;
import com.ixtatec.home.app.service.adapter.ParkingListAdapter;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.services.parking.ParkingDataReq;
import com.ixtatec.utools.Helper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
 * 选择车位
 * */
@ContentView(R.layout.activity_select_park)
public class SelectParkActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;

    @ViewInject(R.id.edSearch)
    private EditText edSearch;

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;

    private ParkingListAdapter parkingListAdapter;

    /**
     * Shared with parkingListAdapter; it holds the fetched pages in request order.
     */
    private List<ParkingBean> listItem = new ArrayList<>();

    /**
     * Sent as size; PAGE is 1-based and sent as page.
     */
    private int LIMIT = 10;
    private int PAGE = 1;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);

        initView();
        initData();
    }


    public void initView() {
        ivBack.setOnClickListener(this);

        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A search runs on the keyboard's search action, or on an Enter key that comes
                // with a KeyEvent. Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && keyEvent != null)) {
                    //找东西代码
                    refreshData();
                    return true;
                }
                return false;
            }
        });

        parkingListAdapter = new ParkingListAdapter(listItem);
        parkingListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The check is shown on the tapped row's view only; listItem records no selection.
                CheckBox checkbox = view.findViewById(R.id.checkbox);
                checkbox.setChecked(true);

                Intent intent = new Intent();

                // The caller reads these extra keys, together with the prices, from the returned
                // intent.
                intent.putExtra("parking_id", listItem.get(position).getParking_id());
                intent.putExtra("name", listItem.get(position).getName());
                intent.putExtra("total_price", listItem.get(position).getTotal_price());
                intent.putExtra("manage_fee", listItem.get(position).getManage_fee());
                intent.putExtra("park_fee", listItem.get(position).getPark_fee());


                // The result code is AddParkRentalActivity.RESULT_CODE, so the caller must match
                // that constant; backing out sets no result here.
                setResult(AddParkRentalActivity.RESULT_CODE, intent);
                finish();
            }
        });

        recyclerView.setAdapter(parkingListAdapter);

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshData();
            }
        });

        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });
    }

    public void initData() {
        httpParkingList();
    }

    /**
     * Resetting PAGE makes the response replace old rows; the current search text is read when the
     * request is built.
     */
    public void refreshData() {
        PAGE = 1;
        httpParkingList();
    }

    public void loadMoreData() {
        // PAGE is raised before the request, e.g. after pages 1 and 2 the next load-more asks for
        // page=3.
        PAGE++;
        httpParkingList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }


    /**
     * 车位列表接口
     */
    private void httpParkingList() {
        // E.g. page 2 with search text A3 gives "?page=2&size=10&key=A3".
        String urlParam = "?page=" + PAGE + "&size=" + LIMIT;

        // The key parameter is added only when Helper.isEmpty reports the box as not empty.
        if (!Helper.isEmpty(edSearch)) {
            urlParam += "&key=" + edSearch.getText().toString();
        }

        new XHttpClient(true, "/api/incr/parking" + urlParam, ParkingDataReq.class, new IHttpResponse<ParkingDataReq>() {
            @Override
            public void onHttpResponse(ParkingDataReq req) {
                if (req.getCode() == 0) {

                    // Page 1 replaces the list and later pages append to it.
                    if (PAGE == 1) {
                        listItem.clear();
                    }
                    List<ParkingBean> dataList = req.getData();
                    if (dataList != null && dataList.size() != 0) {
                        listItem.addAll(dataList);
                    }
                    parkingListAdapter.notifyDataSetChanged();

                    // Stops whichever indicator started this load, even when the page came back
                    // empty.
                    if (PAGE == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                } else if (PAGE == 1) {
                    // A failed first page stops the refresh indicator and keeps the rows already
                    // shown.
                    smartRefreshLayout.finishRefresh();
                } else {
                    // A failed load-more steps the page back, so the next one asks for it again.
                    PAGE--;
                    smartRefreshLayout.finishLoadMore();
                }
            }
        });

    }
}
