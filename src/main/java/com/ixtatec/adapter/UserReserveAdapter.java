/*
 * Binds UserReserveReq reservations to rows of item_user_reserve_list. getView either reuses a
 * recycled row's ViewHolder from its tag or inflates a row and looks up six text views. It then
 * writes the house number, address, status, date, contact and note, and blanks the first two when
 * their objects are missing.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.request.user.reserve.UserReserveReq;

import java.util.List;

/**
 * List adapter for the user's room reservations (UserReserveListActivity, first tab): the house,
 * its building's address, the date, the contact, the note and the status. Rows take no clicks.
 */
public class UserReserveAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserReserveReq> mListItem;

    public UserReserveAdapter(Context mContext, List<UserReserveReq> mListItem) {
        this.mContext = mContext;
        this.mListItem = mListItem;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return mListItem == null ? 0 : mListItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions; the adapter offers no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final UserReserveReq item = mListItem.get(position);

        if (convertView == null) {
            // The six lookups run once per new row; later binds read them back from the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_reserve_list, null);
            viewHolder = new ViewHolder();
            viewHolder.tvHouseNum = convertView.findViewById(R.id.tvHouseNum);
            viewHolder.tvStatus = convertView.findViewById(R.id.tvStatus);
            viewHolder.tvAddress = convertView.findViewById(R.id.tvAddress);
            viewHolder.tvTime = convertView.findViewById(R.id.tvTime);
            viewHolder.tvUser = convertView.findViewById(R.id.tvUser);
            viewHolder.tvNote = convertView.findViewById(R.id.tvNote);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // House and building may be absent; a recycled row is cleared rather than keeping the
        // previous item's text.
        viewHolder.tvHouseNum.setText(item.getHouse() != null ? item.getHouse().getNum() : "");
        // The building is read from the reservation itself, not from its house as in
        // UserBespeakAdapter, so an address can still show when the house is missing.
        viewHolder.tvAddress.setText(item.getApartment() != null ? item.getApartment().getAddress() : "");
        viewHolder.tvStatus.setText(item.getStatus());
        // The 预定日期 label is added in code in front of the raw date text.
        viewHolder.tvTime.setText("预定日期: " + item.getTime());
        // The contact appears on one line in the form name - mobile.
        viewHolder.tvUser.setText(String.format("%s - %s", item.getName(), item.getMobile()));
        viewHolder.tvNote.setText(item.getNote());
        return convertView;
    }

    public static final class ViewHolder {
        TextView tvHouseNum;
        TextView tvStatus;
        TextView tvAddress;
        TextView tvTime;
        TextView tvUser;
        TextView tvNote;
    }
}
