/*
 * Serializable contract reference pairing a numeric id with a string number, nested in each order
 * entry.
 */
package com.ixtatec.request.order;

import java.io.Serializable;

import lombok.Data;

@Data
public class OrderContractReq implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String no;
}
