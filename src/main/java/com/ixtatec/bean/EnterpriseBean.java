/*
 * Lombok data holder pairing an integer id with a name.
 */
package com.ixtatec.bean;

import lombok.Data;

@Data
public class EnterpriseBean {

    private int id;
    private String name;
}
