/*
 * One page of order entries, carrying the current and last page numbers alongside that page's
 * list.
 */
package com.ixtatec.request.order;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class OrderDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private int current_page;
    private int last_page;
    private List<OrderReq> data;
}
