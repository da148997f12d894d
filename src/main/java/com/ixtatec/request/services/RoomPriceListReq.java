/*
 * Request carrying an apartment id and a clean fee held as text.
 */
package com.ixtatec.request.services;

import com.ixtatec.http.HttpRequest;

import lombok.Data;

@Data
public class RoomPriceListReq extends HttpRequest<RoomPriceListReq> {
	private int apartment_id;
	private String clean_fee;
}
