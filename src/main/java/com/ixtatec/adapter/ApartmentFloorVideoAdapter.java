/*
 * Lists FloorRoomReq entries by name and layout text. On a row tap, it hands the tapped view and
 * that entry's video URL string to an InnerItemOnclickListener. The listener comes from the
 * constructor and can be replaced later through setOnInnerItemOnClickListener. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.request.apartment.FloorRoomReq;

import java.util.List;

public class ApartmentFloorVideoAdapter extends BaseAdapter {

    private Context mContext;
    private List<FloorRoomReq> mListItem;
    private InnerItemOnclickListener mListener;

    public ApartmentFloorVideoAdapter(Context context, List<FloorRoomReq> listItem, InnerItemOnclickListener listener) {
        this.mContext = context;
        this.mListItem = listItem;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty and gives no rows.
        return mListItem == null ? 0 : mListItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FloorRoomReq room = mListItem.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflation and the two lookups happen only once per row view; later binds reuse the
            // holder from the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_floor_video_list, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvLayout = (TextView) convertView.findViewById(R.id.tvLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvName.setText(room.getName());
        holder.tvLayout.setText(room.getLayout());
        // A fresh listener is set on each bind, so the callback gets the video of the entry now
        // shown. The listener reads mListener when clicked, so a later setter call also applies to
        // rows already on screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.itemClick(v, room.getVideo());
            }
        });

        return convertView;
    }

    public interface InnerItemOnclickListener {
        void itemClick(View v, String url);
    }

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener){
        this.mListener = listener;
    }

    public static final class ViewHolder {

        TextView tvName;
        TextView tvLayout;
    }
}
