/*
 * Contract for list items: give a layout resource, then fill that inflated view from one data item
 * and its position.
 */
package com.ixtatec.holder;

import android.view.View;

public interface ViewHolder<T> {

    /**
     * 获取布局ID
     *
     */
    int getLayoutId();

    /**
     * 初始化view
     *
     * @param itemView ViewHolder持有的View
     */
    void onBind(View itemView, T data, int position);

}
