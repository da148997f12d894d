/*
 * Shows a list of strings, one per row, each set as the text of the text view in item_textview.
 */
package com.ixtatec.home.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;

import java.util.List;

public class PhoneTextViewAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
    public PhoneTextViewAdapter(List<String> data) {
        super(R.layout.item_textview,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.text,item);
    }
}
