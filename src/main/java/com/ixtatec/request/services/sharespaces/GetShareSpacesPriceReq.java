/*
 * Request carrying a total price as a double; Lombok's @Data generates its accessors.
 */
package com.ixtatec.request.services.sharespaces;

import com.ixtatec.http.HttpRequest;

import lombok.Data;

@Data
public class GetShareSpacesPriceReq extends HttpRequest<GetShareSpacesPriceReq> {

	private static final long serialVersionUID = 1L;

	private double total_price;
}
