/*
 * Request carrying one string id; Lombok's @Data generates its getter and setter.
 */
package com.ixtatec.request.services.sharespaces;

import com.ixtatec.http.HttpRequest;

import lombok.Data;

@Data
public class AddShareSpacesReq extends HttpRequest<AddShareSpacesReq> {

	private static final long serialVersionUID = 1L;

	private String id;
}
