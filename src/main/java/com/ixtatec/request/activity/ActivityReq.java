package com.ixtatec.request.activity;

import java.io.Serializable;

import lombok.Data;

/**
 * 社区活动 (one activity of /api/activity)
 */
@Data
public class ActivityReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    private String title;

    private String image;//a path relative to IMG_URL

    private String address;

    private String start_time;

    private String end_time;

    private int users_count;//已报名人数

    private int number;//名额
}
