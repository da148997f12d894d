/*
 * Request carrying a list of ParkingBean items; Lombok's @Data generates its accessors.
 */
package com.ixtatec.request.services.parking;

import com.ixtatec.bean.services.ParkingBean;
import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class ParkingDataReq extends HttpRequest {
	List<ParkingBean> data;
}
