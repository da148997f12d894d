/*
 * One cleaning request, Serializable so it can go whole into a Bundle; every field except id and
 * status is a string.
 */
package com.ixtatec.request.apply;

import java.io.Serializable;

import lombok.Data;

/**
 * 保洁申请。status 10 可取消，30 可评价；description 是 HTML。
 */
@Data
public class ApplyCleanReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int status;
    private String num;
    private String mobile;
    private String phone;
    private String urgent;
    private String section;
    private String content;
    private String description;
}
