/*
 * Wraps a list of RefundRentFeeBean entries under the data field; Lombok generates accessors, and
 * equality skips inherited fields.
 */
package com.ixtatec.request.refundrent;

import com.ixtatec.bean.tuizu.RefundRentFeeBean;
import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class RefundRentFeeReq extends HttpRequest {
    private List<RefundRentFeeBean> data;
}
