/*
 * Holds a key and text pair, with accessors and equality generated by Lombok.
 */
package com.ixtatec.bean.invoice;

import lombok.Data;

// 发票类型
@Data
public class InvoiceTypeBean {

    private String key;
    private String text;

}
