/*
 * Describes one electric record: contract and fee ids, left and total amounts, a time and store
 * name, and nested apartment and house objects.
 */
package com.ixtatec.request.user.electric;

import com.ixtatec.http.HttpRequest;
import com.ixtatec.request.ApartmentReq;
import com.ixtatec.request.HouseReq;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserElectricReq extends HttpRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int contract_id;
    private int fee_id;
    /**
     * Amounts are kept as strings, not numbers.
     */
    private String left_amount;
    private String total_amount;
    private String time;
    private String store_name;
    private ApartmentReq apartment;
    private HouseReq house;
}
