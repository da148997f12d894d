/*
 * Callback receiving a response typed as a HttpRequest subclass, as passed to XHttpClient in
 * TuizuRequestActivity.
 */
package com.ixtatec.http;

public interface IHttpResponse<T extends HttpRequest> {
    void onHttpResponse(T response);
}
