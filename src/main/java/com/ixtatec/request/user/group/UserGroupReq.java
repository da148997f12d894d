/*
 * Serializable bean of ids, order strings, a status int and a nested UserComboReq, with
 * Lombok-generated accessors.
 */
package com.ixtatec.request.user.group;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
@EqualsAndHashCode
public class UserGroupReq implements Serializable {

    private static final long serialVersionUID = 1L;

    @Getter
    private int    id;
    @Getter
    private int    combo_id;
    @Getter
    private String order_no;
    @Getter
    private String total;
    @Getter
    private String orders_status;
    @Getter
    private int    status;
    /**
     * Equality and hash code recurse into combo and, through it, into its shop.
     */
    @Getter
    private UserComboReq combo;

}
