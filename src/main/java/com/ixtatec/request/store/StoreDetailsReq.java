package com.ixtatec.request.store;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * 门店详情 (the data of /api/shop/{id})
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class StoreDetailsReq extends HttpRequest {

    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private List<String> image;//banner images, paths relative to IMG_URL

    private String started_at;//营业时间

    private String ended_at;

    private String address;

    private String note;//简介

    private int star;

    private double lng;

    private double lat;

    private List<StoreCombosReq> combos;//套餐

    // getter is written by hand so that it keeps the name is_favor()
    @Getter(AccessLevel.NONE)
    private boolean is_favor;

    public boolean is_favor() {
        return is_favor;
    }
}
