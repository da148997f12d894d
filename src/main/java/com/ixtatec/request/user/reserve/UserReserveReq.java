package com.ixtatec.request.user.reserve;

import com.ixtatec.request.ApartmentReq;
import com.ixtatec.request.HouseReq;

import java.io.Serializable;

import lombok.Data;

/**
 * A room reservation as ReserveNextActivity files it (time, name, mobile, note for a house),
 * with its status text and the house and building it is for.
 */
@Data
public class UserReserveReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String mobile;
    private String status;
    private String note;
    private String time;
    private HouseReq house;
    private ApartmentReq apartment;
}
