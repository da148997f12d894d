/*
 * Lombok-generated accessors, equality and toString cover its integer id and name.
 */
package com.ixtatec.bean;

import lombok.Data;

@Data
public class StaffBean {

    private int id;
    private String name;
}
