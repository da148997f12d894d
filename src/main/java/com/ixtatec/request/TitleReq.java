/*
 * Serializable pair of an integer id and a title string, with Lombok-generated accessors.
 */
package com.ixtatec.request;

import lombok.Data;

import java.io.Serializable;

/**
 * 标题
 */
@Data
public class TitleReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    private String title;

}
