/*
 * Holds three lists, apartments of FloorReq, houses of RoomReq and news of PolicyReq, the list
 * form of SearchReq's single fields.
 */
package com.ixtatec.request.serach;

import com.ixtatec.http.HttpRequest;
import com.ixtatec.request.apartment.FloorReq;
import com.ixtatec.request.apartment.RoomReq;
import com.ixtatec.request.policy.PolicyReq;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality skips inherited HttpRequest state.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class SearchDataReq extends HttpRequest {
    private static final long serialVersionUID = 1L;
    private List<FloorReq> apartments;
    private List<RoomReq> houses;
    private List<PolicyReq> news;
}
