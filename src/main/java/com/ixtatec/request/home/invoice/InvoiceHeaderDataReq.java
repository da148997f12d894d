/*
 * Puts a list of InvoiceHeaderBean in data on top of HttpRequest. Equality compares only that
 * list.
 */
package com.ixtatec.request.home.invoice;

import com.ixtatec.bean.invoice.InvoiceHeaderBean;
import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class InvoiceHeaderDataReq extends HttpRequest {
    private List<InvoiceHeaderBean> data;
}
