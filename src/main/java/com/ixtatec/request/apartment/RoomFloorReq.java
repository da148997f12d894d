/*
 * Lombok bean for the building a room belongs to: name, address, coordinates, tags, store and
 * brand. It extends HttpRequest without a type argument.
 */
package com.ixtatec.request.apartment;

import com.ixtatec.http.HttpRequest;
import com.ixtatec.request.NameReq;
import com.ixtatec.request.TitleReq;

import java.util.List;

import lombok.Data;

@Data
public class RoomFloorReq  extends HttpRequest{
    private static final long serialVersionUID = 1L;

	private int id;
	
	private String name;
	
	private String thumb;
	
	private String alias;
	
	private String address;
	
	/**
	 * lng and lat are primitives, so they read 0.0 when never set.
	 */
	private double lng;
	
	private double lat;
	
	private List<TitleReq> tags;
	
	private NameReq store;
	
	private NameReq brand;
	
	private int type;

}
