/*
 * Puts a list of InvoiceBean in the data field of an HttpRequest. Equality compares only that
 * list.
 */
package com.ixtatec.request.home.invoice;

import com.ixtatec.bean.invoice.InvoiceBean;
import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class InvoiceDataReq extends HttpRequest {
    private List<InvoiceBean> data;
}
