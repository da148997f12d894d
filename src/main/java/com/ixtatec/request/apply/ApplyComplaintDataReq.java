/*
 * Carries currentPage together with the ApplyComplaintReq entries listed on that page.
 */
package com.ixtatec.request.apply;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class ApplyComplaintDataReq extends HttpRequest {
    private int currentPage;
    private List<ApplyComplaintReq> data;

}
