/*
 * One locker spec entry holding an id, a number, a price as text, a rent flag and a check state.
 */
package com.ixtatec.request.locker;

import java.io.Serializable;

import lombok.Data;

@Data
public class LockerSpecsReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    private String no;//编号

    private String price;

    private int is_rent;

    /**
     * This is a primitive boolean, so Lombok generates isCheck and setCheck for it.
     */
    private boolean check;
}
