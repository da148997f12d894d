/*
 * Two-level store picker: one list of categories and a second list of the stores in the chosen
 * category, both loaded from /api/faq/category. httpApartmentList() fills both lists and
 * preselects the first category. Tapping a category swaps the second list's contents. Tapping a
 * store or its checkbox returns both levels' ids and names with result code 101 and finishes.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.CategoryOneBean;
import com.ixtatec.bean.CategoryTwoBean;
import com.ixtatec.home.app.adapter.ApartmentCategoryOneAdapter;
import com.ixtatec.home.app.adapter.ApartmentCategoryTwoAdapter;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.fq.ApartmentFilterDataReq;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_select_store)
public class SelectStoreActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ivBack)
    ImageView ivBack;

    @ViewInject(R.id.recyclerViewOne)
    RecyclerView recyclerViewOne;
    @ViewInject(R.id.recyclerViewTwo)
    RecyclerView recyclerViewTwo;

    private ApartmentCategoryOneAdapter apartmentCategoryOneAdapter;
    /**
     * The adapters hold these lists, so they are cleared and refilled in place and then notified,
     * never reassigned.
     */
    private List<CategoryOneBean> listItem = new ArrayList<>();
    /**
     * Category whose stores are shown; read when a store is picked, and set either by the first
     * response or by a tap on a category.
     */
    private CategoryOneBean selectedFilter;
    private ApartmentCategoryTwoAdapter apartmentCategoryTwoAdapter;
    private List<CategoryTwoBean> listItemTwo = new ArrayList<>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        ivBack.setOnClickListener(this);
        apartmentCategoryOneAdapter = new ApartmentCategoryOneAdapter(listItem);

        // Marks only the tapped category as selected and copies its stores into the second list.
        // apartmentCategoryTwoAdapter is created further down, but it is only used when a tap
        // happens, by which time initView() has created it.
        apartmentCategoryOneAdapter.setOnItemClickListener((adapter, view, position) -> {
            selectedFilter = listItem.get(position);
            for (CategoryOneBean bean : listItem) {
                bean.setSelected(false);
            }
            if (!listItem.get(position).isSelected()) {
                listItem.get(position).setSelected(true);
            }
            apartmentCategoryOneAdapter.notifyDataSetChanged();
            List<CategoryTwoBean> store = listItem.get(position).getStore();
            listItemTwo.clear();
            listItemTwo.addAll(store);
            apartmentCategoryTwoAdapter.notifyDataSetChanged();
        });

        recyclerViewOne.setAdapter(apartmentCategoryOneAdapter);
        apartmentCategoryTwoAdapter = new ApartmentCategoryTwoAdapter(listItemTwo);
        // Registering the checkbox id makes taps on it reach the child-click listener below, which
        // returns the same result as a tap on the row.
        apartmentCategoryTwoAdapter.addChildClickViewIds(R.id.checkbox);
        apartmentCategoryTwoAdapter.setOnItemClickListener((adapter, view, position) -> {
            CategoryTwoBean bean = listItemTwo.get(position);
            Intent intent = new Intent();
            intent.putExtra("filter1_id", selectedFilter.getId());
            intent.putExtra("name1", selectedFilter.getName());
            intent.putExtra("filter2_id", bean.getId());
            intent.putExtra("name2", bean.getName());
            // The caller receives code 101 with the extras filter1_id, name1, filter2_id and
            // name2.
            setResult(101, intent);
            finish();
        });
        apartmentCategoryTwoAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.checkbox) {
                CategoryTwoBean bean = listItemTwo.get(position);
                Intent intent = new Intent();
                intent.putExtra("filter1_id", selectedFilter.getId());
                intent.putExtra("name1", selectedFilter.getName());
                intent.putExtra("filter2_id", bean.getId());
                intent.putExtra("name2", bean.getName());
                setResult(101, intent);
                finish();
            }
        });
        recyclerViewTwo.setAdapter(apartmentCategoryTwoAdapter);
    }

    private void initData() {
        httpApartmentList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            onBackPressed();
        }
    }

    private void httpApartmentList() {
        new XHttpClient(false, "/api/faq/category", ApartmentFilterDataReq.class, req -> {
            if (req.getCode() == 0) {
                List<CategoryOneBean> data = req.getData();
                listItem.clear();
                listItemTwo.clear();
                // A null or empty list leaves both lists empty and selectedFilter unchanged.
                if (data != null && data.size() != 0) {
                    listItem.addAll(data);
                    selectedFilter = data.get(0);
                    listItemTwo.addAll(data.get(0).getStore());
                }
                apartmentCategoryOneAdapter.notifyDataSetChanged();
                apartmentCategoryTwoAdapter.notifyDataSetChanged();
            }
        }).showProgress(this);
    }

}
