/*
 * Describes one store entry with its id, name, address and thumb.
 */
package com.ixtatec.request.collection;

import java.io.Serializable;

import lombok.Data;

@Data
public class CollectionStoreReq implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String address;
    private String thumb;
    /**
     * started_at and ended_at stay plain strings, so no date parsing happens here.
     */
    private String started_at;
    private String ended_at;

}
