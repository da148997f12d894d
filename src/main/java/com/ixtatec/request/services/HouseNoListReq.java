/*
 * Request carrying a list of HouseNoBean items; Lombok's @Data generates its accessors.
 */
package com.ixtatec.request.services;

import com.ixtatec.bean.services.HouseNoBean;
import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class HouseNoListReq extends HttpRequest {
	List<HouseNoBean> data;
}
