/*
 * Describes one serializable locker record: its ids, its apartment, unit, area and store names,
 * its start and end times as strings, and nested order and locker details.
 */
package com.ixtatec.request.locker;

import java.io.Serializable;

import lombok.Data;

@Data
public class LockerReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int order_id;
    private String apartment_name;
    private String unit_name;
    private String area_name;
    private String started_at;
    private String ended_at;
    private LockerOrderReq order;
    private LockerNoReq locker;
    private String store_name;
}
