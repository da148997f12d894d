/*
 * Serializable Lombok bean that carries an integer status, with order_no and total kept as
 * strings.
 */
package com.ixtatec.request.elevator;

import java.io.Serializable;

import lombok.Data;

@Data
public class ElevatorOrderReq implements Serializable {
	private static final long serialVersionUID = 1L;
	private int status;
	private String order_no;
	private String total;
}
