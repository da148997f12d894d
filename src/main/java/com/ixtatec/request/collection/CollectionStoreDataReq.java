/*
 * Holds one page of CollectionStoreReq entries alongside current_page and last_page, which are
 * kept as separate int values.
 */
package com.ixtatec.request.collection;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class CollectionStoreDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private int current_page;
    private int last_page;
    private List<CollectionStoreReq> data;

}
