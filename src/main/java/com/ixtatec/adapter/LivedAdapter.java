/*
 * Supplies rows for a list of UserLivedReq entries, each showing an avatar, a sex icon and a real
 * name. getView inflates the row layout only for a new view, keeps the children in a ViewHolder
 * tag, then rewrites every field for the item at that position.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.request.user.lived.UserLivedReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LivedAdapter extends BaseAdapter {

    private List<UserLivedReq> listItem;
    private Context context;

    public LivedAdapter(Context context, List<UserLivedReq> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        return listItem ==null ? 0: listItem.size();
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

        ViewHolder holder = null;
        final UserLivedReq item = listItem.get(position);

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lived_list, null);
            holder = new ViewHolder();
            holder.imgLogo = (RoundedImageView) convertView.findViewById(R.id.imgLogo);
            holder.imgSex = (ImageView) convertView.findViewById(R.id.imgSex);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // A non-blank avatar path is appended to DataConstants.IMG_URL and loaded with Glide. A
        // null, empty or whitespace-only path falls back to a bundled image chosen by sex, so
        // every branch writes the image and a recycled row is never left without one.
        if(StringUtils.isNotBlank(item.getAvatar())){
            Glide.with(context).load(DataConstants.IMG_URL + item.getAvatar()).into(holder.imgLogo);
        }else if(item.getSex()==1){
            holder.imgLogo.setImageResource(R.mipmap.touxiang_1);
        }else{
            holder.imgLogo.setImageResource(R.mipmap.touxiang_2);
        }
        // Sex code 1 picks one icon, and any other value, such as 0 or an unknown code, picks the
        // other.
        if(item.getSex()==1){
            holder.imgSex.setImageResource(R.mipmap.nan);
        }else{
            holder.imgSex.setImageResource(R.mipmap.nv);
        }
        holder.tvName.setText(item.getRealname());

        return convertView;
    }

    public static  final class ViewHolder {
        RoundedImageView imgLogo;
        ImageView imgSex;
        TextView tvName;
    }
}
