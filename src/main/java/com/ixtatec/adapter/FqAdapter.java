/*
 * Lists frequently asked questions, one question text per row, and opens a question's details
 * screen with its id when its row is tapped. Rows reuse a single-view ViewHolder stored in the
 * row's tag.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.home.app.FqDetailsActivity;
import com.ixtatec.request.fq.FqReq;

import java.util.List;

public class FqAdapter extends BaseAdapter {

    private Context context;
    private List<FqReq> listItem;

    public FqAdapter(Context context, List<FqReq> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return listItem == null ? 0 : listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final FqReq item = listItem.get(position);

        // Only a new row is inflated and searched; a recycled row brings its holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fq_list, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.tvName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvName.setText(item.getQuestion());
        // The click listener is replaced on each bind so it captures the item now shown in this
        // row, not one from an earlier bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FqDetailsActivity.class);
                intent.putExtra("id", item.getId());
                // NEW_TASK lets the activity start when the adapter's context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public static final class ViewHolder {
        TextView tvName;
    }
}
