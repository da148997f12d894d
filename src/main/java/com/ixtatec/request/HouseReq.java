package com.ixtatec.request;

import java.io.Serializable;

import lombok.Data;

/**
 * 房间：电表的房号是 num，梯卡办理的房号是 house_num
 */
@Data
public class HouseReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private String num;
    private String house_num;
}
