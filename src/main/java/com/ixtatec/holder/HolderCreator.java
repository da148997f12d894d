package com.ixtatec.holder;

/**
 * adapter 的Item 类型设置
 */

public interface HolderCreator<VH extends ViewHolder>  {
    /**
     * 创建ViewHolder实例
     */
    VH createViewHolder(int viewType);

    /**
     * 获取viewType类型
     */
     int getViewType(int position);
}
