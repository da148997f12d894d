/*
 * Wraps one AppVersionReq as an HttpRequest's data; equality ignores inherited fields.
 */
package com.ixtatec.request.home;

import com.ixtatec.http.HttpRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class AppVersionDataReq extends HttpRequest {
    private AppVersionReq data;
}
