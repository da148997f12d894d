/*
 * Serializable Lombok bean for one room in a listing. It refers to its building both by
 * apartment_id and by an ApartmentBean, and it carries the paging values current_page and
 * last_page next to the room fields.
 */
package com.ixtatec.request.apartment;

import com.ixtatec.bean.ApartmentBean;
import com.ixtatec.request.TitleReq;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class RoomReq  implements Serializable{

    private static final long serialVersionUID = 1L;

	private int id;
	
	private String name;
	
	private String thumb;

	private String area;
	
	private int room;
	
	private String price;
	
	private int apartment_id;
	
	private int type;
	
	private String floor;

	private String layout;

	private String room_type;
	
	private List<TitleReq> tags;

	private ApartmentBean apartment;

	private String virtual_area;

	private int current_page;

	private int last_page;

}
