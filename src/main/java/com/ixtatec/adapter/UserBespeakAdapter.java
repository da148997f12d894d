/*
 * Binds UserBespeakReq appointments to rows of item_user_bespeak_list. getView either reuses a
 * recycled row's ViewHolder tag or inflates a new row and looks up its eight text views once. It
 * then writes each field, guarding the nested house, building and staff objects with null checks.
 * Labels such as 户型 and 看房时间 are added in code, not in the layout.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.request.user.bespeak.UserBespeakReq;

import java.util.List;

/**
 * List adapter for the user's viewing appointments (UserReserveListActivity, second tab): the
 * house and its building's address, the layout, the date, the contact, the staff member who
 * shows it, the note and the status. Rows take no clicks.
 */
public class UserBespeakAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserBespeakReq> mListItem;

    public UserBespeakAdapter(Context mContext, List<UserBespeakReq> mListItem) {
        this.mContext = mContext;
        this.mListItem = mListItem;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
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
        final UserBespeakReq item = mListItem.get(position);

        if (convertView == null) {
            // The eight lookups happen only for a freshly inflated row; recycled rows reuse them
            // through the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_bespeak_list, null);
            viewHolder = new ViewHolder();
            viewHolder.tvHouseNum = convertView.findViewById(R.id.tvHouseNum);
            viewHolder.tvStatus = convertView.findViewById(R.id.tvStatus);
            viewHolder.tvAddress = convertView.findViewById(R.id.tvAddress);
            viewHolder.tvLayout = convertView.findViewById(R.id.tvLayout);
            viewHolder.tvTime = convertView.findViewById(R.id.tvTime);
            viewHolder.tvUser = convertView.findViewById(R.id.tvUser);
            viewHolder.tvStaff = convertView.findViewById(R.id.tvStaff);
            viewHolder.tvNote = convertView.findViewById(R.id.tvNote);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // House, building and staff may be absent; a recycled row is cleared rather than keeping
        // the previous item's text.
        if (item.getHouse() != null) {
            viewHolder.tvHouseNum.setText(item.getHouse().getNum());
            // The building comes from the house here, unlike UserReserveAdapter, which reads it
            // from the item. A house without a building leaves the address blank.
            viewHolder.tvAddress.setText(item.getHouse().getApartment() != null ? item.getHouse().getApartment().getAddress() : "");
        } else {
            viewHolder.tvHouseNum.setText("");
            viewHolder.tvAddress.setText("");
        }
        // The status is shown as the text the item carries, with no mapping.
        viewHolder.tvStatus.setText(item.getStatus());
        // The prefix and the value are joined by concatenation, e.g. 户型: 2室1厅.
        viewHolder.tvLayout.setText("户型: " + item.getLayout());
        viewHolder.tvTime.setText("看房时间: " + item.getTime());
        // Name and mobile share one line in the form name - mobile.
        viewHolder.tvUser.setText(String.format("%s - %s", item.getName(), item.getMobile()));
        // With no staff, the whole line is blanked, label included, so a recycled row shows
        // nothing there.
        viewHolder.tvStaff.setText(item.getStaff() != null ? "接待人员: " + item.getStaff().getName() : "");
        viewHolder.tvNote.setText(item.getNote());
        return convertView;
    }

    public static final class ViewHolder {
        TextView tvHouseNum;
        TextView tvStatus;
        TextView tvAddress;
        TextView tvLayout;
        TextView tvTime;
        TextView tvUser;
        TextView tvStaff;
        TextView tvNote;
    }
}
