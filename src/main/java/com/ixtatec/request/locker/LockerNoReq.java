/*
 * Identifies one locker by its area, apartment and unit ids plus a number string, and is
 * serializable.
 */
package com.ixtatec.request.locker;

import java.io.Serializable;

import lombok.Data;

@Data
public class LockerNoReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int area_id;
    private int apartment_id;
    private int unit_id;
    private String no;

}
