/*
 * Holds an id and a font string, typed as HttpRequest of itself.
 */
package com.ixtatec.request.refundrent;

import com.ixtatec.http.HttpRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class IsRefundRentReq extends HttpRequest<IsRefundRentReq> {
    /**
     * Stays zero until set.
     */
    private int id = 0;
    private String font;
}
