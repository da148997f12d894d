/*
 * Identifies the staff member on a bespeak record by id and name.
 */
package com.ixtatec.request.user.bespeak;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserBespeakStaffReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;

}
