/*
 * Serializable id-and-address holder whose accessors, equality and toString come from Lombok
 * @Data.
 */
package com.ixtatec.request.device;

import java.io.Serializable;

import lombok.Data;

@Data
public class DeviceApartmentReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String address;
}
