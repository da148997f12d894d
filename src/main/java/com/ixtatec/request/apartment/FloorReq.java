/*
 * Serializable apartment-listing record holding location, price text, a nested category, brand and
 * store, tags and paging counters; Lombok @Data generates its accessors, equals, hashCode and
 * toString.
 */
package com.ixtatec.request.apartment;

import com.ixtatec.request.NameReq;
import com.ixtatec.request.TitleReq;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class FloorReq implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String thumb;
    private String address;
    private String price;
    private String area;
    private String distance;
    private NameReq category;
    private int status;
    /**
     * These are primitive doubles, so unset coordinates read as 0.0 rather than null.
     */
    private double lng;
    private double lat;
    private int house_count;
    private List<TitleReq> tags;
    private int current_page;
    private int last_page;

    private int type;//是否有官方精装修房
    private NameReq brand; // 品牌
    private NameReq store; //门店
    private String display;
}
