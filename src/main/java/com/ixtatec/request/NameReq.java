/*
 * One named option with its numeric id, Serializable for Bundles.
 */
package com.ixtatec.request;

import java.io.Serializable;

import lombok.Data;

/**
 * 名称选项
 */
@Data
public class NameReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    private String name;
}
