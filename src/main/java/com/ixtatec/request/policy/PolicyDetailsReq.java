package com.ixtatec.request.policy;

import com.ixtatec.http.HttpRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 资讯详情: the data of /api/news/{id}; also of /api/index/sharespace/{id} and
 * /api/index/supportview/{id}, which name the article with "name" instead of "title".
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class PolicyDetailsReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private String title;//标题
    private String name;//名称
    private String intro;//简介
    private String issuer;//发布单位
    private String source;//来源
    private String created_at;//发布时间
    private String image;//封面, a path relative to IMG_URL
    private String content;//内容 (HTML)
}
