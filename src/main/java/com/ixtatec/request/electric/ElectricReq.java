/*
 * One order bill entry, listed in ElectricDataReq.data; Lombok generates its accessors, equals,
 * hashCode and toString.
 */
package com.ixtatec.request.electric;

import java.io.Serializable;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

/**
 * 
 * 功能描述::    订单账单流水
 *
 */
@Setter
@Getter
@Data
public class ElectricReq implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int id ;
	private String order_no ;
	private String payed_at ;
	private int status ;
	private String orders_status ;
	private String house ;
	private String way ;
	private String deduct ;
	/**
	 * The price, amount and total fields are strings, so any arithmetic on them needs parsing
	 * first.
	 */
	private String price ;
	private String amount ;
	private String total ;
}
