/*
 * Pairs a page number with its list of ElevatorReq entries, using Lombok-generated accessors.
 */
package com.ixtatec.request.elevator;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class ElevatorDataReq extends HttpRequest {
	private int currentPage;
	private List<ElevatorReq> data;
}
