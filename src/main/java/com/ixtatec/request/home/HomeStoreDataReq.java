/*
 * Wraps a list of HomeStoreReq items as an HttpRequest's data; generated equality compares only
 * that list.
 */
package com.ixtatec.request.home;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class HomeStoreDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private List<HomeStoreReq> data;

}
