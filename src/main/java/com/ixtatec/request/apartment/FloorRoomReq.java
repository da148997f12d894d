/*
 * Serializable room record carrying apartment_id, area text and media links; Lombok @Data
 * generates its accessors, equals, hashCode and toString.
 */
package com.ixtatec.request.apartment;

import lombok.Data;

import java.io.Serializable;

@Data
public class FloorRoomReq implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String thumb;
    private String area;
    private String price;
    private int apartment_id;

    private String vr;
    private String layout;
    private String video;
    private int type;
    private String virtual_area;
}
