/*
 * Pairs a page number with that page's list of ApplyCleanReq entries.
 */
package com.ixtatec.request.apply;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class ApplyCleanDataReq extends HttpRequest {
    private int currentPage;
    private List<ApplyCleanReq> data;

}
