/*
 * Wraps a list of RefundRentHistoryBean records as data; equals and hashCode compare only that
 * list, not HttpRequest fields.
 */
package com.ixtatec.request.refundrent;

import com.ixtatec.bean.tuizu.RefundRentHistoryBean;
import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class RefundRentHistoryReq extends HttpRequest {
    private List<RefundRentHistoryBean> data;
}
