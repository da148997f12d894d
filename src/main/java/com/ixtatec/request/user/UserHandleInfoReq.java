/*
 * Carries contact and location text plus house, apartment and store ids for a user handling
 * request; Lombok generates accessors.
 */
package com.ixtatec.request.user;

import lombok.Data;

import java.io.Serializable;

/**
 *%name% 名称
 *%mobile% 手机
 *%address% 地址
 *%brand% 品牌
 */

@Data
public class UserHandleInfoReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String mobile;

    private String address;

    private String num;

    /**
     * The int ids read zero when unset, while the String fields read null.
     */
    private int id;

    private String no;

    private int house_id;

    private int apartment_id;

    private int store_id;

    private String brand;
}
