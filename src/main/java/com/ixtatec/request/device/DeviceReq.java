/*
 * Serializable device record whose Lombok-generated accessors expose its fields; the smart field
 * nests a DeviceSmartReq object.
 */
package com.ixtatec.request.device;

import java.io.Serializable;

import lombok.Data;

/**
 * 
 * 功能描述::    设备信息
 *
 */
@Data
public class DeviceReq implements	Serializable {

	private static final long serialVersionUID = 1L;
	
	private int id ;
	private String num ;  //设备编号
	private String uuid ; 
	private int apartment_id ; //公寓id
	private DeviceSmartReq smart ;
	
	
	
}
