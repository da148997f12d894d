/*
 * Request carrying a list of PaymentBean items; Lombok's @Data generates its accessors.
 */
package com.ixtatec.request.services;

import com.ixtatec.bean.services.PaymentBean;
import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class PaymentListReq extends HttpRequest {
	List<PaymentBean> data;
}
