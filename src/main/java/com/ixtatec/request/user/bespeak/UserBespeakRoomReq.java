/*
 * Describes the room attached to a bespeak record, with its number kept as a string and its
 * apartment nested.
 */
package com.ixtatec.request.user.bespeak;

import com.ixtatec.request.ApartmentReq;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserBespeakRoomReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String num;
    private ApartmentReq apartment;

}
