/*
 * Serializable id-and-title pair whose accessors, equals and hashCode come from Lombok.
 */
package com.ixtatec.request.home;

import java.io.Serializable;

import lombok.Data;

@Data
public class TestReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
}
