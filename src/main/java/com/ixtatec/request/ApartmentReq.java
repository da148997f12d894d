package com.ixtatec.request;

import java.io.Serializable;

import lombok.Data;

/**
 * The building a house belongs to, as nested in a record. Serializable, because the records
 * holding it (UserElectricReq) travel as intent extras.
 */
@Data
public class ApartmentReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private String address;
}
