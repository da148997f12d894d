/*
 * Holds one contract's details: its number, the fdd_ view, download, contract and handle strings,
 * and three integer status codes. Unlike the page wrappers, its superclass is parameterised with
 * this class itself. Lombok generates accessors, and equals and hashCode ignore superclass state.
 */
package com.ixtatec.request.contract;

import com.ixtatec.http.HttpRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 合同详情实体
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ContractDetailReq extends HttpRequest<ContractDetailReq> {
    private int id;

    private int user_id;

    //合同号
    private String no;

    //合同预览地址
    private String fdd_view_url;

    //合同下载地址
    private String fdd_download_url;

    //合同ID
    private String fdd_contract_id;

    //经办ID
    private String fdd_handle_id;

    //经办状态
    private int fdd_handle_status;

    // 合同状态
    private int fdd_status;

    // 回传状态
    private int approve_status;
}
