package com.ixtatec.request;

import java.io.Serializable;

import lombok.Data;

/**
 * A house as nested in a record: num is its room number, house_num the number shown on an
 * elevator card's handle. Serializable like ApartmentReq.
 */
@Data
public class HouseReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private String num;
    private String house_num;
}
