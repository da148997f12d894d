package com.ixtatec.request.contract;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok builds accessor names from these snake_case fields, e.g. getFdd_view_url, so renaming a
 * field changes its getters and setters.
 */
@Data
public class ContractReq implements Serializable {
    /**
     * A fixed value keeps serialized forms compatible when fields change.
     */
    private static final long serialVersionUID = 1L;

    public static final int APPROVE_STATUS_TRAIL = 20;
    public static final int APPROVE_STATUS_USER_CONFIRM = 9;//待租客确认审批
    public static final int APPROVE_STATUS_NOT_PASS  = 0;//审批未通过
    public static final int APPROVE_STATUS_REFUND_RENT  = 1;//退租审批
    public static final int APPROVE_STATUS_RENTER_UNDETERMINED = 10;//租客未确认
    public static final int APPROVE_STATUS_RENTER_CONFIRM  = 11;//租客已确认
    public static final int APPROVE_STATUS_UNDETERMINED = 12;//店长未确认
    public static final int APPROVE_STATUS_SHOPOWNER_CONFIRM = 13;//店长已确认
    public static final int APPROVE_RENT_STATUS_UNDETERMINED = 15;//合同未确认

    private int id;
    private String no;
    private String fdd_view_url;//合同预览地址
    private String fdd_download_url;//合同下载地址
    private int fdd_status; //状态
    private String fdd_status_text;//状态说明
    private String fdd_contract_id; //合同编号
    private String fdd_handle_id; //交易编号
    private int fdd_handle_status;//签署状态
    /**
     * An unset int reads 0, which equals APPROVE_STATUS_NOT_PASS. Compare against the constants
     * above rather than literals.
     */
    private int approve_status;// 0：审批未通过 11：租客已确认 13：店长已确认 1：退租审批 12:店长未审批 10:租客未确认 20:申请试租 9:待租客确认审批
    private String store; //门店名称
    private String apartments; //寓所名称
    private String num; // 房间数量
    private String started_at;//租约开始时间
    private String ended_at;//租约结束时间
    private int handle_count; // 续租次数
    private int unsubscribe_status ; // 状态
    private String unsubscribe_status_text; // 状态内容
    /**
     * Null until set.
     */
    private RefundBean refund;

    @Data
    public static class RefundBean {
        private int id;
        private int contract_id;
    }
}
