/*
 * Holds one FloorReq, one RoomReq and one PolicyReq, named like SearchDataReq's lists; it is a
 * plain Serializable, not an HttpRequest.
 */
package com.ixtatec.request.serach;

import com.ixtatec.request.apartment.FloorReq;
import com.ixtatec.request.apartment.RoomReq;
import com.ixtatec.request.policy.PolicyReq;

import java.io.Serializable;

import lombok.Data;

/**
 * Generated equality compares all three fields.
 */
@Data
public class SearchReq implements Serializable {
    private static final long serialVersionUID = 1L;
    private FloorReq apartments;
    private RoomReq houses;
    private PolicyReq news;
}
