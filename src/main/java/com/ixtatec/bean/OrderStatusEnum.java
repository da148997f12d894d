/*
 * Maps each order status to its integer code, read through getCode; no two statuses share a code.
 */
package com.ixtatec.bean;

/**
 * 订单状态及其服务器代码。ALL_DATA 只在本地表示“全部”，从不发给服务器。
 */
public enum OrderStatusEnum {
    WAIT(30),
    COMPLETE(40),
    DELETE(1),
    CANCEL(0),
    ALL_DATA(-1);

    private final int code;

    OrderStatusEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
