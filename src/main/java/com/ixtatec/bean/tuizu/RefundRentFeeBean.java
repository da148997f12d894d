/*
 * Groups result sections under one tab label; each FeeResultListBean carries a title and a list of
 * label-value pairs.
 */
package com.ixtatec.bean.tuizu;

import java.util.List;

import lombok.Data;

@Data
public class RefundRentFeeBean {

    /**
     * Free text label shared by every section in the list below.
     */
    private String tab;
    /**
     * title : 房屋信息
     * list : [{"label":"公寓名称","value":"我测试"},{"label":"房源编号","value":"测试1001"},{"label":"房屋面积","value":"15㎡ "},{"label":"租金","value":"900元/月"},{"label":"退租时间","value":"2022-01-25"}]
     */

    private List<FeeResultListBean> list;
}
