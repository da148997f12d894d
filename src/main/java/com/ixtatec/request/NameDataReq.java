/*
 * Options as id and name pairs, held in this class's own data list.
 */
package com.ixtatec.request;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class NameDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;

    private List<NameReq> data;
}
