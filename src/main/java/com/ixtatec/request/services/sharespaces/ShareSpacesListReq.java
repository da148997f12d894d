/*
 * Request carrying a list of ShareSpaceBean items; Lombok's @Data generates its accessors.
 */
package com.ixtatec.request.services.sharespaces;

import com.ixtatec.bean.services.ShareSpaceBean;
import com.ixtatec.http.HttpRequest;

import java.util.List;

import lombok.Data;

@Data
public class ShareSpacesListReq extends HttpRequest {

	/**
	 * Fixed serialization version; changing it stops older serialized instances from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	private List<ShareSpaceBean> data;
}
