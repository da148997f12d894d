/*
 * Groups three NameReq lists, category, district and sort, on an HttpRequest; Lombok supplies
 * getters, setters, equals and toString.
 */
package com.ixtatec.request.store;

import com.ixtatec.http.HttpRequest;
import com.ixtatec.request.NameReq;
import lombok.Data;

import java.util.List;

@Data
public class StoreTagsReq extends HttpRequest {

    private static final long serialVersionUID = 1L;

    private List<NameReq> category;

    private List<NameReq> district;

    private List<NameReq> sort;
}
