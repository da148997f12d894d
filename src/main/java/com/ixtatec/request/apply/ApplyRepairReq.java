/*
 * One repair request; besides the fields shared with the other requests, it names the equipment
 * and the store. Every field except id and status is a string, and the class is Serializable.
 */
package com.ixtatec.request.apply;

import java.io.Serializable;

import lombok.Data;

/**
 * 维修申请。status 10 可取消；description 是 HTML。
 */
@Data
public class ApplyRepairReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int status;
    private String equipment;
    private String store;
    private String num;
    private String mobile;
    private String phone;
    private String urgent;
    private String section;
    private String content;
    private String description;
}
