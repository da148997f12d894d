/*
 * Serializable pair of an int id and a name, nested inside UserComboReq; Lombok generates
 * accessors, equality, hash code and toString.
 */
package com.ixtatec.request.user.group;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
@EqualsAndHashCode
public class UserComboShopReq implements Serializable {

    private static final long serialVersionUID = 1L;

    @Getter
    private int id;
    @Getter
    private String name;

}
