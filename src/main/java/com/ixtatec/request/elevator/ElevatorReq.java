/*
 * One elevator-card request; order_id sits beside the nested order object, and both nested records
 * must be Serializable for a filled instance to serialize.
 */
package com.ixtatec.request.elevator;

import java.io.Serializable;

import lombok.Data;

/**
 * 梯卡申请。order 是它的补办订单，handle 是入住信息（可能为空）。
 */
@Data
public class ElevatorReq implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int order_id;
	private String realname;
	private String mobile;
	private String num;
	private String note;
	private String created_at;
	private ElevatorOrderReq order;
	private ElevatorHandleReq handle;
}
