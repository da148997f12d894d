/*
 * Lombok @Data generates accessors, equals, hashCode and toString here and in both nested classes.
 */
package com.ixtatec.bean;

import lombok.Data;

@Data
public class ApartmentBean {

    private int id;
    private String name;
    private int type;
    private int store_id;
    private int brand_id;
    /**
     * Nested objects sit beside brand_id and store_id; nothing keeps them in step.
     */
    private BrandBean brand;
    private StoreBean store;

    @Data
    public static class BrandBean {

        private int id;
        private String name;
    }

    @Data
    public static class StoreBean {

        private int id;
        private String name;
    }
}
