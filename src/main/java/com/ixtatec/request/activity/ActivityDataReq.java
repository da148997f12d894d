/*
 * HttpRequest subclass that wraps a list of ActivityReq items in its data field.
 */
package com.ixtatec.request.activity;

import com.ixtatec.http.HttpRequest;
import lombok.Data;

import java.util.List;

@Data
public class ActivityDataReq extends HttpRequest {

    private static final long serialVersionUID = 1L;
    private List<ActivityReq> data;

}
