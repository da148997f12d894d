/*
 * Holds four lists of room tag entries (type, rent_type, layout, price), each list typed by its
 * shared request class; Lombok generates the accessors.
 */
package com.ixtatec.request.apartment;

import com.ixtatec.http.HttpRequest;
import com.ixtatec.request.NameReq;
import com.ixtatec.request.PriceReq;
import com.ixtatec.request.TitleReq;

import java.util.List;

import lombok.Data;

/**
 * Generated equals and hashCode compare only fields declared here, not inherited HttpRequest
 * fields.
 */
@Data
public class RoomTagsReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private List<NameReq> type;         //类型
    private List<TitleReq> rent_type;   //租赁方式
    private List<TitleReq> layout;      //户型
    private List<PriceReq> price;       //租金

}
