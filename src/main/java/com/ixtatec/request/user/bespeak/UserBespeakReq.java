/*
 * Describes one bespeak record with its text fields, a nested staff object, and its house held as
 * a room object.
 */
package com.ixtatec.request.user.bespeak;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserBespeakReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String mobile;
    private String status;
    private String note;
    private String time;
    private String layout;
    private UserBespeakStaffReq staff;
    private UserBespeakRoomReq house;
}
