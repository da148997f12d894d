/*
 * Holds one saved invoice header record with identity, tax and bank fields, and Lombok generates
 * the accessors, equals, hashCode and toString.
 */
package com.ixtatec.bean.invoice;

import lombok.Data;

@Data
public class InvoiceHeaderBean {

    private int id;
    private int user_id;
    private int invoice_type;
    private String header;
    private String tax_num;
    private String mobile;
    private String address;
    private String bank_account;
    private String bank_name;
    private int is_default;
    private String created_at;
    private String updated_at;

    /**
     * Defaults to false and takes part in the generated equals and hashCode like the other fields.
     */
    private boolean isSelected = false;

}
