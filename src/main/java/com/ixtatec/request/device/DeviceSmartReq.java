/*
 * Serializable bean for a device's smart details, nested in DeviceReq.smart; Lombok generates its
 * accessors, equals, hashCode and toString.
 */
package com.ixtatec.request.device;

import java.io.Serializable;

import lombok.Data;

/**
 * 
 * 功能描述::  设备智能信息
 *
 */
@Data
public class DeviceSmartReq implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String consume_amount  ; //消耗 的功
	private String name ;
	private int onoff_line ; //是否在线
	private String ammeter_uuid ;
	private String door_uuid ;
	private int house_id ;
	

}
