package com.ixtatec.bean.services;

import lombok.Data;

/**
 * One parking lot of /api/incr/parking (SelectParkActivity). The three prices are per month and
 * go back to AddParkRentalActivity as double extras.
 */
@Data
public class ParkingBean {
    private int parking_id;
    private String name;
    private String address;
    /**
     * Free spaces left; a lot with 0 or fewer cannot be picked.
     */
    private int remain;
    private double total_price;//月单价 = 管理费 + 车位租赁费
    private double manage_fee;
    private double park_fee;
}
