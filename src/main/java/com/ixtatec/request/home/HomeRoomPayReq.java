/*
 * Room type and total amount, both kept as strings, carried on an HttpRequest; Lombok generates
 * accessors and equality over these two fields.
 */
package com.ixtatec.request.home;

import com.ixtatec.http.HttpRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * house	string	房间类型
 * total	string	总金额
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class HomeRoomPayReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private String house;
    private String total;

}
