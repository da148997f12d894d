/*
 * Adds no fields to HttpRequest, so with callSuper off, any two instances compare equal.
 */
package com.ixtatec.request.home.invoice;

import com.ixtatec.http.HttpRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class DeleteInvoiceHeaderDataReq extends HttpRequest {

}
