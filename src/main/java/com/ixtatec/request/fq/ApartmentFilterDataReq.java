/*
 * Carries a list of CategoryOneBean items, with accessors and equality generated by Lombok's
 * @Data.
 */
package com.ixtatec.request.fq;

import com.ixtatec.bean.CategoryOneBean;
import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class ApartmentFilterDataReq extends HttpRequest {
	private List<CategoryOneBean> data;
}
