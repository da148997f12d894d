package com.ixtatec.bean.services;

import lombok.Data;

/**
 * One bill of /api/incr/pay_list (parking, shared space and paid cleaning).
 */
@Data
public class PaymentBean {
    private int order_id;
    private String order_no;
    private String order_type_text;
    /**
     * 0 cancelled, 1 void, 30 awaiting payment, 40 paid.
     */
    private int order_status;
    private String month;
    /**
     * Kept as text: it is handed to PayActivity as the String extra "amount".
     */
    private String total_price;
    private String apartment_name;
    private String num;//房号
    private String space_name;//共享空间
    /**
     * "date time", e.g. "2024-05-01 09:00".
     */
    private String started_at;
}
