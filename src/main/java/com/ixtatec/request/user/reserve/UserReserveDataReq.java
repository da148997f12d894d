package com.ixtatec.request.user.reserve;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

/**
 * One page of the user's room reservations (GET /api/user/reserve?page=), the twin of
 * UserBespeakDataReq.
 */
@Data
public class UserReserveDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;

    private int current_page;
    private int last_page;

    private List<UserReserveReq> data;

}
