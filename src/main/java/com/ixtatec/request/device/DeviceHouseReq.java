/*
 * Serializable house record with id, name and num that nests a DeviceApartmentReq, with accessors
 * and equality generated by Lombok @Data.
 */
package com.ixtatec.request.device;

import java.io.Serializable;

import lombok.Data;

@Data
public class DeviceHouseReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String num;
    private DeviceApartmentReq apartment;
}
