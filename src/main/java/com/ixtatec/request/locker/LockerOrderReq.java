/*
 * Serializable locker order summary: a status code, an order number, a total kept as a string, and
 * a contact name and mobile.
 */
package com.ixtatec.request.locker;

import java.io.Serializable;

import lombok.Data;

@Data
public class LockerOrderReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int status;
    private String order_no;
    private String total;
    private String name;
    private String mobile;

}
