/*
 * Holds one page of GroupBuyReq items with its current and last page numbers; equality ignores
 * HttpRequest's fields.
 */
package com.ixtatec.request.groupbuy;

import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class GroupBuyDataReq extends HttpRequest {
	private static final long serialVersionUID = 1L;
	private int current_page;
	private int last_page;
	private List<GroupBuyReq> data;
}
