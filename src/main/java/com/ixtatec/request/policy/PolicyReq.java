package com.ixtatec.request.policy;

import java.io.Serializable;

import lombok.Data;

/**
 * 资讯 (one news item of /api/news and of the search results)
 */
@Data
public class PolicyReq implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String title;//标题
    private String intro;//简介
    private String image;//封面, a path relative to IMG_URL
    private String created_at;//发布时间
    /**
     * Not sent per item: PolicyListActivity copies the page numbers of the response onto each item.
     */
    private int current_page;
    private int last_page;
}
