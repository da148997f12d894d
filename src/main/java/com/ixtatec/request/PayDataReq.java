/*
 * All six values are kept as strings, timestamp included, and mapped from the envelope this class
 * extends.
 */
package com.ixtatec.request;

import com.ixtatec.http.HttpRequest;

import lombok.Data;

/**
 * 微信支付下单结果：服务器已签名的参数，原样交给微信 PayReq
 */
@Data
public class PayDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;
}
