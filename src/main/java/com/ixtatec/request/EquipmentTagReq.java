/*
 * One item category, Serializable so it can sit in a Bundle or another serialized object.
 */
package com.ixtatec.request;

import java.io.Serializable;

import lombok.Data;

/**
 * 物品分类：名称和图标路径（图标路径不含 IMG_URL）
 */
@Data
public class EquipmentTagReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String path;
}
