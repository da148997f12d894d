/*
 * Binds a list of DataBean entries to a banner carousel. Each page is a full-size ImageView
 * created in code, and Glide loads the entry's URL into it with rounded corners.
 */
package com.ixtatec.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ixtatec.bean.DataBean;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class MyBannerAdapter extends BannerAdapter<DataBean, MyBannerAdapter.BannerViewHolder> {




    //构造方法中传入数据
    public MyBannerAdapter(List<DataBean> datas) {
        super(datas);
    }

    //重写的方法
    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {

        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER centres the loaded image in the page without scaling it.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, DataBean data, int position, int size) {
        //通过图片加载器实现圆角
        Glide.with(holder.itemView)
                .load(data.getUrl())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                .into(holder.imageView);

    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(ImageView view) {
            super(view);
            this.imageView = view;
        }
    }
}
