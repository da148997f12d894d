package com.ixtatec.request.refundrent;

import com.ixtatec.bean.StaffBean;
import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 合同的退租详情 (GET /api/unsubscribe/create_get?contract_id=): the contract a new move-out
 * request is filed for. Read from the whole body, so getData() returns the contract itself.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class RefundRentDetailReq extends HttpRequest<RefundRentDetailReq> {
    //合同编号
    private String no;
    //门店
    private String store_name;
    /**
     * The single room number, shown only when houses is missing or empty.
     */
    private String num;
    private List<HousesBean> houses;
    //客户姓名
    private String name;
    //证件号码
    private String identity;
    private String started_at;
    private String ended_at;
    /**
     * Amounts are text such as "900.00", shown as they come.
     */
    private String rent;
    private String pledge;
    private String service_fee;
    //付款周期
    private String pay_period;
    //租客经理
    private StaffBean staff;
    private String signed_at;

    @Data
    public static class HousesBean {
        private String num;
    }
}
