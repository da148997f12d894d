/*
 * Groups four NameReq lists (type, district, street, env) in an HttpRequest subclass; Lombok @Data
 * adds accessors and equality.
 */
package com.ixtatec.request.apartment;

import com.ixtatec.http.HttpRequest;
import com.ixtatec.request.NameReq;

import lombok.Data;

import java.util.List;

@Data
public class FloorTagsReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private List<NameReq> type;
    private List<NameReq> district;
    private List<NameReq> street;
    private List<NameReq> env;
}
