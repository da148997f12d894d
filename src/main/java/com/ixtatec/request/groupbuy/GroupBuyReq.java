package com.ixtatec.request.groupbuy;

import com.ixtatec.request.store.StoreCombosReq;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 团购: one shop of /api/combo with its combos. Unlike GroupBuyStoreReq, category is the name
 * only.
 */
@Data
public class GroupBuyReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private String thumb;

    private String category;

    private String address;

    private String distance;

    private int star;

    private List<StoreCombosReq> combos;
}
