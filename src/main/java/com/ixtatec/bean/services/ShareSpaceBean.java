/*
 * Holds an id, a name and a price, with Lombok-generated accessors.
 */
package com.ixtatec.bean.services;

import lombok.Data;

@Data
public class ShareSpaceBean {
    private int id;
    private String price;//实际是String
    private String name;
}
