/*
 * Carries a page number and a list of locker records as a Lombok data object extending
 * HttpRequest.
 */
package com.ixtatec.request.locker;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class LockerDataReq extends HttpRequest {

    private int currentPage;
    private List<LockerReq> data;

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

}
