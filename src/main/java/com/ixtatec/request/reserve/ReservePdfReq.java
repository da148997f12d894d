/*
 * Holds two string fields, entrust and intent; Lombok-generated equals and hashCode compare just
 * these two.
 */
package com.ixtatec.request.reserve;

import com.ixtatec.http.HttpRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class ReservePdfReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private String entrust;
    private String intent;
}
