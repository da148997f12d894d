/*
 * Holds a page of StoreReq entries plus current and last page numbers; Lombok generates accessors.
 */
package com.ixtatec.request.store;

import com.ixtatec.http.HttpRequest;
import lombok.Data;

import java.util.List;

@Data
public class StoreDataReq extends HttpRequest {

    private static final long serialVersionUID = 1L;

    private int current_page;
    private int last_page;
    private List<StoreReq> data;
}
