/*
 * Holds one issued invoice record, including its image and PDF URLs, with accessors and equality
 * generated by Lombok.
 */
package com.ixtatec.bean.invoice;

import lombok.Data;

@Data
public class InvoiceHistoryBean {

    private String created_at;
    private int invoice_main;
    private String header;
    private String invoice_no;
    private String goods_name;
    private String total_amount;
    private String img_url;
    private String pdf_url;

    /**
     * Starts as false and is included in the generated equals.
     */
    private boolean isSelected = false;

}
