/*
 * Binds FAQ rows: the question and answer go into their text views, and the expand icon toggles
 * the row's ExpandableLayout.
 */
package com.ixtatec.home.app.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixtatec.R;
import com.ixtatec.request.fq.FqReq;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class Faq2Adapter extends BaseQuickAdapter<FqReq,BaseViewHolder> {
    public Faq2Adapter(List<FqReq> data) {
        super(R.layout.item_faq_list,data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, FqReq faq) {
        baseViewHolder.setText(R.id.tvName,faq.getQuestion());
        baseViewHolder.setText(R.id.tvAnswer,faq.getAnswer());
        ExpandableLayout expandableLayout = baseViewHolder.findView(R.id.expandableLayout);
        ImageView ivExpand = baseViewHolder.findView(R.id.ivExpand);
        // The listener is set again on every bind, so a recycled row's icon toggles the layout of
        // the row it currently shows.
        ivExpand.setOnClickListener(v -> expandableLayout.toggle());

    }
}
