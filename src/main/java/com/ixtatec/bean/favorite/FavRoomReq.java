package com.ixtatec.bean.favorite;

import java.io.Serializable;

import lombok.Data;

/**
 * A room the user marked as a favourite (/api/user/favorite), shown by FavApartmentRoomAdapter.
 * Type 1 hides the price.
 */
@Data
public class FavRoomReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String thumb;
    private String store_name;
    private int type;
    private String name;
    private String layout;
    private String virtual_area;
    private String floor;
    private String price;
}
