/*
 * Serializable entry for one group-buy store; Lombok @Data generates its getters, setters, equals,
 * hashCode and toString.
 */
package com.ixtatec.request.groupbuy;

import com.ixtatec.request.NameReq;

import java.io.Serializable;

import lombok.Data;

@Data
public class GroupBuyStoreReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private String address;

    private String thumb;

    private int star;

    private NameReq category;

    /**
     * Distance is kept as text, so no unit or number parsing happens here.
     */
    private String distance;
}
