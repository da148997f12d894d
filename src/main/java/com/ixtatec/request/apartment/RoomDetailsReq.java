/*
 * Lombok @Data bean holding the full details of one room. It nests device tags (RoomDeviceReq),
 * its building (RoomFloorReq) and a NameReq unit, and extends HttpRequest typed on itself.
 */
package com.ixtatec.request.apartment;

import com.ixtatec.http.HttpRequest;
import com.ixtatec.request.NameReq;

import java.io.Serializable;
import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

@Data
public class RoomDetailsReq extends HttpRequest<RoomDetailsReq> implements Serializable{

    private static final long serialVersionUID = 1L;


    private int id;

    private String name;

    private String num;
	
	
	/**
	 * image and layout_image are lists of strings, while price, area and virtual_area are held as
	 * text rather than numbers.
	 */
	private List<String> image;
    
	private String price;
	
	private String area;
	
	private String vr;
	
	private String orientation;
	
	private String description;

	private String attention;
	
	private String layout;
	
	private String phone;
	
	// getter is written by hand so that it keeps the name is_favor()
	@Getter(AccessLevel.NONE)
	private boolean is_favor;
	
	private List<RoomDeviceReq> tags;
	
	private RoomFloorReq apartment;

	private NameReq unit;

	private String around;

	private List<String> layout_image;

	private String virtual_area;


	public boolean is_favor() {
		return is_favor;
	}

}
