package com.ixtatec.bean.tuizu;

import java.util.List;

import lombok.Data;

@Data
public class FeeResultListBean {

    /**
     * title : 房屋信息
     * list : [{"label":"公寓名称","value":"我测试"},{"label":"房源编号","value":"测试1001"},{"label":"房屋面", "value":"15㎡"},{"label":"租金", "value":"900元/月"},{"label":"退租时间", "value":"2022-01-25"}]
     */

    private String title;
    private List<ListResultBean> list;

    /**
     * Static, so Lombok-built instances need no enclosing FeeResultListBean.
     */
    @Data
    public static class ListResultBean {
        /**
         * label : 公寓名称
         * value : 我测试
         */

        private String label;
        /**
         * Display text with units attached, e.g. "15㎡" or "900元/月", so not directly numeric.
         */
        private String value;
    }
}
