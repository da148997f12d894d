/*
 * Serializable price range with an id and minimum and maximum prices kept as strings; Lombok
 * supplies the accessors.
 */
package com.ixtatec.request;

import lombok.Data;

import java.io.Serializable;

/**
 * 名称: 价格
 */
@Data
public class PriceReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    /**
     * 最低价格
     */
    private String min_price;

    /**
     * 最高价格
     */
    private String max_price;

    /**
     * Joins the two bounds with a tilde, so "100" and "500" give "100~500"; a null bound prints as
     * "null".
     */
    public String getValue() {
        return this.min_price + "~" + this.max_price;
    }

}
