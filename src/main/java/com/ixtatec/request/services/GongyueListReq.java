/*
 * Request carrying a list of GongyueBean items; Lombok's @Data generates getters, setters, equals,
 * hashCode and toString.
 */
package com.ixtatec.request.services;

import com.ixtatec.bean.services.GongyueBean;
import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class GongyueListReq extends HttpRequest {
	private List<GongyueBean> data;
}
