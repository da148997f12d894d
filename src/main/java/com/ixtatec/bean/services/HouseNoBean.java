/*
 * Plain data holder pairing a numeric id with a name through Lombok accessors.
 */
package com.ixtatec.bean.services;

import lombok.Data;

@Data
public class HouseNoBean {
    private int id;
    private String name;
}
