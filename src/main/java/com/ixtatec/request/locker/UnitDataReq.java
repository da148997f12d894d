/*
 * Holds one page of named unit entries along with the current and last page numbers, as a Lombok
 * data object extending HttpRequest.
 */
package com.ixtatec.request.locker;

import com.ixtatec.http.HttpRequest;
import com.ixtatec.request.NameReq;

import java.util.List;

import lombok.Data;

@Data
public class UnitDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;

    /**
     * The field names use snake_case, so Lombok derives accessor names such as getLast_page.
     */
    private int current_page;
    private int last_page;
    private List<NameReq> data;

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }
    public void setLast_page(int last_page) {
        this.last_page = last_page;
    }
}
