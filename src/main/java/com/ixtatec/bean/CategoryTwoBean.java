/*
 * Lombok data holder whose identifiers, including brand_id, are kept as strings.
 */
package com.ixtatec.bean;

import lombok.Data;

@Data
public class CategoryTwoBean {

    private String id;
    private String brand_id;
    private String name;
}
