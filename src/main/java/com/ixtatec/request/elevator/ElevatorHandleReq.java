/*
 * Wraps a single HouseReq in a serializable Lombok bean with generated accessors and equality.
 */
package com.ixtatec.request.elevator;

import com.ixtatec.request.HouseReq;

import java.io.Serializable;

import lombok.Data;

@Data
public class ElevatorHandleReq implements Serializable {
	private static final long serialVersionUID = 1L;
	private HouseReq house;
}
