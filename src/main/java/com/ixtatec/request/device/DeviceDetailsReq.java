/*
 * Device detail record built on HttpRequest, with Lombok @Data generating accessors, equals,
 * hashCode and toString. Location comes both as apartment_id and as a nested house that holds its
 * own apartment.
 */
package com.ixtatec.request.device;

import com.ixtatec.http.HttpRequest;
import com.ixtatec.request.NameReq;
import com.ixtatec.request.TitleReq;

import lombok.Data;

@Data
public class DeviceDetailsReq extends HttpRequest {
    private static final long serialVersionUID = 1L;

    private int apartment_id;
    private String note;
    private String no;
    private DeviceHouseReq house;
    private String type;
    private TitleReq tags;
    private NameReq staff;
    private int part;
    private String belong_id;
    private String brand;
    private String version;
    private String spec;
    private String company;
    private String time;
    private String quality_company;
    private String quality_mobile;
    /**
     * Price and quantity stay strings, and nothing here parses or checks them.
     */
    private String price;
    private String number;
    private String status;
}
