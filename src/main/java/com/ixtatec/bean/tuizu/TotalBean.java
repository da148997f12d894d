/*
 * Carries two amounts as strings, so values such as 0.00 keep their decimal form.
 */
package com.ixtatec.bean.tuizu;

import lombok.Data;

@Data
public class TotalBean {
    /**
     * compensation_refund : 0.00
     */

    private String compensation_refund;
    private String refund;

}
