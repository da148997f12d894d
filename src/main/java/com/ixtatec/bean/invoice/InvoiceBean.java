/*
 * Holds one order's invoice fields, mostly as strings with a numeric status, and Lombok generates
 * the accessors, equals and toString.
 */
package com.ixtatec.bean.invoice;

import lombok.Data;

@Data
public class InvoiceBean {

    private String order_no;
    private String started_at;
    private String ended_at;
    private String fee_type_text;
    private String fee_type;
    private String total;
    private int status;
    private String status_text;

    /**
     * Starts as false, and Lombok exposes it as isSelected() and setSelected().
     */
    private boolean isSelected = false;
}
