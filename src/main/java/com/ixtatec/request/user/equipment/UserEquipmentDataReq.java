/*
 * Holds current_page and last_page ints and a list of UserEquipmentReq entries, extending
 * HttpRequest.
 */
package com.ixtatec.request.user.equipment;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash code ignore state inherited from HttpRequest.
 */
@Setter
@ToString
@EqualsAndHashCode(callSuper = false)
public class UserEquipmentDataReq extends HttpRequest {

    private static final long serialVersionUID = 1L;

    @Getter
    private int current_page;
    @Getter
    private int last_page;
    @Getter
    private List<UserEquipmentReq> data;

}
