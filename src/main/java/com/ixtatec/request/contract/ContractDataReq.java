/*
 * Carries one page of ContractReq entries with the current and last page numbers, in the same
 * shape as the comment page wrapper; Lombok generates accessors and field-based equality.
 */
package com.ixtatec.request.contract;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class ContractDataReq extends HttpRequest {

    private static final long serialVersionUID = 1L;

    private int current_page;

    private int last_page;

    private List<ContractReq> data;

}
