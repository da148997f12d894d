/*
 * Binds second-level category filter rows, setting each row's name text in
 * item_category_filter_two.
 */
package com.ixtatec.home.app.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.bean.CategoryTwoBean;

import java.util.List;

public class ApartmentCategoryTwoAdapter extends BaseQuickAdapter<CategoryTwoBean, BaseViewHolder> {
    public ApartmentCategoryTwoAdapter(List<CategoryTwoBean> list) {
        super(R.layout.item_category_filter_two,list);
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoryTwoBean item) {
        helper.setText(R.id.tvName, item.getName());
        CheckBox checkBox = helper.getView(R.id.checkbox);
    }
}
