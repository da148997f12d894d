/*
 * Holds a whole co-resident response: data carries every entry at once, with no page fields.
 */
package com.ixtatec.request.user.lived;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 同住人列表（整个应答，不分页）
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class UserLivedDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;

    private List<UserLivedReq> data;
}
