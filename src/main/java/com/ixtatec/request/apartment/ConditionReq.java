/*
 * Filter conditions for floor plans, extending HttpRequest: a list of TitleReq tags and a list of
 * NameReq areas, with Lombok accessors.
 */
package com.ixtatec.request.apartment;

import com.ixtatec.http.HttpRequest;
import com.ixtatec.request.NameReq;
import com.ixtatec.request.TitleReq;
import lombok.Data;

import java.util.List;

/**
 * 户型筛选条件
 */
@Data
public class ConditionReq extends HttpRequest {

    private static final long serialVersionUID = 1L;

    /**
     * 标签
     */
    private List<TitleReq> tags;

    /**
     * 区域
     */
    private List<NameReq> area;
}
