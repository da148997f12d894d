/*
 * Puts a list of InvoiceHistoryBean in data on top of HttpRequest. Equality compares only that
 * list.
 */
package com.ixtatec.request.home.invoice;

import com.ixtatec.bean.invoice.InvoiceHistoryBean;
import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)

public class InvoiceHistoryDataReq extends HttpRequest {
    private List<InvoiceHistoryBean> data;
}
