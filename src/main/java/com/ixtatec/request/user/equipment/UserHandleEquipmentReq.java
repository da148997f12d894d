/*
 * Serializable bean; Lombok's @Data generates its accessors, equals, hashCode and toString over
 * all four fields.
 */
package com.ixtatec.request.user.equipment;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserHandleEquipmentReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int tag_id;
    private String no;
    private String name;

}
