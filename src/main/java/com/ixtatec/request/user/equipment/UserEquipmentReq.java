package com.ixtatec.request.user.equipment;

import com.ixtatec.request.EquipmentTagReq;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality covers id, spec, tag_id and tag; tag is compared through its own equals.
 */
@Setter
@ToString
@EqualsAndHashCode
public class UserEquipmentReq implements Serializable {

    private static final long serialVersionUID = 1L;

    @Getter
    private int    id;
    @Getter
    private String spec;
    @Getter
    private int    tag_id;
    @Getter
    private EquipmentTagReq tag;

}
