/*
 * Serializable bean holding ids, names, a list of strings and a nested UserComboShopReq, with
 * Lombok-generated accessors.
 */
package com.ixtatec.request.user.group;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
@EqualsAndHashCode(callSuper = false)
public class UserComboReq implements Serializable {

    private static final long serialVersionUID = 1L;

    @Getter
    private int id;
    @Getter
    private int shop_id;
    @Getter
    private String name;
    @Getter
    private String period;
    @Getter
    private List<String> image;
    /**
     * Equality compares shop through UserComboShopReq's generated equals, covering its id and
     * name.
     */
    @Getter
    private UserComboShopReq shop;

}
