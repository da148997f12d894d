/*
 * Paged result extending HttpRequest that holds the current and last page numbers and that page's
 * FloorReq entries in data.
 */
package com.ixtatec.request.apartment;

import com.ixtatec.http.HttpRequest;
import lombok.Data;

import java.util.List;

@Data
public class FloorDataReq extends HttpRequest {

    private static final long serialVersionUID = 1L;

    // 当前页
    private int current_page;
    // 最后一页
    private int last_page;
    // 户型集合
    private List<FloorReq> data;


}
