/*
 * Holds one page of RoomReq entries plus current_page and last_page counters in an HttpRequest
 * subclass with Lombok accessors.
 */
package com.ixtatec.request.apartment;

import com.ixtatec.http.HttpRequest;

import lombok.Data;
import lombok.Getter;

import java.util.List;

@Data
public class RoomDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    @Getter
    private int current_page;
    @Getter
    private int last_page;
    private List<RoomReq> data;
}
