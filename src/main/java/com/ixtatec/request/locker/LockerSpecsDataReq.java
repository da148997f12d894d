/*
 * Carries a page number and a list of locker spec entries as a Lombok data object extending
 * HttpRequest.
 */
package com.ixtatec.request.locker;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class LockerSpecsDataReq extends HttpRequest {

    private int currentPage;
    private List<LockerSpecsReq> data;

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

}
