package com.ixtatec.request.policy;

import com.ixtatec.http.HttpRequest;

import lombok.Data;

/**
 * 文章详情：资讯（/api/news/{id}）、共享空间（/api/index/sharespace/{id}）和扶持政策
 * （/api/index/supportview/{id}）共用。资讯用 title，另两者用 name；content 是 HTML，image 不含 IMG_URL。
 */
@Data
public class PolicyDetailsReq extends HttpRequest {
    private static final long serialVersionUID = 1L;

    private String title;
    private String name;
    private String intro;
    private String issuer;
    private String source;
    private String created_at;
    private String image;
    private String content;
}
