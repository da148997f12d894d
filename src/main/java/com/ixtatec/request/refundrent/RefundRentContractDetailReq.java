package com.ixtatec.request.refundrent;

import com.ixtatec.bean.ApartmentBean;
import com.ixtatec.bean.EnterpriseBean;
import com.ixtatec.bean.HousessBean;
import com.ixtatec.bean.StaffBean;
import com.ixtatec.bean.tuizu.TotalBean;
import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 退租申请详情 (GET /api/unsubscribe/detail): one move-out request, with its contract and the
 * refund totals. Read from the whole body, so getData() returns the detail itself.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class RefundRentContractDetailReq extends HttpRequest<RefundRentContractDetailReq> {
    private BaseInfoBean base_info;
    private ContractInfoBean contract_info;
    private TotalBean total;

    @Data
    public static class BaseInfoBean {
        //退租申请ID
        private int contract_unsubscribe_id;
        /**
         * 0 待审批, 9 审批不通过, 10 待确认费用, 20 待财务退款; anything else is 已退款.
         */
        private int status;
        private String status_text;
        /**
         * 0 非正常退租, 1 正常退租.
         */
        private int type;
        //退租时间
        private String time;
    }

    @Data
    public static class ContractInfoBean {
        //合同编号
        private String no;
        //门店
        private String store_name;
        /**
         * The single room number, shown only when housess is missing or empty.
         */
        private String num;
        private ApartmentBean apartment;
        private List<HousessBean> housess;
        //客户姓名
        private String name;
        //证件号码
        private String identity;
        private String started_at;
        private String ended_at;
        private String rent;
        private String pledge;
        private String service_fee;
        //付款周期
        private String pay_period;
        //租客经理
        private StaffBean staff;
        private String signed_at;
        private EnterpriseBean enterprise;
    }
}
