package com.ixtatec.request;

import java.io.Serializable;

import lombok.Data;

/**
 * 公寓（电表、预约房间所在的公寓）
 */
@Data
public class ApartmentReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private String address;
}
