/*
 * Lombok data holder with a nested pivot pairing contract and house ids.
 */
package com.ixtatec.bean;

import lombok.Data;

@Data
public class HousessBean {

    private int id;
    private String num;
    private PivotBean pivot;

    @Data
    public static class PivotBean {

        private int contract_id;
        private int house_id;
    }
}
