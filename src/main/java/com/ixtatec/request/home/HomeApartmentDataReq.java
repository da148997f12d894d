/*
 * Holds a list of HomeApartmentReq items as an HttpRequest's data; callSuper = false keeps
 * inherited fields out of equality.
 */
package com.ixtatec.request.home;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class HomeApartmentDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private List<HomeApartmentReq> data;

}
