/*
 * Wraps a list of electric records in a type that extends HttpRequest.
 */
package com.ixtatec.request.user.electric;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class UserElectricDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;

    private List<UserElectricReq> data;
}
