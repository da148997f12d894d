/*
 * A single address returned inside the response envelope this class extends.
 */
package com.ixtatec.request;

import com.ixtatec.http.HttpRequest;

import lombok.Data;

/**
 * 跳转地址
 */
@Data
public class UrlReq extends HttpRequest {
    private static final long serialVersionUID = 1L;

    private String url;
}
