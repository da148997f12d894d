package com.ixtatec.request.home;

import com.ixtatec.http.HttpRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 名字	String	name
 * 内容	String	content
 * 发布时间	String	created_at
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class HomeNoticeReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private String name;
    private String content;
    /**
     * Snake-case name mirrors the created_at key; the time stays unparsed text.
     */
    private String created_at;

}
