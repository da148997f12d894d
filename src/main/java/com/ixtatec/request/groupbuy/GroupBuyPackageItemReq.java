/*
 * Serializable Lombok bean for one named entry, tied to combo_id, with an integer num and a string
 * price.
 */
package com.ixtatec.request.groupbuy;

import java.io.Serializable;

import lombok.Data;

@Data
public class GroupBuyPackageItemReq implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int combo_id;
	private String name;
	private int num;
	private String price;
}
