/*
 * Holds one page of policy entries plus paging counters; Lombok generates accessors, and equality
 * ignores inherited HttpRequest fields.
 */
package com.ixtatec.request.policy;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class PolicyDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private int current_page;//当前页码
    private int last_page;//总页数
    private List<PolicyReq> data;
}
