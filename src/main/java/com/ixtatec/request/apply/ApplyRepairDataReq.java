/*
 * Wraps one page of ApplyRepairReq entries along with its currentPage number, using Lombok
 * accessors.
 */
package com.ixtatec.request.apply;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class ApplyRepairDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private int currentPage;
    private List<ApplyRepairReq> data;

}
