/*
 * Holds an access token and its token type, with Lombok generating accessors.
 */
package com.ixtatec.request.login;

import com.ixtatec.http.HttpRequest;

import lombok.Data;

@Data
public class PwdLoginReq extends HttpRequest {
    private String access_token;
    private String token_type;
}
