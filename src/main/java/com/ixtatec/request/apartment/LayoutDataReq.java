/*
 * Wraps a TitleReq list as an HttpRequest subclass, with Lombok-generated accessors.
 */
package com.ixtatec.request.apartment;

import com.ixtatec.http.HttpRequest;
import com.ixtatec.request.TitleReq;

import lombok.Data;

import java.util.List;

@Data
public class LayoutDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private List<TitleReq> data;
}
