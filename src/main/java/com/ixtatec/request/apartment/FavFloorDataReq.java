/*
 * One page of favorited floor plans, extending HttpRequest: the current and last page numbers plus
 * the page's FavFloorReq items in data.
 */
package com.ixtatec.request.apartment;

import com.ixtatec.bean.favorite.FavFloorReq;
import com.ixtatec.http.HttpRequest;
import lombok.Data;

import java.util.List;

@Data
public class FavFloorDataReq extends HttpRequest {

    private static final long serialVersionUID = 1L;

    // 当前页
    private int current_page;
    // 最后一页
    private int last_page;
    // 户型集合
    private List<FavFloorReq> data;


}
