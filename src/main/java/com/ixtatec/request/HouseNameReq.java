package com.ixtatec.request;

import com.ixtatec.http.HttpRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The house that /api/house/house_name finds for a unit id and a room name; its id is what
 * ReserveNextActivity books.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class HouseNameReq extends HttpRequest {
    private static final long serialVersionUID = 1L;

    private int id;
}
