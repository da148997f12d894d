/*
 * Serializable order entry whose amounts and dates are all kept as strings, with its contract
 * nested as a typed object.
 */
package com.ixtatec.request.order;

import java.io.Serializable;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

@Data
public class OrderReq implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String cost;
    private String order_no;
    private String started_at;
    private String ended_at;
    private String pay_month;
    private String total;
    private String apart;
    private String orders_status;
    private int status;
    private OrderContractReq contract;
    /**
     * Kept as an untyped fastjson object, so its keys must be read by name.
     */
    private JSONObject handle;
}
