package com.ixtatec.request.store;

import java.io.Serializable;

import lombok.Data;

/**
 * 门店 (one shop of /api/shop)
 */
@Data
public class StoreReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private String thumb;//a path relative to IMG_URL

    private String category;//品类名称

    private String address;

    private String distance;//km

    private int star;//0 to 5

    private String started_at;//营业时间

    private String ended_at;
}
