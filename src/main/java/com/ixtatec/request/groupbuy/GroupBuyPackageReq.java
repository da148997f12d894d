package com.ixtatec.request.groupbuy;

import com.ixtatec.http.HttpRequest;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class GroupBuyPackageReq extends HttpRequest {
	private static final long serialVersionUID = 1L;
	private int id;
	private int shop_id;
	private String name;
	private String discount;
	private String price;
	private String period;
	private int reserve;
	private String limit;
	private String effective;
	private String note;
	private int days;
	private String invalid;
	private String started_at;
	private String ended_at;
	private String rules;
	private List<String> image;
	private GroupBuyStoreReq shop;
	private List<GroupBuyPackageItemReq> items;

	/**
	 * Replaces the Lombok getter, so callers and Lombok's toString, equals and hashCode get the
	 * scaled value, e.g. "0.85" gives "8.50". A null discount gives null; a non-numeric one throws.
	 */
	public String getDiscount() {
		return discount == null ? null : new BigDecimal(discount).multiply(BigDecimal.TEN).toString();
	}

	/**
	 * Reads the raw discount field, not the ×10 getter. For example, "19.99" × "0.85" = 16.9915,
	 * which rounds half up to "16.99".
	 */
	public String getPriceDiscount() {
		return new BigDecimal(price).multiply(new BigDecimal(discount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}
}
