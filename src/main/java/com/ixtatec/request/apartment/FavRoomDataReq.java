/*
 * Paged list of FavRoomReq favorites, extending HttpRequest, with current and last page numbers
 * beside the data items.
 */
package com.ixtatec.request.apartment;

import com.ixtatec.bean.favorite.FavRoomReq;
import com.ixtatec.http.HttpRequest;
import lombok.Data;

import java.util.List;

@Data
public class FavRoomDataReq extends HttpRequest {

    private static final long serialVersionUID = 1L;

    // 当前页
    private int current_page;
    // 最后一页
    private int last_page;
    // 户型集合
    private List<FavRoomReq> data;


}
