/*
 * One page of bill rows: two paging numbers plus a list of ElectricReq entries, with
 * Lombok-generated accessors.
 */
package com.ixtatec.request.electric;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

/**
 * 
 * 功能描述::    账单分页数据
 *
 */
@Setter
@Getter
@Data
public class ElectricDataReq extends HttpRequest {

	private static final long serialVersionUID = 1L;
	
	private int current_page ;
	private int last_page ;
	/**
	 * Defaults to null, not an empty list, until it is set.
	 */
	private List<ElectricReq> data ;
	
}
