/*
 * Holds one history record as plain fields: numeric id, apartment and contract ids, a text number
 * and the apartment name.
 */
package com.ixtatec.bean.tuizu;

import java.util.List;

import lombok.Data;

@Data
public class RefundRentHistoryBean {

    /**
     * id : 105
     * no : T20220107000011
     * apartment_id : 98
     * contract_id : 1324
     * apartment_name : 两的时代拉萨多
     * house_numbers : ["2121"]
     */

    private int id;
    private String no;
    private int apartment_id;
    private int contract_id;
    private String apartment_name;
    /**
     * Kept as a list, so one record can carry several house numbers.
     */
    private List<String> house_numbers;

}
