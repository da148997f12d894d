/*
 * One complaint or suggestion; like the repair and cleaning records but with only mobile, no
 * phone. Serializable for Bundles.
 */
package com.ixtatec.request.apply;

import java.io.Serializable;

import lombok.Data;

/**
 * 投诉建议。status 10 可取消。
 */
@Data
public class ApplyComplaintReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int status;
    private String num;
    private String mobile;
    private String urgent;
    private String section;
    private String content;
    private String description;
}
