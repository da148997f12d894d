/*
 * About-page fields mapped onto the response envelope this class extends: two images and contact
 * details beside the content.
 */
package com.ixtatec.request;

import com.ixtatec.http.HttpRequest;

import lombok.Data;

/**
 * 关于我们
 */
@Data
public class AboutReq extends HttpRequest {
    private static final long serialVersionUID = 1L;

    private String head_img;    //顶部图片
    private String foot_img;    //底部图片
    private String content;     //内容 (HTML)
    private String phone;
    private String email;
    private String address;
}
