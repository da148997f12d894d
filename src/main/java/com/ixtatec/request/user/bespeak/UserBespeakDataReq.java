/*
 * Holds one page of bespeak records, together with the current and last page numbers of the
 * listing.
 */
package com.ixtatec.request.user.bespeak;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class UserBespeakDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;

    private int current_page;
    private int last_page;

    private List<UserBespeakReq> data;

}
