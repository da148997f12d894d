/*
 * Lombok data holder whose store list holds CategoryTwoBean entries.
 */
package com.ixtatec.bean;

import java.util.List;

import lombok.Data;

@Data
public class CategoryOneBean {

    private String id;
    private String name;
    private String alias;
    private String image;
    private String status;
    private List<CategoryTwoBean> store;
    /**
     * Defaults to false until set.
     */
    private boolean isSelected = false;
}
