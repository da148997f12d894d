/*
 * Carries a list of BannerReq items as an HttpRequest's data; generated equality compares only
 * that list.
 */
package com.ixtatec.request.home;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class BannerDataReq extends HttpRequest {

    private static final long serialVersionUID = 1L;
    private List<BannerReq> data;
}
