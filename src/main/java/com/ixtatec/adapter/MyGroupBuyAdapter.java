/*
 * Supplies rows for the user's group-buy orders (UserGroupReq), each showing the combo's first
 * image, the shop and combo names, the period, the status text, the order number and the total.
 * The order's status code decides which buttons appear. WAIT shows a submit button labelled for
 * payment plus a cancel button, COMPLETE shows only the submit button labelled for review, and any
 * other status shows neither. Taps on the submit button pass the view and the order to the
 * InnerItemOnclickListener.
 */
package com.ixtatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixtatec.R;
import com.ixtatec.bean.OrderStatusEnum;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.request.user.group.UserGroupReq;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class MyGroupBuyAdapter extends BaseAdapter {

    private List<UserGroupReq> mListItem;
    private Context mContext;
    private MyGroupBuyAdapter.InnerItemOnclickListener mListener;


    public MyGroupBuyAdapter(Context context, List<UserGroupReq> listItem, InnerItemOnclickListener listener) {
        this.mContext = context;
        this.mListItem = listItem;
        this.mListener=listener;
    }

    @Override
    public int getCount() {
        return mListItem ==null ? 0: mListItem.size();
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

        MyGroupBuyAdapter.ViewHolder viewHolder=null;
        final UserGroupReq order =mListItem.get(position);

        if(convertView==null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_my_group_buy_list, null);
            viewHolder=new MyGroupBuyAdapter.ViewHolder();
            viewHolder.imgLogo = (RoundedImageView) convertView.findViewById(R.id.imgLogo);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            viewHolder.tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
            viewHolder.tvOrderName = (TextView) convertView.findViewById(R.id.tvOrderName);
            viewHolder.tvNote = (TextView) convertView.findViewById(R.id.tvNote);
            viewHolder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            viewHolder.btnCancel = (Button) convertView.findViewById(R.id.btnCancel);
            viewHolder.btnSubmit = (Button) convertView.findViewById(R.id.btnSubmit);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (MyGroupBuyAdapter.ViewHolder) convertView.getTag();
        }

        // Both buttons are first reset to INVISIBLE, which keeps their space. This way a recycled
        // row never carries buttons over from an earlier status, and the branches below then
        // reveal only the ones this order needs.
        viewHolder.btnSubmit.setVisibility(View.INVISIBLE);
        viewHolder.btnCancel.setVisibility(View.INVISIBLE);
        if(order.getStatus()==OrderStatusEnum.WAIT.getCode()) {
            viewHolder.btnSubmit.setText("支付");
            viewHolder.btnSubmit.setVisibility(View.VISIBLE);
            viewHolder.btnCancel.setVisibility(View.VISIBLE);
        }else if(order.getStatus()==OrderStatusEnum.COMPLETE.getCode()) {
            viewHolder.btnSubmit.setText("评价");
            viewHolder.btnSubmit.setVisibility(View.VISIBLE);
        }

        // skipMemoryCache makes each bind fetch from the disk cache or the network instead of
        // memory. AUTOMATIC lets Glide choose what to store on disk, and the error image replaces
        // any failed load.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.mipmap.icon_error);
        // Only the first entry of the combo's image list is used, appended to
        // DataConstants.IMG_URL. The combo, its image list and that first entry are read without
        // checks, so each order must carry them.
        Glide.with(mContext).load(DataConstants.IMG_URL + order.getCombo().getImage().get(0)).apply(options).into(viewHolder.imgLogo);
        viewHolder.tvName.setText(order.getCombo().getShop().getName());
        viewHolder.tvStatus.setText(order.getOrders_status());
        viewHolder.tvOrderNo.setText(order.getOrder_no());
        viewHolder.tvOrderName.setText(order.getCombo().getName());
        viewHolder.tvNote.setText(order.getCombo().getPeriod());
        viewHolder.tvAmount.setText(order.getTotal());

        // Rebound on every bind so that the tap reports the order now shown. Because mListener is
        // read at tap time, a listener set later through the setter also applies to rows already
        // displayed.
        viewHolder.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.itemClick(v, order);
            }
        });




        return convertView;
    }

    public static  final class ViewHolder {
        RoundedImageView imgLogo;
        TextView tvName;
        TextView tvStatus;
        TextView tvOrderNo;
        TextView tvOrderName;
        TextView tvNote;
        TextView tvAmount;

        Button btnCancel;
        Button btnSubmit;
    }

    /**
     * 设置子条目点击监听的方法
     * @param listener
     */
    public void setOnInnerItemOnClickListener(MyGroupBuyAdapter.InnerItemOnclickListener listener) {
        this.mListener = listener;
    }

    /**
     * 自定义一个点击子条目View时的内部接口
     */
    public interface InnerItemOnclickListener {
        /**
         * v is the submit button and order is the row's item, whose status the listener can read
         * to tell payment from review.
         */
        void itemClick(View v, UserGroupReq order);
    }
}
